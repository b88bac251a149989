/*
 * Drives a request and response exchange with a paired headset over a GATT transport. Commands are
 * framed by GtProtocol and sent; every incoming notification is parsed, settles any pending result
 * callback for its cmdId, and is then routed by cmdId into LiveData holders that the UI observes.
 * Some values are cached locally (EQ mode and gains, the eight key function bytes, a name being
 * written) so that a "set succeeded" reply, which carries no data, can still be turned into a
 * published value. A disconnect clears these caches, nulls every LiveData and fails all pending
 * callbacks.
 */
package com.selviro.elephantnose.gtcmd.gtcomm;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.bluetrum.devicemanager.models.RemoteEqSetting;
import com.selviro.elephantnose.bluetrum.EqPreset;
import com.selviro.elephantnose.gtcmd.GTCMDUtil;
import com.selviro.lib.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GT 蓝牙通信管理器（单例）
 *
 * <p>使用方式：
 * <pre>
 * GtCommManager manager = GtCommManager.getInstance();
 * GattBleTransport transport = manager.getTransport();
 * </pre>
 *
 * <p>组帧 / 解析 / CRC8-Maxim 校验由 {@link GtProtocol} 完成。
 */
public class GtCommManager {

    private static final String TAG = "GtCommManager";

    private static volatile GtCommManager instance;

    private final GattBleTransport transport;

    /**
     * <p>指令结果回调在本地维护，超过 {@link #CMD_RESULT_TIMEOUT} 未收到回复则视为失败。
     */
    private static final long CMD_RESULT_TIMEOUT = 5000L;

    /**
     * Bound to the main looper: it runs every result callback and every command timeout, so those
     * always reach callers on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<GtDevicePower> devicePower = new MutableLiveData<>(null);
    private final MutableLiveData<Integer> eqMode = new MutableLiveData<>(null);
    private final MutableLiveData<RemoteEqSetting> deviceEqSetting = new MutableLiveData<>(null);

    /**
     * cachedEqMode：设备查询回复的当前 EQ 模式（-1 表示未知）。
     * editEqMode：最近一次 {@link #setEqMode(int)} 写入的模式，设置成功的回复到达时发布给 UI。
     */
    private byte cachedEqMode = (byte) 0xFF;
    private int editEqMode = -1;
    /**
     * Ten EQ bands held as signed values after decodeGain. They are zeroed by reset and filled
     * only from a CMD_EQ_CUSTOM_FREQ reply with at least ten payload bytes; setCustomEqGains does
     * not update them.
     */
    private final byte[] cachedEqGains = new byte[10];

    /**
     * 连接状态单独存放，不与 {@link #devicePower} 混用。
     */
    private final MutableLiveData<Boolean> connectionState = new MutableLiveData<>(false);
    private final MutableLiveData<String> deviceName = new MutableLiveData<>(null);
    private final MutableLiveData<GtDeviceFindState> deviceFindState = new MutableLiveData<>(null);
    /**
     * Working copy of the eight key bytes: filled by a key query reply, edited in place by
     * setKeyFunction and sent whole, so keys not yet read from the device go out as zero.
     */
    private final byte[] cachedKeyFunctions = new byte[GtKeySettings.LENGTH];
    private final MutableLiveData<GtKeySettings> keySettings = new MutableLiveData<>(null);

    /** cmdId → 本地等待回复的结果回调；key 为发送指令时的 cmdId */
    private final Map<Byte, ResultCallback> pendingCallbacks = new ConcurrentHashMap<>();

    /** cmdId → ResultCallback 超时任务。断开连接后一并取消。 */
    private final Map<Byte, Runnable> pendingTimeouts = new ConcurrentHashMap<>();

    /** 蓝牙连接状态监听回调，由 UI 层通过 {@link #setConnectCallback(ConnectCallback)} 注册 */
    private ConnectCallback connectCallback;

    /**
     * 设置蓝牙名称发起写入时保存的名称快照；成功后用它发布 UI 值。
     */
    private volatile String pendingBtName;

    // ---------------------------------------------------------------------------------------------
    // 单例
    // ---------------------------------------------------------------------------------------------

