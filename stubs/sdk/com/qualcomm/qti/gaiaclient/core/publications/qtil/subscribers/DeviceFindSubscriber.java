// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications of the find-device state.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

public interface DeviceFindSubscriber extends Subscriber {
    void onDeviceFindInfo(DeviceFindInfo info);
}
