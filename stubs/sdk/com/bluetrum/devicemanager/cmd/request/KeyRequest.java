// Stand-in for the Bluetrum device manager SDK (no registry serves it): sets the function of one key (gesture and side).
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class KeyRequest extends Request {
    public static final byte COMMAND = 0x21;

    public KeyRequest(byte key, byte function) {
        super(COMMAND, new byte[]{key, function});
    }
}
