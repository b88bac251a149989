// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): an error reported by the SDK.
package com.jieli.bluetooth.bean.base;

public class BaseError {
    private final int code;
    private final String message;
    private int opCode;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    @Override
    public String toString() {
        return "BaseError{code=" + code + ", opCode=" + opCode + ", message=" + message + "}";
    }
}
