// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): the device's advertised settings (battery levels).
package com.jieli.bluetooth.bean.response;

public class ADVInfoResponse {
    private final int leftDeviceQuantity;
    private final int rightDeviceQuantity;
    private final int chargingBinQuantity;

    public ADVInfoResponse(int left, int right, int chargingBin) {
        this.leftDeviceQuantity = left;
        this.rightDeviceQuantity = right;
        this.chargingBinQuantity = chargingBin;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }
}
