// Stand-in for the Umeng default notification click handler (com.umeng.message.UmengNotificationClickHandler):
// opens the app's launch activity.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.api.UPushMessageHandler;
import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler implements UPushMessageHandler {
    @Override
    public void handleMessage(Context context, UMessage message) {
        if (context == null) return;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return;
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
