// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that asks the bands start..end of the user EQ set.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class GetUserSetBandsConfigurationRequest extends Request<Void, Void, Reason> {
    private final int start;
    private final int end;

    public GetUserSetBandsConfigurationRequest(int start, int end) {
        super(null, Reason.NOT_CONNECTED);
        this.start = start;
        this.end = end;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.publishUserBands(start, end);
    }
}
