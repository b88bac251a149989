// Stand-in for the iFly AIKit SDK (vendor AAR, not served): SDK state (authorization) listener.
package com.iflytek.aikit.core;

public interface CoreListener {
    void onAuthStateChange(ErrType type, int code);
}
