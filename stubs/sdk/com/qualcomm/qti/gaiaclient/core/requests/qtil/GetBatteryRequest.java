// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that reads the levels of both earbuds and the case.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class GetBatteryRequest extends Request<Battery, Void, Reason> {
    public GetBatteryRequest(RequestListener<Battery, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        onComplete(device.getBattery());
    }
}
