// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that asks one ANC item; it comes as an ANCSubscriber publication.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class GetANCInfoRequest extends Request<Void, Void, Reason> {
    private final ANCInfo info;

    public GetANCInfoRequest(ANCInfo info) {
        super(null, Reason.NOT_CONNECTED);
        this.info = info;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.publishAncInfo(info);
    }
}
