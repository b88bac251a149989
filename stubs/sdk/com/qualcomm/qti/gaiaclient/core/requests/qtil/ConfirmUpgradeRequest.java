// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that answers a confirmation the device asked for during an upgrade.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;

public class ConfirmUpgradeRequest extends Request<Void, Void, Void> {
    private final UpgradeConfirmation confirmation;
    private final ConfirmationOptions option;

    public ConfirmUpgradeRequest(UpgradeConfirmation confirmation, ConfirmationOptions option, RequestListener<Void, Void, Void> listener) {
        super(listener, null);
        this.confirmation = confirmation;
        this.option = option;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        if (device.confirmUpgrade(confirmation, option)) onComplete(null); else onError(null);
    }
}
