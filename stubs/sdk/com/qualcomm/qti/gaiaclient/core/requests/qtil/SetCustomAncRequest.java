// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that switches the vendor ANC on or off.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.anc.ANCState;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class SetCustomAncRequest extends Request<Void, Void, Reason> {
    private final ANCState state;

    public SetCustomAncRequest(ANCState state, RequestListener<Void, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
        this.state = state;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.setCustomAnc(state);
        onComplete(null);
    }
}
