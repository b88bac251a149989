package com.selviro.ai.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.helper.AuthHelper;
import com.selviro.ai.util.LogUtil;

/**
 * Transparent trampoline of AuthHub: runs the licence flow of AuthHelper for a host caller. With
 * extra AUTH_CALLBACK_ID the outcome goes back through AuthHub.dispatchCallback; with extra
 * TARGET_INTENT that intent is started once the device is authorised.
 */
public class AuthProxyActivity extends AppCompatActivity {

    private static final String TAG = "AuthProxyActivity";

    private String callbackId;
    private Intent targetIntent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackId = getIntent().getStringExtra("AUTH_CALLBACK_ID");
        targetIntent = getIntent().getParcelableExtra("TARGET_INTENT");
        // The helper registers activity-result launchers, which must happen before the activity
        // is started.
        AuthHelper authHelper = new AuthHelper(this);
        authHelper.startWithAuth(null, new AuthHelper.IAuthHelperCallback() {
            @Override
            public void onSuccess() {
                finishWith(true);
            }

            @Override
            public void onCancel() {
                finishWith(false);
            }
        });
    }

    private void finishWith(boolean isAuth) {
        AuthHub.getInstance().dispatchCallback(callbackId, isAuth);
        if (isAuth && targetIntent != null) {
            try {
                startActivity(targetIntent);
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "start target error " + e);
            }
        }
        finish();
    }

    /**
     * Leaving before the flow ends (back key) counts as not authorised; a callback already
     * dispatched is not called twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && AuthHub.getInstance().hasPendingCallback(callbackId)) {
            AuthHub.getInstance().dispatchCallback(callbackId, false);
        }
    }
}
