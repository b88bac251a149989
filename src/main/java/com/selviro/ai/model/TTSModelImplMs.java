/*
 * Offers the same queued text-to-speech contract through a speech SDK synthesizer, which produces
 * raw 16 kHz 16-bit mono PCM that reaches the listeners through Synthesizing events. startTTS adds
 * a request on a one-thread executor. processNextTTS starts the next one when isTts is false.
 * playTTS sets isTts and queues the creation of the synthesizer on the same executor. When
 * synthesis completes, a cleanup task scheduled 100 ms later closes the synthesizer and its
 * config, notifies the end, clears isTts and starts the next request. stopTTS shares the
 * synthesizer, config and handler fields: it removes the handlers, closes both objects and empties
 * the queue.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisCancellationDetails;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.microsoft.cognitiveservices.speech.util.EventHandler;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.util.LogUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TTSModelImplMs implements TTSModel {

    private final String TAG = "TTSModelImplMs";

    /**
     * Every access to the plain LinkedList queue runs on this thread, including each call to
     * processNextTTS, the stop task and the delayed cleanup.
     */
    private final ScheduledExecutorService singleThreadExecutor = Executors.newScheduledThreadPool(1);
    /**
     * The handler fields are replaced on each playTTS call and are kept so that stopTTS can remove
     * the same instances from the current synthesizer.
     */
    private EventHandler<SpeechSynthesisEventArgs> mSynthesisStartedEventHandler;
    private EventHandler<SpeechSynthesisEventArgs> mSynthesizingEventHandler;
    private EventHandler<SpeechSynthesisEventArgs> mSynthesisCompletedEventHandler;
    private SpeechSynthesizer currentSynthesizer;
    private SpeechConfig mSpeechConfig;
    private final Queue<TTSRequest> ttsQueue = new LinkedList<>();
    private volatile boolean isTts;
    private final Set<TTSCallbackListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void onClean() {
        stopTTS();
        if (singleThreadExecutor != null && !singleThreadExecutor.isShutdown()) {
            // The queue is cleared after the stop task that was queued just before it; shutdown
            // lets both tasks run but rejects any later submission.
            singleThreadExecutor.execute(ttsQueue::clear);
            singleThreadExecutor.shutdown();
        }
        listeners.clear();
    }

    @Override
    public synchronized void startTTS(TTSRequest ttsRequest) {
        if (ttsRequest == null) {
            return;
        }

        singleThreadExecutor.execute(() -> {
            ttsQueue.add(ttsRequest);
            processNextTTS();
        });
    }

    @Override
    public void startTTSNoQueue(TTSRequest ttsRequest) {
        if (ttsRequest != null) {
            // Runs on the caller's thread; while a request is playing, playTTS refuses it and only
            // logs.
            playTTS(ttsRequest.getTag(), ttsRequest.getText(), ttsRequest.getSpokenMan(), ttsRequest.getSpeed());
        }
    }

    @Override
    public boolean isTTSing() {
        return isTts;
    }

    @Override
    public void stopTTS() {
        if (singleThreadExecutor != null && !singleThreadExecutor.isShutdown()) {
            singleThreadExecutor.execute(() -> {
                // When no synthesizer is current, the task does nothing: the queue is kept and no
                // end is notified.
                if (currentSynthesizer != null) {
                    LogUtil.info(TAG, "stopTTS");

                    try {
                        isTts = false;
                        ttsQueue.clear();
                        notifyPlayEnd(TAG);

                        // Removing the handlers before close stops further audio and completion
                        // events from this synthesizer; clearing currentSynthesizer also makes its
                        // pending cleanup task return early.
                        currentSynthesizer.SynthesisStarted.removeEventListener(mSynthesisStartedEventHandler);
                        currentSynthesizer.Synthesizing.removeEventListener(mSynthesizingEventHandler);
                        currentSynthesizer.SynthesisCompleted.removeEventListener(mSynthesisCompletedEventHandler);
                        currentSynthesizer.close();
                        currentSynthesizer = null;
                        if (mSpeechConfig != null) {
                            mSpeechConfig.close();
                            mSpeechConfig = null;
                        }
                    } catch (Exception e) {
                        LogUtil.error(TAG, "Error stopping synthesizer: " + e.getMessage());
                    }
                }
            });
        }

    }

    @Override
    public void addListener(TTSCallbackListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TTSCallbackListener listener) {
        listeners.remove(listener);
    }

    private synchronized void processNextTTS() {
        if (isTts || ttsQueue.isEmpty()) {
            LogUtil.debug(TAG, "isTts: " + isTts + ", queueEmpty: " + ttsQueue.isEmpty());
            return;
        }

        TTSRequest request = ttsQueue.poll();
        if (request != null) {
            playTTS(request.getTag(), request.getText(), request.getSpokenMan(), request.getSpeed());
        }
    }

    private synchronized void playTTS(String tag, String text, String spokenMan, int speedSelect) {
        // A busy model, empty text or a missing voice below makes the method return with only a
        // log and no listener notification.
        if (isTts || TextUtils.isEmpty(text)) {
            LogUtil.error(TAG, "isTts: " + isTts + ", text empty: " + TextUtils.isEmpty(text));
            return;
        }

        if (TextUtils.isEmpty(spokenMan)) {

            LogUtil.debug(TAG, "spokenMan is null");
            return;
        }

        LogUtil.debug(TAG, "playTTS text = " + text + " spokenMan = " + spokenMan);

        // Set before the setup task is queued, so that later calls to processNextTTS return until
        // an end path clears the flag.
        isTts = true;

        singleThreadExecutor.execute(() -> {
            SpeechSynthesizer speechSynthesizer = null;
            SpeechConfig currentSpeechConfig = null;

            try {
                String subscription = Key.getAzureApiKey();
                // A missing key is treated as a finished request, so the queue keeps moving.
                if (TextUtils.isEmpty(subscription)) {
                    LogUtil.error(TAG, "Azure subscription key is empty");
                    isTts = false;
                    notifyPlayEnd(tag);
                    processNextTTS();
                    return;
                }

                String region = Key.getAzureRegion();
                currentSpeechConfig = SpeechConfig.fromSubscription(subscription, region);
                currentSpeechConfig.setSpeechSynthesisVoiceName(spokenMan);
                // The output format matches the raw 16 kHz 16-bit mono PCM that listeners receive.
                currentSpeechConfig.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Raw16Khz16BitMonoPcm);

                // A null audio config keeps the audio in memory, where it is delivered through the
                // Synthesizing events.
                speechSynthesizer = new SpeechSynthesizer(currentSpeechConfig, null);
                // Kept so stopTTS can detach the handlers and close this synthesizer and config.
                currentSynthesizer = speechSynthesizer;
                mSpeechConfig = currentSpeechConfig;

                // These copies tie the cleanup task to this request's synthesizer and config
                // rather than to whatever is current when the task runs.
                SpeechSynthesizer finalSpeechSynthesizer = speechSynthesizer;
                SpeechConfig finalSpeechConfig = currentSpeechConfig;

                notifyPlayStart(tag);

                mSynthesisStartedEventHandler = (o, ssea) -> LogUtil.debug(TAG, "Synthesis started");
                mSynthesizingEventHandler = (o, ssea) -> {
                    byte[] audioData = ssea.getResult().getAudioData();
                    // Empty or missing chunks are filtered out here, so notifyPlay does no check
                    // of its own.
                    if(audioData != null && audioData.length > 0){
                        notifyPlay(tag, audioData);
                    }
                };


                mSynthesisCompletedEventHandler = (o, ssea) -> {
                    LogUtil.debug(TAG, "Synthesis completed");
                    SpeechSynthesisResult result = ssea.getResult();

                    if (result.getReason() == ResultReason.SynthesizingAudioCompleted) {
                        LogUtil.debug(TAG, "Speech synthesis completed successfully");
                    } else if (result.getReason() == ResultReason.Canceled) {
                        SpeechSynthesisCancellationDetails cancellation = SpeechSynthesisCancellationDetails.fromResult(result);
                        LogUtil.error(TAG, "Speech synthesis canceled: " + cancellation.getReason() + ", ErrorDetails: " + cancellation.getErrorDetails());
                    }
                    result.close();

                    // 延迟关闭资源，确保所有事件处理都已完成
                    singleThreadExecutor.schedule(() -> {
                        // A different current synthesizer means stopTTS or a newer play has
                        // already handled this one, so closing it and notifying the end again is
                        // skipped.
                        if (currentSynthesizer != finalSpeechSynthesizer) {
                            return;
                        }
                        try {
                            finalSpeechSynthesizer.close();
                        } catch (Exception e) {
                            LogUtil.error(TAG, "Error closing synthesizer: " + e.getMessage());
                        }
                        currentSynthesizer = null;

                        try {
                            finalSpeechConfig.close();
                        } catch (Exception e) {
                            LogUtil.error(TAG, "Error closing speechConfig: " + e.getMessage());
                        }

                        notifyPlayEnd(tag);
                        LogUtil.debug(TAG, "TTS end normal");

                        // The flag is cleared only after the end is notified, so processNextTTS
                        // can start the next request.
                        isTts = false;
                        processNextTTS();
                    }, 100, TimeUnit.MILLISECONDS);
                };


                speechSynthesizer.SynthesisStarted.addEventListener(mSynthesisStartedEventHandler);
                speechSynthesizer.Synthesizing.addEventListener(mSynthesizingEventHandler);
                speechSynthesizer.SynthesisCompleted.addEventListener(mSynthesisCompletedEventHandler);

                // The call returns without waiting; the completion handler drives what happens
                // next.
                speechSynthesizer.SpeakTextAsync(text);

            } catch (Exception e) {
                // On a setup failure, whatever was created is closed, the end is notified and the
                // queue moves on, as the completion path does.
                LogUtil.error(TAG, "Error in playTTS: " + e.getMessage());

                if (speechSynthesizer != null) {
                    try {
                        speechSynthesizer.close();
                    } catch (Exception ex) {
                        LogUtil.error(TAG, "Error closing synthesizer on error: " + ex.getMessage());
                    }
                    currentSynthesizer = null;
                }

                if (currentSpeechConfig != null) {
                    try {
                        currentSpeechConfig.close();
                    } catch (Exception ex) {
                        LogUtil.error(TAG, "Error closing speechConfig on error: " + ex.getMessage());
                    }
                }

                notifyPlayEnd(tag);

                isTts = false;
                processNextTTS();
            }

        });

    }

    /**
     * Each listener call is wrapped in its own try, so one listener that throws does not stop the
     * others from being notified.
     */
    private synchronized void notifyPlayStart(String tag) {
        LogUtil.debug(TAG, "notifyPlayStart tag = " + tag);
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlayStart(tag);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlayStart callback: " + e.getMessage());
            }
        }
    }

    private synchronized void notifyPlayEnd(String tag) {
        LogUtil.debug(TAG, "notifyPlayEnd tag = " + tag);
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlayEnd(tag);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlayEnd callback: " + e.getMessage());
            }
        }
    }

    private synchronized void notifyPlay(String tag, byte[] audioData) {
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlay(tag, audioData);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlay callback: " + e.getMessage());
            }
        }
    }
}
