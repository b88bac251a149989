// Stand-in for the Bluetrum device manager SDK (no registry serves it): sets the call translation mode.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class CallTransModeRequest extends Request {
    public static final byte COMMAND = 0x29;

    public CallTransModeRequest(byte mode) {
        super(COMMAND, new byte[]{mode});
    }
}
