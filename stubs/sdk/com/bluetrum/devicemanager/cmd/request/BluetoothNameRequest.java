// Stand-in for the Bluetrum device manager SDK (no registry serves it): renames the device (UTF-8).
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

import java.nio.charset.StandardCharsets;

public class BluetoothNameRequest extends Request {
    public static final byte COMMAND = 0x22;

    public BluetoothNameRequest(String name) {
        super(COMMAND, name.getBytes(StandardCharsets.UTF_8));
    }
}
