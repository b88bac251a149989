// Stand-in for the Airoha SDK (no registry serves it): answers of the device: onRead for a query, onChanged for a change.
package com.airoha.sdk.api.control;

import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.utils.AirohaStatusCode;

public interface AirohaDeviceListener {
    void onRead(AirohaStatusCode code, AirohaBaseMsg msg);

    void onChanged(AirohaStatusCode code, AirohaBaseMsg msg);
}
