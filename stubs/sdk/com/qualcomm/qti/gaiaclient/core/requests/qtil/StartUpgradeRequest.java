// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that starts a firmware upgrade from a file; progress comes as UpgradeSubscriber publications.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;

public class StartUpgradeRequest extends Request<Void, Void, Void> {
    private final UpdateOptions options;

    public StartUpgradeRequest(UpdateOptions options, RequestListener<Void, Void, Void> listener) {
        super(listener, null);
        this.options = options;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        if (device.startUpgrade(context, options)) onComplete(null); else onError(null);
    }
}
