// Stand-in for the Bluetrum FOTA SDK (no registry serves it): reads the device's answer to the OTA information request (1 = update allowed).
package com.bluetrum.fota.cmd.response;

import com.bluetrum.devicemanager.cmd.PayloadHandler;

public class OtaInfoResponseCallable extends PayloadHandler<Boolean> {
    public OtaInfoResponseCallable(byte[] payload) {
        super(payload);
    }

    @Override
    public Boolean call() {
        return payload.length > 0 && payload[0] == 1;
    }
}
