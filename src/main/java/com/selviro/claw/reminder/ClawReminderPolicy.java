package com.selviro.claw.reminder;

/**
 * Single foreground-state owner. A reminder is current only if it occurred no earlier
 * than process start or the last return to the foreground.
 */
public final class ClawReminderPolicy {

    static final class State {
        private boolean visible;
        private long since;

        State(long now) { since = now; }

        synchronized void foreground(boolean visible, long now) {
            // The window start moves only on a hidden-to-visible change and never goes back.
            if (visible && !this.visible) since = Math.max(since, now);
            this.visible = visible;
        }

        synchronized boolean current(long occurredAt, long now) {
            // Occurrence must be positive and within [since, now].
            return occurredAt > 0 && occurredAt >= since && occurredAt <= now;
        }
    }

    /**
     * The window starts when the class is first loaded.
     */
    private static final State STATE = new State(System.currentTimeMillis());

    private ClawReminderPolicy() {}

    public static void initialize() { /* no startup side effect */ }

    public static void foreground(boolean visible) {
        STATE.foreground(visible, System.currentTimeMillis());
    }

    public static boolean current(long occurredAt, long now) {
        return STATE.current(occurredAt, now);
    }
}
