package com.selviro.claw.elait;

public final class R {
    private R() {}
}
