// Stand-in for the mPaaS start-up parameters (com.mpaas.core.MPInitParam): carries the init callback.
package com.mpaas.core;

public class MPInitParam {
    public interface MPCallback {
        void onInit();
    }

    MPCallback callback;

    public static MPInitParam obtain() { return new MPInitParam(); }

    public MPInitParam setCallback(MPCallback callback) {
        this.callback = callback;
        return this;
    }
}
