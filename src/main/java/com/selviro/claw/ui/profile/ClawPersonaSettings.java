/*
 * Keeps one shared settings instance per current repository and shows pending edits before the
 * server confirms them. `edit` queues a value in `pending`, and `retry` starts `readLatest`. That
 * read first runs `prepareRead`, then fetches the member config into `confirmed` and calls
 * `submit`. `submit` overlays the pending edits on that snapshot and saves the result. On success
 * it drops the edits it sent, persists the merged values locally, reports changes and notifies
 * observers. If more edits arrived during the write, it starts another cycle. The `reading` and
 * `writing` flags keep these steps from overlapping, and a failure halts the cycle until `retry`.
 */
package com.selviro.claw.ui.profile;

import android.content.Context;

import com.selviro.claw.assistant.ClawVoiceSessionSettings;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessProvider;
import com.selviro.claw.constant.ClawPersonaPreset;
import com.selviro.claw.data.request.ClawPluginConfigRequest;
import com.selviro.claw.data.response.ClawMemberConfig;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.profile.ClawProfileRepository;
import com.selviro.claw.ui.onboarding.ClawOnboardingConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Holds the Claw profile settings shown to the user and saves pending edits to the backend.
 */
public final class ClawPersonaSettings {
    /**
     * Run from `notifyObservers` only when the notifying instance is the current active one, so a
     * replaced instance cannot trigger them.
     */
    private static final Set<Runnable> appearanceObservers = new LinkedHashSet<>();
    /**
     * Pairs a requested value with its report code; `submit` compares these objects by identity to
     * tell whether a field was edited again while a save was in flight.
     */
    private static final class Edit { private final String value, reportCode; Edit(String value, String reportCode) { this.value = value; this.reportCode = reportCode; } String value() { return value; } String reportCode() { return reportCode; } }

    /**
     * Identifies one editable field and the backend member it maps to.
     */
    public enum Field {
        /**
         * Each constant carries its report key plus a getter/setter pair, letting `displayed`,
         * `submit` and `persistConfirmed` treat all seven fields in one loop.
         */
        NAME("name", ClawPluginConfigRequest::getClawName, ClawPluginConfigRequest::setClawName),
        CALL_NAME("nickname", ClawPluginConfigRequest::getName, ClawPluginConfigRequest::setName),
        COLOR("color", ClawPluginConfigRequest::getColor, ClawPluginConfigRequest::setColor),
        PERSONALITY("personality", ClawPluginConfigRequest::getPersonality, ClawPluginConfigRequest::setPersonality),
        SPEECH_STYLE("style", ClawPluginConfigRequest::getWayOfSpeaking, ClawPluginConfigRequest::setWayOfSpeaking),
        /**
         * The empty report key makes `submit` skip reporting for voice changes.
         */
        VOICE("", ClawPluginConfigRequest::getVoice, ClawPluginConfigRequest::setVoice),
        BADGE("badge", ClawPluginConfigRequest::getIcon, ClawPluginConfigRequest::setIcon);

        final String reportKey;
        final Function<ClawPluginConfigRequest, String> read;
        final BiConsumer<ClawPluginConfigRequest, String> write;

        Field(String reportKey, Function<ClawPluginConfigRequest, String> read,
              BiConsumer<ClawPluginConfigRequest, String> write) {
            this.reportKey = reportKey; this.read = read; this.write = write;
        }

        /** @return whether a healthy session displays the field before server confirmation. */
        public boolean previewsOptimistically() {
            // `displayed` keeps the confirmed name and call name visible until the save succeeds.
            // `previewAppearance` does not consult this flag.
            return this != NAME && this != CALL_NAME;
        }
    }

    private static ClawPersonaSettings active;
    /**
     * Incremented by `edit` and `persistConfirmed`, so one saved edit raises it at least twice.
     */
    private static long profileRevision;

    /** Returns a counter bumped on every edit and every persisted save. */
    public static long profileRevision() { return profileRevision; }

