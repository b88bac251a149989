package com.selviro.claw.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawVoiceSkillCard;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.utils.LogUtil;

import java.util.List;
import java.util.function.Consumer;

/**
 * Home inbox facade. Binds the user-scoped {@link ClawHomeMessageStore} (persisted per scope in
 * SharedPreferences) to the current user, feeds it pushes, voice-created skill cards and the
 * operation statistics, and sends read marks through {@link ClawHomeReadStore}. All store state
 * is touched on the main thread.
 */
public final class ClawHomeMessages {
    private static final String TAG = "ClawHomeMessages";
    private static final String PREFERENCES = "claw_home_messages";
    public static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static ClawHomeMessageStore store;
    private static ClawHomeReadStore readStore;
    // Bumped by invalidate, so read acknowledgements of an earlier session are ignored.
    private static long revision;

    private ClawHomeMessages() {}

    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        dispatch(() -> {
            if (store != null) return;
            store = new ClawHomeMessageStore(new SharedPreferencesPersistence(
                    appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)));
            readStore = new ClawHomeReadStore(store, () -> "r" + revision,
                    ClawHomeMessages::markRemote,
                    () -> ClawHomeStatsManager.refresh("read"),
                    error -> LogUtil.warn(TAG, "mark read failed " + error));
            refreshScope();
        });
    }

    /** The bound user scope ("" before initialize or without a user). */
    public static String currentScope() {
        return store == null ? "" : store.scope();
    }

    /** Rebinds the inbox to the current backend and user; the same scope is a no-op. */
    public static void refreshScope() {
        dispatch(() -> {
            if (store == null) return;
            String user = userId();
            store.bind(user.isEmpty() ? "" : ClawBusinessManager.getBackend().name() + ":" + user);
        });
    }

    public static void observe(Consumer<List<ClawHomeMessage>> observer) {
        dispatch(() -> {
            if (store != null) store.observe(observer);
        });
    }

    public static void remove(Consumer<List<ClawHomeMessage>> observer) {
        dispatch(() -> {
            if (store != null) store.remove(observer);
        });
    }

    /** Adds one message to the current user's inbox; duplicates and dismissed ids are ignored. */
    public static void receive(ClawHomeMessage message) {
        dispatch(() -> {
            if (store == null || message == null) return;
            refreshScope();
            store.accept(store.scope(), message);
        });
    }

    /** A push aimed at another user, or one that is not a claw creation event, adds nothing. */
    public static void onPush(ClawPushMessage push) {
        long receivedAt = System.currentTimeMillis();
        dispatch(() -> {
            String recipient = ClawHomeMessageParser.recipient(push);
            if (!recipient.isEmpty() && !ClawAuthManager.getInstance().matchesCurrentUserId(recipient)) return;
            ClawHomeMessage message = ClawHomeMessageParser.fromPush(push, receivedAt);
            if (message != null) receive(message);
        });
    }

    /** A card the voice assistant just created becomes an inbox entry pointing at it. */
    public static void onSkillCard(String source, ClawVoiceSkillCard card) {
        if (card == null || card.id == null || card.id.isEmpty()) return;
        ClawHomeMessage.Kind kind = card.kind == ClawVoiceSkillCard.Kind.MEMORY ? ClawHomeMessage.Kind.MEMORY
                : card.kind == ClawVoiceSkillCard.Kind.TIMER ? ClawHomeMessage.Kind.TIMER
                : ClawHomeMessage.Kind.SCHEDULE;
        receive(new ClawHomeMessage(source + ":" + kind + ":" + card.id, kind, card.id,
                card.title, card.content, System.currentTimeMillis()));
    }

    /** Replaces the aggregate rows with confirmed statistics; loading, failed or degraded states change nothing. */
    static void onStatistics(ClawHomeStatsStore.State state) {
        dispatch(() -> {
            if (store == null || state == null || state.value == null || state.loading
                    || state.value.degraded || state.fetchedAt <= 0) return;
            refreshScope();
            store.replaceStatistics(store.scope(), ClawHomeStatsMessages.from(state.value, state.fetchedAt));
        });
    }

    public static boolean dismiss(String scope, String messageId, ClawHomeMessageStore.Reason reason) {
        return readStore != null && scope != null && readStore.dismiss(scope, messageId, reason);
    }

    public static boolean markAllRead(String scope) {
        return readStore != null && scope != null && readStore.markAll(scope);
    }

    /** Called when the business session is reset: pending read marks go stale and the scope is rebuilt. */
    public static void invalidate() {
        dispatch(() -> {
            revision++;
            refreshScope();
        });
    }

    private static void markRemote(String type, Consumer<Throwable> completion) {
        ClawBusinessManager.rpc("rpcMarkOperationLogsRead", ClawHomeReadStore.request(userId(), type),
                (data, error) -> MAIN.post(() -> {
                    Throwable failure = error;
                    if (failure == null) {
                        try {
                            ClawHomeReadStore.validate(data);
                        } catch (RuntimeException e) {
                            failure = e;
                        }
                    }
                    completion.accept(failure);
                }));
    }

    private static String userId() {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        return user == null || user.getUid() == null ? "" : user.getUid();
    }

    private static void dispatch(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
