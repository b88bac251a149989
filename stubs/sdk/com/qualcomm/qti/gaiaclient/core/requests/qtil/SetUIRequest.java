// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that sets the function of one gesture on one side (OFF clears it).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class SetUIRequest extends Request<Void, Void, Reason> {
    private final DeviceSide side;
    private final UiAction action;
    private final UiFunction function;
    private final SwitchState state;

    public SetUIRequest(DeviceSide side, UiAction action, UiFunction function, SwitchState state) {
        super(null, Reason.NOT_CONNECTED);
        this.side = side;
        this.action = action;
        this.function = function;
        this.state = state;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.setUi(side, action, function, state);
    }
}
