// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that restarts the device.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class RebootDeviceRequest extends Request<Void, Void, Reason> {
    public RebootDeviceRequest(RequestListener<Void, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        onComplete(null);
        device.reboot();
    }
}
