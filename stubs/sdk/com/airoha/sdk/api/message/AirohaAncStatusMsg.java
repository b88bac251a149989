// Stand-in for the Airoha SDK (no registry serves it): the ANC settings of the device.
package com.airoha.sdk.api.message;

import com.airoha.sdk.api.utils.AirohaMessageID;

import java.util.List;

public class AirohaAncStatusMsg extends AirohaBaseMsg {
    public AirohaAncStatusMsg(List<AirohaAncSettings> settings) {
        super(AirohaMessageID.ANC_STATUS, settings);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AirohaAncSettings> getMsgContent() {
        return (List<AirohaAncSettings>) super.getMsgContent();
    }
}
