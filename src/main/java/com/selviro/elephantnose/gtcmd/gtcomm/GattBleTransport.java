/*
 * Carries raw bytes over one BLE GATT service. connect opens the link, then the callback discovers
 * the service, picks the write and notify characteristics, and enables notifications through the
 * CCCD before marking the link ready. send queues byte arrays and processQueue writes them one at
 * a time, each onCharacteristicWrite releasing the next, so at most one write is outstanding.
 * Incoming notifications go straight to the data listener, while connect and disconnect events are
 * posted to the main looper. The flags are shared between caller threads and GATT callbacks, hence
 * the volatile fields and synchronized blocks.
 */
package com.selviro.elephantnose.gtcmd.gtcomm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.LogUtil;

import java.util.Deque;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * BLE GATT 透传通道封装。
 * 发送使用 WRITE_TYPE_DEFAULT，接收使用 Notify。
 */
public class GattBleTransport {

    private static final String TAG = "GattBleTransport";

    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic notifyChar;

    /**
     * Set only by markReady, after discovery and notification setup rather than when the link
     * comes up; cleared on every disconnect path.
     */
    private volatile boolean connected;
    /**
     * True from the moment a write is issued until its onCharacteristicWrite arrives; while true,
     * processQueue starts nothing.
     */
    private volatile boolean writing;
    /**
     * Unbounded; commands sent before the link is ready wait here until markReady drains them.
     */
    private final Deque<byte[]> writeQueue = new LinkedBlockingDeque<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so disconnect can cancel a delayed connection that connect scheduled.
     */
    private volatile Runnable pendingConnect;

    private OnDataReceivedListener dataListener;
    private OnConnectionChangedListener connectionListener;

    /** 透传 Service */
    private static final UUID UUID_SERVICE =
            UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");

    /** 写特征（APP -> DEV，WRITE_TYPE_DEFAULT） */
    private static final UUID UUID_WRITE =
            UUID.fromString("00001103-d102-11e1-9b23-00025b00a5a5");

    /** 通知特征（DEV -> APP，NOTIFY） */
    private static final UUID UUID_NOTIFY =
            UUID.fromString("00001103-d102-11e1-9b23-00025b00a5a5");

