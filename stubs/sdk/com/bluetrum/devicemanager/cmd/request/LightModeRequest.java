// Stand-in for the Bluetrum device manager SDK (no registry serves it): sets the light mode.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class LightModeRequest extends Request {
    public static final byte COMMAND = 0x24;

    public LightModeRequest(byte mode) {
        super(COMMAND, new byte[]{mode});
    }
}
