// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications of the head-motion switches.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.CommandResult;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceMotion;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

public interface DeviceMotionSubscriber extends Subscriber {
    void onMotionSwitchChange(DeviceMotion motion, SwitchState state);

    void onSwitchResult(DeviceMotion motion, CommandResult result);
}