    /** CCCD 描述符 */
    private static final UUID UUID_CCCD =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data);
    }

    public interface OnConnectionChangedListener {
        void onConnected();
        void onDisconnected();
    }

    public void setOnDataReceivedListener(OnDataReceivedListener l) { this.dataListener = l; }
    public void setOnConnectionChangedListener(OnConnectionChangedListener l) { this.connectionListener = l; }

    // ─── 连接 ────────────────────────────────────────────────────────────────

    public void connect(BluetoothDevice device) {
        LogUtil.info(TAG, "connect() device=" + device);

        // Both null checks return silently and leave any existing connection as it is.
        Context context = ContextUtil.getAppContext();
        if (context == null) {
            LogUtil.error(TAG, "Context is null");
            return;
        }
        if (device == null) {
            LogUtil.error(TAG, "device is null");
            return;
        }

        // 已经连接到同一设备，直接返回
        if (connected && gatt != null && sameAddress(bluetoothDevice, device)) {
            // Reached only for a ready link to the same address; a connection still in discovery
            // falls through and is torn down and restarted.
            LogUtil.info(TAG, "already connected to same device, reuse");
            return;
        }

        // 保存待连接设备
        bluetoothDevice = device;

        // With an old gatt present, the new connection starts 300 ms later on the main looper
        // instead of at once.
        boolean needDisconnect = gatt != null;

        if (needDisconnect) {
            synchronized (this) {
            // 先断开旧连接，清理状态（不通知 connectionListener）
            gatt.disconnect();
            gatt.close();
            gatt = null;
            connected = false;
            writing = false;
            writeChar = null;
            notifyChar = null;
            }
            // 延迟后再建立新连接
        }

        if (needDisconnect) {
            pendingConnect = () -> startConnect(context, device);
            mainHandler.postDelayed(pendingConnect, 300);
        } else {
            startConnect(context, device);
        }
    }

    private void startConnect(Context context, BluetoothDevice device) {
        // autoConnect false requests a direct connection, and TRANSPORT_LE forces the LE transport
        // on dual-mode devices.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        LogUtil.info(TAG, "connectGatt() returned: " + gatt);

        // 5秒后仍未发现服务，主动重新 discoverServices
        mainHandler.postDelayed(() -> {
            // Reads the gatt field when it runs, so it acts on whichever connection is current
            // five seconds later.
            if (gatt != null && !connected && writeChar == null) {
                LogUtil.info(TAG, "fallback: triggering discoverServices()");
                gatt.discoverServices();
            }
        }, 5000);
    }

    /**
     * Case-insensitive address match; a null device or a null first address gives false.
     */
    private boolean sameAddress(BluetoothDevice d1, BluetoothDevice d2) {
        if (d1 == null || d2 == null) return false;
        String a1 = d1.getAddress();
        String a2 = d2.getAddress();
        return a1 != null && a1.equalsIgnoreCase(a2);
    }

    public void disconnect() {
        // Cancels a connection still waiting out the 300 ms delay from connect, so it never
        // starts.
        Runnable pending = pendingConnect;
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
            pendingConnect = null;
        }
        synchronized (this) {
        // 清空所有待发命令
        writeQueue.clear();
        writing = false;

        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeChar = null;
        notifyChar = null;
        connected = false;
        }

        // Called synchronously on the caller's thread, unlike the callback path, which posts
        // onDisconnected to the main looper.
        if (connectionListener != null) {
            connectionListener.onDisconnected();
        }
    }

    public boolean isConnected() { return connected; }
    /**
     * connected can be true with no write characteristic, because markReady also runs when the
     * service lacks it; only this check confirms sending is possible.
     */
    public boolean isReady() { return connected && writeChar != null; }
    public BluetoothDevice getDevice() { return bluetoothDevice; }

    // ─── 发送 ────────────────────────────────────────────────────────────────

    public void send(byte[] data) {
        // Always queues first, even on an idle link, so the order stays behind commands already
        // waiting.
        writeQueue.add(data);
        processQueue();
    }

    /**
     * synchronized makes the writing check and the poll one step, so two threads cannot each start
     * a write.
     */
    private synchronized void processQueue() {
        if (writing) return;
        // While not ready the data stays queued, and markReady calls this again.
        if (!connected || writeChar == null) return;

        byte[] next = writeQueue.pollFirst();
        if (next == null) return;

        writing = true;
        writeChar.setValue(next);
        writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        LogUtil.info(TAG, "writeCharacteristic data=[" + bytesToHex(next) + "]");
        // The Android GATT stack handles one pending operation at a time; a false return here
        // means the command was not sent.
        boolean ok = gatt.writeCharacteristic(writeChar);
        if (!ok) {
            LogUtil.error(TAG, "writeCharacteristic failed, requeue and retry");
            writing = false;
            // 写失败重新放回队列头部，不丢命令
            writeQueue.addFirst(next);
            // E.g. a busy stack returns false, the array goes back to the head, and a retry runs
            // on the main looper 50 ms later, ahead of any later command.
            mainHandler.postDelayed(this::processQueue, 50);
        }
    }

    // ─── GATT 回调 ───────────────────────────────────────────────────────────

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Discovery starts as soon as the link is up; connected stays false until markReady.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                LogUtil.info(TAG, "BLE connected, discovering services...");
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                LogUtil.info(TAG, "BLE disconnected");
                // The queue is not cleared here, so pending commands are written after a later
                // reconnect reaches markReady.
                connected = false;
                writing = false;
                writeChar = null;
                notifyChar = null;
                mainHandler.post(() -> {
                    if (connectionListener != null) connectionListener.onDisconnected();
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtil.error(TAG, "Service discovery failed: " + status);
                return;
            }

            // A failed discovery or missing service returns without markReady, leaving the link
            // not ready; only the five-second fallback in startConnect can retry discovery.
            BluetoothGattService service = gatt.getService(UUID_SERVICE);
            if (service == null) {
                LogUtil.error(TAG, "Service not found: " + UUID_SERVICE);
                return;
            }

            writeChar = service.getCharacteristic(UUID_WRITE);
            // UUID_NOTIFY holds the same value as UUID_WRITE, so this returns the same
            // characteristic object as writeChar, and writes and notifications share it.
            notifyChar = service.getCharacteristic(UUID_NOTIFY);

            if (writeChar != null) {
                // processQueue also sets the write type on every write.
                writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }

            if (notifyChar != null) {
                // Enables local delivery of notifications; the device starts sending them once the
                // CCCD write below takes effect.
                gatt.setCharacteristicNotification(notifyChar, true);
                BluetoothGattDescriptor desc = notifyChar.getDescriptor(UUID_CCCD);
                if (desc != null) {
                    desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    boolean ok = gatt.writeDescriptor(desc);
                    if (!ok) {
                        // CCCD 写失败，视为连接就绪
                        markReady();
                    }
                    // writeDescriptor 成功时等 onDescriptorWrite 回调
                } else {
                    markReady();
                }
            } else {
                markReady();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Delivered on the GATT callback thread without posting to the main looper, so the
            // listener handles its own threading.
            byte[] data = characteristic.getValue();
            if (dataListener != null && data != null) {
                dataListener.onDataReceived(data);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // A failed status is only logged; the command is not requeued, and the queue moves on
            // to the next.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtil.error(TAG, "Write failed, status=" + status);
            }
            writing = false;
            processQueue();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            LogUtil.info(TAG, "Descriptor write status=" + status);
            // Marks ready whatever the status, so a rejected CCCD write still opens the link, as a
            // failed writeDescriptor call does.
            markReady();
        }
    };

    private void markReady() {
        // Set before draining, so queued writes pass the connected check in processQueue.
        connected = true;
        LogUtil.info(TAG, "Services ready, write=" + (writeChar != null) + " notify=" + (notifyChar != null));
        // Posted to the main looper, so onConnected can arrive after the first queued write has
        // already been issued.
        mainHandler.post(() -> {
            if (connectionListener != null) connectionListener.onConnected();
        });
        processQueue();
    }

    private static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // E.g. {0x60, (byte) 0xFF} becomes "60 FF": %02X pads to two digits and prints a negative
        // byte as its unsigned value, and trim drops the final space; an empty array gives an
        // empty string.
        for (byte b : data) sb.append(String.format("%02X ", b));
        return sb.toString().trim();
    }
}
