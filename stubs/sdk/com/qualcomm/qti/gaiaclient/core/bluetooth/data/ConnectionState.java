// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): state of the link to the device.
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
