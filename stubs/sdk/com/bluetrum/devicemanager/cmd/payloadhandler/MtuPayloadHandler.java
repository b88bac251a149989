// Stand-in for the Bluetrum device manager SDK (no registry serves it): reads the device's MTU (2 bytes, big-endian).
package com.bluetrum.devicemanager.cmd.payloadhandler;

import com.bluetrum.devicemanager.cmd.PayloadHandler;

public class MtuPayloadHandler extends PayloadHandler<Integer> {
    public MtuPayloadHandler(byte[] payload) {
        super(payload);
    }

    @Override
    public Integer call() {
        return payload.length < 2 ? null : ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
    }
}
