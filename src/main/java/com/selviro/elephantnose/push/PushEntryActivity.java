/*
 * Activity that handles a notification click and always finishes itself. It tries each known
 * intent extra, then the intent data URI, as a click payload and opens the first one that parses.
 * Opening reports the click to JPush only when a message id, a valid channel and privacy consent
 * are all present. It then hands the business payload to PushManager.open.
 */
package com.selviro.elephantnose.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.selviro.claw.push.ClawPushDiagnostics;
import com.selviro.lib.util.SpUtil;

public class PushEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, so that handleIntent reads the new click rather than the one
        // that started the activity.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        for (String source : new String[]{
                "JMessageExtra", "cn.jpush.android.EXTRA", "payload"}) {
            String click = getIntent().getStringExtra(source);
            if (click != null) {
                ClawPushDiagnostics.logJson("intent." + source, click);
            }
            // A missing extra gives a null parse and open returns false, so the loop moves on to
            // the next key.
            if (open(ClawPushIntent.parse(click))) {
                finish();
                return;
            }
        }
        String raw = getIntent().getDataString();
        if (raw != null) {
            ClawPushDiagnostics.logJson("intent.data", raw);
        }
        // The data URI is the last source tried, and the activity finishes whether or not it
        // parsed.
        open(ClawPushIntent.parse(raw));
        finish();
    }

    private boolean open(ClawPushIntent click) {
        if (click == null) {
            return false;
        }
        if (!click.messageId.isEmpty() && click.channel >= 0
                && SpUtil.getInstance().getBoolean("is_checked_agreement", false)) {
            try {
                JPushInterface.reportNotificationOpened(
                        this, click.messageId, (byte) click.channel);
            } catch (RuntimeException error) {
                Log.w("XBZPush", "click receipt failed: "
                        + error.getClass().getSimpleName());
            }
        }
        PushManager.open(this, click.payload);
        return true;
    }
}