    private final ClawProfileRepository repository;
    private final Consumer<ClawBusinessProvider.Result> prepareRead;
    private final Consumer<ClawPluginConfigRequest> persist;
    private final BiConsumer<Field, String> report;
    private final Set<Runnable> observers = new LinkedHashSet<>();
    /**
     * Holds at most one edit per field; a later `edit` of the same field replaces the earlier one.
     */
    private final EnumMap<Field, Edit> pending = new EnumMap<>(Field.class);
    /**
     * Last locally persisted values, used as the fallback wherever the server returns blank. Read
     * through the field getters, so it must never be null.
     */
    private ClawPluginConfigRequest local;
    /**
     * Latest server snapshot, or the last request saved successfully; null until the first read
     * completes.
     */
    private ClawPluginConfigRequest confirmed;
    private ClawProfileRepository.Failure failure;
    /**
     * While either flag is set, `readLatest` returns at once, so only one read or write is in
     * flight at a time.
     */
    private boolean reading, writing;
    private List<ClawOnboardingConfig.Option> personalities = Collections.emptyList(), speechStyles = Collections.emptyList();

    /** @return {@code true} while the active instance still has edits awaiting backend confirmation. */
    public static boolean hasPendingSave() { return active != null && active.repository.isCurrent() && active.isSaving(); }

    /** Returns the shared instance, replacing it when its repository is no longer current. */
    public static ClawPersonaSettings forAccount(Context context, ClawPluginConfigRequest initial) {
        // The old instance's repository is closed before replacement so its late callbacks stop at
        // their `isCurrent` checks.
        if (active == null || !active.repository.isCurrent()) {
            if (active != null) active.repository.close();
            // The persist callback captures the application context rather than the caller's
            // context.
            Context application = context.getApplicationContext();
            active = new ClawPersonaSettings(new ClawProfileRepository(), initial,
                    result -> ClawBusinessManager.ensureSession((success, reason) -> {
                        if (success) ClawBusinessManager.awaitPersonaSync(result);
                        else result.complete(false, reason);
                    }),
                    saved -> {
                        SettingsManager settings = SettingsManager.getInstance();
                        // A blank or "null" saved voice keeps the voice already stored in
                        // settings.
                        settings.saveClawOnboardingConfig(saved.getClawName(), saved.getName(),
                                saved.getColor(), saved.getPersonality(), saved.getWayOfSpeaking(),
                                saved.getIcon(), present(saved.getVoice(), settings.getClawPersonaVoice()));
                        ClawVoiceSessionSettings.restorePersonaVoice(application, saved.getVoice());
                    },
                    (field, code) -> DataReportManager.getInstance()
                            .reportClawProfileSet(field.reportKey, code));
        }
        return active;
    }

    /**
     * `initial` becomes `local` and must be non-null, because `displayed`, `fromRemote` and
     * `persistConfirmed` read fields from it.
     */
    ClawPersonaSettings(ClawProfileRepository repository, ClawPluginConfigRequest initial,
                        Consumer<ClawBusinessProvider.Result> prepareRead,
                        Consumer<ClawPluginConfigRequest> persist,
                        BiConsumer<Field, String> report) {
        this.repository = repository;
        local = initial;
        this.prepareRead = prepareRead;
        this.persist = persist;
        this.report = report;
    }

    /** Observes display changes and starts a backend read when nothing is pending. */
    public void observe(Runnable observer) {
        observers.add(observer);
        // Runs the observer once immediately so it can draw the current state before any callback.
        observer.run();
        // With edits pending, the read-save cycle started by `edit` or `retry` already refreshes
        // the state, so no extra read is started here.
        if (pending.isEmpty()) readLatest();
    }
    public void removeObserver(Runnable observer) { observers.remove(observer); }

    /** Sets the option lists used to map persona values before persisting. */
    public void setPersonaOptions(List<ClawOnboardingConfig.Option> personalities,
                                  List<ClawOnboardingConfig.Option> speechStyles) {
        // `List.copyOf` takes a snapshot and rejects null lists or null elements.
        this.personalities = List.copyOf(personalities);
        this.speechStyles = List.copyOf(speechStyles);
    }

    /** Registers an observer notified when the active instance changes. */
    public static void observeAppearance(Runnable observer) { appearanceObservers.add(observer); }
    public static void removeAppearanceObserver(Runnable observer) { appearanceObservers.remove(observer); }

