// Stand-in for the Airoha SDK (no registry serves it): EQ of the simulated device.
package com.airoha.sdk.api.control;

import com.airoha.sdk.SimulatedAirohaDevice;
import com.airoha.sdk.api.message.AirohaEQPayload;

public class AirohaEQControl {
    private final SimulatedAirohaDevice device;

    public AirohaEQControl(SimulatedAirohaDevice device) {
        this.device = device;
    }

    public void getAllEQSettings(AirohaDeviceListener listener) {
        device.getAllEqSettings(listener);
    }

    /** Makes category active; a custom payload (saved true) becomes the curve of that category. */
    public void setEQSetting(int category, AirohaEQPayload payload, boolean saved, AirohaDeviceListener listener) {
        device.setEqSetting(category, payload, saved, listener);
    }
}
