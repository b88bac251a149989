/*
 * Order state as returned by the server: an order id, a paid status and the plan id the order
 * belongs to. payStatus is an int where 1 means paid, and because it is primitive an absent status
 * reads as 0.
 */
package com.selviro.ai.data.response;

/**
 * 订单信息（payStatus 1 为已支付）
 */
public class OrderInfo {

    private String orderId;
    private int payStatus;
    /**
     * Kept as text in the same form as ChargeInfo.chargeId; no lookup against plans is done here.
     */
    private String chargeId;

    public OrderInfo() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getChargeId() {
        return chargeId;
    }

    public void setChargeId(String chargeId) {
        this.chargeId = chargeId;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "orderId=" + orderId +
                ", payStatus=" + payStatus +
                ", chargeId=" + chargeId +
                '}';
    }
}
