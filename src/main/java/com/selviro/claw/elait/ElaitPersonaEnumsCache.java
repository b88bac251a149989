/*
 * Serves one cached body for 60 seconds and merges concurrent requests into a single loader call
 * whose result goes to every waiter. Failed or blank loads are not cached, so the next get
 * retries. clear bumps a generation counter so that a loader callback started earlier is ignored.
 * The fields have no synchronization.
 */
package com.selviro.claw.elait;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

/** One shared 60s enum read with no caching of failures. */
final class ElaitPersonaEnumsCache {
	private static final long TTL_MILLIS = 60_000;

	interface Result {
		void complete(String body, Throwable error);
	}

	interface Loader {
		void load(Result result);
	}

	private final Loader loader;
	private final LongSupplier clock;
	private final List<Result> waiters = new ArrayList<>();
	private String cached;
	private long loadedAt;
	private boolean loading;
	private long generation;

	ElaitPersonaEnumsCache(Loader loader, LongSupplier clock) {
		this.loader = loader;
		this.clock = clock;
	}

	/**
	 * Fresh means less than 60,000 ms since loadedAt: loaded at 1,000, a read at 60,999 is served
	 * from the cache, while one at 61,000 reloads.
	 */
	void get(Result result) {
		if (cached != null && clock.getAsLong() - loadedAt < TTL_MILLIS) {
			result.complete(cached, null);
			return;
		}
		waiters.add(result);
		if (loading) {
			return;
		}
		loading = true;
		long expectedGeneration = generation;
		loader.load((body, error) -> {
			// Drops callbacks from before a clear(), and any callback arriving when no load is
			// outstanding.
			if (expectedGeneration != generation || !loading) {
				return;
			}
			loading = false;
			// A null or blank body is turned into an error, so it reaches the waiters as a failure
			// and is not cached.
			if (error == null && (body == null || body.trim().isEmpty())) {
				error = new IllegalStateException("Persona enums response missing");
			}
			if (error == null) {
				cached = body;
				loadedAt = clock.getAsLong();
			}
			notifyWaiters(body, error);
		});
	}

	/**
	 * Waiters queued at this point fail at once with "Business session changed".
	 */
	void clear() {
		generation++;
		cached = null;
		loading = false;
		notifyWaiters(null, new IllegalStateException("Business session changed"));
	}

	private void notifyWaiters(String body, Throwable error) {
		List<Result> snapshot = new ArrayList<>(waiters);
		waiters.clear();
		for (Result waiter : snapshot) {
			waiter.complete(body, error);
		}
	}
}
