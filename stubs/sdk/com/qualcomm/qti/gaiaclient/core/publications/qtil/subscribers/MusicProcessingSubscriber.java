// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications about the EQ.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

public interface MusicProcessingSubscriber extends Subscriber {
    void onEQInfo(MusicProcessingInfo info, Object data);

    void onEQError(MusicProcessingInfo info, Reason reason);
}
