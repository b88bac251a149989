// Stand-in for what the phone's Bluetooth stack records of an earphone (no SDK: the platform does it
// on a phone): an earphone whose link the app opens is bonded and connected on the phone under its
// name, and no longer connected once the link closes. The simulated earphones (GAIA, RCSP, Airoha,
// Bluetrum) report each link here as it opens and closes; the host the app runs on records it.
package standin;

import java.util.function.BiConsumer;

public final class PhoneBluetooth {
    private static BiConsumer<String, Boolean> host = (address, connected) -> { };

    private PhoneBluetooth() {
    }

    /** The host's Bluetooth, told of each link to a simulated earphone by its address. */
    public static void setHost(BiConsumer<String, Boolean> host) {
        PhoneBluetooth.host = host;
    }

    public static void link(String address, boolean connected) {
        host.accept(address, connected);
    }
}
