// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that restores the factory settings of the device.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class ResetDeviceRequest extends Request<Void, Void, Reason> {
    public ResetDeviceRequest() {
        super(null, Reason.NOT_CONNECTED);
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.reset();
        device.reboot();
    }
}
