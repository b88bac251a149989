// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that asks one audio curation item; it comes as an AudioCurationSubscriber publication.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class GetACInfoRequest extends Request<Void, Void, Reason> {
    private final ACInfo info;
    private final Object parameter;

    public GetACInfoRequest(ACInfo info) {
        this(info, null);
    }

    /** parameter names what is asked, e.g. the FeatureState of one feature. */
    public GetACInfoRequest(ACInfo info, Object parameter) {
        super(null, Reason.NOT_CONNECTED);
        this.info = info;
        this.parameter = parameter;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.publishAudioCuration(info);
    }
}
