// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): runs requests one by one on the
// main thread against the simulated device.
package com.qualcomm.qti.gaiaclient.core.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public final class RequestManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute(Context context, Request<?, ?, ?> request) {
        mainHandler.post(() -> {
            SimulatedGaiaDevice device = SimulatedGaiaDevice.get();
            if (request.needsConnection() && !device.isConnected()) {
                request.onNotConnected();
            } else {
                request.run(context.getApplicationContext(), device);
            }
        });
    }
}
