// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that asks one device information item; it comes as a DeviceInformationSubscriber publication.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class GetDeviceInformationRequest extends Request<Void, Void, Reason> {
    private final DeviceInfo info;

    public GetDeviceInformationRequest(DeviceInfo info) {
        super(null, Reason.NOT_CONNECTED);
        this.info = info;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.publishDeviceInformation(info);
    }
}
