// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that stops a running firmware upgrade.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class AbortUpgradeRequest extends Request<Void, Void, Void> {
    public AbortUpgradeRequest() {
        super(null, null);
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.abortUpgrade();
    }
}
