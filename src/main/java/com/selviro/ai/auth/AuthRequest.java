/*
 * Immutable set of license and device fields sent to the authorization service, assembled through
 * a fluent Builder. newBuilder and builder(source) copy every field into a fresh builder, so a
 * variant can be made without touching the original. toString prints all fields for debug logging.
 */
package com.selviro.ai.auth;

public final class AuthRequest {
    private final int featureType;
    private final String license;
    private final String bid;
    private final String pid;
    private final String mac;
    private final String deviceCid;
    private final String deviceBid;
    private final String devicePid;
    private final String deviceName;

    /**
     * Copies the builder's fields at build time, so later changes to that builder do not affect
     * requests already built.
     */
    private AuthRequest(Builder builder) {
        this.featureType = builder.featureType;
        this.license = builder.license;
        this.bid = builder.bid;
        this.pid = builder.pid;
        this.mac = builder.mac;
        this.deviceCid = builder.deviceCid;
        this.deviceBid = builder.deviceBid;
        this.devicePid = builder.devicePid;
        this.deviceName = builder.deviceName;
    }

    public int getFeatureType() {
        return featureType;
    }

    public String getLicense() {
        return license;
    }

    public String getBid() {
        return bid;
    }

    public String getPid() {
        return pid;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceCid() {
        return deviceCid;
    }

    public String getDeviceBid() {
        return deviceBid;
    }

    public String getDevicePid() {
        return devicePid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Copies all nine fields into a new builder, including the device name, which
     * setDeviceIdentity does not cover.
     */
    public Builder newBuilder() {
        return new Builder()
                .setFeatureType(featureType)
                .setLicense(license)
                .setBid(bid)
                .setPid(pid)
                .setMac(mac)
                .setDeviceIdentity(deviceCid, deviceBid, devicePid)
                .setDeviceName(deviceName);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A null source gives an empty builder instead of throwing, so callers can derive from an
     * optional earlier request.
     */
    public static Builder builder(AuthRequest source) {
        return source == null ? new Builder() : source.newBuilder();
    }

    @Override
    public String toString() {
        // Includes the license and mac values as they are; AuthValidator logs this string before
        // each request.
        return "AuthRequest{featureType=" + featureType
                + ", license='" + license + '\''
                + ", bid='" + bid + '\''
                + ", pid='" + pid + '\''
                + ", mac='" + mac + '\''
                + ", deviceCid='" + deviceCid + '\''
                + ", deviceBid='" + deviceBid + '\''
                + ", devicePid='" + devicePid + '\''
                + ", deviceName='" + deviceName + '\''
                + '}';
    }

    public static final class Builder {
        /**
         * Defaults to 0 when never set, which the write checks in AuthValidator accept as a valid
         * feature type.
         */
        private int featureType;
        /**
         * String fields default to null, and the validator treats null and blank values alike.
         */
        private String license;
        private String bid;
        private String pid;
        private String mac;
        private String deviceCid;
        private String deviceBid;
        private String devicePid;
        private String deviceName;

        public Builder setFeatureType(int featureType) {
            this.featureType = featureType;
            return this;
        }

        public Builder setLicense(String license) {
            this.license = license;
            return this;
        }

        public Builder setBid(String bid) {
            this.bid = bid;
            return this;
        }

        public Builder setPid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        /**
         * Sets the three device identity parts together. AuthValidator requires all three to be -1
         * or all three to be positive, so setting them as one unit avoids a mixed state.
         */
        public Builder setDeviceIdentity(String deviceCid, String deviceBid, String devicePid) {
            this.deviceCid = deviceCid;
            this.deviceBid = deviceBid;
            this.devicePid = devicePid;
            return this;
        }

        public Builder setDeviceCid(String deviceCid) {
            this.deviceCid = deviceCid;
            return this;
        }

        public Builder setDeviceBid(String deviceBid) {
            this.deviceBid = deviceBid;
            return this;
        }

        public Builder setDevicePid(String devicePid) {
            this.devicePid = devicePid;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        /**
         * Each call creates a new, independent request, so one builder can produce several.
         */
        public AuthRequest build() {
            return new AuthRequest(this);
        }
    }
}
