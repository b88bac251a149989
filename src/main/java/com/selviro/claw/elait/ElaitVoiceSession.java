/*
 * Keeps a small state machine, driven on the main thread. connect leads through onConnected and
 * onSessionCreated to sessionReady. For each turn, recording, replyAwaited, dropping and turnHeld
 * decide whether audio goes to the SDK, waits in heldAudio, or whether reply events are thrown
 * away. Reply text passes through ElaitReplyTextBuffer into reply, and reply audio through
 * ElaitReplyAudioPlayer. ElaitReplyCompletion, replaced for each reply, decides when
 * onReplyCompleted fires. close is final: it sets the volatile closed flag, which most callbacks
 * and the microphone thread check, and detaches the delegate and drops the WebSocket.
 */
package com.selviro.claw.elait;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.calrira.business.CalriRaBusinessInstance;
import com.calrira.business.ELRealtimeServiceDelegate;
import com.selviro.claw.assistant.ClawVoiceSessionSettings;
import com.selviro.claw.business.ClawBusinessTimers;
import com.selviro.claw.business.ClawBusinessVoiceSession;
import com.selviro.claw.business.ClawVoiceSkillCard;
import com.selviro.claw.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.Consumer;

/**
 * ALIBABA voice session on the CalriRa realtime SDK: connects the SDK WebSocket, creates the
 * session once the persona is applied, streams microphone (or external) PCM between start/stop
 * markers, and turns the SDK's recognition, reply text, reply audio and card events into
 * {@link ClawBusinessVoiceSession.Listener} calls. A speech-only session never records; it is used
 * to speak notification text through {@link #submitTtsText}. All delegate callbacks arrive on the
 * main thread.
 */
final class ElaitVoiceSession implements ClawBusinessVoiceSession, ELRealtimeServiceDelegate {
    private static final String TAG = "ClawElaitVoice";
    /**
     * 16 kHz mono 16-bit audio is 32,000 bytes a second, which gives the 1280 bytes per 40 ms
     * read.
     */
    private static final int SAMPLE_RATE = 16000;
    /** 40 ms of 16-bit mono PCM per microphone read. */
    private static final int CHUNK_BYTES = 1280;

    private final Context context;
    /**
     * Receives the name of a permission to request; only cards calls it, with WRITE_CALENDAR, and
     * it may be null.
     */
    private final Consumer<String> permission;
    /**
     * Fixed at construction: when true, recording, external audio and deferred audio start are
     * refused, and the player is told of the mode.
     */
    private final boolean speechOnly;
    /**
     * Runs the reply-text timer and receives microphone failures posted from the capture thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ElaitReplyTextBuffer replyText;
    private final ElaitReplyAudioPlayer player;
    /**
     * Full text of the current reply so far; it grows with each chunk the buffer releases and is
     * reset when a reply is created or replaced by the final text.
     */
    private final StringBuilder reply = new StringBuilder();
    /**
     * External PCM received while a turn is held; endDrop sends it as one buffer and then resets
     * it.
     */
    private final ByteArrayOutputStream heldAudio = new ByteArrayOutputStream();

    /**
     * Never null: setListener replaces null with this no-op listener, so callbacks call it without
     * checks.
     */
    private Listener listener = new Listener() {};
    /**
     * The config taken at connect; onConnected waits for the persona of this same config before
     * creating the session.
     */
    private ElaitRuntime.Config identity;
    /**
     * Replaced for each reply in onResponseCreated, so completion state never carries over between
     * replies.
     */
    private ElaitReplyCompletion completion = new ElaitReplyCompletion();
    private String skillId;
    /**
     * Id of the last created reply that was not dropped; interruptReply cancels by this id once
     * replyAwaited is false.
     */
    private String responseId;
    /** A turn was sent and its reply is not created yet. */
    private boolean replyAwaited;
    /**
     * That reply was interrupted before it had an id: its events are dropped until it is created
     * (and then canceled) or ends, and the next turn is held until then, its audio kept.
     */
    private boolean dropping;
    /**
     * Set when a turn starts while dropping. While set, acceptAudio buffers instead of sending,
     * and stopRecording skips its stop marker, leaving both for endDrop.
     */
    private boolean turnHeld;
    /**
     * Guards connect against a second call while the socket is opening, and makes onError report
     * failures during this phase.
     */
    private boolean connecting;
    private boolean sessionReady;
    private boolean recording;
    private boolean externalAudio;
    /**
     * Read in onAsrRecognized to ask the caller to stop after a final transcript.
     */
    private boolean autoStop;
    /**
     * Volatile because the capture thread reads it in its loop.
     */
    private volatile boolean closed;
    /**
     * The microphone worker, or null when nothing is capturing.
     */
    private Thread capture;

