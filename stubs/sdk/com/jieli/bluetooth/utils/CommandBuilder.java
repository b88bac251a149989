// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): builds RCSP commands.
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.parameter.CustomParam;

public final class CommandBuilder {
    private CommandBuilder() {
    }

    /** A custom command carrying data, expecting the device's response. */
    public static CommandBase buildCustomCmd(byte[] data) {
        return new CustomCmd(2, new CustomParam(data));
    }
}
