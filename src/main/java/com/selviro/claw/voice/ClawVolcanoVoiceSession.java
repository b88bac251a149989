/*
 * Runs one voice turn at a time. startRecording builds a speech engine from FeatureClaw settings
 * and streams its text to the listener. When auto-stop is on, it also feeds PCM to a
 * ClawPcmTurnDetector that asks for a stop after silence. stopRecording waits for a final result
 * or a 3 s timeout, then finishSubmission sends the transcript over the shared plugin chat client.
 * handle turns the reply into a system calendar entry and a skill card when it carries a task
 * config, pausing for calendar permission if needed. Each new recording, interruptReply and close
 * bumps turn, and every queued callback compares it with the value it captured so stale events are
 * dropped.
 */
package com.selviro.claw.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawPcmTurnDetector;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessVoiceSession;
import com.selviro.claw.business.ClawVoiceSkillCard;
import com.selviro.claw.data.response.ClawChatResponseData;
import com.selviro.claw.data.response.ClawChatResult;
import com.selviro.claw.data.response.ClawTaskConfig;
import com.selviro.claw.manager.ClawPluginChatWsClient;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.ui.schedule.ClawScheduleBackendSyncer;
import com.selviro.claw.ui.schedule.ClawScheduleItem;
import com.selviro.claw.ui.schedule.ClawSystemCalendarRepository;
import com.selviro.claw.utils.ClawErrorText;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.function.Consumer;

public class ClawVolcanoVoiceSession implements ClawBusinessVoiceSession {
    private final Context context;
    private final ClawSystemCalendarRepository calendar;
    /**
     * Engine, detector and chat callbacks are reposted through this handler so that the plain
     * state fields are changed from the main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private StreamingAsrEngine asr;
    private Runnable finalTimeout;
    private ClawChatResponseData pendingCalendar;
    private String requestId;
    /**
     * Generation counter for turns. Closures capture it as expected, and any mismatch means the
     * event belongs to a turn that has been superseded. It is volatile because engine and detector
     * callbacks may read it before they repost.
     */
    private volatile int turn;
    private volatile boolean capturing, closed;
    /**
     * finalizing spans from stopRecording until finishSubmission. responding spans from sending
     * until a reply or an error. ownsChat records that this session used the shared chat client,
     * so interruptReply and close disconnect it.
     */
    private boolean finalizing, responding, ownsChat, autoStop = true, externalAudio;
    private int silenceMillis = ClawPcmTurnDetector.DEFAULT_SILENCE_MS;
    private volatile ClawPcmTurnDetector turnDetector;
    /**
     * transcript holds the latest recognized text. finalTranscript keeps the last non-blank final
     * result, so that a later blank result does not wipe out what was said.
     */
    private String transcript = "", finalTranscript = "";

