/*
 * Maps a JSON reply onto Java objects for Gson. It uses the same envelope and the same usage,
 * threshold, billing and device blocks as UsageInfoResponse, and its data adds success_count,
 * fail_count, need_deduction and billing_mode_changed. Its nested classes are separate types from
 * those in UsageInfoResponse despite identical fields, so one cannot be assigned to the other
 * without a field-by-field copy. Absent keys leave the ints and the long at 0, the booleans at
 * false, and the objects and strings at null.
 */
package com.selviro.ai.data.response;

import com.google.gson.annotations.SerializedName;

public class UsageReportingResponse {

    /**
     * code, show and msg are stored raw; this class does not decide what a given code means.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("show")
    private int show;

    @SerializedName("msg")
    private String msg;

    /**
     * Null when the reply has no data key, so check it before reading any of the blocks or
     * counters below.
     */
    @SerializedName("data")
    private Data data;

    public int getCode() {
        return code;
    }

    /**
     * Gson writes the fields by reflection and does not call these setters. They serve code that
     * builds or edits a response directly.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Chains into Data.toString, so the whole reply is logged as one string; a null data prints as
     * null.
     */
    @Override
    public String toString() {
        return "UsageReportingResponse{" +
                "code=" + code +
                ", show=" + show +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Combines the four blocks from the usage query reply with four per-report results. The blocks
     * may each be null, but the counters and flags always hold a value.
     */
    public static class Data {

        @SerializedName("usage")
        private Usage usage;

        @SerializedName("threshold")
        private Threshold threshold;

        @SerializedName("billing")
        private Billing billing;

        @SerializedName("device")
        private Device device;

        /**
         * successCount and failCount are taken as given; nothing here checks that they add up to
         * any total.
         */
        @SerializedName("success_count")
        private int successCount;

        @SerializedName("fail_count")
        private int failCount;

        /**
         * Both flags default to false when their key is missing, so a missing need_deduction reads
         * the same as an explicit false.
         */
        @SerializedName("need_deduction")
        private boolean needDeduction;

        @SerializedName("billing_mode_changed")
        private boolean billingModeChanged;

        public Usage getUsage() {
            return usage;
        }

        public void setUsage(Usage usage) {
            this.usage = usage;
        }

        public Threshold getThreshold() {
            return threshold;
        }

        public void setThreshold(Threshold threshold) {
            this.threshold = threshold;
        }

        public Billing getBilling() {
            return billing;
        }

        public void setBilling(Billing billing) {
            this.billing = billing;
        }

        public Device getDevice() {
            return device;
        }

        public void setDevice(Device device) {
            this.device = device;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }

        public int getFailCount() {
            return failCount;
        }

        public void setFailCount(int failCount) {
            this.failCount = failCount;
        }

        public boolean isNeedDeduction() {
            return needDeduction;
        }

        public void setNeedDeduction(boolean needDeduction) {
            this.needDeduction = needDeduction;
        }

        public boolean isBillingModeChanged() {
            return billingModeChanged;
        }

        public void setBillingModeChanged(boolean billingModeChanged) {
            this.billingModeChanged = billingModeChanged;
        }

        /**
         * Prints all eight Data fields, with the nested blocks through their own toString, so one
         * line shows the whole result.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "usage=" + usage +
                    ", threshold=" + threshold +
                    ", billing=" + billing +
                    ", device=" + device +
                    ", successCount=" + successCount +
                    ", failCount=" + failCount +
                    ", needDeduction=" + needDeduction +
                    ", billingModeChanged=" + billingModeChanged +
                    '}';
        }
    }

    /**
     * Same shape and keys as UsageInfoResponse.Usage. A count that the JSON gives as a fraction,
     * or beyond int range, makes Gson fail the parse.
     */
    public static class Usage {

        @SerializedName("duration_usage")
        private int durationUsage;

        @SerializedName("token_usage")
        private int tokenUsage;

        @SerializedName("photo_usage")
        private int photoUsage;

        public int getDurationUsage() {
            return durationUsage;
        }

        public void setDurationUsage(int durationUsage) {
            this.durationUsage = durationUsage;
        }

        public int getTokenUsage() {
            return tokenUsage;
        }

        public void setTokenUsage(int tokenUsage) {
            this.tokenUsage = tokenUsage;
        }

        public int getPhotoUsage() {
            return photoUsage;
        }

        public void setPhotoUsage(int photoUsage) {
            this.photoUsage = photoUsage;
        }
        @Override
        public String toString() {
            return "Usage{" +
                    "durationUsage=" + durationUsage +
                    ", tokenUsage=" + tokenUsage +
                    ", photoUsage=" + photoUsage +
                    '}';
        }
    }

    /**
     * Holds limits that pair field by field with Usage; no comparison happens here.
     */
    public static class Threshold {

        @SerializedName("duration_threshold")
        private int durationThreshold;

        @SerializedName("token_threshold")
        private int tokenThreshold;

        @SerializedName("photo_threshold")
        private int photoThreshold;

        public int getDurationThreshold() {
            return durationThreshold;
        }

        public void setDurationThreshold(int durationThreshold) {
            this.durationThreshold = durationThreshold;
        }

        public int getTokenThreshold() {
            return tokenThreshold;
        }

        public void setTokenThreshold(int tokenThreshold) {
            this.tokenThreshold = tokenThreshold;
        }

        public int getPhotoThreshold() {
            return photoThreshold;
        }

        public void setPhotoThreshold(int photoThreshold) {
            this.photoThreshold = photoThreshold;
        }

        @Override
        public String toString() {
            return "Threshold{" +
                    "durationThreshold=" + durationThreshold +
                    ", tokenThreshold=" + tokenThreshold +
                    ", photoThreshold=" + photoThreshold +
                    '}';
        }
    }

    /**
     * licenseExpiresAt is a long and billingModel an int code, both copied unchanged from the JSON
     * numbers.
     */
    public static class Billing {

        @SerializedName("billing_model")
        private int billingModel;

        @SerializedName("license_expires_at")
        private long licenseExpiresAt;

        public int getBillingModel() {
            return billingModel;
        }

        public void setBillingModel(int billingModel) {
            this.billingModel = billingModel;
        }

        public long getLicenseExpiresAt() {
            return licenseExpiresAt;
        }

        public void setLicenseExpiresAt(long licenseExpiresAt) {
            this.licenseExpiresAt = licenseExpiresAt;
        }

        @Override
        public String toString() {
            return "Billing{" +
                    "billingModel=" + billingModel +
                    ", licenseExpiresAt=" + licenseExpiresAt +
                    '}';
        }
    }

    /**
     * The key mac maps to the field mac. device_id is an int, while the other two are strings.
     */
    public static class Device {

        @SerializedName("device_id")
        private int deviceId;

        @SerializedName("device_name")
        private String deviceName;

        @SerializedName("mac")
        private String mac;

        public int getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
        @Override
        public String toString() {
            // Wraps deviceId in single quotes although it is an int, so device 7 prints as
            // deviceId='7'. UsageInfoResponse.Device prints it bare.
            return "Device{" +
                    "deviceId='" + deviceId + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", mac='" + mac + '\'' +
                    '}';
        }
    }
}
