// Stand-in for the Bluetrum device manager SDK (no registry serves it): when a device was blocked.
package com.bluetrum.devicemanager.db;

public class BlockRecord {
    private String address;
    private long blockTime;

    public BlockRecord(String address, long blockTime) {
        this.address = address;
        this.blockTime = blockTime;
    }

    public String getAddress() {
        return address;
    }

    public long getBlockTime() {
        return blockTime;
    }
}
