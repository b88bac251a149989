// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that switches one head-motion control.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class SetMotionSwitchRequest extends Request<Void, Void, Reason> {
    private final DeviceMotion motion;
    private final SwitchState state;

    public SetMotionSwitchRequest(DeviceMotion motion, SwitchState state) {
        super(null, Reason.NOT_CONNECTED);
        this.motion = motion;
        this.state = state;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.setMotion(motion, state);
    }
}
