// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): constants.
package com.jieli.bluetooth.constant;

import java.util.UUID;

public final class BluetoothConstant {
    /** Centre frequencies (Hz) of the ten EQ bands. */
    public static final int[] DEFAULT_EQ_FREQS = {32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    public static final UUID UUID_SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");

    private BluetoothConstant() {
    }
}
