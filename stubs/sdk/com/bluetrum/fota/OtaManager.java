// Stand-in for the Bluetrum FOTA SDK (no registry serves it): sends a firmware image to the device:
// an information request (0xA0, image size) the device allows or refuses, then data requests (0xA1,
// offset and chunk) one after another, retried on time-out; the device's state notification (0xA3)
// ends the update.
package com.bluetrum.fota;

import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;

import java.util.Arrays;

public class OtaManager implements DeviceCommManager.NotificationCallback<Integer> {
    public static final byte CMD_INFO = (byte) 0xA0, CMD_DATA = (byte) 0xA1, CMD_STATE = (byte) 0xA3;
    public static final byte STATE_FINISHED = 1, STATE_PAUSED = 2, STATE_CONTINUED = 3, STATE_ERROR = 4;
    private static final int MAX_RETRIES = 3;

    private final RequestDelegate requestDelegate;
    private final EventListener eventListener;
    private RetryCallback retryCallback;
    private byte[] otaData;
    private int packetSize = 20;
    private int offset;
    private int retries;
    private boolean running;

    public OtaManager(RequestDelegate requestDelegate, EventListener eventListener) {
        this.requestDelegate = requestDelegate;
        this.eventListener = eventListener;
    }

    public void setRetryCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    public void setOtaData(byte[] otaData) {
        this.otaData = otaData;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = Math.max(5, packetSize);
    }

    /** Asks the device whether it takes an image of this size; the answer goes to onOtaAllowUpdate. */
    public void prepareToUpdate() {
        int size = otaData == null ? 0 : otaData.length;
        Request info = new Request(CMD_INFO, new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size});
        requestDelegate.sendRequest(info, new DeviceCommManager.RequestCallback() {
            @Override
            public void onComplete(Request request, Object result) {
                eventListener.onOtaAllowUpdate(Boolean.TRUE.equals(result));
            }

            @Override
            public void onTimeout(Request request) {
                eventListener.onOtaError(1);
            }
        });
    }

    public void startOTA() {
        if (otaData == null || running) return;
        running = true;
        offset = 0;
        retries = 0;
        eventListener.onOtaStart();
        sendNext();
    }

    public void reset() {
        running = false;
        otaData = null;
        offset = 0;
    }

    private void sendNext() {
        if (!running) return;
        int chunk = Math.min(packetSize - 4, otaData.length - offset);
        byte[] payload = new byte[4 + chunk];
        payload[0] = (byte) (offset >> 24);
        payload[1] = (byte) (offset >> 16);
        payload[2] = (byte) (offset >> 8);
        payload[3] = (byte) offset;
        System.arraycopy(otaData, offset, payload, 4, chunk);
        requestDelegate.sendRequest(new Request(CMD_DATA, payload), new DeviceCommManager.RequestCallback() {
            @Override
            public void onComplete(Request request, Object result) {
                if (!running) return;
                if (!Boolean.TRUE.equals(result)) {
                    fail(2);
                    return;
                }
                retries = 0;
                offset += chunk;
                eventListener.onOtaProgress(offset * 100 / otaData.length);
                if (offset < otaData.length) sendNext();
            }

            @Override
            public void onTimeout(Request request) {
                if (!running) return;
                if (++retries > MAX_RETRIES) {
                    fail(1);
                    return;
                }
                if (retryCallback != null) retryCallback.beforeRetryCallback();
                sendNext();
            }
        });
    }

    private void fail(int errorCode) {
        running = false;
        eventListener.onOtaError(errorCode);
    }

    @Override
    public void onNotification(Integer state) {
        if (state == null) return;
        switch (state.intValue()) {
            case STATE_FINISHED: running = false; eventListener.onOtaFinish(); break;
            case STATE_PAUSED: eventListener.onOtaPause(); break;
            case STATE_CONTINUED: eventListener.onOtaContinue(); break;
            case STATE_ERROR: fail(3); break;
            default: break;
        }
    }

    public interface RequestDelegate {
        void sendRequest(Request request);

        void sendRequest(Request request, DeviceCommManager.RequestCallback callback);
    }

    public interface EventListener {
        void onOtaAllowUpdate(boolean isAdmit);

        void onOtaStart();

        void onOtaProgress(int progress);

        void onOtaFinish();

        void onOtaPause();

        void onOtaContinue();

        void onOtaError(int errorCode);
    }

    public interface RetryCallback {
        void beforeRetryCallback();
    }
}
