// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that sets an audio curation item (a Mode or a FeatureState).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class SetAudioCurationRequest extends Request<Void, Void, Reason> {
    private final ACInfo info;
    private final Object value;

    public SetAudioCurationRequest(RequestListener<Void, Void, Reason> listener, ACInfo info, Object value) {
        super(listener, Reason.NOT_CONNECTED);
        this.info = info;
        this.value = value;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.setAudioCuration(info, value);
        onComplete(null);
    }
}
