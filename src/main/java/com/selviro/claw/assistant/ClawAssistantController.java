/*
 * Runs one voice conversation: it gets a session from the factory, moves the mic through
 * recording, submission, reply and playback, and sends a ClawAssistantState snapshot to the
 * observer after each change. Every callback from the session, audio input, keyword recognizer and
 * scheduler goes through dispatch. Before it may touch state, it is checked against counters it
 * captured: revision for the connection, outputGeneration for the turn's session listener,
 * inputEpoch for the mic gate, and idleGeneration and replyWaitEpoch for timers. release() bumps
 * these counters and closes everything, so earlier captures become no-ops. In dialog mode, audio
 * can be buffered locally until speech starts the provider.
 */
package com.selviro.claw.assistant;

import com.selviro.claw.business.ClawBusinessVoiceSession;
import com.selviro.claw.business.ClawVoiceSkillCard;
import com.selviro.claw.utils.ClawErrorText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/** Owns one live Claw agent session, its event revision, and microphone lifecycle. */
public final class ClawAssistantController {
    /**
     * Receives the factory's outcome; isCurrent lets the factory ask whether the outcome is still
     * wanted, and the implementation in connect answers false once completed or after the revision
     * has moved on.
     */
    public interface Result {
        void complete(ClawBusinessVoiceSession session, Throwable error);
        default boolean isCurrent() { return true; }
    }

    /**
     * Runs task after delay milliseconds and returns a Runnable that cancels it; callers store
     * that Runnable and replace it with a no-op after running it, so a second cancel does nothing.
     */
    public interface Scheduler {
        Runnable after(long delay, Runnable task);
    }

    /**
     * Creates a session and reports it through the given Result; connect re-dispatches the
     * completion, so it may be called from any thread.
     */
    public interface Factory {
        void create(Result result);
    }

    /**
     * External microphone, used only when an input factory is supplied: the controller starts it
     * with a listener, switches its speech monitoring through monitor, and closes it in release.
     */
    public interface AudioInput extends AutoCloseable {
        interface Listener {
            void onReady(boolean echoCanceled);
            void onAudio(byte[] chunk);
            void onSpeechStarted(byte[] prefix);
            default void onSpeechActivity() {}
            default void onDiagnostic(String detail) {}
            void onDetectionUnavailable();
            void onError(String detail);
            default void onSourceChanged(ClawAudioInputSource source, String notice) {}
            /**
             * Unless overridden, restart and disconnect requests are reported as errors; the
             * controller's own listener overrides both.
             */
            default void onRestartRequested(String message) { onError(message); }
            default void onDisconnected(String message) { onError(message); }
        }

        void start(Listener listener);
        void monitor(boolean enabled, boolean echoProtected);
        /**
         * pause() treats false as unable to pause and falls back to releasing input and session,
         * so an input that keeps this default always takes the release path.
         */
        default boolean setPaused(boolean paused) {
            // Inputs that cannot pause are released instead.
            return false;
        }
        @Override void close();
    }

    /**
     * Both callbacks default to no-ops; onVoiceTime receives seconds that reportVoiceTime derives
     * from recordingClock milliseconds.
     */
    public interface Analytics {
        default void onVoiceTime(double seconds) {}
        default void onCreated(ClawVoiceSkillCard.Kind kind, String agent) {}
    }

    private final Factory factory;
    private final Consumer<Runnable> dispatch;
    private final Scheduler scheduler;
    private final java.util.function.Supplier<Object> scope;
    private final Consumer<ClawAssistantState> observer;
    private final Supplier<AudioInput> inputFactory;
    /**
     * Millisecond clock used for voice time, recording age, throttling and diagnostics; only
     * differences between its readings are used.
     */
    private final java.util.function.LongSupplier recordingClock;
    private Analytics analytics = new Analytics() {};
    private Consumer<ClawVoiceSkillCard> creationListener = card -> {};
    private Runnable replyCompletedListener = () -> {};
    /**
     * Start of the current voiced interval in clock milliseconds, or -1 when nothing is being
     * timed; reportVoiceTime consumes and resets it.
     */
    private long voiceStartedAt = -1L;
    /**
     * Keys of creation cards already reported, so a card repeated within one session notifies the
     * listener and analytics once; end() clears it.
     */
    private final Set<String> reportedCreations = new HashSet<>();

    public void setReplyCompletedListener(Runnable listener) {
        replyCompletedListener = Objects.requireNonNull(listener);
    }

    public void setAnalytics(Analytics analytics) { this.analytics = Objects.requireNonNull(analytics); }

    private Consumer<String> diagnostics = message -> {};
    /**
     * Turn counter written into every diagnostic line; record() increments it for each new turn.
     */
    private long diagnosticTurn;

    public void setDiagnostics(Consumer<String> diagnostics) {
        this.diagnostics = Objects.requireNonNull(diagnostics);
    }

    /**
     * Builds one space-separated key=value line carrying clock, controller identity, revision,
     * turn and input source ahead of the caller's detail, so lines from several controllers or
     * turns can be told apart.
     */
    private void diagnostic(String event, String detail) {
        try {
            diagnostics.accept("event=" + event
                    + " mono_ms=" + recordingClock.getAsLong()
                    + " controller=" + Integer.toHexString(System.identityHashCode(this))
                    + " revision=" + revision + " turn=" + diagnosticTurn
                    + " source=" + audioInputSource + " " + detail);
        } catch (RuntimeException ignored) {
            // Diagnostics must never alter the live recording or reply state machine.
        }
    }

    public void setCreationListener(Consumer<ClawVoiceSkillCard> listener) {
        creationListener = Objects.requireNonNull(listener);
    }

    /**
     * Reports the voiced interval once: with voiceStartedAt 1000 and the clock at 3500, 2500 ms is
     * sent as 2.5 seconds and the start goes back to -1, so a second call reports nothing. A zero
     * interval is dropped but still resets the start.
     */
    private void reportVoiceTime() {
        if (voiceStartedAt < 0L) {
            return;
        }
        long elapsed = recordingClock.getAsLong() - voiceStartedAt;
        voiceStartedAt = -1L;
        if (elapsed > 0L) {
            analytics.onVoiceTime(elapsed / 1_000.0);
        }
    }

    /**
     * With this constructor no AudioInput is ever created, so record() skips the external-input
     * path and deferredAudio stays false.
     */
    public ClawAssistantController(Factory factory, Consumer<Runnable> dispatch, Scheduler scheduler,
                                   java.util.function.Supplier<Object> scope,
                                   Consumer<ClawAssistantState> observer) {
        this(factory, dispatch, scheduler, scope, observer, null);
    }

    public ClawAssistantController(Factory factory, Consumer<Runnable> dispatch, Scheduler scheduler,
                                   java.util.function.Supplier<Object> scope,
                                   Consumer<ClawAssistantState> observer,
                                   Supplier<AudioInput> inputFactory) {
        // The default clock is System.nanoTime converted to milliseconds, which has no fixed
        // origin; the code only ever subtracts readings.
        this(factory, dispatch, scheduler, scope, observer, inputFactory,
                () -> System.nanoTime() / 1_000_000L);
    }

    /**
     * Entry point that lets the clock be supplied; the arguments are stored as given without null
     * checks.
     */
    ClawAssistantController(Factory factory, Consumer<Runnable> dispatch, Scheduler scheduler,
                             java.util.function.Supplier<Object> scope,
                             Consumer<ClawAssistantState> observer,
                             Supplier<AudioInput> inputFactory,
                             java.util.function.LongSupplier recordingClock) {
        this.factory = factory;
        this.dispatch = dispatch;
        this.scheduler = scheduler;
        this.scope = scope;
        this.observer = observer;
        this.inputFactory = inputFactory;
        this.recordingClock = recordingClock;
    }

    /**
     * True when the ready input should listen for speech that starts a turn: connected and not
     * connecting, not warm-paused, not recording, detection available, no reply owning the mic and
     * no calendar prompt. It feeds the published state, the input gate and the LISTENING-or-READY
     * choice after playback or a reply.
     */
    private boolean monitoring() {
        return inputReady && session != null && status != ClawAssistantState.Status.CONNECTING
                && !capturePaused
                && !recording && speechDetection && !replyInProgress() && !calendar;
    }


