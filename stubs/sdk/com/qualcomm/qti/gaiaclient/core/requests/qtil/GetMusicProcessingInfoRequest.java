// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that asks one EQ item; it comes as a MusicProcessingSubscriber publication.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class GetMusicProcessingInfoRequest extends Request<Void, Void, Reason> {
    private final MusicProcessingInfo info;

    public GetMusicProcessingInfoRequest(MusicProcessingInfo info, RequestListener<Void, Void, Reason> listener) {
        super(listener, Reason.NOT_CONNECTED);
        this.info = info;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.publishMusicProcessing(info);
        onComplete(null);
    }
}
