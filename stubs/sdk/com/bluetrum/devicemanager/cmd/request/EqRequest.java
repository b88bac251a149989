// Stand-in for the Bluetrum device manager SDK (no registry serves it): sets the EQ mode and gains.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class EqRequest extends Request {
    public static final byte COMMAND = 0x20;

    public EqRequest(byte mode, byte[] gains) {
        super(COMMAND, concat(mode, gains));
    }

    static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }
}
