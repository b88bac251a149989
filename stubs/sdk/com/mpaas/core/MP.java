// Stand-in for the mPaaS framework entry (com.mpaas.core.MP): records the application and reports the
// framework ready through the init callback on the main thread.
package com.mpaas.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class MP {
    private static volatile Application application;

    private MP() {}

    public static void init(Application app, MPInitParam param) {
        if (app == null) throw new IllegalArgumentException("application is null");
        application = app;
        if (param != null && param.callback != null) {
            MPInitParam.MPCallback callback = param.callback;
            new Handler(Looper.getMainLooper()).post(callback::onInit);
        }
    }

    public static Application getApplication() { return application; }
}
