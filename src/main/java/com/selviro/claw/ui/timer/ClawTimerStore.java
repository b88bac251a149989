/*
 * Keeps an in-memory list of timer tasks for one reminder scope and runs every remote call on it
 * through the service, one request at a time. Each public action checks available(), marks loading
 * or mutating, bumps a generation counter and captures its value. The service reply is applied
 * only through accept(), so replies that arrive after close, after an account or business switch,
 * or a second time are ignored. Successful replies copy tasks into the list, update saved reminder
 * days and, when the service does not manage reminders, resynchronise local reminders. Every
 * change notifies the observer, which reads an immutable snapshot from state().
 */
package com.selviro.claw.ui.timer;

import android.content.Context;

import com.selviro.claw.R;
import com.selviro.claw.business.ClawScheduleService;
import com.selviro.claw.business.ClawTimerService;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.timer.ClawTimerReminderStore;
import com.selviro.claw.utils.ClawErrorText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.LongSupplier;

public final class ClawTimerStore implements AutoCloseable {
    private final Context context;
    private final ClawTimerService service;
    private final ClawTimerReminderStore reminders;
    private final String scope;
    private final LongSupplier accountGeneration;
    private final LongSupplier businessGeneration;
    /**
     * Account and business generations read at construction; current() compares them with the live
     * suppliers to detect a switch.
     */
    private final long account;
    private final long business;
    private final Runnable observer;
    private final List<ClawTimerTask> tasks = new ArrayList<>();
    private boolean loading;
    private boolean mutating;
    private boolean loaded, invalidated, closed;
    private String error = "";
    /**
     * Incremented when a request starts, when a reply is accepted, on invalidation and on close; a
     * callback holding an older value is discarded.
     */
    private int generation;

    public ClawTimerStore(
            Context context,
            ClawTimerService service,
            ClawTimerReminderStore reminders,
            String scope,
            LongSupplier accountGeneration,
            LongSupplier businessGeneration,
            Runnable observer
    ) {
        // Only the application context is stored, so the store keeps no reference to the context
        // it was given.
        this.context = context.getApplicationContext();
        this.service = service;
        this.reminders = reminders;
        this.scope = scope;
        this.accountGeneration = accountGeneration;
        this.businessGeneration = businessGeneration;
        this.observer = observer;
        this.account = accountGeneration.getAsLong();
        this.business = businessGeneration.getAsLong();
    }

    public State state() {
        return new State(tasks, loading, mutating, loaded, invalidated, error);
    }

    public boolean current() {
        if (closed) return false;
        if (account == accountGeneration.getAsLong()
                && business == businessGeneration.getAsLong()) {
            return true;
        }
        // Invalidation runs once. The first failed check clears tasks and flags, bumps the
        // generation so pending replies are dropped, sets the channel-changed error and notifies;
        // later calls just return false.
        if (!invalidated) {
            invalidated = true;
            generation++;
            loaded = false;
            loading = mutating = false;
            tasks.clear();
            error = context.getString(R.string.claw_timer_error_channel_changed);
            publish();
        }
        return false;
    }

    public boolean available() {
        // Only one request may be in flight: refresh and every mutation are refused while another
        // request is loading or mutating, and after invalidation or close.
        return current() && !loading && !mutating;
    }

    public Set<Integer> days(ClawTimerTask task) {
        // Null repeat days fall back to the days saved locally for this task in the reminder
        // store, while an empty list means every day, 1 through 7.
        if (task.repeatDays == null) return new HashSet<>(reminders.days(scope, task.taskId));
        if (task.repeatDays.isEmpty()) {
            return new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
        }
        return new HashSet<>(task.repeatDays);
    }

    public void refresh() {
        if (!available()) return;
        loading = true;
        error = "";
        // The value after the increment is captured; e.g. 3 becomes 4, and the reply is applied
        // only while the generation is still 4.
        int current = ++generation;
        publish();
        service.list((data, failure) -> {
            if (!accept(current)) return;
            loading = false;
            // The list is replaced only on a successful non-null reply, copying each task so later
            // changes to the service's objects do not reach the store; on failure the old tasks
            // stay and only the error is set.
            if (failure == null && data != null) {
                tasks.clear();
                for (ClawTimerTask task : data) tasks.add(task.copy());
                loaded = true;
                synchronize();
            } else error = ClawErrorText.format(context, failure);
            publish();
        });
    }

    public void detail(String taskId, ClawScheduleService.Callback<ClawTimerTask> callback) {
        if (!begin()) return;
        // begin() has already bumped the generation, so this is the value accept() will compare
        // against.
        int current = generation;
        service.detail(taskId, (data, failure) -> {
            if (!accept(current)) return;
            mutating = false;
            // The task is merged only when the reply carries the requested id. A reply with no
            // failure but a null task or a different id is reported to the caller as a detail
            // error, while any returned task is still passed on as a copy.
            if (failure == null && data != null && taskId.equals(data.taskId)) upsert(data);
            publish();
            ClawTimerTask copy = data == null ? null : data.copy();
            callback.complete(copy, failure == null && (data == null || !taskId.equals(data.taskId))
                    ? new IllegalStateException(context.getString(R.string.claw_timer_error_detail))
                    : failure);
        });
    }

