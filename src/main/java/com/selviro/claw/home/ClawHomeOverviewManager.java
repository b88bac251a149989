/*
 * Static entry point for overview statistics, backed by one ClawHomeStatsStore; dispatch runs
 * every public call on the main thread. The store's fetch function sends an RPC with the logged-in
 * user's id. It parses the reply with ClawOverviewParser and completes on the main thread with
 * either the result or the error. synchronizeScope combines the inbox scope with the auth and
 * business generations and invalidates the store whenever that key changes. Only refresh uses its
 * eligibility result.
 */
package com.selviro.claw.home;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.manager.LoginManager;

import java.util.function.Consumer;

/** Loads overview statistics for the current user scope on the main thread. */
public final class ClawHomeOverviewManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String scope = "";

    private static final ClawHomeStatsStore store = new ClawHomeStatsStore(reply -> {
        JsonObject params = new JsonObject();
        params.addProperty("user_id", LoginManager.getInstance().getUserInfo().getUid());
        ClawBusinessManager.rpc("rpcFetchTasksOverviewCount", params.toString(),
                (data, error) -> dispatch(() -> {
                    if (error != null) reply.complete(null, error);
                    else {
                        // A parse failure is reported through the same error path as a transport
                        // error.
                        try { reply.complete(ClawOverviewParser.parse(data), null); }
                        catch (RuntimeException validation) { reply.complete(null, validation); }
                    }
                }));
    }, System::currentTimeMillis);

    private ClawHomeOverviewManager() {}

    private static void dispatch(Runnable operation) {
        // Runs inline when already on the main thread, otherwise posts, so the static state is
        // only touched from one thread.
        if (Looper.myLooper() == Looper.getMainLooper()) operation.run(); else MAIN.post(operation);
    }

    private static boolean synchronizeScope() {
        String requested = ClawHomeMessages.currentScope() + ":" + ClawAuthManager.getInstance().getGeneration()
                + ":" + ClawBusinessManager.getGeneration();
        if (!requested.equals(scope)) {
            scope = requested;
            // A new user, auth generation or business generation discards the statistics loaded
            // under the old key.
            store.invalidate();
        }
        // Eligibility needs the isAlibaba check and a non-empty inbox scope; observe ignores this
        // result, so observers are registered even when refresh would not fetch.
        return ClawBusinessManager.isAlibaba() && !ClawHomeMessages.currentScope().isEmpty();
    }

    public static void observe(Consumer<ClawHomeStatsStore.State> observer) {
        dispatch(() -> {
            synchronizeScope();
            store.observe(observer);
        });
    }

    public static void remove(Consumer<ClawHomeStatsStore.State> observer) {
        dispatch(() -> store.remove(observer));
    }

    /** Refreshes statistics for the current scope when it is eligible. */
    public static void refresh() {
        dispatch(() -> {
            if (synchronizeScope()) store.refresh();
        });
    }

    public static void invalidate() { dispatch(() -> {
        // Clearing the key also means the next synchronizeScope sees a change and invalidates
        // again.
        scope = "";
        store.invalidate();
    }); }
}
