/*
 * Mutable holder for company contact details, a list of purchase channels and an after-sales
 * policy text, read and written through its getters and setters; every setter assigns directly,
 * with no checks and no copying.
 */
package com.selviro.elephantnose.data;

import java.util.List;

public class CompanyInfo {
    private String id;
    private String contactPhone;
    private String officialWebsite;
    private List<BuyChannel> buyChannels;
    private String afterSalesPolicy;


    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }
    public String getContactPhone() {
        return contactPhone;
    }

    public void setOfficialWebsite(String officialWebsite) {
        this.officialWebsite = officialWebsite;
    }
    public String getOfficialWebsite() {
        return officialWebsite;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getBuyChannels; null is kept as is.
     */
    public void setBuyChannels(List<BuyChannel> buyChannels) {
        this.buyChannels = buyChannels;
    }
    public List<BuyChannel> getBuyChannels() {
        return buyChannels;
    }

    public void setAfterSalesPolicy(String afterSalesPolicy) {
        this.afterSalesPolicy = afterSalesPolicy;
    }
    public String getAfterSalesPolicy() {
        return afterSalesPolicy;
    }

    /**
     * Nested holder pairing a channel name with its URL string; both stay null until set.
     */
    public static class BuyChannel {
        private String channelName;
        private String channelUrl;


        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }
        public String getChannelName() {
            return channelName;
        }

        public void setChannelUrl(String channelUrl) {
            this.channelUrl = channelUrl;
        }
        public String getChannelUrl() {
            return channelUrl;
        }
    }
}