    public void save(
            ClawTimerTask task,
            Set<Integer> selectedDays,
            boolean create,
            String idempotencyKey,
            ClawScheduleService.Callback<ClawTimerTask> callback
    ) {
        if (!begin()) return;
        int current = generation;
        // The days are copied now because the caller's set may change before the reply arrives;
        // they are saved under the id the service returns, which for a create is the new task's
        // id.
        Set<Integer> copiedDays = new HashSet<>(selectedDays);
        ClawScheduleService.Callback<ClawTimerTask> handler = (data, failure) -> {
            if (!accept(current)) return;
            mutating = false;
            Throwable terminal = validate(data, failure);
            if (terminal == null) {
                reminders.saveDays(scope, data.taskId, copiedDays);
                upsert(data);
                synchronize();
            }
            publish();
            callback.complete(terminal == null ? data.copy() : null, terminal);
        };
        // Only creation sends the idempotency key; an update sends the task copy alone, and both
        // share the handler above.
        if (create) {
            service.create(task.copy(), idempotencyKey, handler);
            return;
        }
        service.update(task.copy(), handler);
    }

    public void delete(String taskId, ClawScheduleService.Callback<Void> callback) {
        if (!begin()) return;
        int current = generation;
        service.delete(taskId, (ignored, failure) -> {
            if (!accept(current)) return;
            mutating = false;
            if (failure == null) {
                tasks.removeIf(task -> taskId.equals(task.taskId));
                // Saving an empty day set clears the locally stored repeat days of the removed
                // task.
                reminders.saveDays(scope, taskId, new HashSet<>());
                synchronize();
            }
            publish();
            callback.complete(null, failure);
        });
    }

    public void setEnabled(
            String taskId,
            boolean enabled,
            ClawScheduleService.Callback<ClawTimerTask> callback
    ) {
        if (!begin()) return;
        int current = generation;
        service.setEnabled(taskId, enabled, (data, failure) -> {
            if (!accept(current)) return;
            mutating = false;
            Throwable terminal = validate(data, failure);
            if (terminal == null) {
                upsert(data);
                synchronize();
            }
            publish();
            callback.complete(terminal == null ? data.copy() : null, terminal);
        });
    }

    private boolean begin() {
        if (!available()) return false;
        mutating = true;
        error = "";
        // Bumping the generation here means any reply still pending from an earlier request fails
        // accept().
        generation++;
        publish();
        return true;
    }

    private Throwable validate(ClawTimerTask data, Throwable failure) {
        if (failure != null) return failure;
        // A reply without a task id cannot be merged into the list by id, so it becomes an
        // invalid-response error.
        if (data == null || data.taskId == null || data.taskId.isEmpty()) {
            return new IllegalStateException(
                    context.getString(R.string.claw_timer_error_invalid_response));
        }
        return null;
    }

    private void upsert(ClawTimerTask data) {
        for (int index = 0; index < tasks.size(); index++) {
            // Matching is by task id; an id not yet in the list is inserted at the front rather
            // than appended.
            if (tasks.get(index).taskId.equals(data.taskId)) {
                tasks.set(index, data.copy());
                return;
            }
        }
        tasks.add(0, data.copy());
    }

    private void synchronize() {
        // Skipped until a full list has been loaded, and whenever the reminder store reports that
        // the service manages reminders; state().tasks hands over an unmodifiable copy.
        if (!reminders.managedByService() && loaded) {
            reminders.synchronize(scope, state().tasks);
        }
    }

    // Only the callback of the latest request is accepted; stale ones are dropped.
    private boolean accept(int current) {
        if (current() && current == generation) {
            // Advancing the generation on acceptance makes a repeat of the same callback fail;
            // e.g. captured 5 is accepted, the generation becomes 6, and a second reply holding 5
            // is dropped.
            generation++;
            return true;
        }
        return false;
    }

    private void publish() {
        if (!closed && observer != null) observer.run();
    }

    @Override
    public void close() {
        // Closing rejects pending replies both through the generation bump and because current()
        // then returns false; it does not notify the observer.
        closed = true;
        generation++;
    }

    public static final class State {
        public final List<ClawTimerTask> tasks;
        public final boolean loading;
        public final boolean mutating;
        public final boolean loaded;
        public final boolean invalidated;
        public final String error;
        private State(
                List<ClawTimerTask> source,
                boolean loading,
                boolean mutating,
                boolean loaded,
                boolean invalidated,
                String error
        ) {
            // Tasks are copied one by one into an unmodifiable list, so observers can change
            // neither the store's list nor its task objects through the snapshot.
            List<ClawTimerTask> copy = new ArrayList<>();
            for (ClawTimerTask task : source) copy.add(task.copy());
            tasks = Collections.unmodifiableList(copy);
            this.loading = loading;
            this.mutating = mutating;
            this.loaded = loaded;
            this.invalidated = invalidated;
            this.error = error;
        }
    }
}
