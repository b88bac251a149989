// Stand-in for the Bluetrum device manager SDK (no registry serves it): the one simulated Bluetrum
// earbud pair that ABDevice links lead to. It keeps its state (name, battery, firmware version, EQ,
// keys, light mode, LDAC, couple/team mode, call translation, phone call, identity, OTA image),
// answers each request frame with a response frame and reports each change as a device information
// notification.
package com.bluetrum.devicemanager;

import android.os.Handler;
import android.os.Looper;

import com.bluetrum.devicemanager.cmd.request.BluetoothNameRequest;
import com.bluetrum.devicemanager.cmd.request.CallTransModeRequest;
import com.bluetrum.devicemanager.cmd.request.CallTransRequest;
import com.bluetrum.devicemanager.cmd.request.CallTransSwitchRequest;
import com.bluetrum.devicemanager.cmd.request.CoupleTeamModeRequest;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.cmd.request.EqRequest;
import com.bluetrum.devicemanager.cmd.request.KeyRequest;
import com.bluetrum.devicemanager.cmd.request.LdacSwitchRequest;
import com.bluetrum.devicemanager.cmd.request.LightModeRequest;
import com.bluetrum.devicemanager.models.ABDevice;
import com.bluetrum.fota.OtaManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public final class SimulatedBluetrumDevice {
    public static final byte INFO_POWER = 1, INFO_FIRMWARE_VERSION = 2, INFO_NAME = 3, INFO_EQ = 8, INFO_KEYS = 9,
            INFO_BLUETOOTH_STATE = 10, INFO_LIGHT_MODE = 28, INFO_LDAC = (byte) 0x87, INFO_COUPLE_TEAM_MODE = (byte) 0x88,
            INFO_CALL_TRANS_STATE = (byte) 0x89, INFO_CALL_TRANS_MAC = (byte) 0x8A, INFO_AUTH = (byte) 0xFA, INFO_MTU = (byte) 0xFF;
    /** Factory key functions, by key (odd left, even right: click, double, triple, long press). */
    private static final int[] FACTORY_KEYS = {0, 7, 7, 3, 4, 2, 2, 9, 9};
    private static final int MTU = 512;
    private static final int BANDS = 10;
    private static final SimulatedBluetrumDevice INSTANCE = new SimulatedBluetrumDevice();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ABDevice link;
    private String name;
    private final int left = 80, right = 70, chargingCase = 50;
    private int firmwareVersion = 0x010000;
    private byte eqMode;
    private byte[] eqGains = new byte[BANDS];
    private final Map<Integer, Integer> keys = new TreeMap<>();
    private byte lightMode, ldac, coupleTeamMode, callTransMode;
    private boolean callTrans, inCall;
    private byte[] authInfo = new byte[0];
    private byte[] otaImage;
    private int otaReceived;

    private SimulatedBluetrumDevice() {
        for (int key = 1; key <= 8; key++) keys.put(key, FACTORY_KEYS[key]);
    }

    public static SimulatedBluetrumDevice get() {
        return INSTANCE;
    }

    /** The identity the device answers the auth information item (0xFA) with. */
    public void setAuthInfo(byte[] authInfo) {
        this.authInfo = authInfo.clone();
    }

    /** A phone call on the earbuds begins or ends; the device reports its Bluetooth state. */
    public void setInCall(boolean inCall) {
        this.inCall = inCall;
        notifyInfo(INFO_BLUETOOTH_STATE);
    }

    public String getName() {
        return name;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** A link from the phone; one at a time, so a new link drops the old one. */
    public boolean attach(ABDevice device) {
        ABDevice old = link;
        link = device;
        if (old != null && old != device) old.release();
        if (name == null) name = device.getBluetoothDevice().getName();
        return true;
    }

    public void detach(ABDevice device) {
        if (link == device) link = null;
    }

    public void receive(ABDevice from, byte[] frame) {
        if (from != link || frame.length < 3 || frame[0] != DeviceCommManager.KIND_REQUEST) return;
        byte command = frame[1];
        byte[] payload = Arrays.copyOfRange(frame, 3, frame.length);
        byte[] answer = new byte[0];
        boolean ok = true;
        byte changed = 0;
        switch (command) {
            case DeviceInfoRequest.COMMAND:
                ByteArrayOutputStream items = new ByteArrayOutputStream();
                for (byte type : payload) {
                    byte[] value = info(type);
                    if (value == null) continue;
                    items.write(type);
                    items.write(value.length);
                    items.write(value, 0, value.length);
                }
                answer = items.toByteArray();
                break;
            case EqRequest.COMMAND:
                eqMode = payload[0];
                if (payload.length > 1) eqGains = Arrays.copyOfRange(payload, 1, 1 + BANDS);
                changed = INFO_EQ;
                break;
            case KeyRequest.COMMAND:
                ok = payload[0] >= 1 && payload[0] <= 8;
                if (ok) keys.put((int) payload[0], payload[1] & 0xFF);
                changed = INFO_KEYS;
                break;
            case BluetoothNameRequest.COMMAND:
                ok = payload.length > 0 && payload.length <= 32;
                if (ok) name = new String(payload, StandardCharsets.UTF_8);
                changed = INFO_NAME;
                break;
            case LdacSwitchRequest.COMMAND: ldac = payload[0]; changed = INFO_LDAC; break;
            case LightModeRequest.COMMAND: lightMode = payload[0]; changed = INFO_LIGHT_MODE; break;
            case CoupleTeamModeRequest.COMMAND: coupleTeamMode = payload[0]; changed = INFO_COUPLE_TEAM_MODE; break;
            case CallTransRequest.COMMAND: callTrans = payload[0] != 0; changed = INFO_CALL_TRANS_STATE; break;
            case CallTransModeRequest.COMMAND: callTransMode = payload[0]; break;
            case CallTransSwitchRequest.COMMAND: ok = callTrans; changed = INFO_CALL_TRANS_MAC; break;
            case OtaManager.CMD_INFO:
                int size = ((payload[0] & 0xFF) << 24) | ((payload[1] & 0xFF) << 16) | ((payload[2] & 0xFF) << 8) | (payload[3] & 0xFF);
                boolean allowed = Math.min(left, right) >= 30 && size > 0;
                if (allowed) {
                    otaImage = new byte[size];
                    otaReceived = 0;
                }
                answer = new byte[]{(byte) (allowed ? 1 : 0)};
                break;
            case OtaManager.CMD_DATA:
                int offset = ((payload[0] & 0xFF) << 24) | ((payload[1] & 0xFF) << 16) | ((payload[2] & 0xFF) << 8) | (payload[3] & 0xFF);
                ok = otaImage != null && offset == otaReceived && offset + payload.length - 4 <= otaImage.length;
                if (ok) {
                    System.arraycopy(payload, 4, otaImage, offset, payload.length - 4);
                    otaReceived += payload.length - 4;
                }
                break;
            default:
                ok = false;
                break;
        }
        send(DeviceCommManager.KIND_RESPONSE, command, frame[2], concat((byte) (ok ? 0 : 1), answer));
        if (ok && changed != 0) notifyInfo(changed);
        // a device starting call translation reports the address its call audio link opens on
        if (ok && command == CallTransRequest.COMMAND && callTrans) notifyInfo(INFO_CALL_TRANS_MAC);
        if (ok && command == OtaManager.CMD_DATA && otaReceived == otaImage.length) {
            // the device checks the image, switches to it and reports the end of the update; an
            // image that carries no version is refused
            int version = imageVersion(otaImage);
            otaImage = null;
            if (version < 0) {
                send(DeviceCommManager.KIND_NOTIFICATION, OtaManager.CMD_STATE, (byte) 0, new byte[]{OtaManager.STATE_ERROR});
                return;
            }
            firmwareVersion = version;
            send(DeviceCommManager.KIND_NOTIFICATION, OtaManager.CMD_STATE, (byte) 0, new byte[]{OtaManager.STATE_FINISHED});
            notifyInfo(INFO_FIRMWARE_VERSION);
        }
    }

    /**
     * The version a firmware image carries, its text up to the first zero byte ("9.1.0"), as the
     * device reports it (major, minor and revision in the three low bytes); -1 when it has none.
     */
    private static int imageVersion(byte[] image) {
        for (int i = 0; i < image.length; i++) {
            if (image[i] != 0) continue;
            String text = new String(image, 0, i, StandardCharsets.US_ASCII);
            if (!text.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) return -1;
            String[] parts = text.split("\\.");
            int version = 0;
            for (String part : parts) {
                int number = Integer.parseInt(part);
                if (number > 0xFF) return -1;
                version = version << 8 | number;
            }
            return version;
        }
        return -1;
    }

    private byte[] info(byte type) {
        switch (type) {
            case INFO_POWER: return new byte[]{(byte) left, (byte) right, (byte) chargingCase};
            case INFO_FIRMWARE_VERSION:
                return new byte[]{(byte) (firmwareVersion >> 24), (byte) (firmwareVersion >> 16), (byte) (firmwareVersion >> 8), (byte) firmwareVersion};
            case INFO_NAME: return name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
            case INFO_EQ: return concat(eqMode, eqGains);
            case INFO_KEYS:
                byte[] pairs = new byte[keys.size() * 2];
                int i = 0;
                for (Map.Entry<Integer, Integer> key : keys.entrySet()) {
                    pairs[i++] = (byte) (int) key.getKey();
                    pairs[i++] = (byte) (int) key.getValue();
                }
                return pairs;
            case INFO_BLUETOOTH_STATE: return new byte[]{(byte) (inCall || callTrans ? 2 : 0)};
            case INFO_LIGHT_MODE: return new byte[]{lightMode};
            case INFO_LDAC: return new byte[]{ldac};
            case INFO_COUPLE_TEAM_MODE: return new byte[]{coupleTeamMode};
            case INFO_CALL_TRANS_STATE: return new byte[]{(byte) (callTrans ? 1 : 0)};
            case INFO_CALL_TRANS_MAC:
                String mac = link == null ? "" : link.getAddress();
                return (mac + ",").getBytes(StandardCharsets.US_ASCII);
            case INFO_AUTH: return authInfo.clone();
            case INFO_MTU: return new byte[]{(byte) (MTU >> 8), (byte) MTU};
            default: return null;
        }
    }

    private void notifyInfo(byte type) {
        byte[] value = info(type);
        if (value != null) send(DeviceCommManager.KIND_NOTIFICATION, DeviceInfoRequest.COMMAND, (byte) 0, concat(type, concat((byte) value.length, value)));
    }

    private void send(byte kind, byte command, byte sequence, byte[] payload) {
        ABDevice to = link;
        if (to == null) return;
        byte[] frame = new byte[3 + payload.length];
        frame[0] = kind;
        frame[1] = command;
        frame[2] = sequence;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        handler.post(() -> to.onReceive(frame));
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }
}
