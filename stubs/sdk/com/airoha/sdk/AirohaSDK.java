// Stand-in for the Airoha SDK (no registry serves it): entry point to its connector and controls.
package com.airoha.sdk;

import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.control.AirohaEQControl;
import com.airoha.sdk.api.ota.AirohaFOTAControl;

/**
 * All four objects share the one simulated device, so state set through one shows through the
 * others.
 */
public final class AirohaSDK {
    private static final AirohaSDK INSTANCE = new AirohaSDK();
    private final SimulatedAirohaDevice device = SimulatedAirohaDevice.get();
    private final AirohaConnector connector = new AirohaConnector(device);
    private final AirohaDeviceControl deviceControl = new AirohaDeviceControl(device);
    private final AirohaEQControl eqControl = new AirohaEQControl(device);
    private final AirohaFOTAControl fotaControl = new AirohaFOTAControl(device);

    public static AirohaSDK getInst() {
        return INSTANCE;
    }

    public AirohaConnector getAirohaDeviceConnector() {
        return connector;
    }

    public AirohaDeviceControl getAirohaDeviceControl() {
        return deviceControl;
    }

    public AirohaEQControl getAirohaEQControl() {
        return eqControl;
    }

    public AirohaFOTAControl getAirohaFotaControl() {
        return fotaControl;
    }
}
