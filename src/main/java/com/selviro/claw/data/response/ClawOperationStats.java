package com.selviro.claw.data.response;

/**
 * Immutable set of operation counts plus a degraded flag. The constructor rejects negative counts,
 * except that skill may hold the sentinel SKILL_UNKNOWN.
 */
public final class ClawOperationStats {
    /**
     * Sentinel meaning the skill count was not supplied; the four-argument constructor uses it.
     */
    public static final long SKILL_UNKNOWN = -1L;

    public final long memory;
    public final long schedule;
    public final long timer;
    public final long skill;
    public final boolean degraded;

    public ClawOperationStats(long memory, long schedule, long timer, boolean degraded) {
        this(memory, schedule, timer, SKILL_UNKNOWN, degraded);
    }

    public ClawOperationStats(long memory, long schedule, long timer, long skill, boolean degraded) {
        // A skill of -1 passes and -2 throws. memory, schedule and timer allow 0 but nothing below
        // it.
        if (memory < 0 || schedule < 0 || timer < 0 || skill < SKILL_UNKNOWN) {
            throw new IllegalArgumentException("Negative operation count");
        }
        this.memory = memory;
        this.schedule = schedule;
        this.timer = timer;
        this.skill = skill;
        this.degraded = degraded;
    }
}
