// Stand-in for the Airoha SDK (no registry serves it): a message from the device, its kind and content.
package com.airoha.sdk.api.message;

import com.airoha.sdk.api.utils.AirohaMessageID;

public class AirohaBaseMsg {
    private final AirohaMessageID msgID;
    private final Object msgContent;

    public AirohaBaseMsg(AirohaMessageID msgID, Object msgContent) {
        this.msgID = msgID;
        this.msgContent = msgContent;
    }

    public AirohaMessageID getMsgID() {
        return msgID;
    }

    public Object getMsgContent() {
        return msgContent;
    }
}
