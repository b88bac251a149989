// Stand-in for the Bluetrum device manager SDK (no registry serves it): asks the device for information
// items (one byte each); the answer comes as items [type, length, value...].
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.SimulatedBluetrumDevice;
import com.bluetrum.devicemanager.cmd.Request;

import java.io.ByteArrayOutputStream;

public class DeviceInfoRequest extends Request {
    public static final byte COMMAND = 0x27;
    private final ByteArrayOutputStream types = new ByteArrayOutputStream();

    public DeviceInfoRequest(byte infoType) {
        super(COMMAND, new byte[]{infoType});
        types.write(infoType);
    }

    private DeviceInfoRequest() {
        super(COMMAND, new byte[0]);
    }

    /** Power, firmware version and name; more can be asked with the require methods. */
    public static DeviceInfoRequest simpleInfoRequest() {
        return new DeviceInfoRequest().require(SimulatedBluetrumDevice.INFO_POWER)
                .require(SimulatedBluetrumDevice.INFO_FIRMWARE_VERSION).require(SimulatedBluetrumDevice.INFO_NAME);
    }

    public DeviceInfoRequest requireEqSettings() {
        return require(SimulatedBluetrumDevice.INFO_EQ);
    }

    public DeviceInfoRequest requireKeySettings() {
        return require(SimulatedBluetrumDevice.INFO_KEYS);
    }

    private DeviceInfoRequest require(byte type) {
        types.write(type);
        setPayload(types.toByteArray());
        return this;
    }
}
