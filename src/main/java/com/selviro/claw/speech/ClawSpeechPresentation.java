/*
 * Holds back show actions keyed by presentation id until release is called for that id or
 * MAX_WAIT_MS passes, whichever comes first. At most LIMIT are held at once; past that, show runs
 * immediately.
 */
package com.selviro.claw.speech;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Bounded, time-limited wait before a pending presentation is shown. */
final class ClawSpeechPresentation {
    static final long MAX_WAIT_MS = 8_000L;
    private static final int LIMIT = 32;

    interface Scheduler {
        Runnable after(long delayMs, Runnable task);
    }

    private static final class Pending {
        final Runnable show;
        Runnable cancel;

        Pending(Runnable show) {
            this.show = show;
        }
    }

    private final Scheduler scheduler;
    private final Map<String, Pending> pending = new LinkedHashMap<>();

    ClawSpeechPresentation(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    void await(String presentationId, Runnable show) {
        // A repeated id keeps the first pending show, and the new show is dropped without running.
        if (pending.containsKey(presentationId)) return;
        if (pending.size() >= LIMIT) {
            show.run();
            return;
        }
        Pending value = new Pending(show);
        pending.put(presentationId, value);
        // The identity check keeps a stale timeout from releasing a newer entry if this id was
        // released and then awaited again.
        value.cancel = scheduler.after(MAX_WAIT_MS, () -> {
            if (pending.get(presentationId) == value) release(presentationId);
        });
    }

    void release(String presentationId) {
        Pending value = pending.remove(presentationId);
        if (value == null) return;
        // The entry is removed before its timer is cancelled and show runs, so each awaited show
        // runs at most once.
        if (value.cancel != null) value.cancel.run();
        value.show.run();
    }

    void releaseAll() {
        // The keys are copied because release mutates the map; insertion order makes the oldest
        // shows run first.
        for (String id : new ArrayList<>(pending.keySet())) release(id);
    }
}