    /** @return the user's requested preview before backend confirmation. */
    public static String previewAppearance(Field field, String confirmed) {
        // While there is no current active instance or a failure is recorded, only the confirmed
        // value is shown.
        if (active == null || !active.repository.isCurrent() || active.failure != null)
            return confirmed;
        Edit edit = active.pending.get(field);
        return edit == null ? confirmed : edit.value();
    }

    /** @return a complete request of requested values or the confirmed fallback. */
    public ClawPluginConfigRequest displayed() {
        // Each field shows its pending edit only if there is no failure and the field previews;
        // otherwise it shows the confirmed value, then `local` when that is blank. Example:
        // pending NAME "Rex" over confirmed "Bob" shows "Bob", while pending COLOR "red" shows
        // "red".
        ClawPluginConfigRequest result = new ClawPluginConfigRequest(
                null, null, null, null, null, null);
        for (Field field : Field.values()) {
            Edit edit = failure == null && field.previewsOptimistically() ? pending.get(field) : null;
            String confirmedValue = confirmed == null ? null : field.read.apply(confirmed);
            field.write.accept(result, edit == null
                    ? present(confirmedValue, field.read.apply(local)) : edit.value());
        }
        return result;
    }

    /** Reports that edits still wait for backend confirmation. */
    public boolean isSaving() { return !pending.isEmpty() && failure == null; }

    /** Returns whether a name or call-name edit is pending. */
    public boolean hasPendingTextEdit() {
        return pending.containsKey(Field.NAME) || pending.containsKey(Field.CALL_NAME);
    }

    /** Returns the last failure, or {@code null}. */
    public ClawProfileRepository.Failure failure() { return failure; }

    /** Applies one local change and starts the backend write. */
    public void edit(Field field, String value, String reportCode) {
        // Edits are dropped once the repository is stale, so they never reach a replaced account.
        if (!repository.isCurrent()) return;
        pending.put(field, new Edit(value, reportCode));
        profileRevision++;
        retry();
    }

    /** Clears the failure and restarts the read-then-save cycle for pending edits. */
    public void retry() {
        if (pending.isEmpty() || !repository.isCurrent()) return;
        // Clearing the failure brings back optimistic previews and makes `isSaving` true again
        // before the read starts.
        failure = null;
        notifyObservers();
        readLatest();
    }

    /** Completes the platform read before accepting a server snapshot. */
    private void readLatest() {
        if (reading || writing || !repository.isCurrent()) return;
        reading = true;
        // The callback may arrive after the repository changed; the first check discards it in
        // that case.
        prepareRead.accept((success, reason) -> {
            if (!repository.isCurrent()) return;
            if (!success) {
                reading = false;
                // A failed read is surfaced only when edits are waiting; a plain refresh fails
                // without any notice.
                if (!pending.isEmpty()) fail(ClawProfileRepository.transportFailure(
                        new IllegalStateException(reason)));
                return;
            }
            repository.member((remote, readFailure) -> {
                // Cleared before the staleness check, so a stale callback still releases the read
                // guard.
                reading = false;
                if (!repository.isCurrent()) return;
                if (readFailure != null) {
                    if (!pending.isEmpty()) fail(readFailure);
                } else {
                    confirmed = fromRemote(remote);
                    // Without pending edits, the fresh snapshot only needs redrawing; otherwise
                    // the edits are saved on top of it.
                    if (pending.isEmpty()) notifyObservers();
                    else submit();
                }
            });
        });
    }

    /** Builds a request from the backend config, falling back to local values where blank. */
    private ClawPluginConfigRequest fromRemote(ClawMemberConfig remote) {
        // Arguments are name, color, personality, icon, claw name and way of speaking. Name,
        // color, icon and voice are taken raw, while personality, claw name and speech style fall
        // back to `local` when blank.
        ClawPluginConfigRequest result = new ClawPluginConfigRequest(
                remote.getName(), remote.getColor(),
                present(remote.getPersonalitySelection(), local.getPersonality()),
                remote.getIcon(), present(remote.getClawName(), local.getClawName()),
                present(remote.getWayOfSpeakingSelection(), local.getWayOfSpeaking()));
        result.setVoice(remote.getVoice());
        return result;
    }

