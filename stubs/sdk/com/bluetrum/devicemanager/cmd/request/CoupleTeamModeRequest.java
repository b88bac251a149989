// Stand-in for the Bluetrum device manager SDK (no registry serves it): sets couple or team mode.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class CoupleTeamModeRequest extends Request {
    public static final byte COMMAND = 0x25;

    public CoupleTeamModeRequest(byte mode) {
        super(COMMAND, new byte[]{mode});
    }
}
