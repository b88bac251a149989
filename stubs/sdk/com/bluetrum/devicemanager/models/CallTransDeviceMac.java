// Stand-in for the Bluetrum device manager SDK (no registry serves it): the addresses a call-translation device reports.
package com.bluetrum.devicemanager.models;

public class CallTransDeviceMac {
    private final String primaryMac;
    private final String secondaryMac;

    public CallTransDeviceMac(String primaryMac, String secondaryMac) {
        this.primaryMac = primaryMac;
        this.secondaryMac = secondaryMac;
    }

    public String getPrimaryMac() {
        return primaryMac;
    }

    public String getSecondaryMac() {
        return secondaryMac;
    }
}
