package com.selviro.elephantnose.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.ActivitySplashBinding;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.push.PushManager;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.PolicyDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;

/**
 * Launcher. Plays the opening animation, asks for the privacy consent once, then opens the login
 * screens when nobody is logged in, else the device list.
 */
public class SplashActivity extends BaseActivity<ActivitySplashBinding> {
    private static final long SPLASH_TIME = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UserViewModel userViewModel;

    @Override
    protected ActivitySplashBinding getViewBinding() {
        return ActivitySplashBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        Glide.with(this).asGif().load(R.raw.opening).placeholder(R.drawable.image_splash).into(binding.ivSplash);
    }

    @Override
    protected void initData() {
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {
        if (userViewModel.getAgreementState()) {
            start();
        } else {
            showPolicyDialog();
        }
    }

    private void showPolicyDialog() {
        PolicyDialogFragment policyDialogFragment = new PolicyDialogFragment();
        policyDialogFragment.setOnDialogClick(new PolicyDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                userViewModel.saveAgreement(true);
                // Push may start only once the user has agreed.
                PushManager.init(SplashActivity.this);
                start();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        policyDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Checks the saved session while the opening plays. Only a missing or rejected session leads
     * to the login screens; without network the saved session is kept.
     */
    private void start() {
        LoginManager.getInstance().restoreSession(result -> handler.postDelayed(() -> {
            if (isFinishing() || isDestroyed()) return;
            boolean loginRequired = result == LoginManager.RestoreResult.LOGIN_REQUIRED;
            startActivity(new Intent(this, loginRequired ? RegisterLoginActivity.class : DeviceListActivity.class));
            finish();
        }, SPLASH_TIME));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
