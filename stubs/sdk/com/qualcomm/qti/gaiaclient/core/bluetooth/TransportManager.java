// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the transport, asked for its current link.
package com.qualcomm.qti.gaiaclient.core.bluetooth;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link;

public final class TransportManager {
    /** The link of the connected device, or null when none is connected. */
    public Link getLink() {
        return SimulatedGaiaDevice.get().getLink();
    }
}