    public static GtCommManager getInstance() {
        // Double-checked locking: the unlocked first test keeps later calls lock-free, and the
        // second test stops two threads that both saw null from building two managers.
        if (instance == null) {
            synchronized (GtCommManager.class) {
                if (instance == null) {
                    instance = new GtCommManager(new GattBleTransport());
                }
            }
        }
        return instance;
    }

    public GtCommManager(GattBleTransport transport) {
        this.transport = transport;
        this.transport.setOnDataReceivedListener(this::handleReceivedData);
        this.transport.setOnConnectionChangedListener(new GattBleTransport.OnConnectionChangedListener() {
            @Override
            public void onConnected() {
                LogUtil.info(TAG, "GtCommManager 已连接设备");
                postValue(connectionState,true);
                // 取出并清空 connectCallback，回调只触发一次（下次连接需要重新 setConnectCallback）。
                GtCommManager.ConnectCallback pending = connectCallback;
                connectCallback = null;
                if (pending != null) {
                    pending.onConnected();
                }
            }

            @Override
            public void onDisconnected() {
                LogUtil.info(TAG, "GtCommManager 未连接设备");

                // Reset runs before connectionState turns false, so caches are cleared and every
                // pending result callback is already queued with false before observers learn of
                // the disconnect.
                reset();

                postValue(connectionState, false);
                GtCommManager.ConnectCallback pending = connectCallback;
                connectCallback = null;
                if (pending != null) {
                    pending.onDisconnected();
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // 公有方法
    // ---------------------------------------------------------------------------------------------

    public GattBleTransport getTransport() {
        return transport;
    }

    /**
     * 发送指令（不带数据体）
     */
    public void sendCommand(byte cmdId) {
        sendCommand(cmdId, null);
    }

    /**
     * @param cmdId 指令 ID
     * @param data  数据体（不含头尾），可为 null
     */
    public void sendCommand(byte cmdId, byte[] data) {
        byte[] frame = GtProtocol.buildFrame(cmdId, data);
        LogUtil.info(TAG, ">>> 发送 cmd=0x" + String.format("%02X", cmdId) + " frame=[" + bytesToHex(frame) + "]");
        transport.send(frame);
    }

    /**
     * 发送指令并绑定结果回调。
     * <p>传入的 {@code callback} 会在收到对应 cmdId 的响应时按 {@code Result} 字段被调用；
     * 若在 {@link #CMD_RESULT_TIMEOUT} 内没有任何回复，也会回调一次 {@code false}，避免 UI 层等不到结果。
     * <p>若传 null，行为等价于 {@link #sendCommand(byte, byte[])}（fire-and-forget）。
     */
    public void sendCommand(byte cmdId, byte[] data, ResultCallback callback) {
        // The callback is registered before the frame goes out, so even an immediate reply finds
        // it in pendingCallbacks.
        if (callback != null) {
            registerResultCallback(cmdId, callback);
        }
        sendCommand(cmdId, data);
    }

    /**
     * 处理接收到的原始字节流：解析帧 → 校验结果码 → 按 cmdId 路由。
     * 由 GattBleTransport 的 OnDataReceivedListener 调用，也可手动传入。
     */
    public void handleReceivedData(byte[] raw) {
        if (raw == null) {
            return;
        }
        // Frames that are too short, lack the 0xAA 0x55 header or claim more bytes than were
        // received come back null and are dropped without any callback.
        GtFrame frame = GtProtocol.parseFrame(raw);
        if (frame == null) {
            return;
        }
        LogUtil.info(TAG, "<<< 收到 cmd=0x" + String.format("%02X", frame.getCmdId())
                + " result=0x" + String.format("%02X", frame.getResult())
                + (frame.getPayload().length > 0 ? " data=[" + bytesToHex(frame.getPayload()) + "]" : ""));
        // The pending callback is settled before the success check, so a non-zero result code
        // reaches the caller as false, and a later duplicate reply finds nothing to notify.
        notifyResult(frame.getCmdId(), frame.isSuccess());
        if (!frame.isSuccess()) {
            LogUtil.debug(TAG, "指令失败 cmd=0x" + String.format("%02X", frame.getCmdId()));
            return;
        }
        dispatchFrame(frame);
    }

    private void dispatchFrame(GtFrame frame) {
        byte cmdId = frame.getCmdId();
        byte[] payload = frame.getPayload();
        switch (cmdId) {
            case GTCMDUtil.CMD_POWER:
                if (payload.length > 0) {
                    postValue(devicePower, new GtDevicePower(payload));
                }
                break;

            case GTCMDUtil.CMD_GET_BT_NAME:
                // Trailing zero padding is dropped before UTF-8 decoding; an empty payload yields
                // an empty string, not null.
                String name = decodeName(payload);
                LogUtil.info(TAG, "获取蓝牙名称 name=" + name);
                postValue(deviceName, name);
                break;

            case GTCMDUtil.CMD_FIND_PAYING:
                LogUtil.info(TAG, "寻找提示音播放状态 payload=[" + bytesToHex(payload) + "]");
                postValue(deviceFindState, new GtDeviceFindState(payload));
                break;

            case GTCMDUtil.CMD_SET_BT_NAME:
                LogUtil.info(TAG, "设置蓝牙名称成功 name=" + pendingBtName);
                // The set reply carries no name, so the name saved by setDeviceName is published;
                // clearing it means a second reply publishes nothing.
                if (pendingBtName != null) {
                    postValue(deviceName, pendingBtName);
                    pendingBtName = null;
                }
                break;

            case GTCMDUtil.CMD_EQ_MODE:
                if (payload.length > 0) {
                    // Device mode codes become app mode values before caching: 0x04 becomes 32,
                    // and any unknown code falls back to the default preset.
                    cachedEqMode = mapProtocolEqMode(payload[0]);
                    postValue(eqMode, (int) cachedEqMode);
                    // Republishes the combined setting, which needs a known mode; if the gains
                    // reply arrived first, this is when those gains first reach the UI.
                    publishEqSetting();
                }
                break;

            case GTCMDUtil.CMD_SET_EQ_MODE:
                if (frame.getResult() == GtProtocol.RESULT_SUCCESS) {
                    // This reply has no payload, so the mode recorded by setEqMode is published,
                    // paired with the last gains read from the device.
                    postValue(eqMode, editEqMode);
                    publishEditEqSetting();
                }
                break;

            case GTCMDUtil.CMD_EQ_CUSTOM_FREQ:
                // Shorter payloads are ignored entirely. Each byte is sign-magnitude, so 0x83
                // decodes to -3.
                if (payload.length >= 10) {
                    for (int i = 0; i < 10; i++) {
                        cachedEqGains[i] = decodeGain(payload[i]);
                    }
                    publishEqSetting();
                }
                break;

            case GTCMDUtil.CMD_GET_KEY:
                if (payload.length >= GtKeySettings.LENGTH) {
                    // Only the first LENGTH bytes are cached. The posted object is built from a
                    // copy, so later edits to the cache do not alter what observers already hold.
                    System.arraycopy(payload, 0, cachedKeyFunctions, 0, GtKeySettings.LENGTH);
                    LogUtil.info(TAG, "获取按键配置 " + new GtKeySettings(cachedKeyFunctions));
                    postValue(keySettings, new GtKeySettings(cachedKeyFunctions.clone()));
                }
                break;

            case GTCMDUtil.CMD_SET_KEY:
                LogUtil.info(TAG, "设置按键配置成功 " + new GtKeySettings(cachedKeyFunctions));
                // The reply has no payload; the cache already holds the edit made by
                // setKeyFunction, so the published settings are the values just sent.
                postValue(keySettings, new GtKeySettings(cachedKeyFunctions.clone()));
                break;

            default:
                break;
        }
    }

    private void publishEqSetting() {
        // cachedEqMode starts as 0xFF, which is -1 as a signed byte, so nothing is published until
        // a mode reply has been handled.
        if (cachedEqMode < 0) {
            return;
        }
        postValue(deviceEqSetting, new RemoteEqSetting(cachedEqMode, cachedEqGains.clone()));
    }

    private void publishEditEqSetting() {
        if (editEqMode < 0) {
            return;
        }
        postValue(deviceEqSetting, new RemoteEqSetting((byte) editEqMode, cachedEqGains.clone()));
    }

    private byte mapProtocolEqMode(byte protocolMode) {
        switch (protocolMode) {
            case 0x01:
                return (byte) EqPreset.ROCK_ROLL.getMode();
            case 0x02:
                return (byte) EqPreset.POP_MUSIC.getMode();
            case 0x03:
                return (byte) EqPreset.CLASSIC_MUSIC.getMode();
            case 0x04:
                return 32;
            case 0x00:
            default:
                return (byte) EqPreset.DEFAULT.getMode();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 命令
    // ---------------------------------------------------------------------------------------------

    private <T> void postValue(MutableLiveData<T> liveData, T value) {
        // On the main thread setValue delivers at once. From other threads postValue queues the
        // value, and several posts made before the main thread runs collapse into the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /**
     * 请求当前设备的蓝牙名称（0x61）。
     * <p>回执会通过 {@link #getDeviceName()} 推送。
     */
    public void requestDeviceName() {
        sendCommand(GTCMDUtil.CMD_GET_BT_NAME);
    }

    /**
     * 设置蓝牙名称（0x62）。
     *
     * <p>名称按 UTF-8 编码，超过 20 字节时在字符边界处截断。
     *
     * @param name     UTF-8 字符串名称。
     * @param callback 结果回调；{@code true} 表示在超时内收到成功响应。
     */
    public void setDeviceName(String name, ResultCallback callback) {
        byte[] nameBytes = encodeName(name);
        // Empty means the name was null or empty, or truncation left no bytes. In that case
        // nothing is sent and the callback gets false on the main thread.
        if (nameBytes.length == 0) {
            LogUtil.debug(TAG, "setDeviceName 名称为空 name=" + name);
            notifyResultOnMain(callback, false);
            return;
        }
        // The saved name is decoded from the bytes actually sent, so after truncation the UI shows
        // the shortened name rather than the requested one.
        pendingBtName = new String(nameBytes, StandardCharsets.UTF_8);
        sendCommand(GTCMDUtil.CMD_SET_BT_NAME, nameBytes, callback);
    }

    /**
     * 请求寻找提示音播放状态。
     */
    public void requestFindState() {
        sendCommand(GTCMDUtil.CMD_FIND_PAYING);
    }

    /**
     * 控制寻找提示音（0x60）。
     *
     * @param side 目标侧。
     * @param play true=开始，false=停止。
     */
    public void setFindDevice(byte side, boolean play, ResultCallback callback) {
        // Payload is two bytes: the side value as given, then 0x01 to start or 0x00 to stop.
        sendCommand(GTCMDUtil.CMD_FIND_DEVICE, new byte[]{side, play ? (byte) 0x01 : (byte) 0x00}, callback);
    }

    /**
     * 获取左右耳机按键配置（0x74）。
     */
    public void requestKeySettings() {
        sendCommand(GTCMDUtil.CMD_GET_KEY);
    }

    /**
     * 设置指定按键功能（0x75）。
     *
     * @param keyIndex    按键下标，见 {@link GtKeySettings}。
     * @param gtFunction  目标功能值，必须由 UI 配置层保证合法。
     */
    public void setKeyFunction(int keyIndex, byte gtFunction, ResultCallback callback) {
        // An out-of-range index returns without sending, leaves the cache unchanged and never
        // calls the callback.
        if (keyIndex < 0 || keyIndex >= GtKeySettings.LENGTH) {
            LogUtil.debug(TAG, "setKeyFunction 下标非法 index=" + keyIndex);
            return;
        }
        // The cache is changed before any reply arrives, and a copy of all eight bytes is sent, so
        // the device receives every key and not just the edited one.
        cachedKeyFunctions[keyIndex] = gtFunction;
        sendCommand(GTCMDUtil.CMD_SET_KEY, cachedKeyFunctions.clone(), callback);
    }

    /**
     * 把字符串编码为 UTF-8 字节，截断到 20 字节。
     * 若小于等于 20 字节则直接返回；否则在 UTF-8 字符边界处截断，不保留不完整序列。
     */
    private byte[] encodeName(String name) {
        if (name == null) {
            return new byte[0];
        }
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        int len = bytes.length;
        if (len <= GTCMDUtil.BT_NAME_MAX_LENGTH) {
            return bytes;
        }
        // Bytes of the form 10xxxxxx continue a multibyte character, so cut steps back to the lead
        // byte and copyOf then leaves that lead byte out. Example with a limit of 20 and a
        // three-byte character at indexes 19 to 21: bytes[20] is a continuation byte, so cut
        // becomes 19, and 19 bytes are kept.
        int cut = GTCMDUtil.BT_NAME_MAX_LENGTH;
        // 避免截断 UTF-8 多字节字符：回退到字符起始字节
        while (cut > 0 && (bytes[cut] & 0xC0) == 0x80) {
            cut--;
        }
        return Arrays.copyOf(bytes, cut);
    }

    private String decodeName(byte[] payload) {
        if (payload == null || payload.length == 0) {
            return "";
        }
        int end = payload.length;
        // Strips trailing zero padding: 41 42 00 00 gives end 2 and decodes to "AB". Zeros inside
        // the name are kept.
        while (end > 0 && payload[end - 1] == 0) {
            end--;
        }
        return new String(payload, 0, end, StandardCharsets.UTF_8);
    }

    /**
     * 注册结果回调，并同步启动/刷新超时任务。
     */
    private void registerResultCallback(byte cmdId, ResultCallback callback) {
        // There is one callback per cmdId. Registering the same cmdId again replaces the earlier
        // callback, which then never hears a result, and restarts the five-second window.
        pendingCallbacks.put(cmdId, callback);
        Runnable timeout = () -> {
            LogUtil.debug(TAG, "指令超时未回复 cmd=0x" + String.format("%02X", cmdId));
            notifyResult(cmdId, false);
        };
        Runnable previous = pendingTimeouts.put(cmdId, timeout);
        if (previous != null) {
            mainHandler.removeCallbacks(previous);
        }
        mainHandler.postDelayed(timeout, CMD_RESULT_TIMEOUT);
    }

    /**
     * 取出指定 cmdId 的回调并触发一次结果；同时清理其超时任务。
     */
    private void notifyResult(byte cmdId, boolean success) {
        // Removing both entries makes each registration settle once: whichever comes first, reply,
        // timeout or disconnect, wins, and the others find nothing.
        ResultCallback callback = pendingCallbacks.remove(cmdId);
        Runnable timeout = pendingTimeouts.remove(cmdId);
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
        }
        notifyResultOnMain(callback, success);
    }

    private void notifyResultOnMain(ResultCallback callback, boolean success) {
        if (callback == null) {
            return;
        }
        // Posted even when already on the main thread, so the callback never runs inside the
        // caller's own stack.
        mainHandler.post(() -> callback.onResult(success));
    }

    /** 全部取消（主要用于蓝牙断开时避免泄漏）。 */
    private void clearPendingResults() {
        if (pendingCallbacks.isEmpty()) {
            return;
        }
        // Iterates a snapshot of the keys because notifyResult removes entries during the loop;
        // each pending callback receives false.
        for (Byte key : new ArrayList<>(pendingCallbacks.keySet())) {
            notifyResult(key, false);
        }
    }

    /**
     * 设置指令结果回调（主线程触发）。
     *
     * @param callback {@code true} 表示在 {@link #CMD_RESULT_TIMEOUT} 内收到成功响应；
     *                 {@code false} 表示响应的 {@code Result} 非 0、超时未回复或连接已断开。
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * GT 的蓝牙连接状态监听器（用于 GT 自己维护的 UI 层）。
     * 触发后会被清空，下次连接需要重新 setConnectCallback。
     */
    public interface ConnectCallback {
        void onConnected();

        void onDisconnected();
    }

    /**
     * 设置 GT 的蓝牙连接状态监听器，下次真实连接/断开触发后自动清空。
     */
    public void setConnectCallback(ConnectCallback callback) {
        this.connectCallback = callback;
    }

    /** 返回 GT 自身维护的连接状态 LiveData，UI 层可独立观察。 */
    public MutableLiveData<Boolean> getConnectionState() {
        return connectionState;
    }

    /** 清空所有缓存数据（断开时由 GattBleTransport 通过 onDisconnected 触发） */
    public void reset() {
        // Uses postValue even on the main thread, so the null values reach observers on a later
        // main-loop turn rather than immediately.
        devicePower.postValue(null);
        eqMode.postValue(null);
        deviceEqSetting.postValue(null);
        deviceName.postValue(null);
        deviceFindState.postValue(null);
        keySettings.postValue(null);
        cachedEqMode = (byte) 0xFF;
        editEqMode = -1;
        pendingBtName = null;
        Arrays.fill(cachedEqGains, (byte) 0);
        Arrays.fill(cachedKeyFunctions, (byte) 0);
        clearPendingResults();
    }

    // ---------------------------------------------------------------------------------------------
    // LiveData
    // ---------------------------------------------------------------------------------------------
    public MutableLiveData<GtDevicePower> getDevicePower() {
        return devicePower;
    }

    public MutableLiveData<Integer> getEqMode() {
        return eqMode;
    }

    public MutableLiveData<RemoteEqSetting> getDeviceEqSetting() {
        return deviceEqSetting;
    }

    public MutableLiveData<String> getDeviceName() {
        return deviceName;
    }

    public MutableLiveData<GtDeviceFindState> getDeviceFindState() {
        return deviceFindState;
    }

    public MutableLiveData<GtKeySettings> getKeySettings() {
        return keySettings;
    }

    // ---------------------------------------------------------------------------------------------
    // EQ（均衡器）操作
    // ---------------------------------------------------------------------------------------------

    /**
     * 请求当前设备 EQ（查询模式 0x64 + 查询用户自定义 0x66）
     */
    public void requestEqSetting() {
        // These are two separate commands whose replies are handled independently. deviceEqSetting
        // is published once the mode is known, with whatever gains are cached at that point.
        sendCommand(GTCMDUtil.CMD_EQ_MODE);     // 查询模式
        sendCommand(GTCMDUtil.CMD_EQ_CUSTOM_FREQ);     // 查询自定义增益
    }

    /**
     * 设置 EQ 模式（0x63）
     *
     * @param mode App 侧模式值，32=用户自定义
     */
    public void setEqMode(int mode) {
        // No result callback is registered here; success shows only as a new eqMode value when the
        // set reply arrives. That reply publishes editEqMode, so it must be recorded before
        // sending.
        editEqMode = mode;
        sendCommand(GTCMDUtil.CMD_SET_EQ_MODE, new byte[]{mapAppEqModeToProtocol(mode)});
    }

    /**
     * 设置用户自定义 EQ（0x65）
     *
     * @param gains 增益数组，每段限制在 -6..+6
     */
    public void setCustomEqGains(int[] gains) {
        if (gains == null || gains.length == 0) {
            return;
        }
        byte[] bytes = new byte[gains.length];
        for (int i = 0; i < gains.length; i++) {
            // Each band is clamped to -6..6 and encoded as sign-magnitude: 9 goes out as 0x06 and
            // -8 as 0x86.
            int band = Math.max(Math.min(gains[i], 6), -6);
            bytes[i] = encodeGain(band);
        }
        sendCommand(GTCMDUtil.CMD_SET_EQ_CUSTOM, bytes);
    }

    // ---------------------------------------------------------------------------------------------
    // 内部工具
    // ---------------------------------------------------------------------------------------------

    private static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two hex digits and a space; trim drops the final space, so {0xAA,
            // 0x55} gives "AA 55".
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    /** 最高位为符号位，低 7 位为绝对值 */
    private byte decodeGain(byte raw) {
        int value = raw & 0x7F;
        return (raw & 0x80) != 0 ? (byte) -value : (byte) value;
    }

    private byte encodeGain(int db) {
        // Sets the sign bit for negatives: -3 becomes 0x80 | 0x03 = 0x83, which decodeGain turns
        // back into -3.
        return db < 0 ? (byte) ((-db & 0x7F) | 0x80) : (byte) db;
    }

    /**
     * App mode values 32, 1, 2 and 3 map to device codes 0x04, 0x02, 0x01 and 0x03; every other
     * value, including 0, goes out as 0x00.
     */
    private byte mapAppEqModeToProtocol(int mode) {
        if (mode == 32) {
            return 0x04;
        }
        if (mode == 1) {
            return 0x02;
        }
        if (mode == 2) {
            return 0x01;
        }
        if (mode == 3) {
            return 0x03;
        }
        return 0x00;
    }
}