    /** Saves pending edits on top of the confirmed values, skipping the write when nothing changed. */
    private void submit() {
        ClawPluginConfigRequest base = confirmed;
        // Copies the edits being sent, so edits made during the write stay distinct from this
        // batch.
        EnumMap<Field, Edit> changed = new EnumMap<>(pending);
        ClawPluginConfigRequest request = new ClawPluginConfigRequest(
                null, null, null, null, null, null);
        // Starts from every confirmed value, so the save sends a full config rather than only the
        // changed fields.
        for (Field field : Field.values()) field.write.accept(request, field.read.apply(base));
        changed.forEach((field, edit) -> field.write.accept(request, edit.value()));
        // If every edit already equals the confirmed value, nothing is written and the edits are
        // treated as saved.
        if (changed.entrySet().stream().allMatch(entry ->
                Objects.equals(entry.getKey().read.apply(base), entry.getValue().value()))) {
            pending.clear();
            persistConfirmed();
            notifyObservers();
            return;
        }
        // Blocks `readLatest` until the save callback resets it.
        writing = true;
        repository.save(request, (ignored, writeFailure) -> {
            if (!repository.isCurrent()) return;
            if (writeFailure != null) {
                writing = false;
                fail(writeFailure);
                return;
            }
            // The sent request becomes the new confirmed snapshot without a re-read.
            confirmed = request;
            changed.forEach((field, edit) -> {
                // Removes only edits that were not replaced. Example: COLOR set to red, then to
                // blue during the save; pending then holds the blue edit, which stays and triggers
                // another cycle.
                if (pending.get(field) == edit) pending.remove(field);
            });
            persistConfirmed();
            changed.forEach((field, edit) -> {
                // Reports only fields with a report key whose value actually differed from the
                // previous confirmed value.
                if (!field.reportKey.isEmpty() && !Objects.equals(
                        field.read.apply(base), edit.value())) report.accept(field, edit.reportCode());
            });
            writing = false;
            notifyObservers();
            if (!pending.isEmpty()) readLatest();
        });
    }

    private void persistConfirmed() {
        // Fills blank confirmed values from `local` and stores the merged result back into
        // `local`. The persisted copy alone then has personality and speech style mapped through
        // the option lists, so `local` keeps the unmapped values.
        ClawPluginConfigRequest persisted = new ClawPluginConfigRequest(
                null, null, null, null, null, null);
        for (Field field : Field.values()) field.write.accept(persisted, present(
                field.read.apply(confirmed), field.read.apply(local)));
        local = new ClawPluginConfigRequest(persisted.getName(), persisted.getColor(),
                persisted.getPersonality(), persisted.getIcon(),
                persisted.getClawName(), persisted.getWayOfSpeaking());
        local.setVoice(persisted.getVoice());
        persisted.setPersonality(ClawOnboardingConfig.personaValue(
                ClawPersonaPreset.Group.PERSONALITY, personalities, persisted.getPersonality()));
        persisted.setWayOfSpeaking(ClawOnboardingConfig.personaValue(
                ClawPersonaPreset.Group.SPEECH, speechStyles, persisted.getWayOfSpeaking()));
        persist.accept(persisted);
        profileRevision++;
    }

    /**
     * Pending edits are kept, so `retry` can resend them; meanwhile `isSaving` is false and
     * previews stop.
     */
    private void fail(ClawProfileRepository.Failure error) {
        failure = error;
        notifyObservers();
    }

    private void notifyObservers() {
        // Iterates over a copy so an observer can remove itself while being run.
        for (Runnable observer : new ArrayList<>(observers)) observer.run();
        if (this == active && repository.isCurrent())
            for (Runnable observer : new ArrayList<>(appearanceObservers)) observer.run();
    }

    /**
     * A blank value or the literal text "null" in any case counts as missing. A valid value is
     * returned untrimmed.
     */
    private static String present(String preferred, String fallback) {
        return preferred == null || preferred.trim().isEmpty()
                || "null".equalsIgnoreCase(preferred.trim()) ? fallback : preferred;
    }
}
