// Stand-in for the Airoha SDK (no registry serves it): connects the simulated device and reports the
// link status: 1011 connecting, 1012 connected, 1021 disconnecting, 1022 disconnected, 1031 failed.
package com.airoha.sdk;

import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.message.AirohaBaseMsg;

/**
 * Each call forwards to the shared simulated device; the linker reports connected only for the
 * last target's address, compared ignoring case, while the link is up.
 */
public class AirohaConnector {
    public static final int CONNECTING = 1011, CONNECTED = 1012, DISCONNECTING = 1021, DISCONNECTED = 1022, CONNECTION_ERROR = 1031;
    private final SimulatedAirohaDevice device;
    private final AirohaLinker linker;

    AirohaConnector(SimulatedAirohaDevice device) {
        this.device = device;
        this.linker = new AirohaLinker(device);
    }

    public void registerConnectionListener(AirohaConnectionListener listener) {
        device.addConnectionListener(listener);
    }

    public void unregisterConnectionListener(AirohaConnectionListener listener) {
        device.removeConnectionListener(listener);
    }

    public AirohaLinker getAirohaLinker() {
        return linker;
    }

    /** The device connected (or being connected) last, or null. */
    public AirohaDevice getDevice() {
        return device.getTarget();
    }

    public void connect(AirohaDevice target) {
        device.connect(target);
    }

    public void disconnect() {
        device.disconnect();
    }

    public interface AirohaConnectionListener {
        void onStatusChanged(int status);

        void onDataReceived(AirohaBaseMsg msg);
    }

    public static class AirohaLinker {
        private final SimulatedAirohaDevice device;

        AirohaLinker(SimulatedAirohaDevice device) {
            this.device = device;
        }

        public boolean isConnected(String address) {
            return device.isConnected(address);
        }
    }
}
