// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): one request to the device; run by
// the RequestManager against the simulated device, it answers through its listener.
package com.qualcomm.qti.gaiaclient.core.requests.core;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;

public abstract class Request<R, P, E> {
    private final RequestListener<R, P, E> listener;
    private final E notConnected;

    /** notConnected is the error given when no device is connected. */
    protected Request(RequestListener<R, P, E> listener, E notConnected) {
        this.listener = listener;
        this.notConnected = notConnected;
    }

    /** Whether the request may run without a connected device. */
    public boolean needsConnection() {
        return true;
    }

    public abstract void run(Context context, SimulatedGaiaDevice device);

    public void onNotConnected() {
        onError(notConnected);
    }

    protected void onComplete(R result) {
        if (listener != null) listener.onComplete(result);
    }

    protected void onError(E error) {
        if (listener != null) listener.onError(error);
    }
}
