// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that renames the device (at most 20 bytes).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class SetDeviceNameRequest extends Request<Void, Void, Reason> {
    private final String name;
    private final boolean persistent;

    public SetDeviceNameRequest(String name, boolean persistent, RequestListener<Void, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
        this.name = name;
        this.persistent = persistent;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        if (name == null || name.isEmpty() || name.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 20) {
            onError(Reason.MALFORMED_REQUEST);
            return;
        }
        device.setName(name);
        onComplete(null);
    }
}
