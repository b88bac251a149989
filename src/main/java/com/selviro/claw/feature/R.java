package com.selviro.claw.feature;

public final class R {
    private R() {}
}
