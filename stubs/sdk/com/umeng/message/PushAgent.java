// Stand-in for the Umeng push agent (com.umeng.message.PushAgent): holds the message, click and
// registration handlers of the process. No push server exists here, so no device token is issued.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushMessageHandler;
import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {
    private static PushAgent instance;

    private UPushMessageHandler messageHandler;
    private UPushMessageHandler clickHandler;
    private UPushRegisterCallback registerCallback;
    private String registrationId = "";

    private PushAgent() {}

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public UPushMessageHandler getMessageHandler() { return messageHandler; }

    public void setMessageHandler(UPushMessageHandler handler) { messageHandler = handler; }

    public UPushMessageHandler getNotificationClickHandler() { return clickHandler; }

    public void setNotificationClickHandler(UPushMessageHandler handler) { clickHandler = handler; }

    public UPushRegisterCallback getRegisterCallback() { return registerCallback; }

    public void setRegisterCallback(UPushRegisterCallback callback) { registerCallback = callback; }

    public String getRegistrationId() { return registrationId; }
}
