/*
 * Base for view-binding activities. It wraps the context through MultiLanguageUtil, and onCreate
 * registers the activity with ActivityManager, locks portrait, inflates the binding and styles the
 * status bar. It then calls initView, initData and initListener in that order, and a subclass can
 * skip all of this through redirectBeforeInit.
 */
package com.selviro.claw.ui.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.selviro.claw.manager.ActivityManager;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.ThemeUtil;

public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity {

    /**
     * Simple name of the concrete subclass, used for logging and as a fragment tag.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * True between onResume and onPause.
     */
    protected boolean isVisible;

    protected T binding;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A redirecting subclass returns before registration and inflation, so binding stays null
        // and none of the init hooks run.
        if (redirectBeforeInit()) {
            return;
        }

        ActivityManager.getInstance().addActivity(this);

        // A failure to lock portrait is only logged, so creation goes on.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "setRequestedOrientation exception");
        }

        // The binding must exist before the init hooks, which all read it.
        binding = getViewBinding();
        setContentView(binding.getRoot());

        ThemeUtil.setStatusBarTransparent(getWindow());
        // Light status bar mode is requested only when the app is not in dark mode.
        ThemeUtil.setStatusBarLightMode(getWindow(), !ThemeUtil.isDarkMode(this));

        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

    /**
     * @return true if redirect，界面初始化之前（在super.onCreate之后）调用，判定需要重定向。
     */
    protected boolean redirectBeforeInit() {
        return false;
    }

    protected abstract T getViewBinding();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();
}
