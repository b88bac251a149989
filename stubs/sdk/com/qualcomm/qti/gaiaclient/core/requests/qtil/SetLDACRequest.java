// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that switches LDAC.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class SetLDACRequest extends Request<Void, Void, Reason> {
    private final SwitchState state;

    public SetLDACRequest(SwitchState state, RequestListener<Void, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
        this.state = state;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.setLdac(state);
        onComplete(null);
    }
}
