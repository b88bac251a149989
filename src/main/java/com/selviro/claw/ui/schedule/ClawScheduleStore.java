/*
 * Keeps the schedule task list for one account and business context, runs list, detail, save and
 * delete calls against ClawScheduleService, and sends the observer a copied State after each
 * change. Both generations are captured at construction; current() compares them with the live
 * suppliers and, on the first mismatch, clears everything and publishes an error. An int counter
 * is bumped when a request starts, when a response is accepted, and on invalidation or close, so
 * accept drops any callback issued before the latest bump. A load is refused while a load or
 * mutation runs; a mutation is refused only while another mutation runs, and it makes a pending
 * load's response stale.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selviro.claw.R;
import com.selviro.claw.business.ClawScheduleService;
import com.selviro.claw.data.response.ClawScheduleTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * Publishes one copied backend snapshot and fences stale account/business responses.
 */
public final class ClawScheduleStore implements AutoCloseable {
    private final Context context;
    private final ClawScheduleService service;
    /**
     * The suppliers are read on every current() check; account and business keep the values from
     * construction.
     */
    private final LongSupplier accountGeneration;
    private final LongSupplier businessGeneration;
    private final Consumer<State> observer;
    private final List<ClawScheduleTask> tasks = new ArrayList<>();
    private final long account;
    private final long business;

    /**
     * Request token: a callback carries the value from when it was issued and is dropped once the
     * token has moved on.
     */
    private int generation;
    private boolean loading;
    private boolean mutating;
    private boolean invalidated;
    private boolean loaded;
    private boolean closed;
    private Throwable error;

    public static final class State {
        public final List<ClawScheduleTask> tasks;
        public final boolean loading;
        public final boolean mutating;
        public final boolean loaded;
        public final boolean invalidated;
        public final Throwable error;

        /**
         * Each task is copied into a new unmodifiable list, so later changes to the store's list
         * do not show up in a snapshot already published.
         */
        private State(List<ClawScheduleTask> source, boolean loading, boolean mutating, boolean loaded,
                      boolean invalidated, Throwable error) {
            List<ClawScheduleTask> copies = new ArrayList<>();
            for (ClawScheduleTask task : source) {
                copies.add(task.copy());
            }
            this.tasks = Collections.unmodifiableList(copies);
            this.loading = loading;
            this.mutating = mutating;
            this.loaded = loaded;
            this.invalidated = invalidated;
            this.error = error;
        }
    }

    public ClawScheduleStore(@NonNull Context context,
                             @NonNull ClawScheduleService service,
                             @NonNull LongSupplier accountGeneration,
                             @NonNull LongSupplier businessGeneration,
                             @Nullable Consumer<State> observer) {
        // The application context is kept, so the store holds no reference to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.service = service;
        this.accountGeneration = accountGeneration;
        this.businessGeneration = businessGeneration;
        this.observer = observer;
        // Read once: the store stays bound to this account and business pair for its whole life.
        account = accountGeneration.getAsLong();
        business = businessGeneration.getAsLong();
    }

    @NonNull
    public State state() {
        return new State(tasks, loading, mutating, loaded, invalidated, error);
    }

    public boolean current() {
        if (closed) {
            return false;
        }
        if (account == accountGeneration.getAsLong() && business == businessGeneration.getAsLong()) {
            return true;
        }
        // Invalidation runs only once, and later calls just return false; bumping generation makes
        // any in-flight response stale.
        if (!invalidated) {
            invalidated = true;
            generation++;
            loading = false;
            mutating = false;
            loaded = false;
            tasks.clear();
            error = new IllegalStateException(context.getString(R.string.claw_schedule_error_channel_changed));
            publish();
        }
        return false;
    }

