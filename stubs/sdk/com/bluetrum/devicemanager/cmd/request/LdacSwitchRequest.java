// Stand-in for the Bluetrum device manager SDK (no registry serves it): switches LDAC.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class LdacSwitchRequest extends Request {
    public static final byte COMMAND = 0x23;

    public LdacSwitchRequest(boolean on) {
        super(COMMAND, new byte[]{(byte) (on ? 1 : 0)});
    }
}
