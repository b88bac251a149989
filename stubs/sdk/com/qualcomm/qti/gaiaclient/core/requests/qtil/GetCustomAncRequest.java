// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that asks the vendor ANC state; it comes as a CustomAncSubscriber publication.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class GetCustomAncRequest extends Request<Void, Void, Reason> {
    public GetCustomAncRequest(RequestListener<Void, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.publishCustomAnc();
        onComplete(null);
    }
}
