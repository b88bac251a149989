/*
 * Runs profile reads and writes for one activity on a private repository and closes it when the
 * activity's lifecycle is destroyed. Each call goes through `execute`. It checks the activity and
 * session, optionally runs plugin login first, and then runs the request. Results are posted to
 * the UI thread and dropped once the client is closed or the activity is finishing. One recovery
 * attempt is made for expired auth or an unexpected transport end; it re-runs the request with
 * login and recovery both turned off, so a request is retried at most once. Categories come from
 * the host's provider instead when one is registered.
 */
package com.selviro.claw.ui.profile;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.data.request.ClawPluginConfigRequest;
import com.selviro.claw.data.response.ClawConfigCategory;
import com.selviro.claw.data.response.ClawMemberConfig;
import com.selviro.claw.profile.ClawProfileRepository;
import com.selviro.claw.ui.helper.ClawPluginAuthHelper;

import java.util.List;
import java.util.function.Consumer;

/**
 * Runs profile requests for one activity, handling plugin login and auth recovery.
 */
public final class ClawProfileClient implements AutoCloseable {
    private static final String TAG = "ClawProfile";

    private final Activity activity;
    private final Lifecycle lifecycle;
    private final ClawProfileRepository repository = new ClawProfileRepository();
    private final LifecycleEventObserver observer = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) close();
    };
    /**
     * Set by `close`; every delivery path checks it, so callbacks that arrive later are discarded.
     */
    private boolean closed;

    public ClawProfileClient(Activity activity, LifecycleOwner owner) {
        this.activity = activity;
        lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observer);
    }

    public void categories(Consumer<List<ClawConfigCategory>> ready,
                           Consumer<ClawProfileRepository.Failure> failure) {
        FeatureClaw host = FeatureClaw.getInstance();
        // This path bypasses `execute`, so there is no login, session check or retry. Results
        // still go through `deliver`, so they are dropped after close.
        if (host.hasClawOnboardingConfigProvider()) {
            host.loadClawOnboardingConfig(new FeatureClaw.ClawOnboardingConfigCallback() {
                @Override
                public void onSuccess(List<ClawConfigCategory> configs) {
                    deliver(() -> ready.accept(configs));
                }

                @Override
                public void onFailure(Throwable error) {
                    deliver(() -> failure.accept(
                            ClawProfileRepository.transportFailure(error)));
                }
            });
            return;
        }
        // Category lists do not require plugin login.
        execute(false, true, repository::categories, ready, failure);
    }

    public void member(Consumer<ClawMemberConfig> ready,
                       Consumer<ClawProfileRepository.Failure> failure) {
        execute(true, true, repository::member, ready, failure);
    }

    public void scheduleCategories(Consumer<List<ClawConfigCategory>> ready,
                                   Consumer<ClawProfileRepository.Failure> failure) {
        execute(false, true, repository::scheduleCategories, ready, failure);
    }

    public void save(ClawPluginConfigRequest request, Runnable ready,
                     Consumer<ClawProfileRepository.Failure> failure) {
        // Copies the request's values at call time, so later changes to the caller's object do not
        // alter what is sent.
        ClawPluginConfigRequest snapshot = new ClawPluginConfigRequest(
                request.getName(), request.getColor(), request.getPersonality(),
                request.getIcon(), request.getClawName(), request.getWayOfSpeaking());
        snapshot.setVoice(request.getVoice());
        // The save has no result value, so success just runs `ready`.
        this.<Void>execute(true, true, callback -> repository.save(snapshot, callback),
                ignored -> ready.run(), failure);
    }

    private <T> void execute(boolean requireMember, boolean allowRecovery,
                             Request<T> request, Consumer<T> ready,
                             Consumer<ClawProfileRepository.Failure> failure) {
        // A stale repository is reported as a SESSION failure before any work starts.
        if (!ready(failure)) return;
        Runnable start = () -> {
            // Checked again because plugin login may finish after the activity or session has
            // changed.
            if (!ready(failure)) return;
            // Repository callbacks may arrive on another thread; all handling happens on the UI
            // thread.
            request.run((result, requestFailure) -> activity.runOnUiThread(() -> {
                if (closed || activity.isFinishing() || activity.isDestroyed()) return;
                // A SESSION failure still reaches the caller when the repository is no longer
                // current, as long as the activity is alive. Any other result requires `active()`.
                if (requestFailure != null
                        && requestFailure.kind == ClawProfileRepository.FailureKind.SESSION) {
                    failure.accept(requestFailure);
                    return;
                }
                if (!active()) return;
                // When either helper accepts the failure, it later either re-runs the request
                // through `execute(false, false, ...)` or reports the original failure. If neither
                // accepts it, the failure goes straight to the caller.
                if (requestFailure == null) {
                    ready.accept(result);
                } else if (allowRecovery && requestFailure.isAuthExpired()
                        && ClawPluginAuthHelper.handleAuthExpired(activity,
                        requestFailure.code, TAG,
                        () -> execute(false, false, request, ready, failure),
                        () -> deliver(() -> failure.accept(requestFailure)))) {
                    // the auth helper retries or reports the failure
                } else if (allowRecovery
                        && requestFailure.kind == ClawProfileRepository.FailureKind.TRANSPORT
                        && ClawPluginAuthHelper.retryOnceAfterUnexpectedEnd(activity, TAG,
                        requestFailure.getCause(),
                        () -> execute(false, false, request, ready, failure),
                        () -> deliver(() -> failure.accept(requestFailure)))) {
                    // one transport retry is in progress
                } else {
                    failure.accept(requestFailure);
                }
            }));
        };
        // Login failure is reported as AUTH_UNAVAILABLE with code 0 and the helper's reason.
        if (requireMember) ClawPluginAuthHelper.runWithPluginLoginResult(activity, TAG, start,
                reason -> deliver(() -> failure.accept(new ClawProfileRepository.Failure(
                        ClawProfileRepository.FailureKind.AUTH_UNAVAILABLE,
                        0, reason, null))));
        else start.run();
    }

    /**
     * Adds the repository check to the liveness test, so a session change silently drops
     * deliveries.
     */
    private boolean active() {
        return !closed && !activity.isFinishing() && !activity.isDestroyed()
                && repository.isCurrent();
    }

    private boolean ready(Consumer<ClawProfileRepository.Failure> failure) {
        if (closed || activity.isFinishing() || activity.isDestroyed()) return false;
        if (repository.isCurrent()) return true;
        failure.accept(new ClawProfileRepository.Failure(
                ClawProfileRepository.FailureKind.SESSION, 0,
                activity.getString(R.string.claw_common_session_changed), null));
        return false;
    }

    /**
     * Posts to the UI thread and runs the action only if the client is still active at that
     * moment.
     */
    private void deliver(Runnable action) {
        activity.runOnUiThread(() -> {
            if (active()) action.run();
        });
    }

    @Override
    public void close() {
        // Set first so any callbacks already queued see the closed state.
        closed = true;
        lifecycle.removeObserver(observer);
        repository.close();
    }

    private interface Request<T> {
        void run(ClawProfileRepository.Callback<T> callback);
    }
}
