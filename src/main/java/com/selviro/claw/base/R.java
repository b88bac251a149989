package com.selviro.claw.base;

public final class R {
    private R() {
    }
}