    /**
     * A normal session that can record.
     */
    ElaitVoiceSession(Context context, Consumer<String> permission) {
        this(context, permission, false);
    }

    ElaitVoiceSession(Context context, Consumer<String> permission, boolean speechOnly) {
        this.context = context.getApplicationContext();
        this.permission = permission;
        this.speechOnly = speechOnly;
        // The text buffer gets a scheduler built on the main handler: each delayed action is
        // posted, and the returned runnable removes that post. Each chunk it releases is appended
        // to reply, and the whole text so far goes out as a partial reply.
        replyText = new ElaitReplyTextBuffer((delay, action) -> {
            main.postDelayed(action, delay);
            return () -> main.removeCallbacks(action);
        }, text -> {
            reply.append(text);
            if (!closed) listener.onReply(reply.toString(), false);
        });
        // Player callbacks are dropped once closed. The drained callback reports completion only
        // when completion.playbackDrained() returns true, and replyCompleted still checks
        // completedNormally.
        player = new ElaitReplyAudioPlayer(this.context,
                state -> { if (!closed) listener.onState(state); },
                message -> { if (!closed) listener.onError(message); },
                playing -> { if (!closed) listener.onPlaybackChanged(playing); },
                drainedId -> { if (!closed && completion.playbackDrained()) replyCompleted(); },
                speechOnly,
                () -> { if (!closed) listener.onSpeechPlaybackStarted(); });
    }

    boolean isClosed() {
        return closed;
    }

    @Override public void setListener(Listener value) {
        listener = value == null ? new Listener() {} : value;
    }

    /**
     * Speech-only sessions never record, so their audio can't start later either.
     */
    @Override public boolean supportsDeferredAudioStart() {
        return !speechOnly;
    }

    /**
     * Later turns take audio from acceptAudio instead of the microphone; beginTurn and endDrop
     * then start no capture.
     */
    @Override public boolean enableExternalAudioInput() {
        if (speechOnly) return false;
        externalAudio = true;
        return true;
    }

    @Override public boolean setSkillId(String value) {
        // Null or blank clears the skill, and other values are trimmed. It is read only in
        // onConnected when the session is created, so a change after that doesn't affect the
        // current session.
        skillId = value == null || value.trim().isEmpty() ? null : value.trim();
        return true;
    }

    @Override public void connect() {
        // Returns early while connecting or ready, so repeated calls don't open a second socket.
        if (closed || connecting || sessionReady) return;
        // On failure connecting stays false, so a later connect can try again.
        if (!ElaitRuntime.isReady() || ElaitRuntime.config() == null) {
            listener.onError("语音服务未就绪，请稍后重试");
            return;
        }
        // Set before connectWs so that an onError arriving during the handshake is reported.
        connecting = true;
        identity = ElaitRuntime.config();
        CalriRaBusinessInstance sdk = ElaitRuntime.sdk();
        // Start/stop markers are sent by this session, so the SDK's own VAD stays off.
        sdk.setVadEnabled(false);
        // The delegate is registered before connectWs so that onConnected reaches this session.
        sdk.setRealtimeServiceDelegate(this);
        ElaitRuntime.voiceTiming("event=voice.connect speech_only=" + speechOnly);
        sdk.connectWs();
    }

    @Override public void startRecording() {
        // recording is set even before the session exists; onSessionCreated then starts the turn.
        if (closed || speechOnly || recording) return;
        recording = true;
        listener.onRecordingChanged(true);
        if (sessionReady) beginTurn();
    }

    @Override public void stopRecording() {
        if (!recording) return;
        recording = false;
        // Capture is joined before the stop marker; see stopCapture.
        stopCapture();
        // A held turn has sent no start marker yet. endDrop sends its start, its audio and, since
        // recording is now false, its stop marker.
        if (sessionReady && !closed && !turnHeld) {
            ElaitRuntime.sdk().sendStopMarker();
            // From here until onResponseCreated, an interruption has no id to cancel by, so
            // interruptReply switches to dropping.
            replyAwaited = true;
        }
        listener.onRecordingChanged(false);
    }

    @Override public void configureAutoStop(boolean enabled, int silenceMilliseconds) {
        // Kept even when server VAD is off; onAsrRecognized only acts on it with server VAD.
        autoStop = enabled;
        // Without server VAD no end-of-speech event arrives, so the caller detects silence itself.
        if (enabled && !ElaitSessionConfiguration.usesServerVad()) listener.onAutoStopUnavailable();
    }

