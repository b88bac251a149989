// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that asks one head-motion switch; it comes as a DeviceMotionSubscriber publication.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class GetMotionStateRequest extends Request<Void, Void, Reason> {
    private final DeviceMotion motion;

    public GetMotionStateRequest(DeviceMotion motion) {
        super(null, Reason.NOT_CONNECTED);
        this.motion = motion;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.publishMotion(motion);
    }
}
