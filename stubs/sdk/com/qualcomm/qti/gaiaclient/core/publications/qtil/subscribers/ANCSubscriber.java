// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications about ANC.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

public interface ANCSubscriber extends Subscriber {
    void onANCInfo(ANCInfo info, Object data);

    void onANCError(ANCInfo info, Reason reason);
}
