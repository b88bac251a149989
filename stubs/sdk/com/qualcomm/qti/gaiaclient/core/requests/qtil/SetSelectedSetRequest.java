// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that selects an EQ set.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class SetSelectedSetRequest extends Request<Void, Void, Reason> {
    private final PreSet set;

    public SetSelectedSetRequest(PreSet set) {
        super(null, Reason.NOT_CONNECTED);
        this.set = set;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.selectSet(set);
    }
}