    public static final int DIALOG_IDLE_MILLIS = 5_000;
    /**
     * The byte cap below is this limit times 32 bytes per millisecond (55,000 × 32 = 1,760,000),
     * and a replayed prefix shortens the timer budget for the turn.
     */
    public static final int MAX_RECORDING_MILLIS = 55_000;
    /** 55 seconds of 16 kHz 16-bit mono PCM (32 bytes per millisecond). */
    private static final long MAX_RECORDING_PCM_BYTES = 1_760_000L;
    /** Session creation has its own timeout; this one covers the wait for a reply to start. */
    public static final int REPLY_START_TIMEOUT_MILLIS = 60_000;
    /**
     * Active interrupt-keyword recognizer, or null; at most one exists because recognizeKeyword
     * returns early while one is set, and its presence keeps the speech-monitor gate closed.
     */
    private ClawKeywordRecognizer keyword;
    private Runnable cancelIdleTimeout = () -> {};
    private Runnable cancelKeywordTimeout = () -> {};
    private boolean keywordAvailable = true;
    /**
     * Supplier for keyword recognizers; while it is null, speech heard during a reply outside
     * dialog mode is not checked for a keyword.
     */
    private Supplier<ClawKeywordRecognizer> keywordFactory;
    /**
     * Cleared when the input reports detection unavailable; startInput sets it back to true for
     * each new input.
     */
    private boolean speechDetection = true;
    private boolean dialogMode;
    private boolean idleArmed;
    private boolean inputReady;
    private boolean echoCanceled;
    /**
     * Set by a warm pause that keeps the session and input route; record() resumes the input
     * through setPaused(false) when it finds this flag set.
     */
    private boolean capturePaused;
    /**
     * Fixed per connection in connect: dialog mode, an input factory and a session that supports
     * deferred start. record() then marks the turn recording locally, and the provider is told to
     * record only once speech is detected.
     */
    private boolean deferredAudio;
    /**
     * Whether session.startRecording has been called for the current turn; in deferred mode audio
     * arriving before that goes to pendingAudio.
     */
    private boolean providerRecording;
    /**
     * Speech heard while the input was being prepared during connection; record() counts it like a
     * prefix and starts provider recording straight away.
     */
    private boolean pendingSpeech;
    /**
     * 16,000 bytes, 500 ms at the 32 bytes per millisecond used elsewhere, holding the newest
     * audio captured before provider recording starts.
     */
    private final byte[] pendingAudio = new byte[16_000];
    private int pendingAudioSize;
    private long lastSpeechActivityAt = -1L;
    private long lastIdleReportAt = -1L;
    private long inputStartedAt;
    private long inputBytes;
    private long lastInputReportAt;
    private long maxInputDispatchMillis;
    private long recordingBytes;
    /**
     * Incremented by every cancelIdleTimeout; an idle timer acts only while the value it captured
     * is still current.
     */
    private long idleGeneration;
    /**
     * 192,000 bytes, 6,000 ms at 32 bytes per millisecond, of the latest audio given to the
     * keyword recognizer, replayed into the next turn when a command follows the keyword.
     */
    private final byte[] keywordAudio = new byte[192_000];
    private int keywordAudioSize;
    /**
     * Connection counter: connect and release increment it, and session, input, keyword and timer
     * callbacks capture it and are dropped once it has moved on.
     */
    private long revision;
    /**
     * Scope value captured at connect; when scope.get() no longer equals it, current() and connect
     * end the session.
     */
    private Object owner;
    private long userId;
    private long replyId;
    /**
     * Incremented by clearReplyStartTimeout so an already scheduled reply-start timer can tell it
     * was superseded.
     */
    private long replyWaitEpoch;
    /**
     * Source of message ids shared by user and reply messages, so ids rise in creation order; 0 in
     * userId or replyId means no message.
     */
    private long serial;
    /**
     * Set by submit or reply start and cleared by reply completion, record() or release; while
     * set, replyInProgress is true and ready or idle events cannot reopen the mic.
     */
    private boolean replyProtected;
    private boolean waiting;
    /**
     * True between submit and the first sign of a reply; onEmptyTranscript only treats a submitted
     * turn as failed while this holds.
     */
    private boolean waitingForReplyStart;
    private boolean playing;
    private boolean recording;
    private boolean calendar;
    private boolean submitting;
    private boolean autoRecord;
    private boolean autoStop = true;
    private boolean autoStopAvailable = true;
    private boolean nextAutoStop = true;
    /**
     * Auto-stop settings for the next turn; record() copies them into autoStop and silenceMillis,
     * which stay fixed during a recording.
     */
    private int nextSilenceMillis = ClawPcmTurnDetector.DEFAULT_SILENCE_MS;
    private int silenceMillis = ClawPcmTurnDetector.DEFAULT_SILENCE_MS;
    /**
     * Only the newest output generation may publish session events.
     */
    private long outputGeneration;
    /**
     * False from record() until submit, and after a warm pause, so reply, card and playback-start
     * events of a discarded answer are ignored; release sets it back.
     */
    private boolean replyAllowed = true;
    /**
     * Cancels the connection timeout.
     */
    private Runnable cancelTimeout = () -> {};
    private ClawBusinessVoiceSession session;
    private AudioInput input;
    /**
     * Volatile because the input listener reads the gate flags and epoch on its own thread before
     * dispatching; only updateInputGate and release change the two flags.
     */
    private volatile boolean inputRecording;
    private volatile boolean inputMonitoring;
    private volatile long inputEpoch;
    /**
     * Reported by the input through onSourceChanged and cleared in release.
     */
    private ClawAudioInputSource audioInputSource;
    private String audioInputNotice = "";
    /**
     * Text shown after an empty turn is retried in dialog mode; cleared once speech activity, a
     * transcript or a reply start arrives.
     */
    private String inputRecoveryNotice = "";
    private final List<ClawAssistantState.Message> messages = new ArrayList<>();
    private ClawAssistantState.Status status = ClawAssistantState.Status.OFF;
    private String detail = "";
    /**
     * Timer length for the current turn: MAX_RECORDING_MILLIS less the duration of a replayed
     * prefix.
     */
    private int recordingBudgetMillis = MAX_RECORDING_MILLIS;
    private Runnable cancelRecordingTimeout = () -> {};
    private Runnable cancelReplyStartTimeout = () -> {};
    private boolean recordingLimitReached;
    /**
     * Whether the latest transcript for userId was final; the next non-empty transcript then opens
     * a new user message.
     */
    private boolean transcriptFinal;
    /**
     * Stays set for the rest of the turn once any final transcript arrives; record() resets it.
     */
    private boolean finalTranscriptReceived;
    private String skillId;

    /**
     * Turning dialog mode off cancels the idle timer. Turning it on with a session stops keyword
     * recognition and arms the idle timer if none is armed and heardSpeech's conditions hold.
     */
    public void setDialogMode(boolean enabled) {
        dialogMode = enabled;
        if (!enabled) {
            cancelIdleTimeout();
        } else if (session != null) {
            stopKeyword();
            if (!idleArmed) {
                heardSpeech();
            }
            publish();
        }
    }

    /**
     * Bumping idleGeneration also stops a timer that has already fired but is still queued, which
     * cancelling through the scheduler alone would not.
     */
    private void cancelIdleTimeout() {
        idleGeneration++;
        idleArmed = false;
        cancelIdleTimeout.run();
        cancelIdleTimeout = () -> {};
    }

    /**
     * Restarts the 5-second idle countdown, only in dialog mode with a settled session, no warm
     * pause, no reply in progress and, when an external input exists, once that input is ready.
     */
    private void heardSpeech() {
        if (dialogMode && session != null && status != ClawAssistantState.Status.CONNECTING
                && !capturePaused && !replyInProgress()
                && (inputFactory == null || inputReady)) {
            armIdleTimeout();
        }
    }

