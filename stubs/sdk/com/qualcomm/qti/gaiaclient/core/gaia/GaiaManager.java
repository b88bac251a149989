// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the GAIA layer and its packet sender.
package com.qualcomm.qti.gaiaclient.core.gaia;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;

public final class GaiaManager {
    private final Sender sender = new Sender();

    public Sender getSender() {
        return sender;
    }

    public static final class Sender {
        public boolean isConnected() {
            return SimulatedGaiaDevice.get().isConnected();
        }
    }
}
