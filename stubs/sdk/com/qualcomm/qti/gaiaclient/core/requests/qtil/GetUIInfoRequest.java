// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that asks the gesture settings; they come as a DeviceUISubscriber publication.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class GetUIInfoRequest extends Request<Void, Void, Reason> {
    public GetUIInfoRequest() {
        super(null, Reason.NOT_CONNECTED);
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.publishUi();
    }
}
