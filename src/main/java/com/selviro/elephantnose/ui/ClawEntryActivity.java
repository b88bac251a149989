package com.selviro.elephantnose.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selviro.claw.FeatureClaw;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.helper.ClawBridge;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.push.PushManager;
import com.selviro.lib.util.ToastUtil;

/**
 * The host's way into the Claw assistant (no view of its own): sets Claw up, sends a user who is
 * not logged in to the login screens first, opens the message of a tapped Claw push, else Claw's
 * home.
 */
public class ClawEntryActivity extends Activity {
    /** The JSON payload of a tapped Claw push. */
    public static final String EXTRA_CLAW_PUSH = "xbz_claw_push";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String push = getIntent().getStringExtra(EXTRA_CLAW_PUSH);
        if (!ClawBridge.init(this)) {
            ToastUtil.showToast(this, getString(R.string.claw_unavailable));
            finish();
            return;
        }
        if (!LoginManager.getInstance().isLogin()) {
            Intent login = new Intent(this, RegisterLoginActivity.class).putExtra("xbz_return_to_claw", true);
            if (push != null) login.putExtra(EXTRA_CLAW_PUSH, push);
            startActivity(login);
            finish();
            return;
        }
        if (push == null || !PushManager.openClawMessage(this, push)) {
            startActivity(FeatureClaw.getInstance().createClawEntryIntent(this));
        }
        finish();
    }
}
