/*
 * Relays TWS device events, received through the overridden OnTwsEventListener callbacks, to every
 * registered listener on the main thread. Each callback wraps its arguments in an anonymous
 * TwsEventNotifyImpl. notifyTwsEvent posts that wrapper to the main-looper Handler inside a
 * TwsEventNotifyRunnable. The runnable then calls onNotify once per listener. Registration,
 * removal and release all work on the same listener list.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTwsEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * TWS事件监听辅助类
 */
public class TwsEventListenerHelper extends OnTwsEventListener {
    private final List<OnTwsEventListener> mListenerList;
    private final Handler mUiHandler;

    public TwsEventListenerHelper() {
        mListenerList = new ArrayList<>();
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 添加TWS事件监听器
     * @param listener  TWS事件监听器
     */
    public void addOnTwsEventListener(OnTwsEventListener listener) {
        if (listener != null) {
            // The contains check keeps each listener in the list at most once, so a listener added
            // twice still receives each event a single time.
            if (!mListenerList.contains(listener)) {
                mListenerList.add(listener);
            }
        }
    }

    /**
     * 释放助手类
     */
    public void release() {
        mListenerList.clear();
        // Passing null removes every pending runnable on this handler, so events posted before
        // release but not yet run are dropped.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 移除TWS事件监听器
     * @param listener  TWS事件监听器
     */
    public void removeOnTwsEventListener(OnTwsEventListener listener) {
        if (listener != null) {
            if (!mListenerList.isEmpty()) {
                mListenerList.remove(listener);
            }
        }
    }

    public abstract static class TwsEventNotifyImpl {
        /**
         * The private constructor lets only code inside TwsEventListenerHelper subclass this type,
         * as the anonymous classes in the callbacks below do.
         */
        private TwsEventNotifyImpl() {}

        public abstract void onNotify(OnTwsEventListener listener);
    }

    private void notifyTwsEvent(TwsEventNotifyImpl notifyImpl) {
        mUiHandler.post(new TwsEventNotifyRunnable(notifyImpl));
    }

    public class TwsEventNotifyRunnable implements Runnable {

        private final TwsEventNotifyImpl mEventNotify;

        public TwsEventNotifyRunnable(TwsEventNotifyImpl eventNotify) {
            this.mEventNotify = eventNotify;
        }

        @Override
        public void run() {
            // The list is read when the runnable runs, not when the event is posted, so a listener
            // registered in between still gets the event.
            if (!mListenerList.isEmpty() && mEventNotify != null) {
                // Iterating a copy lets a listener add or remove listeners inside onNotify without
                // changing the list during the loop.
                List<OnTwsEventListener> tmpList = new ArrayList<>(mListenerList);
                for (OnTwsEventListener l : tmpList) {
                    mEventNotify.onNotify(l);
                }
            }
        }
    }

    @Override
    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg broadcastMsg) {
        // The anonymous class captures device and broadcastMsg and passes them unchanged to each
        // listener later on the main thread.
        notifyTwsEvent(new TwsEventNotifyImpl() {
            @Override
            public void onNotify(OnTwsEventListener listener) {
                listener.onDeviceBroadcast(device, broadcastMsg);
            }
        });
    }

    @Override
    public void onDeviceRequestOp(BluetoothDevice device, int opcodeSn) {
        notifyTwsEvent(new TwsEventNotifyImpl() {
            @Override
            public void onNotify(OnTwsEventListener listener) {
                listener.onDeviceRequestOp(device,opcodeSn);
            }
        });
    }

    @Override
    public void onDeviceSettingsInfo(BluetoothDevice device, int what, ADVInfoResponse dataInfo) {
        notifyTwsEvent(new TwsEventNotifyImpl() {
            @Override
            public void onNotify(OnTwsEventListener listener) {
                listener.onDeviceSettingsInfo(device, what, dataInfo);
            }
        });
    }

    @Override
    public void onTwsStatusChange(BluetoothDevice device, boolean isTWSConnected) {
        notifyTwsEvent(new TwsEventNotifyImpl() {
            @Override
            public void onNotify(OnTwsEventListener listener) {
                listener.onTwsStatusChange(device, isTWSConnected);
            }
        });
    }
}
