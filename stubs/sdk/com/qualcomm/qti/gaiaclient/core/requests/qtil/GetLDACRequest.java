// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that reads the LDAC switch.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class GetLDACRequest extends Request<SwitchState, Void, Reason> {
    public GetLDACRequest(RequestListener<SwitchState, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        onComplete(device.getLdac());
    }
}
