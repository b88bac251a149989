// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): the device's answer to a custom command.
package com.jieli.bluetooth.bean.response;

public class CustomResponse {
    private final byte[] data;

    public CustomResponse(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