    /**
     * A reply owns the mic while it is protected, awaited, playing, or while a submitted recording
     * is still marked recording.
     */
    private boolean replyInProgress() {
        return replyProtected || waiting || playing
                || (submitting && recording);
    }

    /**
     * Called from every publish: in dialog mode it stops the idle countdown while a reply is in
     * progress and starts it again once the session is READY or LISTENING with nothing armed.
     */
    private void updateDialogIdleTimeout() {
        if (!dialogMode) {
            return;
        }
        if (replyInProgress()) {
            if (idleArmed) {
                cancelIdleTimeout();
            }
        } else if (session != null && !idleArmed
                && (inputFactory == null || inputReady)
                && (status == ClawAssistantState.Status.READY
                || status == ClawAssistantState.Status.LISTENING)) {
            armIdleTimeout();
        }
    }

    /**
     * Each arm cancels the previous timer first, so only the latest can fire; the captured
     * revision and idleGeneration make a stale timer do nothing.
     */
    private void armIdleTimeout() {
        cancelIdleTimeout();
        idleArmed = true;
        long armedAt = recordingClock.getAsLong();
        // For example, arms at 1,000, 1,400 and 2,100 ms log only at 1,000 and 2,100.
        if (lastIdleReportAt < 0L || armedAt - lastIdleReportAt >= 1_000L) {
            // The timer re-arms every time; only the diagnostic is throttled.
            lastIdleReportAt = armedAt;
            diagnostic("dialog_idle_armed", "idle_threshold_ms=" + DIALOG_IDLE_MILLIS
                    + " deadline_mono_ms=" + (armedAt + DIALOG_IDLE_MILLIS)
                    + " recording=" + recording);
        }
        long current = revision;
        long marker = idleGeneration;
        cancelIdleTimeout = scheduler.after(DIALOG_IDLE_MILLIS, () -> {
            if (marker == idleGeneration && current(current) && dialogMode) {
                ClawAssistantState.Message message = find(userId);
                diagnostic("dialog_idle_timeout", "idle_threshold_ms=" + DIALOG_IDLE_MILLIS
                        + " last_speech_activity_ago_ms="
                        + (lastSpeechActivityAt < 0L ? -1L
                        : recordingClock.getAsLong() - lastSpeechActivityAt)
                        + " recording=" + recording
                        + " has_transcript=" + (message != null && !message.text.trim().isEmpty()));
                // On expiry, a recording with transcript text is submitted rather than lost;
                // otherwise the session ends and the message list is cleared.
                if (recording && message != null && !message.text.trim().isEmpty()) {
                    submit("dialog_idle_timeout");
                } else {
                    end(true);
                }
            }
        });
    }

    /**
     * Replacing the factory stops any running recognizer first, so none outlives the factory that
     * made it, and marks recognition available again.
     */
    public void setKeywordRecognizerFactory(Supplier<ClawKeywordRecognizer> factory) {
        stopKeyword();
        keywordFactory = factory;
        keywordAvailable = true;
        publish();
    }

    /**
     * Auto-stop is reported as on only when it is requested and the session has not reported it
     * unavailable for this turn.
     */
    public ClawAssistantState state() {
        return new ClawAssistantState(status, detail, messages, recording, playing,
                calendar, revision, autoStop && autoStopAvailable, silenceMillis,
                monitoring(), recordingLimitReached, audioInputSource,
                audioInputNotice, inputRecoveryNotice);
    }


    /**
     * The values are validated first. They always become the next turn's settings and take effect
     * at once only when no recording is active, so a running turn keeps its silence threshold.
     */
    public void configureAutoStop(boolean enabled, int millis) {
        ClawPcmTurnDetector.validate(millis);
        nextAutoStop = enabled;
        nextSilenceMillis = millis;
        if (!recording) {
            autoStop = enabled;
            silenceMillis = millis;
        }
    }

    /**
     * end(true) sets skillId to null, so the new id is stored after it; blank ids become null,
     * meaning no skill.
     */
    public void selectSkill(String id) {
        end(true);
        skillId = id == null || id.trim().isEmpty() ? null : id.trim();
    }

    /**
     * A session owned by another scope is ended first. An existing session records if asked, and a
     * connection already in progress only merges the recording request. Otherwise a new revision
     * is taken, the 25-second connect timeout is armed and the factory is asked for a session.
     */
    public void connect(boolean startRecording) {
        if (owner != null && !Objects.equals(owner, scope.get())) {
            end(true);
        }
        if (session != null) {
            if (startRecording) {
                record();
            }
            return;
        }
        if (status == ClawAssistantState.Status.CONNECTING) {
            autoRecord |= startRecording;
            return;
        }
        owner = scope.get();
        autoRecord = startRecording;
        long expected = ++revision;
        status = ClawAssistantState.Status.CONNECTING;
        detail = "";
        publish();
        // The timeout fails the connection only while the same revision is still connecting, so a
        // timer that arrives after success or release does nothing.
        cancelTimeout = scheduler.after(25_000, () -> {
            if (current(expected) && status == ClawAssistantState.Status.CONNECTING) {
                fail("语音连接超时，请重试");
            }
        });
        try {
            factory.create(new Result() {
                private boolean completed;

                @Override
                public boolean isCurrent() {
                    return !completed && current(expected);
                }

                @Override
                public void complete(ClawBusinessVoiceSession created, Throwable error) {
                    dispatch.accept(() -> {
                        if (completed) {
                            return;
                        }
                        completed = true;
                        if (!current(expected)) {
                            if (created != null) {
                                created.close();
                            }
                            return;
                        }
                        if (error != null || created == null) {
                            fail("语音连接失败，请重试（错误码 " + ClawErrorText.displayCode(error) + "）");
                            return;
                        }
                        session = created;
                        // The listener is bound to this revision and the current output
                        // generation, so its events stop as soon as either changes.
                        session.setListener(listener(expected, outputGeneration));
                        try {
                            if (skillId != null && !session.setSkillId(skillId)) {
                                fail("当前通道暂不支持技能对话");
                                return;
                            }
                            // When a turn should start right away in deferred mode, the session
                            // must also accept external audio, or the connection fails.
                            deferredAudio = dialogMode
                                    && inputFactory != null
                                    && session.supportsDeferredAudioStart();
                            if (deferredAudio && autoRecord && !session.enableExternalAudioInput()) {
                                fail("当前通道不支持所选音频输入");
                                return;
                            }
                            session.connect();
                            // Revision and session are checked again after session.connect, so the
                            // input starts only if this connection is still live and no input
                            // exists yet.
                            if (current(expected) && session == created
                                    && deferredAudio && autoRecord && input == null) {
                                startInput();
                            }
                        } catch (RuntimeException exception) {
                            fail("语音连接失败，请重试");
                        }
                    });
                }
            });
        } catch (RuntimeException exception) {
            fail("语音连接失败，请重试");
        }
    }

    /**
     * Besides comparing revisions, this ends the session with clear when the scope differs from
     * the owner. That bumps revision, so later checks also fail.
     */
    private boolean current(long expected) {
        if (expected != revision) {
            return false;
        }
        if (!Objects.equals(owner, scope.get())) {
            end(true);
            return false;
        }
        return true;
    }

