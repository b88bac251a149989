// Stand-in for the Bluetrum device manager SDK (no registry serves it): a command to the device
// (command byte and payload). Frame on the wire: [0 request, command, sequence, payload...].
package com.bluetrum.devicemanager.cmd;

public class Request {
    private final byte command;
    private byte[] payload;

    public Request(byte command, byte[] payload) {
        this.command = command;
        this.payload = payload;
    }

    public byte getCommand() {
        return command;
    }

    public byte[] getPayload() {
        return payload;
    }

    protected void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
