/*
 * Manages one Bluetooth serial (SPP) connection. connect opens an insecure RFCOMM socket on a
 * background thread, then starts a read thread that feeds incoming bytes through SppFrameParser
 * and passes each complete frame to the listener. write runs on the caller's thread under the
 * object lock. isConnecting and isConnected turn away a second connect while one is pending or
 * open. disconnect clears both flags, closes the streams and socket and notifies the listener; an
 * I/O failure while reading or writing ends in disconnect.
 */
package com.selviro.elephantnose.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.selviro.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SppDevice {
    private static final String TAG = "SppDevice";

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    /**
     * Socket and streams are set by the connect thread and nulled by close; the read loop and
     * write check for null before use.
     */
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    private volatile boolean isConnected = false;
    private volatile boolean isConnecting = false;

    private Listener listener;

    private Thread readThread;

    /**
     * Cleared by disconnect, so the read loop does not disconnect a second time when its blocked
     * read fails after the socket closes.
     */
    private volatile boolean isReading = false;

    public SppDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void connect() {
        if (isConnecting || isConnected) {
            LogUtil.debug(TAG, "Already connecting or connected, skipping...");
            return;
        }
        // Set before the thread starts, so a second call made meanwhile returns early.
        isConnecting = true;

        new Thread(() -> {
            try {
                LogUtil.debug(TAG, "Connecting to " + device.getAddress());

                socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();

                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();

                isConnected = true;
                isConnecting = false;
                // Listener callbacks here run on the connect thread, not the caller's thread.
                if (listener != null) listener.onConnected(device);

                startReadLoop();

            } catch (IOException e) {
                LogUtil.error(TAG, "Connection failed: " + e.getMessage());
                isConnecting = false;
                if (listener != null) listener.onError(e);
                // On failure only close runs, not disconnect, so the listener gets onError but no
                // onDisconnected.
                close();
            }
        }).start();
    }


    /**
     * 启动后台线程，在 InputStream 上阻塞读取，并通过 SppFrameParser 解析帧。
     */
    private void startReadLoop() {
        isReading = true;
        readThread = new Thread(() -> {
            byte[] temp = new byte[1024];
            SppFrameParser parser = new SppFrameParser();
            try {
                InputStream in;
                // The field is copied to a local on each pass; once close sets it to null, the
                // loop ends.
                while (isReading && (in = inputStream) != null) {
                    int len = in.read(temp); // 阻塞读取
                    if (len == -1) break; // 输入关闭
                    // 把原始数据喂给解析器，解析器会返回 0 或多个逻辑帧
                    List<byte[]> frames = parser.feed(Arrays.copyOf(temp, len));
                    for (byte[] frame : frames) {
                        if (listener != null) {
                            listener.onDataReceived(frame);
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.error(TAG, "Read loop ended: " + e.getMessage());
            } finally {
                // If isReading is still true here, the stream ended or failed on its own, so the
                // device is disconnected and the listener told. After an explicit disconnect,
                // isReading is false and nothing more happens.
                if (isReading) disconnect();
            }
        }, "SppReadThread");
        readThread.start();
    }

    /**
     * 写入数据（带同步）
     * @param data 要写入的数据
     * @return 是否写入成功
     */
    public synchronized boolean write(byte[] data) {
        // Returns false without notifying the listener when not connected.
        if (!isConnected || outputStream == null) return false;
        try {
            outputStream.write(data);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            LogUtil.error(TAG, "Write failed: " + e.getMessage());
            if (listener != null) listener.onError(e);
            // A write failure reports onError and then onDisconnected.
            disconnect();
            return false;
        }
    }

    public void disconnect() {
        LogUtil.debug(TAG,"disconnect");
        isReading = false; // 停止读取线程（线程内会自己退出）
        isConnected = false;
        isConnecting = false;
        close();
        // onDisconnected fires on every call, even when already disconnected.
        if (listener != null) listener.onDisconnected(device);
    }

    private void close() {
        LogUtil.debug(TAG,"close");
        // Each close is tried on its own, so one failure does not skip the others.
        try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) {}
        try { if (outputStream != null) outputStream.close(); } catch (Exception ignored) {}
        try { if (socket != null) socket.close(); } catch (Exception ignored) {}
        inputStream = null;
        outputStream = null;
        socket = null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public String toString() {
        return "SppDevice{" +
                "device=" + device +
                ", isConnected=" + isConnected +
                '}';
    }

    public interface Listener {
        /**
         * 连接成功
         */
        void onConnected(BluetoothDevice device);

        /**
         * 断开连接
         */
        void onDisconnected(BluetoothDevice device);

        /**
         * 接收到数据
         */
        void onDataReceived(byte[] data);

        void onError(Exception e);
    }
}
