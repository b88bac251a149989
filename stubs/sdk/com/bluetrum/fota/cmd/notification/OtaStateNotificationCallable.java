// Stand-in for the Bluetrum FOTA SDK (no registry serves it): reads an OTA state notification of the device.
package com.bluetrum.fota.cmd.notification;

import com.bluetrum.devicemanager.cmd.PayloadHandler;

public class OtaStateNotificationCallable extends PayloadHandler<Integer> {
    public OtaStateNotificationCallable(byte[] payload) {
        super(payload);
    }

    @Override
    public Integer call() {
        return payload.length > 0 ? (int) payload[0] : null;
    }
}
