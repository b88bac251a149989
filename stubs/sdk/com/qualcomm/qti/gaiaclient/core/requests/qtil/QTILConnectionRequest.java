// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that connects the GAIA link to the device at an address.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

public class QTILConnectionRequest extends Request<Void, Void, BluetoothStatus> {
    private final String address;

    public QTILConnectionRequest(String address, RequestListener<Void, Void, BluetoothStatus> listener) {
        super(listener, BluetoothStatus.CONNECTION_FAILED);
        this.address = address;
    }

    @Override
    public boolean needsConnection() {
        return false;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        BluetoothStatus status = device.connect(address);
        if (status == null) onComplete(null); else onError(status);
    }
}
