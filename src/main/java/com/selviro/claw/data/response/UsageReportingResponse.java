/*
 * Holds the reply Gson builds from JSON after a usage report, keyed by each field's
 * @SerializedName. It has the same outer code, show, msg and data envelope as UsageInfoResponse,
 * and the same usage, threshold, billing and device groups. It adds report results in data:
 * success and fail counts and two flags. The nested classes are separate types from the ones in
 * UsageInfoResponse, so moving values between the two means copying field by field. Absent keys
 * leave numbers at 0, booleans false and objects null.
 */
package com.selviro.claw.data.response;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class UsageReportingResponse {

    /**
     * Defaults to 0 when the key is missing, which ResponseCode.isSuccess treats as success, so a
     * check on code alone can't tell an empty reply from a good one.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("show")
    private int show;
    @SerializedName("msg")
    private String msg;
    /**
     * Null unless the JSON has a data object, so check it before reading counts or flags.
     */
    @SerializedName("data")
    private Data data;

    public int getCode() {
        return code;
    }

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

    @NonNull
    @Override
    public String toString() {
        // Prints "null" for an absent msg or data rather than throwing.
        return "UsageReportingResponse{" +
                "code=" + code +
                ", show=" + show +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Extends the UsageInfoResponse data shape with four report results. The usage, threshold,
     * billing and device parts may each be null on their own.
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
         * Both counts are primitive ints, so a reply that omits them gives 0 and 0, which reads
         * the same as one reporting zero of each.
         */
        @SerializedName("success_count")
        private int successCount;
        @SerializedName("fail_count")
        private int failCount;
        /**
         * A missing need_deduction key gives false, the same as an explicit false, so callers
         * can't tell the two apart.
         */
        @SerializedName("need_deduction")
        private boolean needDeduction;
        /**
         * Also false when absent. The accessor's "is" prefix has no effect on the JSON key, which
         * comes from the annotation.
         */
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

        @NonNull
        @Override
        public String toString() {
            // Lists the four report results after the nested parts, so a logged line shows counts
            // and flags even when usage or billing is null.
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
     * Same JSON keys and int types as UsageInfoResponse.Usage. A fractional or out-of-range number
     * fails the parse.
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

        @NonNull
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
     * Each threshold shares its name with a Usage counter, for example tokenThreshold with
     * tokenUsage. Missing ones read as 0.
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

        @NonNull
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
     * licenseExpiresAt is long and billingModel a raw int, matching UsageInfoResponse.Billing
     * field for field.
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

        @NonNull
        @Override
        public String toString() {
            return "Billing{" +
                    "billingModel=" + billingModel +
                    ", licenseExpiresAt=" + licenseExpiresAt +
                    '}';
        }
    }

    /**
     * Same keys as UsageInfoResponse.Device, with deviceId as an int and the two strings null when
     * absent.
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

        @NonNull
        @Override
        public String toString() {
            // Wraps deviceId in single quotes, so for the same values this output differs from
            // UsageInfoResponse.Device.toString, which prints it bare.
            return "Device{" +
                    "deviceId='" + deviceId + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", mac='" + mac + '\'' +
                    '}';
        }
    }

}
