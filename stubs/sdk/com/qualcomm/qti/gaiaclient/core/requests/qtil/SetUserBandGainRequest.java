// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that sets the gains of the user EQ bands start..end.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class SetUserBandGainRequest extends Request<Void, Void, Reason> {
    private final int start;
    private final int end;
    private final double[] gains;

    public SetUserBandGainRequest(int start, int end, double[] gains) {
        super(null, Reason.NOT_CONNECTED);
        this.start = start;
        this.end = end;
        this.gains = gains;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.setUserGains(start, end, gains);
    }
}