    public ClawVolcanoVoiceSession(Context context) {
        this.context = context.getApplicationContext();
        calendar = new ClawSystemCalendarRepository(this.context);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean enableExternalAudioInput() {
        // acceptAudio checks this flag at once, but the engine only learns of it through
        // setExternalAudioInput in the next startRecording.
        externalAudio = true;
        return true;
    }

    @Override
    public void acceptAudio(byte[] pcm16k) {
        // Fed audio is dropped unless a turn is capturing in external mode with a live engine.
        if (closed || !capturing || !externalAudio || asr == null) {
            return;
        }
        asr.acceptAudio(pcm16k);
        ClawPcmTurnDetector detector = turnDetector;
        if (detector != null) {
            try {
                detector.accept(pcm16k, 0, pcm16k.length);
            } catch (RuntimeException | LinkageError ignored) {
                releaseTurnDetector();
                emit(Listener::onAutoStopUnavailable);
            }
        }
    }

    @Override
    public void interruptReply() {
        // Bumping the turn makes every pending engine, timer and chat callback from the old turn a
        // no-op.
        turn++;
        capturing = finalizing = responding = false;
        pendingCalendar = null;
        releaseTurnDetector();
        if (finalTimeout != null) {
            main.removeCallbacks(finalTimeout);
        }
        finalTimeout = null;
        if (asr != null) {
            asr.close();
        }
        asr = null;
        if (ownsChat) {
            ownsChat = false;
            ClawPluginChatWsClient.getInstance().disconnect();
        }
    }

    @Override
    public void configureAutoStop(boolean enabled, int silenceMs) {
        // Validation runs before assignment, so a rejected value leaves the old settings in place.
        // The new values only apply to the detector built by the next startRecording.
        ClawPcmTurnDetector.validate(silenceMs);
        autoStop = enabled;
        silenceMillis = silenceMs;
    }

    private void releaseTurnDetector() {
        // The field is cleared before close so that code copying turnDetector afterwards sees null
        // rather than a closed detector.
        ClawPcmTurnDetector detector = turnDetector;
        turnDetector = null;
        if (detector != null) {
            detector.close();
        }
    }

    private void emit(Consumer<Listener> action) {
        // After close, emit does nothing. The listener is copied once so one action always goes to
        // one listener.
        if (!closed) {
            Listener current = listener;
            if (current != null) {
                action.accept(current);
            }
        }
    }

    @Override
    public void connect() {
        emit(Listener::onReady);
    }

    @Override
    public void startRecording() {
        if (closed || capturing) {
            return;
        }
        // A new turn is refused while the previous one is still finalizing, waiting for a reply,
        // or parked for calendar permission.
        if (responding || finalizing || pendingCalendar != null) {
            emit(l -> l.onState(context.getString(R.string.claw_voice_busy_reply)));
            return;
        }
        if (asr != null) {
            asr.close();
        }
        transcript = "";
        finalTranscript = "";
        capturing = true;
        int expected = ++turn;
        FeatureClaw config = FeatureClaw.getInstance();
        // The provider is fixed to VOLC_ARK_API here. The endpoint and resource id fall back to
        // the builder defaults when FeatureClaw returns null or empty values, while the keys are
        // passed as given.
        StreamingAsrSessionConfig asrConfig = StreamingAsrSessionConfig.builder()
                .provider(StreamingAsrProvider.VOLC_ARK_API)
                .volcArkApiEndpoint(config.getVolcArkAsrApiEndpoint())
                .volcArkApiKey(config.getVolcArkAsrApiKey())
                .volcArkAppKey(config.getVolcArkAsrAppKey())
                .volcArkAccessKey(config.getVolcArkAsrAccessKey())
                .volcArkResourceId(config.getVolcArkAsrResourceId()).build();
        asr = StreamingAsrEngineFactory.create(context, asrConfig);
        asr.setExternalAudioInput(externalAudio);
        if (autoStop) {
            try {
                // The detector may fire from another thread. The post rechecks that the same turn
                // is still capturing, and the listener then decides whether to call stopRecording.
                turnDetector = new ClawPcmTurnDetector(silenceMillis, () -> main.post(() -> {
                    if (!closed && capturing && expected == turn) {
                        emit(Listener::onAutoStopRequested);
                    }
                }));
            } catch (RuntimeException | LinkageError ignored) {
                emit(Listener::onAutoStopUnavailable);
            }
        }
        asr.setListener(new StreamingAsrEngine.Listener() {
            // Every engine event is moved to the main thread and dropped if the session closed or
            // the turn changed in the meantime.
            private void event(Runnable action) {
                main.post(() -> {
                    if (!closed && expected == turn) {
                        action.run();
                    }
                });
            }

            @Override
            public void onConnecting() {
                event(() -> emit(l -> l.onState(context.getString(R.string.claw_voice_asr_connecting))));
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onCaptureStarted(int bufferSize) {
            }

            @Override
            public void onFirstAudioData(int byteCount) {
            }

            @Override
            public void onPcmAudio(byte[] pcm, int offset, int length) {
                ClawPcmTurnDetector detector = turnDetector;
                // In external mode the detector is fed by acceptAudio instead, so returning here
                // avoids counting the same audio twice.
                if (externalAudio || closed || expected != turn || detector == null || !capturing) {
                    return;
                }
                try {
                    detector.accept(pcm, offset, length);
                } catch (RuntimeException | LinkageError ignored) {
                    releaseTurnDetector();
                    event(() -> emit(Listener::onAutoStopUnavailable));
                }
            }

            @Override
            public void onText(String text, boolean isFinal) {
                event(() -> {
                    // Text is taken while capturing or finalizing. After finishSubmission both are
                    // false, so late results are ignored.
                    if (!capturing && !finalizing || text == null) return;
                    if (isFinal && !text.trim().isEmpty()) finalTranscript = text;
                    // Example: a final "set alarm" followed by a blank result leaves transcript as
                    // "set alarm". A non-blank partial result replaces it.
                    transcript = text.trim().isEmpty() && !finalTranscript.isEmpty() ? finalTranscript : text;
                    // While finalizing, the first final result submits immediately instead of
                    // waiting for the 3 s timeout. Otherwise the text is forwarded as a live
                    // transcript.
                    if (finalizing && isFinal) finishSubmission(expected);
                    else emit(l -> l.onTranscript(text, isFinal));
                });
            }

            @Override
            public void onError(int code, String message, boolean categoryStop) {
                // Errors are only reported. They do not stop capturing, so the turn still ends
                // through stopRecording or interruptReply.
                event(() -> emit(l -> l.onError(ClawErrorText.format(context, code))));
            }

            @Override
            public void onClosed() {
            }
        });
        // The engine listener is attached before open and startCapture, so events raised during
        // connection are not missed.
        emit(l -> l.onRecordingChanged(true));
        asr.open(asrConfig);
        asr.startCapture();
    }

    @Override
    public void stopRecording() {
        if (!capturing || closed) {
            return;
        }
        capturing = false;
        finalizing = true;
        releaseTurnDetector();
        int expected = turn;
        emit(l -> l.onRecordingChanged(false));
        // This is the fallback path. If no final result arrives within 3000 ms, whatever
        // transcript exists is submitted.
        finalTimeout = () -> {
            if (!closed && finalizing && expected == turn) finishSubmission(expected);
        };
        main.postDelayed(finalTimeout, 3000L);
        if (asr != null) {
            asr.finishCapture();
        } else {
            // With no engine there is nothing to wait for, so submission happens at once.
            finishSubmission(expected);
        }
    }

    private void finishSubmission(int expected) {
        // Only the first of the final result and the timeout gets past this guard, because it
        // clears finalizing. Later callers return here, which keeps submission to once per turn.
        if (closed || !finalizing || expected != turn) {
            return;
        }
        finalizing = false;
        if (finalTimeout != null) {
            main.removeCallbacks(finalTimeout);
        }
        finalTimeout = null;
        if (asr != null) {
            asr.close();
            asr = null;
        }
        // A blank transcript skips the chat entirely. responding stays false, so the user can
        // record again right away.
        if (transcript.trim().isEmpty()) {
            emit(l -> l.onEmptyTranscript(context.getString(com.selviro.claw.core.R.string.claw_assistant_empty_transcript)));
            return;
        }
        String text = transcript;
        emit(l -> l.onTranscript(text, true));
        emit(Listener::onReplyStarted);
        responding = true;
        send(text, true, expected, null);
    }

    private void send(String text, boolean mayRetry, int expected, String session) {
        // This is set before sending so that interruptReply or close will disconnect even if no
        // reply has come back yet.
        ownsChat = true;
        // The returned request id is kept and later passed as the session argument of the single
        // retry.
        requestId = ClawPluginChatWsClient.getInstance().sendChat(session, "openclaw-party-reminder", text, new ClawPluginChatWsClient.Listener() {
            private boolean active() {
                return !closed && turn == expected;
            }

            @Override
            public void onChatResponse(ClawChatResponseData data) {
                main.post(() -> {
                    // A response is ignored once responding has been cleared, for example after an
                    // error for the same turn.
                    if (active() && responding) {
                        handle(data);
                    }
                });
            }

            @Override
            public void onError(String message) {
                main.post(() -> {
                    if (!active()) {
                        return;
                    }
                    // On the first attempt, an error text containing "401" or the other token
                    // marker clears the stored plugin token, renews the session, and resends once
                    // with mayRetry false. A second auth failure therefore falls through to the
                    // plain error path.
                    if (mayRetry && message != null && (message.contains("401") || message.contains("Token无效"))) {
                        LoginManager.getInstance().setClawPluginToken("");
                        ClawAuthManager.getInstance().ensureSessionWithCode((ok, status) -> main.post(() -> {
                            if (!active()) {
                                return;
                            }
                            if (ok) {
                                send(text, false, expected, requestId);
                            } else {
                                responding = false;
                                emit(l -> l.onError(ClawErrorText.withCode(context, context.getString(R.string.claw_voice_login_failed), Integer.toString(status))));
                            }
                        }));
                        return;
                    }
                    // Any other error ends the reply phase so that a new recording is allowed.
                    responding = false;
                    emit(l -> l.onError(ClawErrorText.formatDetail(context, message)));
                });
            }
        });
    }

    private void handle(ClawChatResponseData data) {
        if (closed) {
            return;
        }
        // A null response or null result is reported as an invalid result and ends the reply
        // phase.
        ClawChatResult result = data == null ? null : data.getResult();
        if (result == null) {
            responding = false;
            emit(l -> l.onError(context.getString(R.string.claw_voice_invalid_result)));
            return;
        }
        // Non-empty content takes priority over reply. The chosen text is also the spoken answer
        // and the fallback note for a calendar entry.
        String reply = !TextUtils.isEmpty(result.getContent()) ? result.getContent() : result.getReply();
        // For these two states the payload's text, or null when there is no payload, is formatted
        // as the error shown to the user.
        if ("action_failed".equals(result.getState()) || "response_contract_invalid".equals(result.getState())) {
            responding = false;
            emit(l -> l.onError(ClawErrorText.formatDetail(context, result.getPayload() == null ? null : result.getPayload().toString())));
            return;
        }
        // A needs_input status or intent suppresses calendar creation even when a task with a
        // config is present.
        boolean needsInput = "needs_input".equals(result.getStatus()) || "needs_input".equals(result.getIntent());
        ClawTaskConfig config = needsInput || result.getTask() == null ? null : result.getTask().getConfig();
        // Without calendar permission the whole response is parked and responding stays true.
        // completeCalendarPermission later either replays it through handle or reports an error.
        if (config != null && !calendar.hasCalendarPermission()) {
            pendingCalendar = data;
            emit(Listener::onCalendarPermissionRequired);
            emit(l -> l.onState(context.getString(R.string.claw_voice_calendar_permission_pending)));
            return;
        }
        if (config != null) {
            // Config times are in seconds and are multiplied by 1000 below. A start of 0 falls
            // back to the trigger time, so a triggerAt of 5000 becomes 5000000 ms.
            long start = config.getStartTime() > 0 ? config.getStartTime() : config.getTriggerAt();
            // Any repeat type other than daily, weekly or monthly is stored as "once".
            String repeat = "daily".equals(config.getRepeatType()) ? "daily" : "weekly".equals(config.getRepeatType()) ? "weekly" : "monthly".equals(config.getRepeatType()) ? "monthly" : "once";
            ClawScheduleItem item = calendar.create(TextUtils.isEmpty(config.getTitle()) ? context.getString(R.string.claw_voice_new_schedule) : config.getTitle(),
                    TextUtils.isEmpty(config.getContent()) ? reply : config.getContent(), "日程", start * 1000L,
                    config.getEndTime() * 1000L, repeat, "");
            // A null item from calendar.create is treated as a failed write, and no card or reply
            // is emitted.
            if (item == null) {
                responding = false;
                emit(l -> l.onError(context.getString(R.string.claw_voice_calendar_write_failed)));
                return;
            }
            // The backend is only notified after the local calendar write has succeeded.
            new ClawScheduleBackendSyncer().onCreated(item);
            String zone = ZoneId.systemDefault().getId();
            // Start and end times are rendered in the device's default zone, and that same zone id
            // is stored on the card.
            ClawVoiceSkillCard card = new ClawVoiceSkillCard(ClawVoiceSkillCard.Kind.SCHEDULE, item.getId(), item.getTitle(),
                    item.getNote(), "", local(item.getStartAtMillis(), zone), local(item.getEndAtMillis(), zone), zone, 0, "", null);
            emit(l -> l.onSkillCards(Collections.singletonList(card)));
            emit(l -> l.onCreated(card));
        }
        responding = false;
        pendingCalendar = null;
        // With no reply text, the spoken answer is the needs-input prompt or the generic done
        // message.
        String spoken = TextUtils.isEmpty(reply) ? needsInput ? context.getString(R.string.claw_voice_needs_input) : context.getString(R.string.claw_voice_done) : reply;
        emit(l -> l.onReply(spoken, true));
        emit(Listener::onReplyCompleted);
    }

    private String local(long value, String zone) {
        // A value of zero or less yields an empty string. An end time of 0 becomes 0 ms and shows
        // as blank, while other values become ISO local date-time text in the given zone.
        return value <= 0 ? "" : Instant.ofEpochMilli(value).atZone(ZoneId.of(zone)).toLocalDateTime().toString();
    }

    @Override
    public void completeCalendarPermission(boolean granted) {
        // The parked response is taken and cleared first, so a repeated call with nothing parked
        // returns quietly.
        ClawChatResponseData data = pendingCalendar;
        pendingCalendar = null;
        if (data == null) {
            return;
        }
        // Permission is checked again, because granted alone does not prove the calendar is
        // writable.
        if (granted && calendar.hasCalendarPermission()) {
            handle(data);
        } else {
            responding = false;
            emit(l -> l.onError(context.getString(R.string.claw_voice_calendar_permission)));
        }
    }

    @Override
    public void close() {
        // Setting closed first stops emit and makes every queued main-thread post return without
        // acting.
        closed = true;
        turn++;
        capturing = finalizing = false;
        releaseTurnDetector();
        if (finalTimeout != null) {
            main.removeCallbacks(finalTimeout);
        }
        finalTimeout = null;
        pendingCalendar = null;
        listener = null;
        if (asr != null) {
            asr.close();
        }
        asr = null;
        // The shared chat client is only disconnected when this session sent through it.
        if (ownsChat) {
            ClawPluginChatWsClient.getInstance().disconnect();
        }
    }
}
