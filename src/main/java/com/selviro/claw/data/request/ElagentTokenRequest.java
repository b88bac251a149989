/*
 * Immutable request body for a token call; Gson serializes it under the annotated JSON keys. Every
 * string field passes through optional, so blank input becomes null. withUserId produces a changed
 * copy instead of mutating this object.
 */
package com.selviro.claw.data.request;

import com.google.gson.annotations.SerializedName;

public final class ElagentTokenRequest {
    @SerializedName("license")
    private final String license;
    @SerializedName("userId")
    private final String userId;
    @SerializedName("packageName")
    private final String packageName;
    @SerializedName("blueName")
    private final String blueName;
    @SerializedName("blueMac")
    private final String blueMac;
    @SerializedName("timestamp")
    private final Long timestamp;
    /**
     * Unlike the camelCase keys above it, this key is snake_case on the wire.
     */
    @SerializedName("expires_in")
    private final Integer expiresIn;

    /**
     * Short form for callers without a user id, timestamp or expiry: all three stay null.
     */
    public ElagentTokenRequest(
            String license,
            String packageName,
            String blueName,
            String blueMac
    ) {
        this(license, null, packageName, blueName, blueMac, null, null);
    }

    public ElagentTokenRequest(
            String license,
            String userId,
            String packageName,
            String blueName,
            String blueMac,
            Long timestamp,
            Integer expiresIn
    ) {
        // Only the strings are normalized; timestamp and expiresIn are stored exactly as given,
        // null included.
        this.license = optional(license);
        this.userId = optional(userId);
        this.packageName = optional(packageName);
        this.blueName = optional(blueName);
        this.blueMac = optional(blueMac);
        this.timestamp = timestamp;
        this.expiresIn = expiresIn;
    }

    /**
     * Returns a new instance and leaves this one unchanged. The new user id goes through optional
     * again, so passing "  " gives a copy whose userId is null.
     */
    public ElagentTokenRequest withUserId(String nextUserId) {
        return new ElagentTokenRequest(
                license,
                nextUserId,
                packageName,
                blueName,
                blueMac,
                timestamp,
                expiresIn
        );
    }

    public String getLicense() {
        return license;
    }

    public String getUserId() {
        return userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBlueName() {
        return blueName;
    }

    public String getBlueMac() {
        return blueMac;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    /**
     * null, "" and "   " all map to null. A non-blank value is kept as given without trimming, so
     * " abc " stays " abc ".
     */
    private static String optional(String value) {
        return value == null || value.trim().isEmpty() ? null : value;
    }
}
