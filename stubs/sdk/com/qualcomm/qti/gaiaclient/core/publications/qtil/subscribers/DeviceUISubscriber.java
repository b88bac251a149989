// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications of the gesture settings.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.CommandResult;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UIInfo;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

public interface DeviceUISubscriber extends Subscriber {
    void onUIInfo(UIInfo info);

    void onSetUIResult(CommandResult result);
}
