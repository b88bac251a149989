// Stand-in for the iFly AIKit SDK (vendor AAR, not served): a started ability session.
package com.iflytek.aikit.core;

public class AiHandle {
    private final int code;
    private final int id;

    AiHandle(int code, int id) {
        this.code = code;
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}
