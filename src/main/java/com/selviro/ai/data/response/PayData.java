/*
 * Holds the parameters a client payment call needs once an order is placed, each kept as the
 * string sent by the server. PayDataInfo pairs it with the order id. Values pass through
 * unchanged: this class computes, formats and checks nothing, so any signature in sign is used
 * exactly as received.
 */
package com.selviro.ai.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付参数
 */
public class PayData {

    private String appId;
    private String partnerId;
    private String prepayId;
    /**
     * Java does not allow package as a field name. Because no SerializedName is given, the JSON
     * key actually read is packageValue itself.
     */
    private String packageValue;
    private String nonceStr;
    /**
     * Stored as a string rather than a number, so it is handed on without any conversion or time
     * zone handling.
     */
    private String timeStamp;
    private String sign;

    public PayData() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "PayData{" +
                "appId=" + appId +
                ", partnerId=" + partnerId +
                ", prepayId=" + prepayId +
                ", packageValue=" + packageValue +
                ", nonceStr=" + nonceStr +
                ", timeStamp=" + timeStamp +
                ", sign=" + sign +
                '}';
    }
}
