/*
 * Carries one paid plan as received: an id, a time type string with its count, and the current and
 * former prices. Prices and the discount flag are strings, so no arithmetic, rounding or currency
 * handling happens here. timeCount is the only numeric field.
 */
package com.selviro.ai.data.response;

/**
 * 付费套餐
 */
public class ChargeInfo {

    private String chargeId;
    private String timeType;
    /**
     * Primitive int, so a missing or null JSON value leaves 0 rather than null, and a real 0
     * cannot be told apart from an absent one.
     */
    private int timeCount;
    private String salePrice;
    private String oldPrice;
    /**
     * Kept as text; this class gives its values no meaning and does not parse them.
     */
    private String isDiscount;

    public ChargeInfo() {
    }

    public String getChargeId() {
        return chargeId;
    }

    public void setChargeId(String chargeId) {
        this.chargeId = chargeId;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public void setTimeCount(int timeCount) {
        this.timeCount = timeCount;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(String isDiscount) {
        this.isDiscount = isDiscount;
    }

    @Override
    public String toString() {
        return "ChargeInfo{" +
                "chargeId=" + chargeId +
                ", timeType=" + timeType +
                ", timeCount=" + timeCount +
                ", salePrice=" + salePrice +
                ", oldPrice=" + oldPrice +
                ", isDiscount=" + isDiscount +
                '}';
    }
}
