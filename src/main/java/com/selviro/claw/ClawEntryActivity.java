/*
 * Acts as a pass-through launch screen that starts another screen and closes itself within
 * onCreate. With the host-login-recovery extra set it relaunches the app's launcher activity;
 * otherwise it opens the Claw entry intent built by FeatureClaw and reports the open.
 */
package com.selviro.claw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.ui.LoginActivity;
import com.selviro.claw.utils.LogUtil;

public final class ClawEntryActivity extends Activity {
    /**
     * Boolean intent extra; when true the activity relaunches the host app instead of opening
     * Claw, and the flag is passed on to the relaunched activity.
     */
    static final String EXTRA_HOST_LOGIN_RECOVERY = "claw_host_login_recovery";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_HOST_LOGIN_RECOVERY, false)) {
            Intent launchIntent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            // Relaunch only happens when the launcher resolves to an activity other than
            // LoginActivity or this one; in every other case a warning is logged and nothing is
            // started.
            if (launchIntent != null && launchIntent.getComponent() != null
                    && !LoginActivity.class.getName().equals(
                    launchIntent.getComponent().getClassName())
                    && !ClawEntryActivity.class.getName().equals(
                    launchIntent.getComponent().getClassName())) {
                launchIntent.putExtra(EXTRA_HOST_LOGIN_RECOVERY, true);
                startActivity(launchIntent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                LogUtil.warn("ClawEntryActivity",
                        "Host login recovery has no launcher");
            }
            finish();
            return;
        }

        startActivity(FeatureClaw.getInstance().createClawEntryIntent(
                this,
                getIntent().getBooleanExtra("is_auto_wake_up",
                        false)));
        // A null bundle means a fresh launch, so recreation after a configuration change does not
        // report a second open.
        if (savedInstanceState == null) {
            DataReportManager.getInstance().reportClawOpen();
        }
        finish();
    }
}
