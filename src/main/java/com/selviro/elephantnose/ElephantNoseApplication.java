package com.selviro.elephantnose;

import android.app.Application;

import com.selviro.ai.FeatureAi;
import com.selviro.elephantnose.helper.ClawBridge;
import com.selviro.elephantnose.helper.XbzReminderRuntime;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.push.PushManager;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.SpUtil;

/**
 * Sets up what the host and its two modules expect before the first screen: the maker's utility
 * library, the session, the saved devices, the reminder runtime, the Claw assistant and push.
 */
public class ElephantNoseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.init(this);
        SpUtil.getInstance().init(this, "elephant_nose");
        MultiLanguageUtils.applyToApplication(this);
        LoginManager.getInstance().init();
        DeviceManager.getInstance().init();
        FeatureAi.getInstance().init(this);
        // The reminder runtime configures Claw before Claw starts.
        XbzReminderRuntime.install();
        ClawBridge.init(this);
        // Push starts only after the privacy consent (checked inside).
        PushManager.init(this);
    }
}
