/*
 * Refreshes the stored Claw name and user call name from the server's member config, keeping at
 * most one request in flight. A refresh asked for while a still-current request is running only
 * sets refreshAgain, and when that request completes the handler starts one new refresh instead of
 * applying its result. A stale request is closed and replaced. Results are handled on the runner
 * supplied by dispatch, and changed runs only when the settings update reports a change.
 */
package com.selviro.claw.profile;

import com.selviro.claw.manager.SettingsManager;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Coalesces refresh triggers and updates the Claw identity from the member config while the
 * account/business generation still matches.
 */
public final class ClawVoiceProfileSync {

    private final Supplier<ClawProfileRepository> repositories;

    private final SettingsManager settings;

    private final Consumer<Runnable> dispatch;

    private final Runnable changed;

    /**
     * The repository of the request in flight, or null when idle; the result handler compares
     * against it to ignore replaced requests.
     */
    private ClawProfileRepository pending;

    private boolean refreshAgain;

    public ClawVoiceProfileSync(Consumer<Runnable> dispatch, Runnable changed) {
        this(ClawProfileRepository::new, SettingsManager.getInstance(), dispatch, changed);
    }

    ClawVoiceProfileSync(Supplier<ClawProfileRepository> repositories,
                         SettingsManager settings,
                         Consumer<Runnable> dispatch,
                         Runnable changed) {
        this.repositories = repositories;
        this.settings = settings;
        this.dispatch = dispatch;
        this.changed = changed;
    }

    public void refresh() {
        // A current request already in flight absorbs this call; its completion will start one
        // more refresh.
        if (pending != null) {
            if (pending.isCurrent()) {
                refreshAgain = true;
                return;
            }
            pending.close();
        }
        refreshAgain = false;
        // Each refresh gets a new repository, so it captures the generations current at this
        // moment.
        ClawProfileRepository repository = repositories.get();
        pending = repository;
        // Local values at request start, compared later to detect edits made while the request
        // ran.
        String name = settings.getClawName();
        String userName = settings.getClawUserCallName();
        repository.member((result, failure) -> dispatch.accept(() -> {
            // A repository replaced by a later refresh has its result ignored here.
            if (pending != repository) {
                return;
            }
            // Read before close, since close makes isCurrent return false.
            boolean current = repository.isCurrent();
            pending = null;
            repository.close();
            if (!current) {
                return;
            }
            // pending is already null, so this refresh starts a new request instead of coalescing
            // again; the result just received is discarded.
            if (refreshAgain) {
                refresh();
                return;
            }
            if (failure != null || result == null) {
                return;
            }
            // Only overwrite values the user has not changed locally since the request started.
            String safeName = Objects.equals(name, settings.getClawName())
                    ? result.getClawName() : null;
            // When a value changed locally, null is passed for that field instead of the server
            // value.
            String safeUser = Objects.equals(userName, settings.getClawUserCallName())
                    ? result.getName() : null;
            if (settings.updateClawIdentity(safeName, safeUser)) {
                changed.run();
            }
        }));
    }
}
