// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): the custom command (op code 0xFF).
package com.jieli.bluetooth.bean.command.custom;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.response.CustomResponse;

public class CustomCmd extends CommandBase {
    public static final int OP_CODE = 0xFF;
    private CustomParam param;
    private CustomResponse response;

    public CustomCmd(int type, CustomParam param) {
        super(OP_CODE, type);
        this.param = param;
    }

    public CustomParam getParam() {
        return param;
    }

    public void setParam(CustomParam param) {
        this.param = param;
    }

    public CustomResponse getResponse() {
        return response;
    }

    public void setResponse(CustomResponse response) {
        this.response = response;
    }
}
