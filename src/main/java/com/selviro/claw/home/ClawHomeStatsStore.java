/*
 * Holds the latest stats, fetch time, loading flag and error text, and publishes an immutable
 * State snapshot to listeners on each change. A refresh that arrives during a load only marks
 * pending, and exactly one more fetch runs after that load finishes. The generation and request
 * counters tag each fetch, so replies that come after invalidate or a newer request are dropped.
 * There is no locking; the manager drives it from main-thread work.
 */
package com.selviro.claw.home;

import com.selviro.claw.data.response.ClawOperationStats;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

public final class ClawHomeStatsStore {

    public static final class State {

        public final ClawOperationStats value;
        public final long fetchedAt;
        public final boolean loading;
        public final String error;

        State(
                ClawOperationStats value, long fetchedAt, boolean loading,
                String error) {
            this.value = value;
            this.fetchedAt = fetchedAt;
            this.loading = loading;
            this.error = error;
        }
    }

    public interface Reply {
        void complete(ClawOperationStats stats, Throwable error);
    }

    public interface Source {
        void fetch(Reply reply);
    }

    private final Source source;
    private final LongSupplier clock;
    private final List<Consumer<State>> listeners = new ArrayList<>();
    private ClawOperationStats value;
    private long fetchedAt;
    private boolean loading;
    private boolean pending;
    /**
     * "" means no error; it is never null.
     */
    private String error = "";
    private long generation;
    private long request;

    public ClawHomeStatsStore(Source source, LongSupplier clock) {
        this.source = source;
        this.clock = clock;
    }

    public State state() {
        return new State(value, fetchedAt, loading, error);
    }

    /**
     * A listener that is already registered is not added twice but still receives the current
     * state at once.
     */
    public void observe(Consumer<State> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        listener.accept(state());
    }

    public void remove(Consumer<State> listener) {
        listeners.remove(listener);
    }

    public void invalidate() {
        // Bumping both counters makes any reply still in flight fail its check.
        generation++;
        request++;
        loading = false;
        pending = false;
        value = null;
        fetchedAt = 0;
        error = "";
        publish();
    }

    public void refresh() {
        if (loading) {
            pending = true;
            return;
        }
        loading = true;
        error = "";
        long currentGeneration = generation;
        long currentRequest = ++request;
        publish();
        try {
            // The reply may arrive synchronously inside fetch; loading is already true and
            // published by then.
            source.fetch((result, failure) -> {
                // !loading also ignores a second reply to the same request.
                if (currentGeneration != generation || currentRequest != request
                        || !loading) {
                    return;
                }
                loading = false;
                // Failed or degraded results keep the previous value and fetchedAt and only set
                // error text.
                if (failure != null || result == null) {
                    error = "统计加载失败，点击重试";
                } else if (result.degraded) {
                    error = "统计暂不可用，点击重试";
                } else {
                    value = result;
                    fetchedAt = clock.getAsLong();
                    error = "";
                }
                // The pending flag is read before clearing, and the follow-up refresh runs after
                // publish. If a listener invalidated the store, no follow-up runs.
                boolean shouldRefresh = pending;
                pending = false;
                publish();
                if (shouldRefresh && currentGeneration == generation) {
                    refresh();
                }
            });
        } catch (RuntimeException e) {
            // fetch itself threw, for example when request() rejects an empty user. The error is
            // reported only if no invalidate or newer request intervened.
            if (currentGeneration == generation && currentRequest == request) {
                loading = false;
                pending = false;
                error = "统计加载失败，点击重试";
                publish();
            }
        }
    }

    private void publish() {
        State current = state();
        // Iterating over a copy lets listeners remove themselves during the callback.
        for (Consumer<State> listener : new ArrayList<>(listeners)) {
            listener.accept(current);
        }
    }
}
