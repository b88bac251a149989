/*
 * Keeps one process-wide stats store that fetches operation statistics over the
 * "rpcFetchOperationLogsStats" RPC, parses the reply and passes every published state to
 * ClawHomeMessages. Each public entry point runs its work on the main thread, either at once or by
 * posting, and the RPC callback is posted back the same way. Before observing or refreshing, a
 * scope string built from the backend, both generations and the user id is compared with the last
 * one, and any change clears the store. A refresh of these stats also refreshes
 * ClawHomeOverviewManager.
 */
package com.selviro.claw.home;

import android.os.Handler;
import android.os.Looper;

import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.utils.LogUtil;

import java.util.function.Consumer;

public final class ClawHomeStatsManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String scope = "";
    /**
     * The RPC callback is moved onto the main thread before the reply completes. A parse error
     * becomes an error reply instead of escaping. request() throws for an empty user id inside
     * fetch, and the store catches that.
     */
    private static ClawHomeStatsStore store = new ClawHomeStatsStore(
            reply -> ClawBusinessManager.rpc(
                    "rpcFetchOperationLogsStats", ClawHomeStatsParser.request(userId()),
                    (stats, error) -> dispatch(() -> {
                        if (error != null) {
                            reply.complete(null, error);
                            return;
                        }
                        try {
                            reply.complete(ClawHomeStatsParser.parse(stats), null);
                        } catch (RuntimeException e) {
                            reply.complete(null, e);
                        }
                    })),
            System::currentTimeMillis);

    static {
        // Registered at class init, so the message side receives the initial state and every later
        // one.
        store.observe(ClawHomeMessages::onStatistics);
    }

    private ClawHomeStatsManager() {}

    private static void dispatch(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    private static String userId() {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        // A null user or null uid both become "", which synchronizeScope treats as "no user".
        return user == null || user.getUid() == null ? "" : user.getUid();
    }

    /**
     * Returns whether a fetch may run. Example: scope "X:3:7:u1" becoming "X:3:8:u1" after an auth
     * generation bump wipes the cached stats.
     */
    private static boolean synchronizeScope() {
        String userId = userId();
        String nextScope = ClawBusinessManager.getBackend().name()
                + ":" + ClawBusinessManager.getGeneration()
                + ":" + ClawAuthManager.getInstance().getGeneration()
                + ":" + userId;
        if (!nextScope.equals(scope)) {
            scope = nextScope;
            store.invalidate();
        }
        return ClawBusinessManager.isAlibaba() && !userId.isEmpty();
    }

    public static void observe(Consumer<ClawHomeStatsStore.State> listener) {
        dispatch(() -> {
            // The result is ignored, so listeners may attach even when fetching is not allowed,
            // but they never see stats from an earlier scope.
            synchronizeScope();
            store.observe(listener);
        });
    }

    public static void remove(Consumer<ClawHomeStatsStore.State> listener) {
        dispatch(() -> store.remove(listener));
    }

    public static void refresh(String reason) {
        dispatch(() -> {
            if (!synchronizeScope()) {
                return;
            }
            LogUtil.info("ClawHomeStats", "refresh reason=" + reason);
            store.refresh();
            ClawHomeOverviewManager.refresh();
        });
    }

    public static void onPush(ClawPushMessage message) {
        // A null message or a missing or empty target id refreshes for everyone. Only an id that
        // does not match the current user drops the push.
        String payloadUserId = message == null ? "" : message.getExtraValue("target_user_id");
        dispatch(() -> {
            if (payloadUserId != null && !payloadUserId.isEmpty()
                    && !ClawAuthManager.getInstance().matchesCurrentUserId(payloadUserId)) {
                return;
            }
            refresh("notification");
        });
    }

    public static void invalidate() {
        dispatch(() -> {
            // Resetting to "" means the next synchronizeScope sees a change and invalidates once
            // more.
            scope = "";
            store.invalidate();
            ClawHomeOverviewManager.invalidate();
        });
    }
}
