/*
 * Polls the sync status through Poll, rescheduling every 500 ms through Scheduler, for at most 30
 * fetches (attempts 0 to 29). A run ends on APPLIED (no error), on SYNC_FAILED or the last
 * attempt, or on a fetch error. onFailure is called once for each failed run, and every queued
 * waiter receives the outcome. A generation counter, bumped by start and reset, makes callbacks
 * from older runs do nothing.
 */
package com.selviro.claw.elait;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Polls the persona sync status every 500ms until it is applied, fails, or
 * 30 polls have run without result.
 */
final class ElaitPersonaSync {
	interface Scheduler { void after(long milliseconds, Runnable task); }
	interface Callback { void complete(String status, Throwable error); }
	interface Poll { void fetch(Callback callback); }

	private final Poll poll;
	private final Scheduler scheduler;
	private final java.util.function.Consumer<Throwable> onFailure;
	private final List<java.util.function.Consumer<Throwable>> waiters = new ArrayList<>();
	private long generation;
	private boolean pending;
	private Throwable failure;

	ElaitPersonaSync(Poll poll, Scheduler scheduler, java.util.function.Consumer<Throwable> onFailure) {
		this.poll = poll;
		this.scheduler = scheduler;
		this.onFailure = onFailure;
	}

	void start() {
		pending = true;
		failure = null;
		poll(++generation, 0);
	}

	/**
	 * While a run is pending, the waiter joins it. After a failed run a new run is started for it.
	 * After success, or if no run has ever started, it completes at once with null.
	 */
	void await(java.util.function.Consumer<Throwable> completion) {
		if (pending) {
			waiters.add(completion);
			return;
		}
		Throwable recorded = failure;
		if (recorded != null) {
			waiters.add(completion);
			start();
			return;
		}
		completion.accept(recorded);
	}

	/**
	 * Ignores the error and only signals that no run is pending.
	 */
	void awaitCompletion(Runnable completion) {
		if (pending) {
			waiters.add(error -> completion.run());
		} else {
			completion.run();
		}
	}

	/**
	 * Pending waiters are failed and the current run's callbacks become no-ops.
	 */
	void reset() {
		generation++;
		pending = false;
		failure = null;
		notifyWaiters(new IllegalStateException("Business session changed"));
	}

	private void poll(long expected, int attempt) {
		if (expected != generation || !pending) {
			return;
		}
		poll.fetch((status, error) -> {
			if (expected != generation || !pending) {
				return;
			}
			if (error != null) {
				finish(error);
				return;
			}
			if ("APPLIED".equals(status)) {
				finish(null);
				return;
			}
			// attempt 29 is the 30th fetch, after 29 scheduled delays of 500 ms. The message
			// carries the last status seen.
			if ("SYNC_FAILED".equals(status) || attempt >= 29) {
				finish(new IllegalStateException("Persona sync " + status));
				return;
			}
			scheduler.after(500, () -> poll(expected, attempt + 1));
		});
	}

	private void finish(Throwable error) {
		pending = false;
		failure = error;
		if (error != null) {
			onFailure.accept(error);
		}
		notifyWaiters(error);
	}

	private void notifyWaiters(Throwable error) {
		List<java.util.function.Consumer<Throwable>> snapshot = new ArrayList<>(waiters);
		waiters.clear();
		for (Consumer<Throwable> waiter : snapshot) {
			waiter.accept(error);
		}
	}
}
