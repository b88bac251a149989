// Stand-in for the Bluetrum device manager SDK (no registry serves it): sends requests to a device as
// frames [0 request, command, sequence, payload...] through its CommDelegate and reads the device's
// frames handed to handleData: responses [1, command, sequence, status, payload...] complete the
// request (or it times out after 3 s); notifications [2, command, 0, payload...] go to the callbacks
// registered for their command, device information items [type, length, value...] to those of their type.
package com.bluetrum.devicemanager;

import android.os.Handler;
import android.os.Looper;

import com.bluetrum.devicemanager.cmd.PayloadHandler;
import com.bluetrum.devicemanager.cmd.Request;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DeviceCommManager {
    public static final byte KIND_REQUEST = 0, KIND_RESPONSE = 1, KIND_NOTIFICATION = 2;
    private static final long TIMEOUT_MS = 3000;
    private static final int HEADER = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Pending> pending = new HashMap<>();
    private final Map<Byte, Registered<?>> infoCallbacks = new HashMap<>();
    private final Map<Byte, Registered<?>> notificationCallbacks = new HashMap<>();
    private final Map<Byte, Class<? extends PayloadHandler<?>>> responseCallables = new HashMap<>();
    private CommDelegate commDelegate;
    private int maxPacketSize = 20;
    private int sequence;

    public void setCommDelegate(CommDelegate commDelegate) {
        this.commDelegate = commDelegate;
    }

    public void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }

    public int getMaxPayloadSize() {
        return maxPacketSize - HEADER;
    }

    /** Forgets the requests waiting for an answer. */
    public synchronized void reset() {
        for (Pending p : pending.values()) handler.removeCallbacks(p.timeout);
        pending.clear();
        sequence = 0;
    }

    public void sendRequest(Request request) {
        sendRequest(request, null);
    }

    public synchronized void sendRequest(Request request, RequestCallback callback) {
        int seq = sequence = (sequence + 1) & 0xFF;
        byte[] payload = request.getPayload();
        byte[] frame = new byte[HEADER + payload.length];
        frame[0] = KIND_REQUEST;
        frame[1] = request.getCommand();
        frame[2] = (byte) seq;
        System.arraycopy(payload, 0, frame, HEADER, payload.length);
        Pending p = new Pending(request, callback);
        p.timeout = () -> {
            synchronized (this) {
                if (pending.remove(seq) != p) return;
            }
            if (callback != null) callback.onTimeout(request);
        };
        pending.put(seq, p);
        handler.postDelayed(p.timeout, TIMEOUT_MS);
        if (commDelegate == null || !commDelegate.sendData(frame)) {
            handler.removeCallbacks(p.timeout);
            handler.post(p.timeout);
        }
    }

    public void handleData(byte[] frame) {
        if (frame == null || frame.length < HEADER) return;
        byte command = frame[1];
        if (frame[0] == KIND_RESPONSE) {
            Pending p;
            synchronized (this) {
                p = pending.remove(frame[2] & 0xFF);
            }
            if (p == null) return;
            handler.removeCallbacks(p.timeout);
            int status = frame.length > HEADER ? frame[HEADER] : -1;
            byte[] payload = frame.length > HEADER + 1 ? Arrays.copyOfRange(frame, HEADER + 1, frame.length) : new byte[0];
            Object result = status == 0;
            Class<? extends PayloadHandler<?>> callable = responseCallables.get(command);
            if (status == 0 && callable != null) result = parse(callable, payload);
            else if (status == 0 && command == com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest.COMMAND) handleInfo(payload);
            if (p.callback != null) p.callback.onComplete(p.request, result);
        } else if (frame[0] == KIND_NOTIFICATION) {
            byte[] payload = Arrays.copyOfRange(frame, HEADER, frame.length);
            if (command == com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest.COMMAND) {
                handleInfo(payload);
            } else {
                deliver(notificationCallbacks.get(command), payload);
            }
        }
    }

    private void handleInfo(byte[] items) {
        for (int i = 0; i + 1 < items.length; ) {
            byte type = items[i];
            int length = items[i + 1] & 0xFF;
            if (i + 2 + length > items.length) return;
            byte[] value = Arrays.copyOfRange(items, i + 2, i + 2 + length);
            Registered<?> registered = infoCallbacks.get(type);
            if (registered != null) deliver(registered, value);
            else onDeviceInfo(type, value);
            i += 2 + length;
        }
    }

    /** An information item no callback was registered for. */
    protected void onDeviceInfo(byte type, byte[] value) {
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Registered<T> registered, byte[] payload) {
        if (registered != null) registered.callback.onReceive((T) parse(registered.handler, payload));
    }

    private static Object parse(Class<? extends PayloadHandler<?>> handlerClass, byte[] payload) {
        try {
            return handlerClass.getConstructor(byte[].class).newInstance((Object) payload).call();
        } catch (Exception e) {
            return null;
        }
    }

    public <T> void registerDeviceInfoCallback(byte type, Class<? extends PayloadHandler<T>> handler, DeviceInfoCallback<T> callback) {
        infoCallbacks.put(type, new Registered<>(handler, callback::onReceive));
    }

    public void unregisterDeviceInfoCallback(byte type) {
        infoCallbacks.remove(type);
    }

    public <T> void registerNotificationCallback(byte command, Class<? extends PayloadHandler<T>> handler, NotificationCallback<T> callback) {
        notificationCallbacks.put(command, new Registered<>(handler, callback::onNotification));
    }

    public void unregisterNotificationCallback(byte command) {
        notificationCallbacks.remove(command);
    }

    /** Answers to this command are read with the handler and given as the request's result. */
    public void registerResponseCallable(byte command, Class<? extends PayloadHandler<?>> handler) {
        responseCallables.put(command, handler);
    }

    public void unregisterResponseCallable(byte command) {
        responseCallables.remove(command);
    }

    /** Where the frames go: the device link. */
    public interface CommDelegate {
        boolean sendData(byte[] data);
    }

    public interface RequestCallback {
        void onComplete(Request request, Object result);

        void onTimeout(Request request);
    }

    public interface DeviceInfoCallback<T> {
        void onReceive(T value);
    }

    public interface NotificationCallback<T> {
        void onNotification(T value);
    }

    private interface Receiver<T> {
        void onReceive(T value);
    }

    private static final class Registered<T> {
        final Class<? extends PayloadHandler<?>> handler;
        final Receiver<T> callback;

        Registered(Class<? extends PayloadHandler<?>> handler, Receiver<T> callback) {
            this.handler = handler;
            this.callback = callback;
        }
    }

    private static final class Pending {
        final Request request;
        final RequestCallback callback;
        Runnable timeout;

        Pending(Request request, RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }
}