    @Override public void acceptAudio(byte[] samples) {
        // External samples are accepted only during a recording turn on a ready, open session;
        // anything else is discarded.
        if (closed || !externalAudio || !recording || !sessionReady || samples == null) return;
        // While a turn is held, samples collect in heldAudio in arrival order, and endDrop sends
        // them after the start marker.
        if (turnHeld) heldAudio.write(samples, 0, samples.length);
        else ElaitRuntime.sdk().sendAudioBuffer(samples);
    }

    @Override public void interruptReply() {
        if (closed) return;
        // A reply not created yet can't be canceled now: the SDK would name the last one created.
        if (replyAwaited) dropping = true;
        else ElaitRuntime.sdk().interruptWithResponseId(responseId, null);
        // Local text and audio are stopped at once in both branches, even though the server-side
        // cancel may come later.
        replyText.clear();
        player.interrupt();
    }

    @Override public boolean submitTtsText(String text) {
        // Works only after the session is created; otherwise the result is false.
        return !closed && sessionReady && ElaitRuntime.sdk().submitTtsText(text);
    }

    @Override public void completeCalendarPermission(boolean granted) {
        // The result is only logged here.
        LogUtil.info(TAG, "calendar permission granted=" + granted);
    }

    @Override public void setTaskEnabled(String id, boolean enabled, TaskCallback callback) {
        // The callback gets the task's enabled flag on success or the error message on failure;
        // when both task and error are null, both arguments are null.
        ClawBusinessTimers.get().setEnabled(id, enabled, (task, error) -> callback.complete(
                error == null && task != null ? task.enabled : null,
                error == null ? null : error.getMessage()));
    }

    @Override public void close() {
        if (closed) return;
        closed = true;
        stopCapture();
        replyText.clear();
        player.close();
        CalriRaBusinessInstance sdk = ElaitRuntime.sdk();
        // The delegate is detached first, so the teardown below delivers no events back here.
        sdk.setRealtimeServiceDelegate(null);
        // closeSession is called only for a session that was created.
        if (sessionReady) sdk.closeSession();
        // The SDK skips connectWs while its WebSocket is open and sends no onConnected then, so
        // the next session needs a fresh one.
        sdk.disconnectWs();
        // Lets nothing read the session as ready once it is closed.
        sessionReady = false;
    }

    // Sends the start marker, then audio flows from the microphone or from acceptAudio.
    private void beginTurn() {
        // An interrupted reply is still pending, so this turn waits; endDrop sends it later.
        if (dropping) {
            turnHeld = true;
            return;
        }
        CalriRaBusinessInstance sdk = ElaitRuntime.sdk();
        // The start marker always comes before any audio of the turn.
        sdk.sendStartMarker();
        if (!externalAudio) startCapture();
    }

    private void startCapture() {
        // At most one worker runs; a second call while capturing does nothing.
        if (capture != null) return;
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            listener.onError("需要麦克风权限");
            return;
        }
        Thread worker = new Thread(() -> {
            AudioRecord record = null;
            try {
                // The buffer is the larger of 5120 bytes (four 1280-byte chunks, 160 ms) and the
                // platform minimum.
                record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(CHUNK_BYTES * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
                if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException("mic");
                record.startRecording();
                byte[] chunk = new byte[CHUNK_BYTES];
                // Runs until stopCapture interrupts the thread or the session closes.
                while (!Thread.currentThread().isInterrupted() && !closed) {
                    int count = record.read(chunk, 0, chunk.length);
                    // A negative count is an AudioRecord error code, so the loop ends through the
                    // catch.
                    if (count < 0) throw new IllegalStateException("mic read " + count);
                    if (count > 0) {
                        // The copy trims the array to the bytes read and keeps the next read from
                        // overwriting bytes already handed to the SDK.
                        byte[] pcm = java.util.Arrays.copyOf(chunk, count);
                        ElaitRuntime.sdk().sendAudioBuffer(pcm);
                    }
                }
            } catch (RuntimeException error) {
                // Reported on the main thread, and only if the session is still open and
                // recording; a failure after stopRecording stays silent.
                main.post(() -> { if (!closed && recording) listener.onError("录音失败，请重试"); });
            } finally {
                // The recorder is released on every exit path.
                if (record != null) record.release();
            }
        }, "claw-elait-mic");
        // Set before start so that a stopCapture right after this call can find and join the
        // worker.
        capture = worker;
        worker.start();
    }

