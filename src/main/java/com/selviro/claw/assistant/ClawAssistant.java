/*
 * Keeps one ClawAssistantController per process behind static methods and sends every call onto
 * the main thread through main(). initialize builds the controller once and gives it these pieces:
 * main-Handler scheduling, a session key made from the auth and business generation counters,
 * audio input creation, and a state callback that passes each state to the registered observers.
 * Calls that start a session go through launch. launch checks microphone permission, then either
 * starts ClawAssistantService in the foreground (background mode or an owning dialog) or connects
 * the controller in-process. Audio source and auto-stop settings live in static fields, so values
 * set before initialize are applied when it runs.
 */
package com.selviro.claw.assistant;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessSchedules;
import com.selviro.claw.business.ClawBusinessTimers;
import com.selviro.claw.business.ClawBusinessVoiceSession;
import com.selviro.claw.business.ClawVoiceSkillCard;
import com.selviro.claw.core.R;
import com.selviro.claw.home.ClawHomeMessages;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.profile.ClawVoiceProfileSync;
import com.selviro.claw.utils.ClawApiLogger;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class ClawAssistant {

    /**
     * Used both by main() to hop onto the main thread and as the controller's delayed-task
     * scheduler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside main() lambdas. Registration order is kept, and adding the same
     * observer twice stores it once.
     */
    private static final Set<Consumer<ClawAssistantState>> OBSERVERS = new LinkedHashSet<>();
    private static Context app;
    private static ClawAssistantController controller;
    private static Intent entry;
    private static ClawAudioInputs audioInputs;
    /**
     * Volatile because getAudioInputSource may read it from any thread, while writes happen on the
     * main thread.
     */
    private static volatile ClawAudioInputSource audioInputSource =
            ClawAudioInputSource.AUTO;
    private static ClawDeviceAudioSource deviceAudioSource;
    /**
     * Created fresh each time the class loads in a process. The service rejects intents carrying a
     * different token, such as notification actions built by an earlier process.
     */
    private static String token = UUID.randomUUID().toString();
    /**
     * True only while openDialog is switching skills. The state callback drops OFF states during
     * that window.
     */
    private static boolean openingDialog;
    /**
     * dialogOwned and dialogOwner record which presentation object opened the dialog session. Only
     * closeDialog with an equal object ends it.
     */
    private static boolean dialogOwned;
    private static Object dialogOwner;
    private static boolean autoStop = true;
    private static int silenceMillis = ClawPcmTurnDetector.DEFAULT_SILENCE_MS;
    private static volatile boolean backgroundEnabled;

    private ClawAssistant() {
    }

    public static void initialize(
            Context context,
            Intent returnIntent,
            ClawAssistantController.Factory factory
    ) {
        // Same as the four-argument form with no keyword recognizer factory, which leaves the
        // controller's factory null.
        initialize(context, returnIntent, factory, null);
    }

    public static void initialize(
            Context context,
            Intent returnIntent,
            ClawAssistantController.Factory factory,
            Supplier<ClawKeywordRecognizer> keywordFactory
    ) {
        // The static fields below are unsynchronized, so setup is limited to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Initialize assistant on the main thread");
        }
        // Any later call is a no-op and its context, intent and factory are ignored.
        if (controller != null) {
            return;
        }
        app = context.getApplicationContext();
        // Stored as a copy, and entry() hands out copies too, so neither the caller nor the
        // service's addFlags changes the stored intent.
        entry = new Intent(returnIntent);
        audioInputs = new ClawAudioInputs(app);
        // Applies audio source choices made before initialize; the setters skip configuration
        // while audioInputs is null.
        audioInputs.configure(audioInputSource, deviceAudioSource);
        controller = new ClawAssistantController(
                factory,
                ClawAssistant::main,
                (delay, task) -> {
                    // Delayed tasks run on the main looper. The returned handle cancels that exact
                    // task.
                    MAIN.postDelayed(task, delay);
                    return () -> MAIN.removeCallbacks(task);
                },
                () -> ClawAuthManager.getInstance().getGeneration()
                        + ":" + ClawBusinessManager.getGeneration(),
                state -> {
                    // An OFF state emitted while openDialog selects a skill is swallowed, so it
                    // neither clears dialog ownership nor reaches observers.
                    if (!openingDialog
                            || state.status != ClawAssistantState.Status.OFF) {
                        // When a dialog-owned session turns OFF, ownership is released and the
                        // service is stopped before observers hear about it.
                        if (state.status == ClawAssistantState.Status.OFF
                                && dialogOwned) {
                            dialogOwned = false;
                            dialogOwner = null;
                            controller.setDialogMode(false);
                            app.stopService(new Intent(
                                    app,
                                    ClawAssistantService.class
                            ));
                        }
                        // Iterates a copy so observers can add or remove themselves during
                        // dispatch without a ConcurrentModificationException.
                        for (Consumer<ClawAssistantState> observer
                                : new LinkedHashSet<>(OBSERVERS)) {
                            observer.accept(state);
                        }
                    }
                },
                audioInputs::create,
                () -> SystemClock.elapsedRealtime()
        );
        controller.setCreationListener(card -> {
            ClawHomeMessages.onSkillCard("voice:created", card);
            // Only for the isAlibaba business: a new timer is fetched in detail with its result
            // ignored, and a new schedule is reported to ClawBusinessSchedules.
            if (ClawBusinessManager.isAlibaba()) {
                if (card.kind == ClawVoiceSkillCard.Kind.TIMER) {
                    ClawBusinessTimers.get().detail(card.id, (d, e) -> { });
                } else if (card.kind == ClawVoiceSkillCard.Kind.SCHEDULE) {
                    ClawBusinessSchedules.createdFromVoice(card.id);
                }
            }
        });
        controller.setDiagnostics(
                msg -> ClawApiLogger.log("VoiceController", msg)
        );
        // After each completed reply the profile is refreshed, and its callback re-sends the
        // current state straight to observers, bypassing the dialog-teardown check above.
        ClawVoiceProfileSync profileSync = new ClawVoiceProfileSync(
                ClawAssistant::main,
                () -> {
                    for (Consumer<ClawAssistantState> o
                            : new LinkedHashSet<>(OBSERVERS)) {
                        o.accept(state());
                    }
                }
        );
        controller.setReplyCompletedListener(profileSync::refresh);
        controller.setAnalytics(new ClawAssistantController.Analytics() {
            @Override
            public void onVoiceTime(double seconds) {
                DataReportManager.getInstance().reportClawVoiceTime(seconds);
            }

            @Override
            public void onCreated(
                    ClawVoiceSkillCard.Kind kind,
                    String skillId
            ) {
                DataReportManager report =
                        DataReportManager.getInstance();
                // Kinds other than SCHEDULE, TIMER and MEMORY skip the counters, but every
                // creation still reaches reportClawSkillSave.
                switch (kind) {
                    case SCHEDULE:
                        report.reportClawScheduleNew();
                        break;
                    case TIMER:
                        report.reportClawTimerNew();
                        break;
                    case MEMORY:
                        report.reportClawMemoryNew();
                        break;
                }
                report.reportClawSkillSave(skillId);
            }
        });
        controller.setKeywordRecognizerFactory(keywordFactory);
        // Pushes the stored auto-stop settings, including any set before initialize.
        controller.configureAutoStop(autoStop, silenceMillis);
    }

    /**
     * Runs inline when already on the main thread, otherwise posts. Calls from one background
     * thread therefore keep their order in the handler queue.
     */
    private static void main(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }

    public static ClawAssistantState state() {
        // Before initialize, callers get a fresh OFF state with empty detail, no cards, all flags
        // false and revision 0.
        return controller == null ? new ClawAssistantState(
                ClawAssistantState.Status.OFF,
                "",
                Collections.emptyList(),
                false,
                false,
                false,
                0
        ) : controller.state();
    }

    public static void observe(Consumer<ClawAssistantState> observer) {
        // A new observer gets the current state at once. Re-adding an existing observer gives it
        // one more callback but no duplicate entry.
        main(() -> {
            OBSERVERS.add(observer);
            observer.accept(state());
        });
    }

    public static void removeObserver(
            Consumer<ClawAssistantState> observer
    ) {
        main(() -> OBSERVERS.remove(observer));
    }

    public static void open() {
        launch(ClawAssistantService.OPEN);
    }

    public static void openDialog(
            Object presentation,
            String skillId,
            boolean recordImmediately
    ) {
        main(() -> {
            if (controller == null) {
                return;
            }
            // The flag is reset in finally so a throwing selectSkill cannot leave OFF states
            // suppressed.
            openingDialog = true;
            try {
                // A null or whitespace-only skillId keeps the current skill.
                if (skillId != null && !skillId.trim().isEmpty()) {
                    controller.selectSkill(skillId);
                }
            } finally {
                openingDialog = false;
            }
            dialogOwned = true;
            dialogOwner = Objects.requireNonNull(presentation);
            controller.setDialogMode(true);
            // Recording straight away from PAUSED or FAILED resets the audio inputs before RESUME
            // is launched.
            if (recordImmediately
                    && audioInputs != null
                    && (state().status == ClawAssistantState.Status.PAUSED
                    || state().status == ClawAssistantState.Status.FAILED)) {
                audioInputs.reset();
            }
            // RESUME makes the in-process path connect even when the session is already running;
            // OPEN connects only from OFF or FAILED.
            launch(recordImmediately
                    ? ClawAssistantService.RESUME
                    : ClawAssistantService.OPEN);
        });
    }

    public static void closeDialog(Object presentation) {
        main(() -> {
            // A stale or different presentation is ignored, and a matching one ends the whole
            // session, not just the dialog.
            if (dialogOwned
                    && Objects.equals(dialogOwner, presentation)) {
                end();
            }
        });
    }

    /**
     * The service only does work when this is true; onStartCommand stops itself otherwise.
     */
    static boolean serviceEnabled() {
        return backgroundEnabled || dialogOwned;
    }

    public static void openSkill(String skillId) {
        main(() -> {
            if (controller == null) {
                return;
            }
            controller.selectSkill(skillId);
            launch(ClawAssistantService.OPEN);
        });
    }

    public static void resume() {
        // Both this lambda and launch go through main(), so the reset always runs before the
        // resume work, whichever thread calls.
        main(() -> {
            if (audioInputs != null
                    && (state().status == ClawAssistantState.Status.PAUSED
                    || state().status == ClawAssistantState.Status.FAILED)) {
                audioInputs.reset();
            }
        });
        launch(ClawAssistantService.RESUME);
    }

    public static void setAudioInputSource(
            ClawAudioInputSource source
    ) {
        // Null is rejected on the caller's thread before anything is posted. Setting the current
        // value again is a no-op.
        Objects.requireNonNull(source, "source");
        main(() -> {
            if (audioInputSource == source) {
                return;
            }
            audioInputSource = source;
            applyAudioInputConfiguration();
        });
    }

    public static ClawAudioInputSource getAudioInputSource() {
        return audioInputSource;
    }

    public static void setDeviceAudioSource(
            ClawDeviceAudioSource source
    ) {
        main(() -> {
            // Null is accepted and compared by identity; an unchanged value skips reconfiguration.
            if (deviceAudioSource == source) {
                return;
            }
            deviceAudioSource = source;
            applyAudioInputConfiguration();
        });
    }

    /**
     * Unlike the setters, this always resets inputs and reloads the session, even though no
     * setting changed.
     */
    public static void notifyAudioInputChanged() {
        main(() -> {
            if (audioInputs == null) {
                return;
            }
            audioInputs.reset();
            if (controller != null) {
                controller.reloadSessionConfiguration();
            }
        });
    }

    private static void applyAudioInputConfiguration() {
        if (audioInputs == null) {
            return;
        }
        audioInputs.configure(audioInputSource, deviceAudioSource);
        if (controller != null) {
            controller.reloadSessionConfiguration();
        }
    }

    public static void setBackgroundEnabled(boolean enabled) {
        main(() -> {
            // Switching modes first ends the current session, so a session started under one mode
            // never continues under the other.
            if (backgroundEnabled == enabled) {
                return;
            }
            end();
            backgroundEnabled = enabled;
        });
    }

    public static boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    private static void launch(String action) {
        main(() -> {
            if (app == null || controller == null) {
                return;
            }
            // Without RECORD_AUDIO the session is marked failed with the permission message and
            // nothing starts.
            if (app.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                controller.fail(app.getString(
                        R.string.claw_assistant_mic_permission
                ));
                return;
            }
            if (serviceEnabled()) {
                try {
                    // The intent carries the current state revision and the process token so the
                    // service can drop it if state moved on before it arrived.
                    ContextCompat.startForegroundService(app, new Intent(
                            app,
                            ClawAssistantService.class
                    ).setAction(action)
                            .putExtra(
                                    "revision",
                                    controller.state().revision
                    ).putExtra("token", token));
                } catch (RuntimeException e) {
                    // A platform refusal to start the foreground service becomes a failed session
                    // instead of a thrown exception.
                    controller.fail(app.getString(
                            R.string.claw_assistant_start_failed
                    ));
                }
            } else {
                ClawAssistantState.Status status = controller.state().status;
                // In-process mode: OPEN on a live session leaves it untouched, while RESUME or an
                // OFF/FAILED session reconnects.
                if (ClawAssistantService.RESUME.equals(action)
                        || status == ClawAssistantState.Status.OFF
                        || status == ClawAssistantState.Status.FAILED) {
                    controller.connect(true);
                }
            }
        });
    }

    public static void submit() {
        main(() -> {
            if (controller != null) controller.submit();
        });
    }

    public static void interruptAndRecord() {
        main(() -> {
            if (controller != null) controller.interruptAndRecord();
        });
    }

    public static void configureAutoStop(
            boolean enabled,
            int silenceMillis
    ) {
        // Validation runs on the caller's thread, so an invalid silence value throws before
        // anything is stored.
        ClawPcmTurnDetector.validate(silenceMillis);
        main(() -> {
            autoStop = enabled;
            ClawAssistant.silenceMillis = silenceMillis;
            if (controller != null) {
                controller.configureAutoStop(enabled, silenceMillis);
            }
        });
    }

    public static void pause() {
        main(() -> {
            if (controller != null) controller.pause();
        });
    }

    public static void reloadSessionConfiguration() {
        main(() -> {
            // Only the isAlibaba business reloads here; notifyAudioInputChanged and the audio
            // setters reload unconditionally.
            if (controller != null
                    && ClawBusinessManager.isAlibaba()) {
                controller.reloadSessionConfiguration();
            }
        });
    }

    public static void end() {
        main(() -> {
            // Ownership is cleared before end(true), so the OFF state it may emit does not repeat
            // the teardown in the state callback.
            dialogOwned = false;
            dialogOwner = null;
            if (controller != null) {
                controller.setDialogMode(false);
                controller.end(true);
            }
            // The service is stopped even when no controller exists.
            if (app != null) {
                app.stopService(new Intent(
                        app,
                        ClawAssistantService.class
                ));
            }
        });
    }

    public static void invalidate() {
        end();
    }

    public static void calendarPermission(boolean granted) {
        main(() -> {
            if (controller != null) controller.calendarPermission(granted);
        });
    }

    public static void setTaskEnabled(
            String taskId,
            boolean enabled,
            ClawBusinessVoiceSession.TaskCallback callback
    ) {
        main(() -> {
            if (controller == null) {
                // Without a controller the callback gets a null result and a user-facing retry
                // message.
                callback.complete(null, "请重新连接语音后重试");
                return;
            }
            controller.setTaskEnabled(taskId, enabled, callback);
        });
    }

    static ClawAssistantController controller() {
        return controller;
    }

    static String token() {
        return token;
    }

    static Intent entry() {
        // Returns a copy because the service adds flags to the intent it receives.
        return entry == null ? null
                : new Intent(entry);
    }

    public static String statusText(
            Context context,
            ClawAssistantState state
    ) {
        // Precedence: a non-empty detail for FAILED or PAUSED wins, then the recording-limit text
        // for WAITING, then the per-status text.
        if ((state.status == ClawAssistantState.Status.FAILED
                || state.status == ClawAssistantState.Status.PAUSED)
                && !state.detail.isEmpty()) {
            return state.detail;
        }
        if (state.status == ClawAssistantState.Status.WAITING
                && state.recordingLimitReached) {
            return context.getString(
                    R.string.claw_assistant_recording_limit
            );
        }
        int resource;
        String status;
        switch (state.status) {
            case CONNECTING:
                resource = R.string.claw_assistant_connecting;
                break;
            case LISTENING:
                if (state.autoStopEnabled) {
                    // "0.#" keeps at most one decimal and drops a trailing zero: 1500 ms becomes
                    // "1.5" and 2000 ms becomes "2".
                    String seconds = new DecimalFormat("0.#")
                            .format(state.autoStopSilenceMillis / 1000.0);
                    status = context.getString(
                            R.string.claw_assistant_auto_listening,
                            seconds
                    );
                    return inputStatusText(context, state, status);
                }
                resource = R.string.claw_assistant_listening;
                break;
            case WAITING:
                resource = R.string.claw_assistant_waiting;
                break;
            case SPEAKING:
                resource = R.string.claw_assistant_speaking;
                break;
            case PAUSED:
                resource = R.string.claw_assistant_paused;
                break;
            case FAILED:
                resource = R.string.claw_assistant_start_failed;
                break;
            case OFF:
                resource = R.string.claw_assistant_off;
                break;
            // Any status not listed above shows the ready text.
            default:
                resource = R.string.claw_assistant_ready;
                break;
        }
        status = context.getString(resource);
        return inputStatusText(context, state, status);
    }

    private static String inputStatusText(
            Context context,
            ClawAssistantState state,
            String status
    ) {
        // Without a known input source the bare status is shown.
        if (state.audioInputSource == null) {
            return status;
        }
        int source;
        switch (state.audioInputSource) {
            case DEVICE:
                source = R.string.claw_assistant_input_device;
                break;
            case BLUETOOTH:
                source = R.string.claw_assistant_input_bluetooth;
                break;
            // Every source other than DEVICE and BLUETOOTH is labelled as the phone microphone.
            default:
                source = R.string.claw_assistant_input_phone;
                break;
        }
        String input = context.getString(
                R.string.claw_assistant_input_status,
                status,
                context.getString(source)
        );
        // A non-empty input notice is added on its own line below the status and input label.
        return state.audioInputNotice.isEmpty()
                ? input
                : input + "\n" + state.audioInputNotice;
    }
}
