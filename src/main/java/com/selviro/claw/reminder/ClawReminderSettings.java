/*
 * Keeps a reminder switch per server and scope in SharedPreferences as a signed timestamp:
 * positive means enabled since then, negative means disabled at that time. A pending flag stays
 * set until the remote push setting is configured. setEnabled and retryPending capture the scope
 * and the auth and business generations, then post to the main looper, where the work is abandoned
 * if the account changed. Otherwise they call sync, which merges concurrent remote calls per key
 * in flights. When the stored value changed while a call was out, sync runs again.
 */
package com.selviro.claw.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawUserPushSettings;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.timer.ClawTimerReminders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-server, per-scope reminder switch stored locally. A changed switch is marked pending
 * until the user push setting has been configured successfully.
 */
public final class ClawReminderSettings {

    private ClawReminderSettings() {}

    /**
     * The handler is created on first use of the holder.
     */
    private static final class Main {
        static final Handler HANDLER = new Handler(Looper.getMainLooper());
    }

    /**
     * Maps a key to the callbacks awaiting one outstanding configure call; an entry exists only
     * while that call is out.
     */
    private static final Map<String, List<ClawUserPushSettings.Callback>> flights =
            new HashMap<>();

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("claw_reminder_settings", Context.MODE_PRIVATE);
    }

    /**
     * Example: server type "prod" and scope "u1" give "prod:u1", and pending() makes
     * "prod:u1:pending".
     */
    private static String key(String scope) {
        return SettingsManager.getInstance().getServerType() + ":" + scope;
    }

    private static String pending(String key) {
        return key + ":pending";
    }

    /** Enablement time in millis; 0 when missing and Long.MAX_VALUE when disabled. */
    public static long enabledSince(Context context, String uid) {
        if (context == null || uid.isEmpty()) return 0L;
        long value = preferences(context).getLong(key(uid), 0L);
        // A negative stored value means disabled, so the result is Long.MAX_VALUE; no real
        // timestamp is at or after that.
        return value < 0L ? Long.MAX_VALUE : value;
    }

    /**
     * A missing value (0) counts as enabled.
     */
    public static boolean enabled(Context context) {
        return enabledSince(context, ClawNotificationSpeech.scope()) != Long.MAX_VALUE;
    }

    public static boolean pending(Context context) {
        String uid = ClawNotificationSpeech.scope();
        return !uid.isEmpty() && ClawBusinessManager.isAlibaba()
                && preferences(context).getBoolean(pending(key(uid)), false);
    }

    public static void setEnabled(Context context, boolean enabled,
                                  ClawUserPushSettings.Callback callback) {
        Context app = context.getApplicationContext();
        // Only a changed toggle gets a new activation instant; retries keep the original one.
        String uid = ClawNotificationSpeech.scope();
        String k = key(uid);
        // Generations are captured before posting, so an account or business switch before the
        // post runs is detected.
        long generation = ClawAuthManager.getInstance().getGeneration();
        long business = ClawBusinessManager.getGeneration();
        Main.HANDLER.post(() -> {
            if (uid.isEmpty() || !current(k, generation, business)) {
                complete(callback, null, new IllegalStateException("Reminder account changed"));
                return;
            }
            SharedPreferences state = preferences(app);
            long old = state.getLong(k, 0L);
            // Writes only when nothing is stored or the stored sign differs; for example, a stored
            // +5000 with enabled=true is left untouched, but sync still runs.
            if (old == 0L || (old > 0) != enabled) {
                long now = System.currentTimeMillis();
                state.edit().putLong(k, enabled ? now : -now)
                        .putBoolean(pending(k), true).apply();
                ClawNotificationSpeech.invalidate();
                ClawTimerReminders.reminderSettingsChanged(enabled);
                // Disabling also cancels notifications shown for this scope.
                if (!enabled) ClawReminders.cancelNotifications(app, uid);
            }
            sync(app, k, generation, business, callback);
        });
    }

    /** Syncs a pending switch; it performs no enablement/disablement transition. */
    public static void retryPending(Context context, ClawUserPushSettings.Callback callback) {
        // With no callback and nothing pending there is nothing to report or send.
        if (callback == null && !pending(context)) return;
        Context app = context.getApplicationContext();
        String uid = ClawNotificationSpeech.scope();
        String k = key(uid);
        long generation = ClawAuthManager.getInstance().getGeneration();
        long business = ClawBusinessManager.getGeneration();
        Main.HANDLER.post(() -> {
            if (uid.isEmpty() || !current(k, generation, business)) {
                complete(callback, null, new IllegalStateException("Reminder account changed"));
                return;
            }
            sync(app, k, generation, business, callback);
        });
    }

    private static void sync(Context app, String key, long generation, long business,
                             ClawUserPushSettings.Callback callback) {
        SharedPreferences state = preferences(app);
        long epoch = state.getLong(key, 0L);
        boolean desired = epoch > 0L;
        // Without a pending change, or when the business check fails, the stored state is reported
        // directly; a missing value reports enabled.
        if (!state.getBoolean(pending(key), false) || !ClawBusinessManager.isAlibaba()) {
            complete(callback, epoch >= 0L, null);
            return;
        }
        // A call for this key is already out, so the callback joins it instead of starting
        // another.
        List<ClawUserPushSettings.Callback> waiting = flights.get(key);
        if (waiting != null) {
            if (callback != null) waiting.add(callback);
            return;
        }
        ArrayList<ClawUserPushSettings.Callback> list = new ArrayList<>();
        if (callback != null) list.add(callback);
        flights.put(key, list);
        // desired is fixed from the epoch read before sending.
        ClawUserPushSettings.configure(desired, (remote, error) -> {
            // Removed first so that a re-sync below can start a fresh call.
            flights.remove(key);
            if (!current(key, generation, business)) {
                for (ClawUserPushSettings.Callback item : list) {
                    item.complete(null,
                            new IllegalStateException("Reminder account changed"));
                }
                return;
            }
            // The first re-synced callback starts a new call and the rest join its flight; with no
            // callbacks, one null sync still sends the newer value.
            if (state.getLong(key, 0L) != epoch) {
                // A newer toggle was stored meanwhile; sync again with its value.
                for (ClawUserPushSettings.Callback item : list) sync(app, key,
                        generation, business, item);
                if (list.isEmpty()) sync(app, key, generation, business, null);
                return;
            }
            // pending is cleared only on success, so a failed call leaves it for retryPending.
            if (error == null) state.edit().remove(pending(key)).apply();
            for (ClawUserPushSettings.Callback item : list) {
                item.complete(desired, error);
            }
        });
    }

    /**
     * The key comparison also catches a scope or server-type change that leaves both generations
     * unchanged.
     */
    private static boolean current(String key, long generation, long business) {
        return ClawAuthManager.getInstance().isCurrent(generation)
                && ClawBusinessManager.getGeneration() == business
                && key.equals(key(ClawNotificationSpeech.scope()));
    }

    private static void complete(ClawUserPushSettings.Callback callback,
                                 Boolean enabled, Throwable error) {
        if (callback != null) callback.complete(enabled, error);
    }
}
