// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications about battery levels.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.BatteryLevel;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

import java.util.Set;

public interface BatterySubscriber extends Subscriber {
    void onBatteryLevels(Set<BatteryLevel> levels);

    void onSupportedBatteries(Set<Battery> batteries);
}
