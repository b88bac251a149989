/*
 * Exposes the provider's timer calls through the ClawBusinessSchedules pipeline, reconciling each
 * result with ClawTimerReminders. Every method passes true as prepare's first flag, runs the
 * provider call through ClawBusinessSchedules.executeFor, and so shares that class's PENDING
 * tracking and invalidation. Results are reported only after confirmTimers, confirmTimer or
 * deleteTimer accepts them. Unlike the schedule service, list calls are not coalesced and no
 * listeners are notified.
 */
package com.selviro.claw.business;

import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.timer.ClawTimerReminders;

import java.util.List;

public final class ClawBusinessTimers implements ClawTimerService {
  private static final ClawTimerService INSTANCE = new ClawBusinessTimers();

  private ClawBusinessTimers() {}

  public static ClawTimerService get() {
    return INSTANCE;
  }

  @Override
  public void list(ClawScheduleService.Callback<List<ClawTimerTask>> callback) {
    // Each call prepares its own request and fetch; concurrent list calls are not merged.
    ClawTimerReminders.prepare(true, true, (request, error) -> {
      if (error != null) {
        callback.complete(null, error);
        return;
      }
      ClawBusinessSchedules.<List<ClawTimerTask>>executeFor(request, (provider, next) -> provider.timers().list(next), (list, e) -> {
        if (e != null || list == null) {
          callback.complete(null, e == null ? new IllegalStateException("Empty task response") : e);
          return;
        }
        // The list is delivered as is, not copied, and only when confirmTimers reports no error.
        ClawTimerReminders.confirmTimers(request, list, (ignored, confirmError) ->
            callback.complete(confirmError != null ? null : list, confirmError));
      });
    });
  }

  @Override
  public void detail(String id, ClawScheduleService.Callback<ClawTimerTask> callback) {
    confirmed((provider, next) -> provider.timers().detail(id, next), callback);
  }

  @Override
  public void create(ClawTimerTask task, String requestId, ClawScheduleService.Callback<ClawTimerTask> callback) {
    ClawTimerTask copy = task.copy();
    // create has no creation listener here; the caller only sees the confirmed task.
    confirmed((provider, next) -> provider.timers().create(copy, requestId, next), callback);
  }

  @Override
  public void update(ClawTimerTask task, ClawScheduleService.Callback<ClawTimerTask> callback) {
    ClawTimerTask copy = task.copy();
    confirmed((provider, next) -> provider.timers().update(copy, next), callback);
  }

  @Override
  public void delete(String id, ClawScheduleService.Callback<Void> callback) {
    ClawTimerReminders.prepare(true, false, (request, error) -> {
      if (error != null) {
        callback.complete(null, error);
        return;
      }
      // The provider delete runs first, and only its success leads to deleteTimer, which then
      // completes the caller's callback directly.
      ClawBusinessSchedules.<Void>executeFor(request, (provider, next) -> provider.timers().delete(id, next), (result, e) -> {
        if (e != null) {
          callback.complete(null, e);
          return;
        }
        ClawTimerReminders.deleteTimer(request, id, callback);
      });
    });
  }

  @Override
  public void setEnabled(String id, boolean enabled, ClawScheduleService.Callback<ClawTimerTask> callback) {
    // The enabled flag goes through the same confirm path as update, so the returned task is
    // reconciled before delivery.
    confirmed((provider, next) -> provider.timers().setEnabled(id, enabled, next), callback);
  }

  /**
   * Shared by detail, create, update and setEnabled: a null task without an error is turned into
   * an IllegalStateException, and a confirmTimer error replaces the task with null.
   */
  private void confirmed(ClawBusinessSchedules.Work<ClawTimerTask> work,
      ClawScheduleService.Callback<ClawTimerTask> callback) {
    ClawTimerReminders.prepare(true, false, (request, error) -> {
      if (error != null) {
        callback.complete(null, error);
        return;
      }
      ClawBusinessSchedules.executeFor(request, work, (task, e) -> {
        if (e != null || task == null) {
          callback.complete(null, e == null
              ? new IllegalStateException("Empty task response") : e);
          return;
        }
        ClawTimerReminders.confirmTimer(request, task, (ignored, confirmError) ->
            callback.complete(confirmError != null ? null : task, confirmError));
      });
    });
  }
}
