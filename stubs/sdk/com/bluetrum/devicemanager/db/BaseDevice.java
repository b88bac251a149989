// Stand-in for the Bluetrum device manager SDK (no registry serves it): a remembered device row.
package com.bluetrum.devicemanager.db;

public class BaseDevice {
    private String address;
    private String name;
    private byte[] random;

    public BaseDevice(String address, String name, byte[] random) {
        this.address = address;
        this.name = name;
        this.random = random;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public byte[] getRandom() {
        return random;
    }
}
