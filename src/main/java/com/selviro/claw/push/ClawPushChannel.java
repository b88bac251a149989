package com.selviro.claw.push;

/** Optional push transport channel. */
public enum ClawPushChannel {
    /**
     * Selecting NONE makes the factory return no adapter.
     */
    NONE,
    UMENG,
    JPUSH
}
