// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that asks the levels of the given batteries; they come as a BatterySubscriber publication.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery.Battery;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

import java.util.Set;

public class GetBatteryLevelsRequest extends Request<Void, Void, Reason> {
    private final Set<Battery> batteries;

    public GetBatteryLevelsRequest(Set<Battery> batteries) {
        super(null, Reason.NOT_CONNECTED);
        this.batteries = batteries;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.publishBatteryLevels(batteries);
    }
}