    private ClawBusinessVoiceSession.Listener listener(long expected, long generation) {
        return new ClawBusinessVoiceSession.Listener() {
            // Every session callback is re-dispatched and dropped unless both the connection
            // revision and this listener's output generation are still current; each accepted
            // change is followed by publish.
            private void event(Runnable change) {
                dispatch.accept(() -> {
                    if (!current(expected) || generation != outputGeneration) {
                        return;
                    }
                    change.run();
                    publish();
                });
            }

            // Cancels the connect timeout and, if a turn was requested during connection, starts
            // it through record().
            @Override public void onReady() {
                event(() -> {
                    cancelTimeout.run();
                    status = ClawAssistantState.Status.READY;
                    detail = "";
                    if (autoRecord) {
                        record();
                    }
                });
            }
            @Override public void onState(String text) { event(() -> detail = text == null ? "" : text); }
            @Override public void onRecordingChanged(boolean active) {
                event(() -> {
                    diagnostic("recording_changed", "recording=" + active
                            + " submitting=" + submitting);
                    // A system/history event can arrive after reply ownership has
                    // already moved on; do not let it make an old utterance ACTIVE.
                    if ((active && replyInProgress())
                            || (!active && !recording && !replyInProgress())) {
                        diagnostic("recording_callback_ignored",
                                "recording=" + active
                                        + " reply_protected=" + replyProtected);
                        return;
                    }
                    // Only a change from not recording to recording counts as a start: it stamps
                    // the voice time and, unless already submitted, arms the recording limit and
                    // the idle countdown.
                    boolean started = active && !recording;
                    if (started) {
                        voiceStartedAt = recordingClock.getAsLong();
                    }
                    recording = active;
                    if (active) {
                        waiting = false;
                        status = ClawAssistantState.Status.LISTENING;
                        if (started && !submitting) {
                            armRecordingTimeout();
                            if (!idleArmed) {
                                heardSpeech();
                            }
                        }
                    } else {
                        // When the provider stops recording, the voiced time is reported, the
                        // limit timer is dropped and the turn waits for a reply.
                        reportVoiceTime();
                        cancelRecordingTimeout.run();
                        cancelRecordingTimeout = () -> {};
                        waiting = true;
                        status = ClawAssistantState.Status.WAITING;
                    }
                });
            }
            @Override public void onTranscript(String text, boolean completed) {
                event(() -> {
                    if (text == null || text.trim().isEmpty()) {
                        return;
                    }
                    inputRecoveryNotice = "";
                    ClawAssistantState.Message old = find(userId);
                    // A final transcript equal to the message that is already final is ignored
                    // instead of starting a new message.
                    if (transcriptFinal && completed
                            && old != null && old.text.equals(text)) {
                        return;
                    }
                    // Partial transcripts overwrite one message. For example, partial "he",
                    // partial "hello" and final "hello" all update the same id, and only the next
                    // text takes a new serial.
                    if (userId == 0L || transcriptFinal) {
                        userId = ++serial;
                    }
                    put(userId, true, text, Collections.emptyList());
                    transcriptFinal = completed;
                    finalTranscriptReceived |= completed;
                    // With no external input, transcripts are the only sign of speech, so they
                    // refresh the idle countdown.
                    if (input == null) {
                        heardSpeech();
                    }
                    // In dialog mode a final transcript ends the turn at once.
                    if (dialogMode && completed && recording) {
                        submit("final_transcript");
                    }
                });
            }
            @Override public void onEmptyTranscript(String text) {
                event(() -> {
                    // The turn still counts as open while recording, or after submit before any
                    // reply text, reply start, playback or calendar prompt has arrived.
                    boolean stillTurn = (recording || submitting) && replyId == 0L
                            && !playing && !calendar
                            && (!submitting || waitingForReplyStart);
                    boolean stillTurnWithoutFinalText = stillTurn
                            && (!finalTranscriptReceived || session.reportsNoSpeech());
                    // Treat an empty result as a failed turn only before a reply has
                    // started and, unless the session reports no speech, before a
                    // final transcript has arrived.
                    if (stillTurnWithoutFinalText) {
                        diagnostic("empty_final_transcript", "recovery="
                                + (dialogMode ? "reconnect" : "pause"));
                        // The empty user message is removed and the session released. Dialog mode
                        // reconnects and records again, showing the text as a recovery notice;
                        // other modes pause with the text as detail.
                        long emptyUser = userId;
                        messages.removeIf(message -> message.id == emptyUser);
                        userId = 0L;
                        transcriptFinal = false;
                        release();
                        if (dialogMode) {
                            inputRecoveryNotice = text == null ? "" : text;
                            connect(true);
                        } else {
                            status = ClawAssistantState.Status.PAUSED;
                            detail = text == null ? "" : text;
                        }
                    }
                });
            }
            // Takes a new serial for the reply message and protects it, which keeps the mic closed
            // until onReplyCompleted.
            @Override public void onReplyStarted() {
                event(() -> {
                    if (!replyAllowed) return;
                    inputRecoveryNotice = "";
                    clearReplyStartTimeout();
                    replyProtected = true;
                    replyId = ++serial; waiting = true;
                    status = ClawAssistantState.Status.WAITING;
                });
            }
            @Override public void onReply(String text, boolean completed) {
                event(() -> {
                    if (!replyAllowed) return;
                    if (text != null && !text.trim().isEmpty()) clearReplyStartTimeout();
                    if (replyId == 0L) replyId = ++serial;
                    ClawAssistantState.Message old = find(replyId);
                    // Partial replies are deltas appended to the stored text, while a completed
                    // reply carries the full text and replaces it; existing cards are kept.
                    String value = completed ? text : (old == null ? "" : old.text) + text;
                    put(replyId, false, value,
                            old == null ? Collections.emptyList() : old.cards);
                });
            }
            @Override public void onSkillCards(List<ClawVoiceSkillCard> cards) {
                event(() -> {
                    if (!replyAllowed) return;
                    if (!cards.isEmpty()) clearReplyStartTimeout();
                    if (replyId == 0L) replyId = ++serial;
                    ClawAssistantState.Message old = find(replyId);
                    // Cards are merged by key in first-seen order. A key already present is
                    // updated in place, and new keys are skipped once ten distinct keys exist:
                    // nine stored cards plus three new keys keep only the first new one.
                    Map<String, ClawVoiceSkillCard> uniqueCards = new LinkedHashMap<>();
                    if (old != null) {
                        for (ClawVoiceSkillCard oldCard : old.cards) {
                            uniqueCards.put(oldCard.key(), oldCard);
                        }
                    }
                    for (ClawVoiceSkillCard card : cards) {
                        if (uniqueCards.size() >= 10
                                && !uniqueCards.containsKey(card.key())) {
                            continue;
                        }
                        uniqueCards.put(card.key(), card);
                    }
                    put(replyId, false, old == null ? "" : old.text, new ArrayList<>(uniqueCards.values()));
                });
            }
            @Override public void onCreated(ClawVoiceSkillCard card) {
                event(() -> {
                    if (!replyAllowed) return;
                    // Only cards with a non-empty id count, and each key reaches the listener and
                    // analytics once per session.
                    if (card != null && card.id != null && !card.id.isEmpty()) {
                        clearReplyStartTimeout();
                        if (reportedCreations.add(card.key())) {
                            creationListener.accept(card);
                            analytics.onCreated(card.kind, skillId);
                        }
                    }
                });
            }
            // Logged before the replyAllowed check, so completions of discarded replies still show
            // in diagnostics. Otherwise the turn is reset, the status falls back to SPEAKING,
            // LISTENING when monitoring, or READY, and then the reply listener runs.
            @Override public void onReplyCompleted() {
                event(() -> {
                    diagnostic("reply_completed", "playing=" + playing
                            + " recording=" + recording);
                    if (!replyAllowed) return;
                    clearReplyStartTimeout();
                    replyProtected = false;
                    reportVoiceTime();
                    recording = false; providerRecording = false;
                    submitting = false; waiting = false;
                    status = playing ? ClawAssistantState.Status.SPEAKING
                            : recording ? ClawAssistantState.Status.LISTENING
                            : monitoring() ? ClawAssistantState.Status.LISTENING
                            : ClawAssistantState.Status.READY;
                    replyCompletedListener.run();
                });
            }
            // Playback starting is ignored for a discarded reply, but playback stopping is not
            // subject to replyAllowed, so playing is cleared even then.
            @Override public void onPlaybackChanged(boolean active) {
                event(() -> {
                    diagnostic("playback_changed", "playing=" + active);
                    if (active && !replyAllowed) return;
                    if (active) clearReplyStartTimeout();
                    playing = active;
                    status = active ? ClawAssistantState.Status.SPEAKING
                            : recording ? ClawAssistantState.Status.LISTENING
                            : waiting ? ClawAssistantState.Status.WAITING
                            : monitoring() ? ClawAssistantState.Status.LISTENING
                            : ClawAssistantState.Status.READY;
                });
            }
            @Override public void onCalendarPermissionRequired() {
                event(() -> { if (replyAllowed) calendar = true; });
            }
            // The session's silence detection ends the turn only while recording and not playing.
            @Override public void onAutoStopRequested() {
                event(() -> {
                    diagnostic("auto_stop_callback",
                            "recording=" + recording + " playing=" + playing);
                    if (recording && !playing) {
                        submit("local_vad");
                    }
                });
            }
            // Makes state() report auto-stop as off until record() marks it available again.
            @Override public void onAutoStopUnavailable() {
                event(() -> {
                    diagnostic("auto_stop_unavailable", "");
                    autoStopAvailable = false;
                });
            }
            @Override public void onError(String text) { event(() -> fail(text)); }
        };
    }

