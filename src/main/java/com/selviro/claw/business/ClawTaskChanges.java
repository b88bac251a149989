/*
 * Reloads the timer and schedule task lists after local changes or server pushes, with one Refresh
 * per channel. The public entry points post to the main looper before touching the shared static
 * state. An AccountRefresh is rebuilt whenever the auth generation, the business generation or the
 * ownership key changes, and completions belonging to a replaced instance are dropped. Each
 * Refresh keeps at most one list request in flight and folds further requests into a single
 * follow-up.
 */
package com.selviro.claw.business;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.home.ClawHomeMessageParser;
import com.selviro.claw.push.ClawPushMessages;
import com.selviro.claw.timer.ClawTimerReminders;

public final class ClawTaskChanges {

  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  /**
   * Refresh state for the account seen at the last request; activeAccount replaces it once it is
   * stale.
   */
  private static AccountRefresh current;

  private ClawTaskChanges() {}

  /**
   * Coalesces refreshes so create/update/delete bursts cannot issue overlapping list
   * requests whose out-of-order completion would restore stale state.
   */
  public static void refreshAll() {
    refreshAll(false);
  }

  /**
   * A restore is skipped for a channel once that channel has loaded without error, so restores
   * only repeat until the first successful list.
   */
  public static void restoreAll() {
    refreshAll(true);
  }

  private static void refreshAll(boolean restore) {
    MAIN.post(() -> {
      AccountRefresh state = activeAccount();
      if (state == null) return;
      state.timers.request(restore);
      state.schedules.request(restore);
    });
  }

  /** Refreshes only the channel named by a server push. */
  public static void onPush(ClawPushMessage message) {
    if (message == null) return;
    String account = ClawHomeMessageParser.recipient(message);
    // Pushes addressed to another account are ignored, while an empty recipient is treated as the
    // current account.
    if (!account.isEmpty() && !ClawAuthManager.getInstance().matchesCurrentUserId(account)) return;
    JsonObject data = ClawPushMessages.parse(message.getCustom());
    // When the custom payload does not parse, the message extras are parsed instead.
    if (data == null) data = ClawPushMessages.parse(ClawPushMessages.toExtras(message));
    if (data == null) return;
    String eventType = ClawPushMessages.value(data, "event_type");
    if (eventType.isEmpty()) eventType = ClawPushMessages.value(data, "operation");
    // Events with no type, and reminder events, trigger no refresh.
    if (eventType.isEmpty() || "reminder".equalsIgnoreCase(eventType)) return;
    String action = ClawPushMessages.value(data, "claw_action");
    // Timer actions are checked first, so "periodic_reminder" reaches the timer channel even
    // though it also contains "reminder".
    if (action.contains("timer")
        || action.contains("timed_task")
        || action.contains("periodic_reminder")) {
      refreshChanged(account, true);
    } else if (action.contains("schedule") || action.contains("reminder")) {
      refreshChanged(account, false);
    }
  }

  private static void refreshChanged(String account, boolean timers) {
    MAIN.post(() -> {
      // The account is checked again inside the post because the user may have switched before it
      // runs.
      if (!account.isEmpty() && !ClawAuthManager.getInstance().matchesCurrentUserId(account)) return;
      AccountRefresh state = activeAccount();
      if (state != null) (timers ? state.timers : state.schedules).request(false);
    });
  }

  private static AccountRefresh activeAccount() {
    // Returns null, which disables refreshes, unless ClawBusinessManager's isAlibaba check passes
    // and a timer scope is set.
    if (!ClawBusinessManager.isAlibaba() || ClawTimerReminders.currentScope().isEmpty()) return null;
    if (current == null || !current.isCurrent()) current = new AccountRefresh();
    return current;
  }

  private static final class AccountRefresh {

    final String owner = ClawTimerReminders.currentOwnershipKey();
    final long account = ClawAuthManager.getInstance().getGeneration();
    final long business = ClawBusinessManager.getGeneration();
    final Refresh timers = new Refresh(true);
    final Refresh schedules = new Refresh(false);

    boolean isCurrent() {
      return account == ClawAuthManager.getInstance().getGeneration()
          && business == ClawBusinessManager.getGeneration()
          && owner.equals(ClawTimerReminders.currentOwnershipKey());
    }

    private final class Refresh {

      private final boolean timer;
      private boolean loading;
      private boolean changed;
      private boolean restored;
      private boolean restorePending;

      Refresh(boolean timer) {
        this.timer = timer;
      }

      /**
       * While a load is running, a normal request sets changed and a restore sets restorePending,
       * so a whole burst collapses into one extra load.
       */
      void request(boolean restore) {
        if (restore && restored) return;
        if (loading) {
          if (restore) restorePending = true;
          else changed = true;
          return;
        }
        loading = true;
        if (timer) ClawBusinessTimers.get().list((value, error) -> complete(error));
        else ClawBusinessSchedules.get().list((value, error) -> complete(error));
      }

      private void complete(Throwable error) {
        loading = false;
        // A completion for a replaced or stale account returns without chaining further requests.
        if (current != AccountRefresh.this || !isCurrent()) return;
        restored |= error == null;
        boolean reload = changed;
        boolean restoreRetry = restorePending && !restored;
        changed = false;
        restorePending = false;
        // A pending change reloads as a normal request, which also covers a pending restore;
        // otherwise a restore that has still not succeeded is retried. For example, if a restore
        // fails while a change arrives, reload is true and request(false) runs.
        if (reload || restoreRetry) request(!reload);
      }
    }
  }
}
