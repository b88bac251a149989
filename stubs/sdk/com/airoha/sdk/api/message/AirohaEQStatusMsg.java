// Stand-in for the Airoha SDK (no registry serves it): the EQ categories of the device.
package com.airoha.sdk.api.message;

import com.airoha.sdk.api.utils.AirohaMessageID;

import java.util.LinkedList;

public class AirohaEQStatusMsg extends AirohaBaseMsg {
    public AirohaEQStatusMsg(LinkedList<AirohaEQSettings> settings) {
        super(AirohaMessageID.EQ_STATUS, settings);
    }

    @SuppressWarnings("unchecked")
    @Override
    public LinkedList<AirohaEQSettings> getMsgContent() {
        return (LinkedList<AirohaEQSettings>) super.getMsgContent();
    }
}
