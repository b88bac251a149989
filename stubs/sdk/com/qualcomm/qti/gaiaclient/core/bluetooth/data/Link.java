// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the link to one Bluetooth device.
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

public final class Link {
    private final String address;

    public Link(String address) {
        this.address = address;
    }

    public String getBluetoothAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "Link{" + address + "}";
    }
}