    private void stopCapture() {
        Thread worker = capture;
        // Cleared before joining, so a second stopCapture finds nothing and returns.
        capture = null;
        if (worker == null) return;
        worker.interrupt();
        // The worker may be inside a read; wait so its last chunk goes out before a stop marker.
        try {
            worker.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared.
            Thread.currentThread().interrupt();
        }
    }

    // The interrupted reply is over: the held turn is sent with its audio, and stopped if it was.
    private void endDrop() {
        dropping = false;
        // Without a held turn, the drop only ends and nothing is sent.
        if (!turnHeld) return;
        turnHeld = false;
        CalriRaBusinessInstance sdk = ElaitRuntime.sdk();
        sdk.sendStartMarker();
        // With the microphone, heldAudio is empty, because only acceptAudio writes to it.
        sdk.sendAudioBuffer(heldAudio.toByteArray());
        heldAudio.reset();
        // Still recording: the microphone resumes, or external audio keeps arriving through
        // acceptAudio.
        if (recording) {
            if (!externalAudio) startCapture();
        } else {
            // Already stopped: this is the stop marker that stopRecording skipped.
            sdk.sendStopMarker();
            replyAwaited = true;
        }
    }

    private void replyCompleted() {
        // A reply that completion doesn't count as normal, such as one canceled, ends without
        // onReplyCompleted.
        if (!completion.completedNormally()) return;
        listener.onReplyCompleted();
    }

    private void cards(String json) {
        // Every card in the payload is shown. Created cards are then reported one by one, and each
        // schedule card also asks for calendar write permission when it is missing.
        List<ClawVoiceSkillCard> cards = ElaitVoiceSkillParser.parse(json);
        if (!cards.isEmpty()) listener.onSkillCards(cards);
        for (ClawVoiceSkillCard card : ElaitVoiceSkillParser.parseCreated(json)) {
            listener.onCreated(card);
            if (card.kind == ClawVoiceSkillCard.Kind.SCHEDULE
                    && context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                listener.onCalendarPermissionRequired();
                if (permission != null) permission.accept(Manifest.permission.WRITE_CALENDAR);
            }
        }
    }

    // ---- ELRealtimeServiceDelegate (main thread) ----

    @Override public void onConnected() {
        // Handles only the first connection of a session that is still open.
        if (closed || sessionReady) return;
        // Captured now, so the persona check and createSession use the config from connect, not
        // one changed since.
        ElaitRuntime.Config expected = identity;
        // The session is created only after the persona of that config is applied; on failure
        // connecting is cleared so connect can run again.
        ElaitRuntime.awaitPersonaApplied(expected, (ok, detail) -> {
            if (closed) return;
            if (!ok) {
                connecting = false;
                listener.onError("人设同步失败：" + detail);
                return;
            }
            try {
                // Voice settings are read again on each connection, together with the current
                // skillId.
                ElaitRuntime.createSession(ElaitSessionConfiguration.create(
                        ClawVoiceSessionSettings.read(context), !speechOnly), skillId, expected);
            } catch (RuntimeException error) {
                connecting = false;
                ElaitRuntime.wsError("session.create", error.getMessage(), "speech_only=" + speechOnly);
                listener.onError("语音会话创建失败");
            }
        });
    }

    @Override public void onSessionCreated(String jsonText) {
        if (closed) return;
        // The session is ready and connecting ends, so a repeated connect returns early.
        connecting = false;
        sessionReady = true;
        ElaitRuntime.voiceTiming("event=voice.session.created session_id=" + ElaitVoicePayload.sessionId(jsonText));
        listener.onReady();
        // A recording started before the session was ready begins its turn now.
        if (recording) beginTurn();
    }

    @Override public void onSessionClosed(String jsonText) {
        // Acts only on the first close event after the session was ready.
        if (closed || !sessionReady) return;
        sessionReady = false;
        stopCapture();
        listener.onState("closed");
    }

    @Override public void onSessionError(String jsonText) {
        // Both flags are cleared, so a later connect is not blocked.
        connecting = false;
        sessionReady = false;
        stopCapture();
        // Logged even after close; only the user-facing error depends on closed.
        ElaitRuntime.wsError("session", jsonText, "speech_only=" + speechOnly);
        if (!closed) listener.onError("语音会话异常，请重试");
    }

