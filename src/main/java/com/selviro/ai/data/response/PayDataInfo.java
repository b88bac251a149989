/*
 * Reply to placing an order: the new order id plus the payment parameters in PayData. toString
 * nests PayData's own toString, so every payment field appears on one line.
 */
package com.selviro.ai.data.response;

/**
 * 下单返回
 */
public class PayDataInfo {

    private String orderId;
    private PayData payData;

    public PayDataInfo() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PayData getPayData() {
        return payData;
    }

    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    @Override
    public String toString() {
        return "PayDataInfo{" +
                "orderId=" + orderId +
                ", payData=" + payData +
                '}';
    }
}
