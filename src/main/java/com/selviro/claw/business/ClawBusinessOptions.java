/*
 * Immutable value holding the settings passed to a business provider. Every string is trimmed and
 * null becomes empty, so equals can compare plain strings. ClawBusinessManager.configure compares
 * new options with the current ones through equals and skips reconfiguration when they match;
 * withDeviceSn builds a copy with only the serial changed.
 */
package com.selviro.claw.business;

import java.util.Objects;

public final class ClawBusinessOptions {
    public static final ClawBusinessOptions EMPTY =
            new ClawBusinessOptions("", "", "", "", "", false);

    public final String tenantCode;
    public final String deviceSn;
    public final String userId;
    public final String configCode;
    public final String wsUrl;
    public final boolean diagnostics;

    public ClawBusinessOptions(String tenantCode, String deviceSn, String userId,
            String configCode, String wsUrl, boolean diagnostics) {
        this.tenantCode = clean(tenantCode);
        this.deviceSn = clean(deviceSn);
        this.userId = clean(userId);
        this.configCode = clean(configCode);
        this.wsUrl = clean(wsUrl);
        this.diagnostics = diagnostics;
    }

    /**
     * For example, null gives "" and " SN01 " gives "SN01", so serials differing only by
     * surrounding spaces count as equal.
     */
    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    public ClawBusinessOptions withDeviceSn(String value) {
        return new ClawBusinessOptions(tenantCode, value, userId, configCode, wsUrl, diagnostics);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ClawBusinessOptions)) return false;
        ClawBusinessOptions other = (ClawBusinessOptions) object;
        return tenantCode.equals(other.tenantCode)
                && deviceSn.equals(other.deviceSn)
                && userId.equals(other.userId)
                && configCode.equals(other.configCode)
                && wsUrl.equals(other.wsUrl)
                && diagnostics == other.diagnostics;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, keeping the two consistent.
        return Objects.hash(tenantCode, deviceSn, userId, configCode, wsUrl, diagnostics);
    }
}