    public void refresh(@Nullable Runnable afterLoad) {
        // Does nothing while closed, stale, loading or mutating, and afterLoad then never runs.
        if (!current() || loading || mutating) {
            return;
        }
        loading = true;
        error = null;
        // Pre-increment: the token value this request's response must match.
        int requested = ++generation;
        publish();
        service.list((loadedTasks, failure) -> {
            if (!accept(requested)) {
                return;
            }
            loading = false;
            // A success with a null list becomes an error; on any error the previous tasks are
            // kept.
            error = failure == null && loadedTasks == null
                    ? new IllegalStateException(context.getString(R.string.claw_schedule_error_empty_response)) : failure;
            if (error == null) {
                tasks.clear();
                for (ClawScheduleTask task : loadedTasks) {
                    tasks.add(task.copy());
                }
                loaded = true;
            }
            publish();
            // afterLoad runs only after a successful load, once the observer has seen the new
            // state.
            if (error == null && afterLoad != null) {
                afterLoad.run();
            }
        });
    }

    public void detail(@NonNull String taskId,
                       @NonNull ClawScheduleService.Callback<ClawScheduleTask> callback) {
        if (!beginMutation()) {
            return;
        }
        // beginMutation has already bumped generation, so this is the value after that bump.
        int requested = generation;
        service.detail(taskId, (task, failure) -> {
            if (!accept(requested)) {
                return;
            }
            mutating = false;
            // A reply whose id differs from the requested one is treated as missing.
            error = failure == null && (task == null || !taskId.equals(task.taskId))
                    ? new IllegalStateException(context.getString(R.string.claw_schedule_error_missing)) : failure;
            if (error == null) {
                upsert(task);
            }
            publish();
            // The caller gets a copy; the callback is not run at all when the call is refused or
            // the response is stale.
            callback.complete(error == null ? task.copy() : null, error);
        });
    }

    public void save(@NonNull ClawScheduleTask task,
                     boolean update,
                     String source,
                     @NonNull ClawScheduleService.Callback<ClawScheduleTask> callback) {
        if (!beginMutation()) {
            return;
        }
        int requested = generation;
        ClawScheduleService.Callback<ClawScheduleTask> handler = (saved, failure) -> {
            if (!accept(requested)) {
                return;
            }
            mutating = false;
            // A saved task without an id cannot be placed in the list by id, so it is reported as
            // an error.
            error = failure == null && (saved == null || saved.taskId == null || saved.taskId.isEmpty())
                    ? new IllegalStateException(context.getString(R.string.claw_schedule_error_no_id)) : failure;
            if (error == null) {
                upsert(saved);
            }
            publish();
            callback.complete(error == null ? saved.copy() : null, error);
        };
        if (update) {
            // The service gets a copy, not the caller's object.
            service.update(task.copy(), handler);
        } else {
            service.create(task.copy(), source, handler);
        }
    }

    public void delete(@NonNull String taskId,
                       @NonNull ClawScheduleService.Callback<Void> callback) {
        if (!beginMutation()) {
            return;
        }
        int requested = generation;
        service.delete(taskId, (ignored, failure) -> {
            if (!accept(requested)) {
                return;
            }
            mutating = false;
            error = failure;
            if (error == null) {
                // Removes every local entry with that id without reloading.
                tasks.removeIf(task -> taskId.equals(task.taskId));
            }
            publish();
            callback.complete(null, error);
        });
    }

    /**
     * Refused while stale or mid-mutation; bumping generation and clearing loading makes a pending
     * load's response stale.
     */
    private boolean beginMutation() {
        if (!current() || mutating) {
            return false;
        }
        generation++;
        loading = false;
        mutating = true;
        error = null;
        publish();
        return true;
    }

    private void upsert(@NonNull ClawScheduleTask task) {
        // Replaces by id: the old entry is removed and the copy is appended at the end, so the
        // list order changes.
        tasks.removeIf(existing -> existing.taskId.equals(task.taskId));
        tasks.add(task.copy());
    }

    private boolean accept(int requested) {
        // current() runs first so a context change invalidates the store before the token is
        // compared.
        if (!current() || requested != generation) {
            return false;
        }
        // Bumped so that a second delivery to the same callback is rejected.
        generation++;
        return true;
    }

    private void publish() {
        // Nothing is published after close.
        if (!closed && observer != null) {
            observer.accept(state());
        }
    }

    @Override
    public void close() {
        closed = true;
        // The bump makes any outstanding response stale; the tasks themselves are not cleared.
        generation++;
    }
}
