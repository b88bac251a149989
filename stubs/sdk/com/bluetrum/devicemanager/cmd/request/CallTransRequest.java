// Stand-in for the Bluetrum device manager SDK (no registry serves it): starts (1) or stops (0) call translation.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class CallTransRequest extends Request {
    public static final byte COMMAND = 0x28;

    public CallTransRequest(byte on) {
        super(COMMAND, new byte[]{on});
    }
}
