// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications about audio curation.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

public interface AudioCurationSubscriber extends Subscriber {
    void onInfo(ACInfo info, Object data);

    void onError(ACInfo info, Reason reason);
}
