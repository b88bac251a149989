// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the device reports its voice wake-up switch.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

public interface VoiceWakeUpSubscriber extends Subscriber {
    void onVoiceWakeUp(SwitchState state);
}
