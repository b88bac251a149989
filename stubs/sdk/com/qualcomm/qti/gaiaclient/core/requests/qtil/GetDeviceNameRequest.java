// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that reads the device name.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class GetDeviceNameRequest extends Request<String, Void, Reason> {
    public GetDeviceNameRequest(RequestListener<String, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        onComplete(device.getName());
    }
}
