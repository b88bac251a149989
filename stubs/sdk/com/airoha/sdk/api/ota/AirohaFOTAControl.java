// Stand-in for the Airoha SDK (no registry serves it): firmware update of the simulated device.
package com.airoha.sdk.api.ota;

import com.airoha.sdk.SimulatedAirohaDevice;
import com.airoha.sdk.api.utils.FotaStatus;

public class AirohaFOTAControl {
    private final SimulatedAirohaDevice device;

    public AirohaFOTAControl(SimulatedAirohaDevice device) {
        this.device = device;
    }

    public void registerOTAStatusListener(AirohaFOTAStatusListener listener) {
        device.addFotaListener(listener);
    }

    public void unregisterOTAStatusListener(AirohaFOTAStatusListener listener) {
        device.removeFotaListener(listener);
    }

    /** Sends the image files; listener (may be null) hears this update besides the registered ones. */
    public void startDataTransfer(FotaSettings settings, AirohaFOTAStatusListener listener) {
        device.startFota(settings, listener);
    }

    public void stopDataTransfer() {
        device.stopFota();
    }

    /** Blocking: the firmware the device runs, or null when it is not connected. */
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target) {
        return device.getFotaInfo();
    }

    /** Makes the device switch to the transferred image, if its battery is at least the threshold. */
    public void applyNewFirmware(int batteryThreshold) {
        device.applyFota(batteryThreshold);
    }

    public interface AirohaFOTAStatusListener {
        void onFotaStatusChanged(FotaStatus status);

        void onFotaProgressChanged(int progress);
    }
}
