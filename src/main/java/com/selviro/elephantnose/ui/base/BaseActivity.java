/*
 * Base for the app's screens. Each screen registers with ActivityManager on create and leaves it
 * on destroy, and takes the language chosen in settings before any resource is read. isVisible is
 * true only between onResume and onPause.
 */
package com.selviro.elephantnose.ui.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.selviro.elephantnose.manager.ActivityManager;
import com.selviro.lib.util.MultiLanguageUtils;

/**
 * Screens inflate their binding, then run initView, initData and initListener in that order.
 */
public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();
    protected boolean isVisible;

    protected T binding;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context must be wrapped here, before onCreate, so the resources used by
        // setContentView are already in the chosen language.
        super.attachBaseContext(MultiLanguageUtils.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);

        // Runs after super.onCreate so a subclass may use the window and theme. binding is set
        // before the init hooks, which may rely on it.
        binding = getViewBinding();
        setContentView(binding.getRoot());

        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets code outside the lifecycle callbacks tell whether the screen is in the foreground.
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

    protected abstract T getViewBinding();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();
}
