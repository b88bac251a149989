/*
 * Maps a JSON reply onto Java objects for Gson. An outer envelope holds code, show, msg and data,
 * and data nests four blocks: usage counts, thresholds, billing and device identity. Each
 * @SerializedName ties a snake_case JSON key such as duration_usage to a camelCase field. Renaming
 * a Java field is therefore harmless, but changing an annotation string breaks the mapping. Keys
 * missing from the reply leave the ints and the long at 0 and the objects and strings at null, so
 * callers must null-check data and each block before reading it.
 */
package com.selviro.ai.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * 设备用量信息接口响应实体类
 */
public class UsageInfoResponse {
    
    /**
     * code, show and msg are stored raw; nothing here decides which code means success.
     */
    @SerializedName("code")
    private int code;
    
    @SerializedName("show")
    private int show;
    
    @SerializedName("msg")
    private String msg;
    
    /**
     * Null when the reply has no data key or gives it as JSON null.
     */
    @SerializedName("data")
    private Data data;
    
    public int getCode() {
        return code;
    }
    
    /**
     * Gson fills the fields directly by reflection and does not call these setters. They let other
     * code build or change a response by hand.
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
    
    /**
     * Returns the live Data instance, so changes made through its setters alter this response.
     */
    public Data getData() {
        return data;
    }
    
    public void setData(Data data) {
        this.data = data;
    }
    
    /**
     * Chains into Data.toString, which prints each nested block in turn, so one call logs the
     * whole reply; a null data prints as null.
     */
    @Override
    public String toString() {
        return "UsageInfoResponse{" +
                "code=" + code +
                ", show=" + show +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
    
    /**
     * Groups the four nested blocks. Each block is null when its key is absent from the data
     * object.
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
        
        @Override
        public String toString() {
            return "Data{" +
                    "usage=" + usage +
                    ", threshold=" + threshold +
                    ", billing=" + billing +
                    ", device=" + device +
                    '}';
        }
    }
    
    /**
     * Each count is an int. A JSON value given as a fraction, or one beyond int range, makes Gson
     * fail the parse instead of truncating it.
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
     * Holds limits that pair field by field with Usage; no method here compares the two.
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
     * billingModel is an int code and licenseExpiresAt a long, both read from the JSON numbers
     * with no unit conversion.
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
     * The JSON key mac lands in the field of the same name. device_id is read as an int, while
     * device_name and mac stay strings.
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
        /**
         * Prints deviceId without quotes, unlike the Device class in UsageReportingResponse.
         */
        @Override
        public String toString() {
            return "Device{" +
                    "deviceId=" + deviceId +
                    ", deviceName='" + deviceName + '\'' +
                    ", mac='" + mac + '\'' +
                    '}';
        }
    }
}
