// Stand-in for the Bluetrum device manager SDK (no registry serves it): swaps which earbud carries the translated call.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class CallTransSwitchRequest extends Request {
    public static final byte COMMAND = 0x2A;

    public CallTransSwitchRequest() {
        super(COMMAND, new byte[0]);
    }
}
