/*
 * Wraps the task provider's schedule calls in the same asynchronous, generation-checked pipeline
 * as the recording-summary service. It also reconciles every result with ClawTimerReminders before
 * reporting it. execute posts each call to the main looper, tracks it as a Pending, waits for
 * ClawBusinessManager.ensureSession and runs the Work. Completions made after the business or
 * account generation changes turn into errors. list shares one ListFlight between concurrent
 * callers, confirms the fetched list with confirmSchedules, retries once on a snapshot-changed
 * failure, and feeds the snapshot listener and consumer. detail, create and update confirm the
 * single task, while delete removes the local schedule afterward. Both fire the calendar change
 * listener on success.
 */
package com.selviro.claw.business;

import android.os.Handler;
import android.os.Looper;

import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.data.response.ClawScheduleTask;
import com.selviro.claw.timer.ClawTimerReminders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class ClawBusinessSchedules implements ClawScheduleService {
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static final ClawBusinessSchedules INSTANCE = new ClawBusinessSchedules();
  /**
   * Holds each Pending from creation until its completion runnable runs. ClawBusinessTimers also
   * goes through this class's executeFor, so timer operations are tracked and invalidated here
   * too.
   */
  private static final Set<Pending<?>> PENDING = new HashSet<>();

  private static Consumer<ClawScheduleTask> creationListener = task -> {};
  private static Runnable calendarChangeListener = () -> {};
  private static Runnable calendarSnapshotListener = () -> {};
  /**
   * volatile because it is set from callers and read inside list completions; fetchList reads it
   * once into a local before using it.
   */
  private static volatile Consumer<List<ClawScheduleTask>> calendarSnapshotConsumer;

  private ClawBusinessSchedules() {}

  public static ClawScheduleService get() {
    return INSTANCE;
  }

  public static void setCreationListener(Consumer<ClawScheduleTask> listener) {
    creationListener = listener;
  }

  public static void setCalendarChangeListener(Runnable listener) {
    calendarChangeListener = listener;
  }

  public static void setCalendarSnapshotListener(Runnable listener) {
    calendarSnapshotListener = listener;
  }

  public static void setCalendarSnapshotConsumer(Consumer<List<ClawScheduleTask>> consumer) {
    calendarSnapshotConsumer = consumer;
  }

  /**
   * Fetches the task by id through detail, which also confirms it with ClawTimerReminders, and
   * notifies the creation listener with a copy only on success.
   */
  public static void createdFromVoice(String id) {
    INSTANCE.detail(id, (task, e) -> {
      if (e == null) creationListener.accept(task.copy());
    });
  }

  /**
   * The request check runs inside the Work after ensureSession, so a request that went stale while
   * the session was being ensured fails instead of reaching the provider.
   */
  static <T> void executeFor(ClawTimerReminders.Request request, Work<T> work,
      ClawScheduleService.Callback<T> callback) {
    execute((provider, next) -> {
      if (!request.current()) {
        next.complete(null, new ClawBusinessException("Task account or channel changed"));
      } else {
        work.run(provider, next);
      }
    }, callback);
  }

  static <T> void execute(Work<T> work, ClawScheduleService.Callback<T> callback) {
    MAIN.post(() -> {
      Pending<T> pending = new Pending<>(callback);
      PENDING.add(pending);
      // When the ClawBusinessManager channel check fails, the operation completes with an error
      // and no provider call is made.
      if (!ClawBusinessManager.isAlibaba()) {
        pending.complete(null, new ClawBusinessException("当前业务通道不支持 SDK 任务"));
        return;
      }
      ClawBusinessManager.ensureSession((ok, message) -> MAIN.post(() -> {
        // A Pending already completed, for example by invalidate, is not run after the session
        // arrives.
        if (pending.done.get()) return;
        if (!ok || !pending.current()) {
          pending.complete(null, new ClawBusinessException(message));
          return;
        }
        try {
          // pending::complete is the only continuation handed to the provider, so all provider
          // results pass the done and generation checks in Pending.
          work.run(ClawBusinessManager.taskProvider(), pending::complete);
        } catch (RuntimeException e) {
          pending.complete(null, e);
        }
      }));
    });
  }

  /**
   * Fails every tracked operation whose generations no longer match; the removals from PENDING
   * happen later, when the posted completions run.
   */
  static void invalidate() {
    MAIN.post(() -> {
      for (Pending<?> pending : new ArrayList<>(PENDING)) {
        if (!pending.current()) pending.complete(null, new ClawBusinessException("日程会话已变更，请重试"));
      }
    });
  }

  @Override
  public void list(ClawScheduleService.Callback<List<ClawScheduleTask>> callback) {
    MAIN.post(() -> {
      ListFlight existing = listFlight;
      if (existing != null && existing.current()) {
        existing.callbacks.add(callback);
        return;
      }
      ListFlight flight = new ListFlight();
      flight.callbacks.add(callback);
      listFlight = flight;
      fetchList((list, error) -> {
        // The field is cleared only when it still refers to this flight, so a newer flight is not
        // dropped by an older one finishing.
        if (listFlight == flight) listFlight = null;
        for (ClawScheduleService.Callback<List<ClawScheduleTask>> consumer : flight.callbacks) {
          consumer.complete(list == null ? null : copyTasks(list), error);
        }
      }, flight);
    });
  }

  /**
   * Copies element by element with copy(), so every list handed out is independent of the list
   * passed in.
   */
  private static List<ClawScheduleTask> copyTasks(List<ClawScheduleTask> tasks) {
    List<ClawScheduleTask> result = new ArrayList<>(tasks.size());
    for (ClawScheduleTask task : tasks) result.add(task.copy());
    return result;
  }

  private ListFlight listFlight;

  private void fetchList(ClawScheduleService.Callback<List<ClawScheduleTask>> callback, ListFlight flight) {
    fetchList(callback, flight, true);
  }

  private void fetchList(ClawScheduleService.Callback<List<ClawScheduleTask>> callback,
      ListFlight flight, boolean allowRetry) {
    // The list path passes true as prepare's second flag; the single-item and delete paths pass
    // false.
    ClawTimerReminders.prepare(false, true, (request, error) -> {
      if (error != null) {
        callback.complete(null, error);
        return;
      }
      // Storing the request makes ListFlight.current also depend on request.current for callers
      // that join later.
      flight.request = request;
      ClawBusinessSchedules.<List<ClawScheduleTask>>executeFor(request, (provider, next) -> provider.schedules().list(next), (list, e) -> {
        if (e != null || list == null) {
          callback.complete(null, e == null ? new IllegalStateException("Empty schedule response") : e);
          return;
        }
        // The fetched list is reported only after confirmSchedules accepts it for this request; a
        // confirm error turns the whole result into an error.
        ClawTimerReminders.confirmSchedules(request, list, (ignored, confirmError) -> {
          // A retry happens only once: the first call passes allowRetry true and the retry passes
          // false. For example, if the first confirm fails with ScheduleSnapshotChangedException
          // as its cause and the request is still current, the list is fetched again, and the
          // second attempt's outcome is delivered whatever it is.
          boolean retry = allowRetry && request.current()
              && confirmError != null
              && confirmError.getCause() instanceof ClawTimerReminders.ScheduleSnapshotChangedException;
          if (retry) {
            // The same callback and flight are reused, so joined callers wait through the retry
            // and flight.request is overwritten with the new request.
            fetchList(callback, flight, false);
            return;
          }
          if (confirmError == null) {
            // The snapshot listener and consumer run only after a confirmed list, and before the
            // callback. The consumer gets its own copies.
            calendarSnapshotListener.run();
            Consumer<List<ClawScheduleTask>> consumer = calendarSnapshotConsumer;
            if (consumer != null) consumer.accept(copyTasks(list));
          }
          // On success the raw list goes to list's completion, which copies it again for each
          // caller.
          callback.complete(confirmError != null ? null : list, confirmError);
        });
      });
    });
  }

  @Override
  public void detail(String id, ClawScheduleService.Callback<ClawScheduleTask> callback) {
    confirmed((provider, next) -> provider.schedules().detail(id, next), callback);
  }

  @Override
  public void create(ClawScheduleTask task, String requestId, ClawScheduleService.Callback<ClawScheduleTask> callback) {
    // copy() is called before the asynchronous hop so the Work captures that instance rather than
    // the caller's object.
    ClawScheduleTask copy = task.copy();
    confirmed((provider, next) -> provider.schedules().create(copy, requestId, next), (result, error) -> {
      // Runs after confirmed has reconciled the task, so the creation listener only sees tasks
      // that confirmSchedule accepted.
      if (error == null) creationListener.accept(result.copy());
      callback.complete(result, error);
    });
  }

  @Override
  public void update(ClawScheduleTask task, ClawScheduleService.Callback<ClawScheduleTask> callback) {
    ClawScheduleTask copy = task.copy();
    confirmed((provider, next) -> provider.schedules().update(copy, next), callback);
  }

  @Override
  public void delete(String id, ClawScheduleService.Callback<Void> callback) {
    ClawTimerReminders.prepare(false, false, (request, error) -> {
      if (error != null) {
        callback.complete(null, error);
        return;
      }
      // The local schedule is removed only after the provider delete succeeds; a provider error is
      // reported and deleteSchedule is not called.
      ClawBusinessSchedules.<Void>executeFor(request, (provider, next) -> provider.schedules().delete(id, next), (ignored, e) -> {
        if (e != null) {
          callback.complete(null, e);
          return;
        }
        ClawTimerReminders.deleteSchedule(request, id, (r, reminderError) -> {
          // The change listener fires only when the local removal succeeds, and the callback
          // receives deleteSchedule's result and error.
          if (reminderError == null) calendarChangeListener.run();
          callback.complete(r, reminderError);
        });
      });
    });
  }

  /**
   * Shared by detail, create and update: prepare a request, run the provider work, treat a null
   * task as an error, then confirm the task before reporting it.
   */
  private void confirmed(Work<ClawScheduleTask> work, ClawScheduleService.Callback<ClawScheduleTask> callback) {
    ClawTimerReminders.prepare(false, false, (request, error) -> {
      if (error != null) {
        callback.complete(null, error);
        return;
      }
      executeFor(request, work, (task, e) -> {
        if (e != null || task == null) {
          callback.complete(null, e == null ? new IllegalStateException("Empty schedule response") : e);
          return;
        }
        // A confirm error replaces the task with null, so callers never receive a task that was
        // not confirmed.
        ClawTimerReminders.confirmSchedule(request, task, (r, reminderError) -> {
          if (reminderError == null) calendarChangeListener.run();
          callback.complete(reminderError != null ? null : task, reminderError);
        });
      });
    });
  }

  /**
   * An implementation should call the callback once; extra calls are dropped by Pending's done
   * flag.
   */
  interface Work<T> { void run(ClawBusinessProvider provider, ClawScheduleService.Callback<T> callback); }

  /**
   * Identity snapshot for one list fetch. The generations and owner are taken at construction;
   * request is set once prepare succeeds.
   */
  private static final class ListFlight {
    ClawTimerReminders.Request request;
    final long account = ClawAuthManager.getInstance().getGeneration();
    final long business = ClawBusinessManager.getGeneration();
    final String owner = ClawTimerReminders.currentOwnershipKey();
    final List<ClawScheduleService.Callback<List<ClawScheduleTask>>> callbacks = new ArrayList<>();

    boolean current() {
      return account == ClawAuthManager.getInstance().getGeneration()
          && business == ClawBusinessManager.getGeneration()
          && owner.equals(ClawTimerReminders.currentOwnershipKey())
          && (request == null || request.current());
    }
  }

  /**
   * Binds one execute call to the business and account generations current when it was created.
   */
  private static final class Pending<T> {
    final long business = ClawBusinessManager.getGeneration();
    final long account = ClawAuthManager.getInstance().getGeneration();
    final ClawScheduleService.Callback<T> callback;
    final AtomicBoolean done = new AtomicBoolean();
    Pending(ClawScheduleService.Callback<T> callback) { this.callback = callback; }
    boolean current() {
      return business == ClawBusinessManager.getGeneration() && account == ClawAuthManager.getInstance().getGeneration();
    }
    void complete(T value, Throwable error) {
      MAIN.post(() -> {
        // Only the first completion is delivered and removes the Pending from PENDING; later ones
        // return here.
        if (!done.compareAndSet(false, true)) return;
        PENDING.remove(this);
        // Generations are compared again when delivering, so a reply that arrives after a change
        // becomes a session-changed error.
        if (!current()) callback.complete(null, new ClawBusinessException("日程会话已变更，请重试"));
        else callback.complete(value, error);
      });
    }
  }
}