    public void record() {
        record(null);
    }

    /**
     * Unlike record(), this goes ahead while a reply owns the mic and cuts that reply off.
     */
    public void interruptAndRecord() {
        record(null, true);
    }

    private void record(byte[] prefix) {
        record(prefix, false);
    }

    /**
     * The checks run in order: a reply blocks unless interrupting, and a missing session is
     * connected first. A connecting session defers the turn and an active recording is kept. A
     * missing external input is started, and its onReady calls back here; an input that is not
     * ready yet waits. Then turn state is reset and recording starts.
     */
    private void record(byte[] prefix, boolean explicitInterrupt) {
        if (replyInProgress() && !explicitInterrupt) {
            diagnostic("record_blocked", "reason=reply_in_progress waiting="
                    + waiting + " playing=" + playing);
            return; // A reply owns input; ready/idle cannot reopen the mic.
        }
        if (session == null) { connect(true); return; }
        if (status == ClawAssistantState.Status.CONNECTING) { autoRecord = true; return; }
        if (recording && !replyInProgress()) return;
        if (inputFactory != null && input == null) {
            if (!session.enableExternalAudioInput()) {
                fail("当前通道不支持所选音频输入");
                return;
            }
            startInput();
            return;
        }
        if (input != null && !inputReady) return;
        // When interrupting, the old turn's timing, recording flag and buffered audio are dropped
        // before the new turn starts.
        if (replyInProgress()) {
            reportVoiceTime();
            recording = false;
            clearPendingAudio();
        }
        boolean warmCapture = capturePaused;
        capturePaused = false;
        stopKeyword();
        keywordAvailable = true;
        // The reply being cut off is marked interrupted, which makes put ignore any later text for
        // it.
        if ((waiting || playing) && replyId != 0L) {
            ClawAssistantState.Message active = find(replyId);
            if (active != null) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).id == replyId) {
                        messages.set(i, new ClawAssistantState.Message(active.id, false,
                                active.text, active.cards, true));
                    }
                }
            }
        }
        // A new output generation and listener make the old turn's queued session events stale,
        // and replyAllowed stays false until submit.
        replyAllowed = false;
        long replyGeneration = ++outputGeneration;
        session.setListener(listener(revision, replyGeneration));
        userId = 0L; transcriptFinal = false; finalTranscriptReceived = false; replyId = 0L; waiting = false;
        replyProtected = false;
        detail = "";
        submitting = false; autoStopAvailable = true;
        // Dialog mode always auto-stops; other modes use the configured next value.
        autoStop = dialogMode || nextAutoStop;
        silenceMillis = nextSilenceMillis;
        recordingLimitReached = false;
        recordingBytes = 0;
        diagnosticTurn++;
        boolean hadAudio = prefix != null && prefix.length > 0 || pendingSpeech;
        if (hadAudio) {
            inputRecoveryNotice = "";
        }
        lastSpeechActivityAt = hadAudio
                ? recordingClock.getAsLong() : -1L;
        diagnostic("record_requested", "prefix_bytes=" + (prefix == null ? 0 : prefix.length)
                + " auto_stop=" + autoStop + " silence_ms=" + silenceMillis
                + " dialog=" + dialogMode + " input_ready=" + inputReady
                + " echo_canceled=" + echoCanceled);
        // The prefix already holds speech, so it counts against the limit: a 48,000-byte prefix is
        // 1,500 ms and leaves a 53,500 ms timer. The deduction is capped so the budget stays at
        // least 1 ms.
        recordingBudgetMillis = MAX_RECORDING_MILLIS - (int) Math.min(
                MAX_RECORDING_MILLIS - 1L,
                prefix == null ? 0L : prefix.length / 32L);
        playing = false; calendar = false;
        try {
            session.interruptReply();
            session.configureAutoStop(autoStop, silenceMillis);
            // Deferred mode marks the turn as recording locally and buffers audio, starting the
            // provider once there is speech audio, or at once without speech detection. Otherwise
            // the provider records immediately and the prefix is forwarded.
            if (deferredAudio) {
                providerRecording = false;
                recording = true;
                voiceStartedAt = recordingClock.getAsLong();
                status = ClawAssistantState.Status.LISTENING;
                armRecordingTimeout();
                if (prefix != null) {
                    appendPendingAudio(prefix);
                }
                if (hadAudio || !speechDetection) {
                    startProviderRecording();
                }
            } else {
                providerRecording = true;
                session.startRecording();
                if (prefix != null) {
                    forwardRecordingAudio(prefix);
                }
            }
            publish();
            // The warm-paused input is resumed only after the new state is published, and a
            // refusal to resume fails the controller.
            if (warmCapture && !input.setPaused(false)) {
                fail("恢复拾音失败，请重试");
            }
        } catch (RuntimeException exception) {
            fail("录音失败，请重试");
        }
    }

    /**
     * The limit timer is tied to revision and output generation, so it only submits the turn it
     * was armed for.
     */
    private void armRecordingTimeout() {
        cancelRecordingTimeout.run();
        long expected = revision;
        long generation = outputGeneration;
        cancelRecordingTimeout = scheduler.after(recordingBudgetMillis, () -> {
            if (current(expected) && generation == outputGeneration) {
                submitAtRecordingLimit();
            }
        });
    }

    /**
     * Sends PCM to the session while a turn records and is not yet submitted, trimming to the byte
     * cap: with 1,750,000 bytes sent, a 20,000-byte chunk sends its first 10,000 and the limit
     * then submits the turn.
     */
    private void forwardRecordingAudio(byte[] pcm) {
        if (session == null || !recording || submitting || pcm == null || pcm.length == 0) {
            return;
        }
        if (deferredAudio && !providerRecording) {
            appendPendingAudio(pcm);
            return;
        }
        int allowed = (int) Math.min(
                pcm.length,
                MAX_RECORDING_PCM_BYTES - recordingBytes);
        if (allowed > 0) {
            recordingBytes += allowed;
            session.acceptAudio(allowed == pcm.length
                    ? pcm : Arrays.copyOf(pcm, allowed));
        }
        if (recordingBytes >= MAX_RECORDING_PCM_BYTES) {
            submitAtRecordingLimit();
        }
    }

    /**
     * True while connecting in deferred mode with a requested turn and a ready, unpaused input;
     * audio and speech heard then are kept for the coming turn.
     */
    private boolean preparingInput() {
        return deferredAudio && autoRecord
                && status == ClawAssistantState.Status.CONNECTING
                && inputReady && !capturePaused;
    }

    /**
     * Rolling buffer: with 12,000 bytes stored and a 6,000-byte chunk, the newest 10,000 stored
     * bytes move to the front and the chunk follows, giving 16,000. A 20,000-byte chunk keeps only
     * its last 16,000 bytes.
     */
    private void appendPendingAudio(byte[] pcm) {
        if (pcm == null || pcm.length == 0) {
            return;
        }
        // Keep only the newest bytes that fit in the buffer.
        int accepted = Math.min(pcm.length, pendingAudio.length);
        int retained = Math.min(pendingAudioSize, pendingAudio.length - accepted);
        if (retained > 0) {
            System.arraycopy(pendingAudio, pendingAudioSize - retained,
                    pendingAudio, 0, retained);
        }
        System.arraycopy(pcm, pcm.length - accepted, pendingAudio,
                retained, accepted);
        pendingAudioSize = retained + accepted;
    }

    private void clearPendingAudio() {
        // Zeroes the buffer contents rather than only resetting the size, and also forgets any
        // pending speech.
        Arrays.fill(pendingAudio, (byte) 0);
        pendingAudioSize = 0;
        pendingSpeech = false;
    }

    /**
     * Starts the provider for a deferred turn at most once and flushes the buffered audio as its
     * first chunk; skipped while a reply owns the mic.
     */
    private void startProviderRecording() {
        if (!deferredAudio || providerRecording || !recording
                || session == null || replyInProgress()) {
            return;
        }
        providerRecording = true;
        // Copied before clearPendingAudio zeroes the buffer; providerRecording is already true, so
        // forwardRecordingAudio sends this prefix instead of buffering it again.
        byte[] prefix = Arrays.copyOf(pendingAudio, pendingAudioSize);
        clearPendingAudio();
        diagnostic("speech_turn_start", "prefix_bytes=" + prefix.length);
        session.startRecording();
        // Send the audio buffered before the provider started recording.
        forwardRecordingAudio(prefix);
    }

    /**
     * Marks the limit as reached for the published state and submits; once submitted it does
     * nothing, so the byte cap and the timer cannot both submit.
     */
    private void submitAtRecordingLimit() {
        if (session == null || !recording || submitting) {
            return;
        }
        recordingLimitReached = true;
        submit("recording_limit");
        publish();
    }

    /**
     * Creates and starts a new external input whose callbacks are ignored once the revision
     * changes or another input replaces it; progress counters for diagnostics restart here.
     */
    private void startInput() {
        long expected = revision;
        AudioInput started = inputFactory.get();
        input = started;
        inputReady = false;
        speechDetection = true;
        lastInputReportAt = inputStartedAt = recordingClock.getAsLong();
        inputBytes = 0L;
        maxInputDispatchMillis = 0L;
        diagnostic("input_start_requested", "");
        started.start(new AudioInput.Listener() {
            private void event(Runnable change) {
                dispatch.accept(() -> {
                    if (!current(expected) || input != started) return;
                    change.run();
                    publish();
                });
            }

            @Override public void onReady(boolean canceled) {
                event(() -> {
                    diagnostic("input_ready", "startup_ms="
                            + (recordingClock.getAsLong() - inputStartedAt)
                            + " echo_canceled=" + canceled);
                    inputReady = true;
                    echoCanceled = canceled;
                    // Asks for recording again, which now gets past the input-readiness check in
                    // record().
                    record();
                });
            }
            // Epoch and recording gate are read on the input's thread when the frame arrives, so a
            // frame taken under an older gate is discarded even when it is processed later.
            @Override public void onAudio(byte[] chunk) {
                long dispatchedAtMillis = recordingClock.getAsLong();
                long epoch = inputEpoch;
                boolean recordingInput = inputRecording;
                dispatch.accept(() -> {
                    if (!current(expected) || input != started) {
                        return;
                    }
                    try {
                        long processedAtMillis = recordingClock.getAsLong();
                        long dispatchMillis = Math.max(
                                0L, processedAtMillis - dispatchedAtMillis);
                        inputBytes += chunk == null ? 0 : chunk.length;
                        maxInputDispatchMillis = Math.max(
                                maxInputDispatchMillis, dispatchMillis);
                        // inputBytes / 32 converts bytes to milliseconds, so 64,000 bytes report
                        // as input_pcm_ms=2000.
                        if (processedAtMillis - lastInputReportAt >= 1_000L) {
                            lastInputReportAt = processedAtMillis;
                            // Report input progress at most once a second.
                            diagnostic("input_progress", "input_bytes=" + inputBytes
                                    + " input_pcm_ms=" + (inputBytes / 32L)
                                    + " recording_bytes=" + recordingBytes
                                    + " recording=" + recording
                                    + " submitting=" + submitting
                                    + " dispatch_ms=" + dispatchMillis
                                    + " max_dispatch_ms=" + maxInputDispatchMillis);
                        }
                        if (epoch != inputEpoch) {
                            return; // Published state changed before this frame was processed.
                        }
                        // A frame goes to the recording turn, to the pre-connection buffer, or,
                        // outside a reply with a recognizer active, to keyword recognition;
                        // otherwise it is dropped.
                        if (recordingInput && recording && session != null) {
                            forwardRecordingAudio(chunk);
                        } else if (recordingInput && preparingInput()) {
                            appendPendingAudio(chunk);
                        } else if (!replyInProgress() && keyword != null) {
                            appendKeywordAudio(chunk);
                            keyword.acceptAudio(chunk);
                        }
                    } catch (RuntimeException exception) {
                        // A failure while a recognizer is active only disables keyword
                        // recognition; any other failure fails the controller.
                        if (keyword != null) {
                            keywordFailed();
                        } else {
                            fail("语音输入失败，请重试");
                        }
                    }
                });
            }
            // Starts a turn only if the monitor gate was open when speech began, the epoch is
            // unchanged, no reply owns the mic and monitoring still holds when processed.
            @Override public void onSpeechStarted(byte[] prefix) {
                long epoch = inputEpoch;
                boolean monitorAtSpeech = inputMonitoring;
                event(() -> {
                    diagnostic("input_speech_started", "prefix_bytes=" + prefix.length
                            + " monitoring=" + monitoring());
                    if (!monitorAtSpeech || epoch != inputEpoch || replyInProgress()) {
                        diagnostic("input_speech_ignored", "reason=protected_or_stale"
                                + " captured_epoch=" + epoch
                                + " input_epoch=" + inputEpoch);
                        return;
                    }
                    if (!monitoring()) {
                        return;
                    }
                    // Outside dialog mode, speech during a reply is checked for the
                    // interrupt keyword; otherwise it starts a new turn with its prefix.
                    if (keyword == null) {
                        heardSpeech();
                        if (!dialogMode && (waiting || playing)) {
                            recognizeKeyword(prefix);
                        } else {
                            record(prefix);
                        }
                    }
                });
            }
            // Each activity refreshes the idle countdown and last-speech time. During connection
            // it marks pending speech, and in a deferred turn it starts the provider.
            @Override public void onSpeechActivity() {
                long epoch = inputEpoch;
                boolean gateOpen = inputMonitoring || inputRecording;
                dispatch.accept(() -> {
                    if (!current(expected) || input != started
                            || !gateOpen
                            || epoch != inputEpoch || replyInProgress()) {
                        return;
                    }
                    boolean clearedRecoveryNotice = !inputRecoveryNotice.isEmpty();
                    inputRecoveryNotice = "";
                    lastSpeechActivityAt = recordingClock.getAsLong();
                    if (preparingInput()) {
                        pendingSpeech = true;
                    } else if (deferredAudio && recording && !providerRecording) {
                        try {
                            startProviderRecording();
                        } catch (RuntimeException exception) {
                            fail("录音失败，请重试");
                        }
                    }
                    heardSpeech();
                    if (clearedRecoveryNotice) {
                        publish();
                    }
                });
            }
            // Forwarded to diagnostics directly, without dispatch, tagged with the input identity,
            // its revision and whether it is stale.
            @Override public void onDiagnostic(String detail) {
                diagnostic("input_detector", "input=" + Integer.toHexString(
                        System.identityHashCode(started))
                        + " input_revision=" + expected
                        + " ignored=" + (expected != revision || input != started)
                        + " " + detail);
            }
            // Without detection nothing else would start the provider, so a deferred turn starts
            // it now; a controller with no turn or reply shows READY.
            @Override public void onDetectionUnavailable() {
                event(() -> {
                    speechDetection = false;
                    if (deferredAudio && recording && !providerRecording) {
                        try {
                            startProviderRecording();
                        } catch (RuntimeException exception) {
                            fail("录音失败，请重试");
                        }
                    }
                    if (!recording && !waiting && !playing) {
                        status = ClawAssistantState.Status.READY;
                    }
                });
            }
            @Override public void onError(String text) { event(() -> fail(text)); }
            @Override public void onSourceChanged(ClawAudioInputSource source,
                                                  String diagnostic) {
                event(() -> {
                    audioInputSource = source;
                    audioInputNotice = diagnostic == null ? "" : diagnostic;
                });
            }
            // A warm-paused controller is released rather than reconnected; otherwise the session
            // is rebuilt through reloadSessionConfiguration.
            @Override public void onRestartRequested(String message) {
                event(() -> {
                    if (capturePaused) {
                        pauseAndRelease();
                    } else {
                        reloadSessionConfiguration();
                    }
                    audioInputNotice = message == null ? "" : message;
                });
            }
            // The input was lost: pause, which may keep the session or release everything, then
            // show the message as detail.
            @Override public void onDisconnected(String message) {
                event(() -> {
                    pause();
                    detail = message == null ? "" : message;
                });
            }
        });
    }

    /**
     * Same rolling scheme as appendPendingAudio over 192,000 bytes, so only the newest 6,000 ms
     * survive.
     */
    private void appendKeywordAudio(byte[] pcm) {
        // Keep the most recent audio that fits, so a command spoken after the
        // keyword can be replayed into the new turn.
        int accepted = Math.min(pcm.length, keywordAudio.length);
        int retained = Math.min(keywordAudioSize,
                keywordAudio.length - accepted);
        if (retained > 0) {
            System.arraycopy(keywordAudio, keywordAudioSize - retained,
                    keywordAudio, 0, retained);
        }
        System.arraycopy(pcm, pcm.length - accepted,
                keywordAudio, retained, accepted);
        keywordAudioSize = retained + accepted;
    }

    /**
     * Opens one recognizer seeded with the speech prefix and gives it 8 seconds. A keyword match
     * starts a new turn, replaying the buffered audio only when a command follows the keyword.
     */
    private void recognizeKeyword(byte[] pcm) {
        Supplier<ClawKeywordRecognizer> factory = keywordFactory;
        if (factory == null || keyword != null) return;
        try {
            ClawKeywordRecognizer created = factory.get();
            keyword = created;
            keywordAudioSize = 0;
            appendKeywordAudio(pcm);
            long expected = revision;
            cancelKeywordTimeout = scheduler.after(8_000, () -> {
                if (current(expected) && keyword == created) {
                    stopKeyword(); publish();
                }
            });
            created.open(new ClawKeywordRecognizer.Listener() {
                private void event(Runnable change) {
                    dispatch.accept(() -> {
                        // Ignore callbacks from a recognizer that has since been replaced or stopped.
                        if (!current(expected) || keyword != created) return;
                        change.run(); publish();
                    });
                }

                @Override public void onText(String text) {
                    event(() -> {
                        if (ClawInterruptKeyword.matches(text)) {
                            byte[] followingCommand =
                                    ClawInterruptKeyword
                                            .hasFollowingCommand(text)
                                    ? Arrays.copyOf(keywordAudio,
                                            keywordAudioSize)
                                    : null;
                            record(followingCommand);
                        }
                    });
                }
                @Override public void onComplete() { event(ClawAssistantController.this::stopKeyword); }
                @Override public void onError() { event(ClawAssistantController.this::keywordFailed); }
            });
            // The prefix is fed only if this recognizer is still the active one after open.
            if (keyword == created) created.acceptAudio(pcm);
        } catch (RuntimeException | LinkageError exception) {
            keywordFailed();
        }
    }

    /**
     * Marks keyword recognition unavailable; setKeywordRecognizerFactory and record() mark it
     * available again.
     */
    private void keywordFailed() {
        stopKeyword();
        keywordAvailable = false;
        publish();
    }

    /**
     * Cancels the timeout and clears the reference before closing, so the recognizer's own
     * callbacks are rejected. The buffered audio is zeroed, and close errors are swallowed.
     */
    private void stopKeyword() {
        cancelKeywordTimeout.run();
        cancelKeywordTimeout = () -> {};
        ClawKeywordRecognizer active = keyword;
        keyword = null;
        Arrays.fill(keywordAudio, 0, keywordAudioSize, (byte) 0);
        keywordAudioSize = 0;
        if (active != null) {
            try { active.close(); } catch (RuntimeException ignored) {}
        }
    }
    public void submit() {
        submit("manual");
    }

    /**
     * Also bumps replyWaitEpoch, so a timer that has already fired but is still queued does
     * nothing.
     */
    private void clearReplyStartTimeout() {
        waitingForReplyStart = false;
        replyWaitEpoch++;
        cancelReplyStartTimeout.run();
        cancelReplyStartTimeout = () -> {};
    }

    /**
     * The 60-second timer fails the turn only if no sign of a reply has arrived: same epoch,
     * revision and generation, still submitted and waiting, nothing playing.
     */
    private void armReplyStartTimeout() {
        clearReplyStartTimeout();
        waitingForReplyStart = true;
        long epoch = replyWaitEpoch;
        long expected = revision;
        long generation = outputGeneration;
        cancelReplyStartTimeout = scheduler.after(
                REPLY_START_TIMEOUT_MILLIS, () -> {
            if (epoch == replyWaitEpoch && current(expected)
                    && generation == outputGeneration
                    && submitting && waiting && !playing) {
                diagnostic("reply_start_timeout", "timeout_ms="
                        + REPLY_START_TIMEOUT_MILLIS);
                fail("等待回复超时，请重试");
            }
        });
    }

    private void submit(String reason) {
        diagnostic("submit_requested", "reason=" + reason
                + " recording=" + recording
                + " submitting=" + submitting
                + " recording_ms=" + (voiceStartedAt < 0L ? -1L
                : recordingClock.getAsLong() - voiceStartedAt)
                + " recording_bytes=" + recordingBytes
                + " pcm_ms=" + (recordingBytes / 32L)
                + " last_speech_activity_ago_ms="
                + (lastSpeechActivityAt < 0L ? -1L
                : recordingClock.getAsLong() - lastSpeechActivityAt));
        // In dialog mode with an external input, a request with nothing to send pauses instead:
        // the controller is only monitoring, or it is recording with no speech activity and no
        // transcript text.
        if (dialogMode && input != null && !replyInProgress()) {
            ClawAssistantState.Message message = recording ? find(userId) : null;
            boolean dictated = message != null && !message.text.trim().isEmpty();
            if (monitoring() || (recording && lastSpeechActivityAt < 0L && !dictated)) {
                diagnostic("empty_recording_paused", "reason=" + reason
                        + " recording=" + recording
                        + " recording_bytes=" + recordingBytes);
                pause();
                return;
            }
        }
        if (session == null || !recording || submitting) {
            diagnostic("submit_ignored", "reason=" + reason);
            return;
        }
        // A deferred turn whose provider never started has no audio at the provider, so it pauses
        // rather than submitting.
        if (deferredAudio && !providerRecording) {
            pause();
            return;
        }
        // From here the reply owns the mic: the gate closes at once, idle and limit timers stop,
        // reply events are accepted again and the reply-start timer runs.
        submitting = true;
        replyProtected = true;
        waiting = true;
        status = ClawAssistantState.Status.WAITING;
        updateInputGate();
        if (dialogMode) {
            cancelIdleTimeout();
        }
        cancelRecordingTimeout.run();
        cancelRecordingTimeout = () -> {};
        replyAllowed = true;
        armReplyStartTimeout();
        try { session.stopRecording(reason); publish(); }
        catch (RuntimeException exception) { fail("提交语音失败，请重试"); }
    }

    /**
     * A warm pause is tried first when a deferred turn has not reached the provider: the input is
     * paused and the session kept, with a new output generation so its events are ignored. If the
     * input cannot pause, everything is released.
     */
    public void pause() {
        diagnostic("pause_requested", "");
        inputRecoveryNotice = "";
        if (deferredAudio && inputReady && !providerRecording && !replyInProgress()) {
            // Set before the gate update so the gate is already closed when the input is asked to
            // pause.
            capturePaused = true;
            updateInputGate();
            if (input.setPaused(true)) {
                reportVoiceTime();
                cancelRecordingTimeout.run();
                cancelRecordingTimeout = () -> {};
                clearPendingAudio();
                recording = false; autoRecord = false;
                long replyGeneration = ++outputGeneration;
                replyAllowed = false;
                session.setListener(listener(revision, replyGeneration));
                status = ClawAssistantState.Status.PAUSED;
                detail = "";
                diagnostic("capture_paused", "retained_session=true retained_route=true");
                // In dialog mode the idle timer is armed, and its expiry ends the session unless
                // it is re-armed or made stale first.
                if (dialogMode) {
                    armIdleTimeout();
                }
                publish();
                return;
            }
        }
        pauseAndRelease();
    }

    private void pauseAndRelease() {
        release();
        status = ClawAssistantState.Status.PAUSED;
        detail = "";
        if (dialogMode) {
            armIdleTimeout();
        }
        publish();
    }

    /**
     * Rebuilds the connection with the same scope and settings; it does nothing when off, paused
     * or failed.
     */
    public void reloadSessionConfiguration() {
        if (status == ClawAssistantState.Status.OFF
                || status == ClawAssistantState.Status.PAUSED
                || status == ClawAssistantState.Status.FAILED) {
            return;
        }
        if (owner != null && !Objects.equals(owner, scope.get())) {
            end(true);
            return;
        }
        if ((waiting || playing) && replyId != 0L) {
            ClawAssistantState.Message active = find(replyId);
            if (active != null) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).id == replyId) {
                        messages.set(i, new ClawAssistantState.Message(active.id,
                                false, active.text, active.cards, true));
                    }
                }
            }
        }
        // The reconnect starts a turn if the old connection had any mic or reply activity. status
        // is set to OFF because release leaves it as it was, and connect returns early while
        // CONNECTING.
        boolean restart = recording || inputReady || autoRecord || waiting || playing;
        release();
        status = ClawAssistantState.Status.OFF;
        connect(restart);
    }

    /**
     * With clear, all messages and ids are dropped too; otherwise the history stays visible after
     * the session closes.
     */
    public void end(boolean clear) {
        diagnostic("end_requested", "clear=" + clear);
        release(); reportedCreations.clear(); skillId = null;
        status = ClawAssistantState.Status.OFF; detail = "";
        if (clear) { messages.clear(); userId = replyId = 0; }
        owner = null;
        publish();
    }

    public void fail(String text) {
        diagnostic("failure", "error=" + text);
        release(); status = ClawAssistantState.Status.FAILED;
        detail = text == null ? "语音连接失败，请重试" : text;
        // After release bumps the revision, this timer is the fresh one, and on expiry it ends the
        // session with its messages cleared.
        if (dialogMode) {
            armIdleTimeout();
        }
        publish();
    }

    /**
     * Only valid while a calendar prompt is pending; the flag is cleared before the session is
     * answered.
     */
    public void calendarPermission(boolean granted) {
        if (session == null || !calendar) return;
        calendar = false; session.completeCalendarPermission(granted); publish();
    }


    /**
     * The callback is always completed: at once with an error when no live session exists,
     * otherwise on the dispatcher after the session answers.
     */
    public void setTaskEnabled(String taskId, boolean enabled,
                               ClawBusinessVoiceSession.TaskCallback callback) {
        // current(revision) compares revision with itself, so it only checks the owner scope and
        // ends the session if that changed.
        if (session == null || !current(revision)) {
            callback.complete(null, "请重新连接语音后重试");
            return;
        }
        long expected = revision;
        session.setTaskEnabled(taskId, enabled, (task, error) ->
                dispatch.accept(() -> {
                    if (!current(expected)) {
                        callback.complete(null, "语音会话已结束，请重试");
                        return;
                    }
                    if (task != null) {
                        // Every message's card list is rebuilt, with any card for this task id
                        // replaced by its updated copy, so the change shows across the whole
                        // history.
                        for (int messageIndex = 0; messageIndex < messages.size();
                             messageIndex++) {
                            ClawAssistantState.Message message = messages.get(messageIndex);
                            List<ClawVoiceSkillCard> cards = new ArrayList<>();
                            for (ClawVoiceSkillCard card : message.cards) {
                                cards.add(card.id.equals(taskId)
                                        ? card.withEnabled(task) : card);
                            }
                            messages.set(messageIndex, new ClawAssistantState.Message(
                                    message.id, message.user, message.text,
                                    cards, message.interrupted));
                        }
                        publish();
                    }
                    callback.complete(task, error);
                }));
    }

    /**
     * Tears down everything the connection owns; message history, skill and owner are left to
     * end().
     */
    private void release() {
        diagnostic("release", "recording=" + recording + " playing=" + playing
                + " waiting=" + waiting);
        reportVoiceTime();
        inputRecoveryNotice = "";
        clearReplyStartTimeout();
        cancelIdleTimeout();
        cancelRecordingTimeout.run();
        cancelRecordingTimeout = () -> {};
        recordingLimitReached = false;
        recordingBytes = 0L;
        // Incrementing revision here, and inputEpoch and outputGeneration below, makes every
        // callback and timer captured so far stale.
        ++revision; cancelTimeout.run(); cancelTimeout = () -> {};
        autoRecord = recording = playing = waiting = calendar = submitting = false;
        replyProtected = false;
        capturePaused = false;
        providerRecording = deferredAudio = false;
        clearPendingAudio();
        ++inputEpoch; inputRecording = inputMonitoring = false; ++outputGeneration; replyAllowed = true;
        stopKeyword();
        // References are cleared before closing, so callbacks raised during close fail their
        // identity checks.
        AudioInput active = input; input = null; inputReady = false;
        audioInputSource = null;
        audioInputNotice = "";
        if (active != null) active.close();
        ClawBusinessVoiceSession activeSession = session; session = null;
        if (activeSession != null) {
            // The listener is detached before close so the closing session cannot reach this
            // controller.
            activeSession.setListener(null);
            try { activeSession.close(); } catch (RuntimeException ignored) {}
        }
    }

    private ClawAssistantState.Message find(long id) {
        for (ClawAssistantState.Message message : messages) if (message.id == id) return message;
        return null;
    }

    /**
     * Updates or inserts by id. A non-user message marked interrupted is never overwritten, and
     * identical text and cards are skipped. A new message is appended, and only the newest 40 are
     * kept.
     */
    private void put(long id, boolean user, String text, List<ClawVoiceSkillCard> cards) {
        ClawAssistantState.Message replacement = new ClawAssistantState.Message(
                id, user, text == null ? "" : text, cards);
        for (int index = 0; index < messages.size(); index++) {
            if (messages.get(index).id == id) {
                ClawAssistantState.Message current = messages.get(index);
                if (current.interrupted && !user) return;
                if (current.text.equals(replacement.text)
                        && current.cards.equals(replacement.cards)) return;
                messages.set(index, replacement); return;
            }
        }
        messages.add(replacement);
        while (messages.size() > 40) messages.remove(0);
    }

    /**
     * Refreshes the idle timer and the mic gate before the snapshot goes to the observer, so the
     * published state matches what the input is told to do.
     */
    private void publish() {
        updateDialogIdleTimeout();
        updateInputGate();
        observer.accept(state());
    }

    /**
     * Recording is allowed during a turn or pre-connection preparation unless paused, submitted or
     * protected. Monitoring follows monitoring() but stays closed while a recognizer runs. Any
     * change bumps inputEpoch so frames read under the old gate are dropped, and monitor is called
     * each time with playing as echo protection.
     */
    private void updateInputGate() {
        boolean allowRecording = recording || preparingInput();
        allowRecording &= !capturePaused && !submitting && !replyInProgress();
        boolean allowMonitor = monitoring();
        allowMonitor &= keyword == null;
        if (allowRecording != inputRecording || allowMonitor != inputMonitoring) {
            inputEpoch++;
            inputRecording = allowRecording; inputMonitoring = allowMonitor;
        }
        AudioInput active = input;
        if (active != null) active.monitor(allowMonitor, playing);
    }
}
