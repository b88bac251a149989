/*
 * Hosts the home fragment in one container and closes itself on resume when login is enforced and
 * no user is signed in.
 */
package com.selviro.claw.ui;

import android.content.Intent;

import com.selviro.claw.R;
import com.selviro.claw.databinding.ActivityHomeClawBinding;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.fragment.ClawHomeFragment;

public class ClawHomeActivity extends BaseActivity<ActivityHomeClawBinding> {
    @Override
    protected ActivityHomeClawBinding getViewBinding() {
        return ActivityHomeClawBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // When a fragment already fills the container, as after recreation, it is kept instead of
        // being replaced by a fresh instance.
        if (getSupportFragmentManager()
            .findFragmentById(R.id.fragmentClaw) != null) return;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentClaw, new ClawHomeFragment()).commit();
    }

    @Override
    protected void initListener() {}

    @Override
    protected void initData() {}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one that started
        // the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SettingsManager.getInstance().isEnableUserModule()
            && SettingsManager.getInstance().isForceLogin()
            && !LoginManager.getInstance().isLogin()) finish();
    }
}
