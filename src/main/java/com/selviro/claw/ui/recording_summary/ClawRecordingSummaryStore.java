/*
 * Caches the recording summary list for one account/business pairing and pushes a fresh State
 * snapshot to the observer after each change. refresh loads the whole list, while detail, save and
 * delete run one at a time as mutations and merge the service reply into the cache. A single
 * integer generation counter is shared by all operations: each request captures it, and its reply
 * is applied only if the counter still matches. A newer operation, a channel change seen by
 * current(), or close() therefore turns earlier replies stale.
 */
package com.selviro.claw.ui.recording_summary;

import android.content.Context;

import com.selviro.claw.R;
import com.selviro.claw.business.ClawRecordingSummaryService;
import com.selviro.claw.data.response.ClawRecordingSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

public final class ClawRecordingSummaryStore implements AutoCloseable {
    private final Context context;
    private final ClawRecordingSummaryService service;
    private final LongSupplier accountGeneration;
    private final LongSupplier businessGeneration;
    private final Consumer<State> observer;
    /**
     * Supplier values captured at construction; current() compares against these, and because they
     * are final the store never becomes current again after a switch.
     */
    private final long account;
    private final long business;
    private final List<ClawRecordingSummary> tasks = new ArrayList<>();
    private boolean loading;
    private boolean mutating;
    private boolean loaded;
    private boolean invalidated;
    private boolean closed;
    private Throwable error;
    /**
     * Bumped by beginMutation, accept, current() invalidation and close, and a reply whose
     * captured value differs is dropped. Example: refresh captures 1, then a save bumps it to 2,
     * so the refresh reply fails accept(1) while the save reply passes accept(2) and moves it to
     * 3.
     */
    private int generation;
    /**
     * Generation of the latest refresh, so a stale refresh reply clears loading only if no newer
     * refresh has started since.
     */
    private int refreshing;

    public static final class State {
        public final List<ClawRecordingSummary> tasks;
        public final boolean loading;
        public final boolean mutating;
        public final boolean loaded;
        public final boolean invalidated;
        public final Throwable error;


        /**
         * Each task is copied into an unmodifiable list, so an observer can hold a State while the
         * store keeps changing its own list.
         */
        private State(List<ClawRecordingSummary> tasks, boolean loading, boolean mutating,
                      boolean loaded, boolean invalidated, Throwable error) {
            List<ClawRecordingSummary> copy = new ArrayList<>();
            for (ClawRecordingSummary task : tasks) copy.add(task.copy());
            this.tasks = Collections.unmodifiableList(copy);
            this.loading = loading;
            this.mutating = mutating;
            this.loaded = loaded;
            this.invalidated = invalidated;
            this.error = error;
        }
    }

    public ClawRecordingSummaryStore(Context context, ClawRecordingSummaryService service,
                              LongSupplier accountGeneration, LongSupplier businessGeneration,
                              Consumer<State> observer) {
        this.context = context.getApplicationContext();
        this.service = service;
        this.accountGeneration = accountGeneration;
        this.businessGeneration = businessGeneration;
        this.observer = observer;
        account = accountGeneration.getAsLong();
        business = businessGeneration.getAsLong();
    }

    public State state() {
        return new State(tasks, loading, mutating, loaded, invalidated, error);
    }

    public void refresh(Runnable success) {
        // Ignored while a refresh or mutation is in flight or the store is no longer current;
        // success is then never run.
        if (!current() || loading || mutating) return;
        loading = true;
        error = null;
        int expected = ++generation;
        refreshing = expected;
        publish();
        service.list((items, value) -> {
            if (!accept(expected)) {
                if (expected == refreshing) {
                    loading = false;
                    publish();
                }
                return;
            }
            loading = false;
            // A null item list with no error counts as a failure, so the cached list and loaded
            // flag stay as they were.
            error = value != null ? value : items == null
                    ? new IllegalStateException(context.getString(R.string.claw_schedule_error_empty_response)) : null;
            if (error == null) {
                tasks.clear();
                for (ClawRecordingSummary task : items) tasks.add(task.copy());
                loaded = true;
            }
            publish();
            // success runs only after the observer has seen the new list.
            if (error == null && success != null) success.run();
        });
    }

