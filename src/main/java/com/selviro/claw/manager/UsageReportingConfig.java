/*
 * Process-wide volatile switch, on by default, that the usage-statistics methods check before
 * doing work.
 */
package com.selviro.claw.manager;

public final class UsageReportingConfig {

    private static volatile boolean enabled = true;

    private UsageReportingConfig() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        UsageReportingConfig.enabled = enabled;
    }
}
