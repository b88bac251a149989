/*
 * Wraps the task provider's recording-summary calls behind an asynchronous, callback-based
 * singleton. Each call goes through execute: it is posted to the main looper, tracked as a Pending
 * in PENDING, waits for ClawBusinessManager.ensureSession, then runs its Work with
 * pending::complete as the continuation. Pending records the business and account generations at
 * creation, and any result that arrives after either changes becomes a session-changed error. The
 * detail, create, update, delete and list calls first obtain a ClawTimerReminders.Request and
 * re-check it before the provider runs. Concurrent list calls share one in-flight fetch through
 * ListFlight.
 */
package com.selviro.claw.business;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.data.response.ClawRecordingSummary;
import com.selviro.claw.timer.ClawTimerReminders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public final class ClawBusinessRecordingSummary implements ClawRecordingSummaryService {
  /**
   * PENDING and listFlight are read and changed inside runnables posted to this handler, so their
   * updates are serialized on the main looper thread.
   */
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static final ClawBusinessRecordingSummary INSTANCE = new ClawBusinessRecordingSummary();
  /**
   * Holds each Pending from the moment execute creates it until its completion runnable runs, so
   * invalidate can reach operations that are still waiting.
   */
  private static final Set<Pending<?>> PENDING = new HashSet<>();

  /**
   * The listeners start as no-op lambdas so callers never need a null check; a setter given null
   * would make the next accept or run throw.
   */
  private static Consumer<ClawRecordingSummary> creationListener = summary -> {};
  private static Runnable calendarChangeListener = () -> {};
  private static Runnable calendarSnapshotListener = () -> {};
  /**
   * The list fetch currently in flight, or null when none is running; only list and its completion
   * callback assign it.
   */
  private ListFlight listFlight;

  private ClawBusinessRecordingSummary() {}

  public static ClawRecordingSummaryService get() {
    return INSTANCE;
  }

  public static void setCreationListener(Consumer<ClawRecordingSummary> listener) {
    creationListener = listener;
  }

  public static void setCalendarChangeListener(Runnable listener) {
    calendarChangeListener = listener;
  }

  public static void setCalendarSnapshotListener(Runnable listener) {
    calendarSnapshotListener = listener;
  }

  /**
   * Fetches the summary by id through detail and passes a copy to the creation listener only on
   * success; errors are dropped and the listener is not told.
   */
  public static void createdFromVoice(String id) {
    INSTANCE.detail(id, (summary, e) -> {
      if (e == null) creationListener.accept(summary.copy());
    });
  }

  /**
   * The request is checked inside the Work, after the session has been ensured, so a request that
   * went stale while waiting for the session is rejected with an error rather than reaching the
   * provider.
   */
  static <T> void executeFor(ClawTimerReminders.Request request, Work<T> work,
      ClawRecordingSummaryService.Callback<T> callback) {
    execute((provider, next) -> {
      if (!request.current()) {
        next.complete(null, new ClawBusinessException("Task account or channel changed"));
      } else {
        work.run(provider, next);
      }
    }, callback);
  }

  /**
   * Every provider call in this class funnels through here, so the order is fixed: post to main,
   * register Pending, check the channel, ensure the session, re-check generations, then run the
   * work.
   */
  static <T> void execute(Work<T> work, ClawRecordingSummaryService.Callback<T> callback) {
    MAIN.post(() -> {
      Pending<T> pending = new Pending<>(callback);
      PENDING.add(pending);
      // When the ClawBusinessManager channel check fails, the operation completes with an error
      // and the provider is never called.
      if (!ClawBusinessManager.isAlibaba()) {
        pending.complete(null, new ClawBusinessException("当前业务通道不支持 SDK 任务"));
        return;
      }
      // The session callback is posted back to MAIN so the checks and the work run on the same
      // thread that owns PENDING.
      ClawBusinessManager.ensureSession((ok, message) -> MAIN.post(() -> {
        // Skips the work if invalidate or an earlier completion already finished this Pending
        // while the session was being ensured.
        if (pending.done.get()) return;
        // The message from ensureSession becomes the error text, including when the session
        // succeeded but a generation changed in the meantime.
        if (!ok || !pending.current()) {
          pending.complete(null, new ClawBusinessException(message));
          return;
        }
        // A RuntimeException thrown synchronously by the provider is turned into an error
        // completion, so the callback still fires exactly once.
        try {
          work.run(ClawBusinessManager.taskProvider(), pending::complete);
        } catch (RuntimeException e) {
          pending.complete(null, e);
        }
      }));
    });
  }

  /**
   * Walks a copy of PENDING and fails every operation whose generations no longer match. Because
   * complete only posts, the removal from PENDING happens on later main-loop turns.
   */
  static void invalidate() {
    MAIN.post(() -> {
      for (Pending<?> pending : new ArrayList<>(PENDING)) {
        if (!pending.current()) pending.complete(null, new ClawBusinessException("日程会话已变更，请重试"));
      }
    });
  }

  @Override
  public void list(ClawRecordingSummaryService.Callback<List<ClawRecordingSummary>> callback) {
    MAIN.post(() -> {
      ListFlight existing = listFlight;
      // A flight whose account, business generation, ownership key or request has changed is not
      // reused; a fresh flight replaces it.
      if (existing != null && existing.current()) {
        existing.callbacks.add(callback);
        return;
      }
      ListFlight flight = new ListFlight();
      flight.callbacks.add(callback);
      listFlight = flight;
      fetchList((list, error) -> {
        // The field is cleared only if it still points at this flight, so a newer flight that
        // replaced a stale one is left in place.
        if (listFlight == flight) listFlight = null;
        for (ClawRecordingSummaryService.Callback<List<ClawRecordingSummary>> consumer : flight.callbacks) {
          // Each joined caller receives its own list of copies, so one caller mutating its result
          // cannot affect another; on error every caller gets null.
          consumer.complete(list == null ? null :
              list.stream().map(ClawRecordingSummary::copy).collect(Collectors.toList()), error);
        }
      }, flight);
    });
  }

  private void fetchList(ClawRecordingSummaryService.Callback<List<ClawRecordingSummary>> callback, ListFlight flight) {
    fetchList(callback, flight, true);
  }

  private void fetchList(ClawRecordingSummaryService.Callback<List<ClawRecordingSummary>> callback,
      ListFlight flight, boolean allowRetry) {
    // The list path passes true as the second flag to prepare, while the single-item paths here
    // pass false.
    ClawTimerReminders.prepare(false, true, (request, error) -> {
      if (error != null) {
        callback.complete(null, error);
        return;
      }
      // Once stored, the request also takes part in ListFlight.current, so a flight whose request
      // goes stale stops accepting new callers.
      flight.request = request;
      ClawBusinessRecordingSummary.<List<ClawRecordingSummary>>executeFor(request, (provider, next) -> provider.recordingSummary().list(next), (list, e) -> {
        // A null list with no error is reported as an IllegalStateException, so callers never
        // receive success with a null value.
        if (e != null || list == null) {
          callback.complete(null, e == null ? new IllegalStateException("Empty recordingSummary response") : e);
          return;
        }
        callback.complete(list, null);
      });
    });
  }

  @Override
  public void detail(String id, ClawRecordingSummaryService.Callback<ClawRecordingSummary> callback) {
    // Goes through confirmed, so the request is prepared and re-checked before the provider's
    // detail call runs.
    confirmed((provider, next) -> provider.recordingSummary().detail(id, next), callback);
  }

  @Override
  public void create(ClawRecordingSummary task, String requestId,
      ClawRecordingSummaryService.Callback<ClawRecordingSummary> callback) {
    // copy() is called before the asynchronous hop, so the Work captures that instance rather than
    // the caller's object.
    ClawRecordingSummary copy = task.copy();
    confirmed((provider, next) -> provider.recordingSummary().create(copy, requestId, next), (result, error) -> {
      // The creation listener gets its own copy before the caller's callback runs; on error only
      // the callback is told.
      if (error == null) creationListener.accept(result.copy());
      callback.complete(result, error);
    });
  }

  @Override
  public void update(ClawRecordingSummary task, ClawRecordingSummaryService.Callback<ClawRecordingSummary> callback) {
    ClawRecordingSummary copy = task.copy();
    confirmed((provider, next) -> provider.recordingSummary().update(copy, next), callback);
  }

  @Override
  public void delete(String id, ClawRecordingSummaryService.Callback<Void> callback) {
    // The callback is handed straight to executeFor, so success yields the provider's Void result
    // unchanged.
    ClawTimerReminders.prepare(false, false, (request, error) -> {
      if (error != null) {
        callback.complete(null, error);
        return;
      }
      executeFor(request, (provider, next) -> provider.recordingSummary().delete(id, next), callback);
    });
  }

  @Override
  public void fetchTemplates(String language, ClawRecordingSummaryService.Callback<String> callback) {
    // This and the later job calls skip prepare and the request check; only the channel, session
    // and generation checks in execute guard them.
    execute((provider, next) -> provider.recordingSummary().fetchTemplates(language, next), callback);
  }

  @Override
  public void regenerate(String jobId, String templateId, ClawRecordingSummaryService.Callback<String> callback) {
    execute((provider, next) -> provider.recordingSummary().regenerate(jobId, templateId, next), callback);
  }

  @Override
  public void retry(String jobId, ClawRecordingSummaryService.Callback<String> callback) {
    execute((provider, next) -> provider.recordingSummary().retry(jobId, next), callback);
  }

  @Override
  public void rename(String jobId, String title, ClawRecordingSummaryService.Callback<Void> callback) {
    execute((provider, next) -> provider.recordingSummary().rename(jobId, title, next), callback);
  }

  @Override
  public void deleteTodo(String jobId, String todoId, ClawRecordingSummaryService.Callback<Void> callback) {
    execute((provider, next) -> provider.recordingSummary().deleteTodo(jobId, todoId, next), callback);
  }

  @Override
  public void scheduleTodo(String jobId, String todoId, String title, String content, String categoryCode,
      String timezone, JsonObject triggerRule, ClawRecordingSummaryService.Callback<String> callback) {
    execute((provider, next) -> provider.recordingSummary().scheduleTodo(
        jobId, todoId, title, content, categoryCode, timezone, triggerRule, next), callback);
  }

  /**
   * Prepares a request with both flags false, then runs the work under executeFor; a prepare error
   * is reported without touching the provider.
   */
  private void confirmed(Work<ClawRecordingSummary> work, ClawRecordingSummaryService.Callback<ClawRecordingSummary> callback) {
    ClawTimerReminders.prepare(false, false, (request, error) -> {
      if (error != null) {
        callback.complete(null, error);
        return;
      }
      executeFor(request, work, callback);
    });
  }

  /**
   * An implementation should call the callback once; any extra calls are ignored by the done flag
   * in Pending.
   */
  interface Work<T> { void run(ClawBusinessProvider provider, ClawRecordingSummaryService.Callback<T> callback); }

  /**
   * Snapshot of the identity a list fetch was started under, plus the callers waiting on it.
   */
  private static final class ListFlight {
    ClawTimerReminders.Request request;
    /**
     * The field initializers run at construction, so the generations and ownership key reflect the
     * moment list created the flight.
     */
    final long account = ClawAuthManager.getInstance().getGeneration();
    final long business = ClawBusinessManager.getGeneration();
    final String owner = ClawTimerReminders.currentOwnershipKey();
    final List<ClawRecordingSummaryService.Callback<List<ClawRecordingSummary>>> callbacks = new ArrayList<>();
    /**
     * request is null until prepare succeeds, so before then only the generations and owner are
     * compared.
     */
    boolean current() {
      return account == ClawAuthManager.getInstance().getGeneration() && business == ClawBusinessManager.getGeneration()
          && owner.equals(ClawTimerReminders.currentOwnershipKey()) && (request == null || request.current());
    }
  }

  /**
   * One in-flight execute call, bound to the business and account generations current when it was
   * created.
   */
  private static final class Pending<T> {
    final long business = ClawBusinessManager.getGeneration();
    final long account = ClawAuthManager.getInstance().getGeneration();
    final ClawRecordingSummaryService.Callback<T> callback;
    final AtomicBoolean done = new AtomicBoolean();
    Pending(ClawRecordingSummaryService.Callback<T> callback) { this.callback = callback; }
    boolean current() {
      return business == ClawBusinessManager.getGeneration() && account == ClawAuthManager.getInstance().getGeneration();
    }
    void complete(T value, Throwable error) {
      MAIN.post(() -> {
        // compareAndSet lets only the first completion through; later ones, such as a provider
        // reply after invalidate, return here.
        if (!done.compareAndSet(false, true)) return;
        PENDING.remove(this);
        // Generations are checked again at delivery, so a value that arrives after a change is
        // replaced by a session-changed error.
        if (!current()) callback.complete(null, new ClawBusinessException("日程会话已变更，请重试"));
        else callback.complete(value, error);
      });
    }
  }
}
