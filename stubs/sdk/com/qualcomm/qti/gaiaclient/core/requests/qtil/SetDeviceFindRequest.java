// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that makes one earbud ring or stop.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class SetDeviceFindRequest extends Request<Void, Void, Reason> {
    private final DeviceSide side;
    private final DeviceFindState state;

    public SetDeviceFindRequest(DeviceSide side, DeviceFindState state, RequestListener<Void, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
        this.side = side;
        this.state = state;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.setFind(side, state);
        onComplete(null);
    }
}
