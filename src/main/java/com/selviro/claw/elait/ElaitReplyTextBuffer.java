/*
 * Batches streamed reply text. append collects text and schedules one flush 75 ms after the first
 * pending piece, and flush and clear cancel that timer. A generation counter makes a timer that
 * still fires after a flush or clear do nothing.
 */
package com.selviro.claw.elait;

import java.util.function.Consumer;

final class ElaitReplyTextBuffer {
    interface Scheduler { Runnable after(long delayMillis, Runnable action); }
    static final int INTERVAL_MILLIS = 75;
    private final Scheduler scheduler;
    private final Consumer<String> output;
    private final StringBuilder pending = new StringBuilder();
    private Runnable cancel = () -> {};
    private long generation;
    private boolean scheduled;

    ElaitReplyTextBuffer(Scheduler scheduler, Consumer<String> output) {
        this.scheduler = scheduler;
        this.output = output;
    }

    void append(String text) {
        if (text == null || text.isEmpty()) return;
        pending.append(text);
        // Only the first append after a flush or clear schedules a timer; later appends join the
        // same batch.
        if (scheduled) return;
        scheduled = true;
        long expected = ++generation;
        cancel = scheduler.after(INTERVAL_MILLIS, () -> {
            if (generation == expected) flush();
        });
    }

    void flush() {
        cancel.run();
        // Moves past the generation the scheduled task expects, so that task will not flush even
        // if cancel did not stop it.
        generation++;
        scheduled = false;
        if (pending.length() == 0) return;
        String text = pending.toString();
        pending.setLength(0);
        output.accept(text);
    }

    void clear() {
        cancel.run();
        generation++;
        scheduled = false;
        pending.setLength(0);
    }
}
