// Stand-in for the Airoha SDK (no registry serves it): the gesture settings of the device.
package com.airoha.sdk.api.message;

import com.airoha.sdk.api.utils.AirohaMessageID;

import java.util.List;

public class AirohaGestureMsg extends AirohaBaseMsg {
    public AirohaGestureMsg(List<AirohaGestureSettings> settings) {
        super(AirohaMessageID.GESTURE_STATUS, settings);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AirohaGestureSettings> getMsgContent() {
        return (List<AirohaGestureSettings>) super.getMsgContent();
    }
}
