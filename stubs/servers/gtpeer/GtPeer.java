// Stand-in for a GT earbud pair, the device end of the maker's own BLE protocol (no such device can
// be had in a test): a GATT peer on Robolectric's BluetoothGatt shadows. It offers the transparent
// service (one characteristic for writes and notifications, with its CCCD), checks each frame the
// app writes (AA 55 01 len 00 00 cmd data crc8-Maxim), keeps its state (name, battery, find tones,
// EQ mode and gains, key table) and answers with a reply frame through the notification, as the
// earbuds would. A request it doesn't know gets a reply with a non-zero result.
package gtpeer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class GtPeer {
    private static final UUID SERVICE = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");
    private static final UUID CHARACTERISTIC = UUID.fromString("00001103-d102-11e1-9b23-00025b00a5a5");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String name;
    /** Left, right, case: the high bit is "charging", the low 7 bits the level. */
    private final byte[] power;
    /** Find tone of the left and the right earbud: 1 playing, 0 idle. */
    private final byte[] findTones = new byte[2];
    private byte eqMode;
    /** Ten bands, sign and magnitude (0x83 is -3 dB). */
    private byte[] eqGains = new byte[10];
    /** Left click, double, triple, long press, then the same for the right earbud. */
    private byte[] keys = {3, 2, 1, 4, 3, 2, 1, 4};
    private boolean notifying;

    public GtPeer(String name, int left, int right, int box) {
        this.name = name;
        this.power = new byte[]{(byte) left, (byte) right, (byte) box};
    }

    /** Makes the earbuds reachable at this address: a GATT connect to it reaches this peer. */
    public void attach(String mac) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this::accept);
    }

    public String getName() {
        return name;
    }

    public byte[] getKeys() {
        return keys.clone();
    }

    public byte[] getEqGains() {
        return eqGains.clone();
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic channel = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        channel.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(channel);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(channel);

        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState != BluetoothGatt.STATE_DISCONNECTED) {
                    app.onConnectionStateChange(g, status, newState);
                    return;
                }
                notifying = false;
                // As on a phone, a link the app has closed reports nothing more.
                handler.post(() -> {
                    if (!shadow.isClosed()) app.onConnectionStateChange(g, status, newState);
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                handler.post(() -> receive(frame, reply -> {
                    if (!notifying) return;
                    c.setValue(reply);
                    app.onCharacteristicChanged(g, c);
                }));
            }
        });
        // The earbuds take the link a moment after the phone asks for it.
        handler.post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    private interface Sender {
        void send(byte[] frame);
    }

    private void receive(byte[] frame, Sender out) {
        if (frame.length < 8 || (frame[0] & 0xFF) != 0xAA || (frame[1] & 0xFF) != 0x55) return;
        int length = frame[3] & 0xFF;
        if (length < 6 || frame.length < 2 + length || crc(frame, 2, length - 1) != frame[1 + length]) return;
        byte cmd = frame[6];
        byte[] data = Arrays.copyOfRange(frame, 7, 1 + length);
        switch (cmd) {
            case 0x50:
                out.send(reply(cmd, 0, power));
                break;
            case 0x59:
                out.send(reply(cmd, 0, findTones));
                break;
            case 0x60:
                if (data.length < 2 || data[0] < 0 || data[0] > 1) {
                    out.send(reply(cmd, 1, null));
                    break;
                }
                findTones[data[0]] = data[1];
                out.send(reply(cmd, 0, null));
                out.send(reply((byte) 0x59, 0, findTones));
                break;
            case 0x61:
                out.send(reply(cmd, 0, name.getBytes(StandardCharsets.UTF_8)));
                break;
            case 0x62:
                name = new String(data, StandardCharsets.UTF_8);
                out.send(reply(cmd, 0, null));
                break;
            case 0x63:
                eqMode = data.length > 0 ? data[0] : 0;
                out.send(reply(cmd, 0, null));
                break;
            case 0x64:
                out.send(reply(cmd, 0, new byte[]{eqMode}));
                break;
            case 0x65:
                // the earbuds play the custom gains they take: the custom mode becomes the current one
                eqGains = Arrays.copyOf(data, 10);
                eqMode = 0x04;
                out.send(reply(cmd, 0, null));
                break;
            case 0x66:
                out.send(reply(cmd, 0, eqGains));
                break;
            case 0x74:
                out.send(reply(cmd, 0, keys));
                break;
            case 0x75:
                if (data.length != keys.length) {
                    out.send(reply(cmd, 1, null));
                    break;
                }
                keys = data;
                out.send(reply(cmd, 0, null));
                break;
            default:
                out.send(reply(cmd, 1, null));
                break;
        }
    }

    private static byte[] reply(byte cmd, int result, byte[] data) {
        int n = data == null ? 0 : data.length;
        byte[] frame = new byte[8 + n];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = 0x01;
        frame[3] = (byte) (n + 6);
        frame[5] = (byte) result;
        frame[6] = cmd;
        if (n > 0) System.arraycopy(data, 0, frame, 7, n);
        frame[7 + n] = crc(frame, 2, n + 5);
        return frame;
    }

    /** CRC-8/Maxim (reflected polynomial 0x8C, start 0). */
    private static byte crc(byte[] bytes, int offset, int count) {
        int crc = 0;
        for (int i = offset; i < offset + count; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
            }
        }
        return (byte) crc;
    }
}