    @Override public void onAsrRecognizing(String jsonText) {
        // Partial transcripts of a turn whose reply is being dropped are not shown.
        if (closed || dropping) return;
        listener.onTranscript(ElaitVoicePayload.text(jsonText, "text"), false);
    }

    @Override public void onAsrRecognized(String jsonText) {
        if (closed) return;
        String text = ElaitVoicePayload.text(jsonText, "text");
        // Nothing was said, so no reply comes.
        if (text.isEmpty()) replyAwaited = false;
        // While dropping, an empty final transcript means the interrupted turn gets no reply, so
        // the drop ends here; any other final transcript is hidden.
        if (dropping) {
            if (text.isEmpty()) endDrop();
            return;
        }
        listener.onTranscript(text, true);
        // Asks the caller to stop only when server VAD marks the end of speech.
        if (autoStop && recording && ElaitSessionConfiguration.usesServerVad()) listener.onAutoStopRequested();
    }

    /**
     * Ignored: turns are bounded by this session's own start and stop markers.
     */
    @Override public void onSpeechBegin(long timestampMs) {
    }

    @Override public void onSpeechEnd(long timestampMs) {
    }

    @Override public void onResponseCreated(String jsonText) {
        if (closed) return;
        // The reply now exists, so later interruptions can cancel it by id.
        replyAwaited = false;
        if (dropping) {
            // The interrupted reply has its id now, so it is canceled.
            ElaitRuntime.sdk().interruptWithResponseId(ElaitVoicePayload.responseId(jsonText), null);
            // dropping stays set until this reply's canceled or done event calls endDrop.
            return;
        }
        // A new reply resets the id, completion, text and player before the listener hears of it.
        responseId = ElaitVoicePayload.responseId(jsonText);
        completion = new ElaitReplyCompletion();
        reply.setLength(0);
        replyText.clear();
        player.begin(responseId);
        listener.onReplyStarted();
    }

    @Override public void onResponseCardData(String jsonText) {
        // Cards of a dropped reply are not shown.
        if (!closed && !dropping) cards(jsonText);
    }

    @Override public void onResponseTextDelta(String jsonText) {
        if (closed || dropping) return;
        String delta = ElaitVoicePayload.text(jsonText, "delta");
        // An event carries either a delta or a whole text; the delta is used when it is present.
        replyText.append(delta.isEmpty() ? ElaitVoicePayload.text(jsonText, "text") : delta);
    }

    @Override public void onResponseTextDone(String jsonText) {
        if (closed || dropping) return;
        // Buffered text is released first, so no partial arrives after the final reply.
        replyText.flush();
        String text = ElaitVoicePayload.text(jsonText, "text");
        // An empty final text keeps the text built from deltas.
        if (!text.isEmpty()) {
            reply.setLength(0);
            reply.append(text);
        }
        listener.onReply(reply.toString(), true);
        // Cards are also parsed from the text-done payload.
        cards(jsonText);
    }

    @Override public void onResponseAudioDone(String jsonText) {
        if (!closed && !dropping) player.finish();
    }

    @Override public void onResponseByte(byte[] audioData) {
        // Empty or null chunks are ignored and do not count as received audio.
        if (closed || dropping || audioData == null || audioData.length == 0) return;
        completion.audioReceived();
        player.append(audioData);
    }

    @Override public void onResponseCanceled(String jsonText) {
        if (closed) return;
        if (dropping) {
            endDrop();
            return;
        }
        // A canceled reply stops its audio and text, and completion is told so that it won't
        // report a normal end.
        player.finishCanceled();
        replyText.clear();
        completion.responseCanceled();
    }

    @Override public void onResponseDone(String jsonText) {
        if (closed) return;
        if (dropping) {
            endDrop();
            return;
        }
        // With no audio pending the player is finished here, so playback state settles even for a
        // reply without audio.
        if (!player.hasPendingAudio()) player.finish();
        // Completion is reported from here or from the player's drained callback, whichever
        // ElaitReplyCompletion reports as the last step.
        if (completion.responseFinished()) replyCompleted();
    }

    @Override public void onError(String jsonText) {
        // Every socket error is logged, even after close.
        ElaitRuntime.wsError("ws", jsonText, "speech_only=" + speechOnly);
        if (closed) return;
        // An error is reported only while connecting or connected; an idle session ignores it.
        if (connecting || sessionReady) {
            connecting = false;
            sessionReady = false;
            stopCapture();
            listener.onError("语音连接异常，请重试");
        }
    }

    @Override public void onRealtimeError(String jsonText) {
        // Realtime errors take the same path as socket errors.
        onError(jsonText);
    }
}
