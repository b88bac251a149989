/*
 * Records the provider, app id, token and binding mode of one accepted registration; the
 * controller creates a new instance for each newly accepted token, with a higher revision, and
 * compares instances by identity.
 */
package com.selviro.claw.push;

/** Immutable snapshot of an accepted push registration. */
public final class ClawPushRegistration {
    public final String provider;
    public final String appId;
    public final String registrationId;
    public final boolean legacyBinding;
    public final long revision;

    ClawPushRegistration(String provider, String appId, String registrationId,
                         boolean legacyBinding, long revision) {
        this.provider = provider;
        this.appId = appId;
        this.registrationId = registrationId;
        this.legacyBinding = legacyBinding;
        this.revision = revision;
    }
}
