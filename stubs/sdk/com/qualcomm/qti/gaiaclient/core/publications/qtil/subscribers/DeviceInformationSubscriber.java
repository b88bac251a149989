// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications of device information.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

public interface DeviceInformationSubscriber extends Subscriber {
    void onInfo(DeviceInfo info, Object data);

    void onError(DeviceInfo info, Reason reason);
}
