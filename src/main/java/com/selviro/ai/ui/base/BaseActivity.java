/*
 * Each subclass supplies only its binding and three init hooks; the base class owns the shared
 * lifecycle steps. The locale wrap happens in attachBaseContext, before onCreate, and onDestroy
 * undoes the ActivityManager registration. The binding is built before any hook runs, so hooks may
 * use it. isVisible mirrors the span from onResume to onPause.
 */
package com.selviro.ai.ui.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.selviro.ai.manager.ActivityManager;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.ThemeUtil;

/**
 * Base of the AI screens: applies the chosen app language, registers the screen with
 * ActivityManager (so FeatureAi.finishAll closes it), sets the binding's root as content and then
 * runs initView, initData and initListener in that order.
 */
public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity {

    /**
     * Takes the runtime subclass name, so logs name the concrete screen.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * True only between onResume and onPause.
     */
    protected boolean isVisible;

    protected T binding;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here puts the chosen locale in place before any resource is read in onCreate.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);

        // Requesting an orientation can throw IllegalStateException; it is caught and logged so
        // creation continues without the portrait lock.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "setRequestedOrientation exception");
        }

        // The binding comes from the subclass before setContentView and the hooks, so it is usable
        // in initView but not in constructors or field initialisers.
        binding = getViewBinding();
        setContentView(binding.getRoot());

        ThemeUtil.setStatusBarTransparent(getWindow());
        // Dark status bar icons are asked for only when the app is not in dark mode.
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
        // Unregistering keeps ActivityManager from holding destroyed screens.
        ActivityManager.getInstance().removeActivity(this);
    }

    protected abstract T getViewBinding();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();
}