    public void detail(String id, ClawRecordingSummaryService.Callback<ClawRecordingSummary> callback) {
        if (!beginMutation()) return;
        // beginMutation has already bumped generation, so this captures the new value.
        int expected = generation;
        service.detail(id, (task, value) -> {
            // A stale reply only clears mutating and republishes; the callback is not invoked.
            if (!accept(expected)) {
                mutating = false;
                publish();
                return;
            }
            mutating = false;
            // The reply counts only if it carries the requested id; an error, a null task or
            // another jobId all become failures, and the callback then gets a null task.
            error = value != null ? value : task != null && id.equals(task.jobId) ? null
                    : new IllegalStateException(context.getString(R.string.claw_schedule_error_missing));
            if (error == null) upsert(task);
            publish();
            callback.complete(error == null ? task.copy() : null, error);
        });
    }

    public void save(ClawRecordingSummary draft, boolean update, String templateId,
              ClawRecordingSummaryService.Callback<ClawRecordingSummary> callback) {
        if (!beginMutation()) return;
        int expected = generation;
        ClawRecordingSummaryService.Callback<ClawRecordingSummary> result = (task, value) -> {
            if (!accept(expected)) {
                mutating = false;
                publish();
                return;
            }
            mutating = false;
            // The saved task must carry a non-empty jobId, because upsert keys the cache on it.
            error = value != null ? value : task == null || task.jobId == null || task.jobId.isEmpty()
                    ? new IllegalStateException(context.getString(R.string.claw_schedule_error_no_id)) : null;
            if (error == null) upsert(task);
            publish();
            callback.complete(error == null ? task.copy() : null, error);
        };
        if (update) service.update(draft.copy(), result);
        else service.create(draft.copy(), templateId, result);
    }

    public void delete(String id, ClawRecordingSummaryService.Callback<Void> callback) {
        if (!beginMutation()) return;
        int expected = generation;
        service.delete(id, (ignored, value) -> {
            // Unlike detail and save, a stale delete reply still reaches the callback, with the
            // channel-changed error, and the cache is left untouched.
            if (!accept(expected)) {
                mutating = false;
                publish();
                callback.complete(null, new IllegalStateException(
                        context.getString(R.string.claw_schedule_error_channel_changed)));
                return;
            }
            mutating = false;
            error = value;
            // Every cached task with this id is removed locally; nothing is re-fetched.
            if (error == null) tasks.removeIf(task -> id.equals(task.jobId));
            publish();
            callback.complete(null, error);
        });
    }

    /**
     * Bumping here makes any in-flight refresh reply stale. Its loading flag is cleared here, and
     * its items are dropped when it arrives.
     */
    private boolean beginMutation() {
        // Returns false if the store is no longer current or another mutation is running, and the
        // calling method then returns without calling back.
        if (!current() || mutating) return false;
        generation++;
        loading = false;
        mutating = true;
        error = null;
        publish();
        return true;
    }

    private void upsert(ClawRecordingSummary task) {
        // Replacing by jobId keeps one entry per task; the new entry goes to the end of the list,
        // not to the old position.
        tasks.removeIf(current -> current.jobId.equals(task.jobId));
        tasks.add(task.copy());
    }

    /**
     * Passing also bumps generation, so a reply is applied at most once and any other reply
     * holding the old value becomes stale.
     */
    private boolean accept(int expected) {
        if (!current() || expected != generation) return false;
        generation++;
        return true;
    }

    /**
     * Also where a channel switch is detected: the first mismatch clears the cache and flags, sets
     * the channel-changed error and publishes once, and invalidated keeps later calls from
     * repeating that.
     */
    public boolean current() {
        if (closed) return false;
        if (account == accountGeneration.getAsLong()
                && business == businessGeneration.getAsLong()) {
            return true;
        }
        if (!invalidated) {
            invalidated = true;
            generation++;
            loaded = false;
            mutating = false;
            loading = false;
            tasks.clear();
            error = new IllegalStateException(
                    context.getString(R.string.claw_schedule_error_channel_changed));
            publish();
        }
        return false;
    }

    /**
     * Does nothing after close(), so late replies cannot reach the observer.
     */
    private void publish() {
        if (!closed && observer != null) observer.accept(state());
    }

    /**
     * After this, current() returns false, so every later reply fails accept; only delete still
     * calls back its caller.
     */
    @Override
    public void close() {
        closed = true;
        generation++;
    }

}
