package com.selviro.elephantnose;

import android.app.Application;

import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.SpUtil;

/**
 * Sets up what the host and its two modules expect before the first screen: the maker's utility
 * library, the session, the saved devices, the AI module and the Claw assistant.
 */
public class ElephantNoseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.init(this);
        SpUtil.getInstance().init(this, "elephant_nose");
        // Joined as their parts compile: LoginManager.getInstance().init(),
        // DeviceManager.getInstance().init(), XbzReminderRuntime.install(),
        // FeatureAi.getInstance().init(this), ClawBridge.init(this) (FeatureClaw with the host
        // setters).
    }
}
