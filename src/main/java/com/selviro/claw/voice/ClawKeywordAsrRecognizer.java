/*
 * Turns pushed PCM audio into keyword text through a streaming ASR engine configured from
 * FeatureClaw and run with external audio input. open must come first: it builds the engine, a
 * turn detector and a listener, then opens the session and starts capture. acceptAudio then feeds
 * each chunk to both the engine and the detector. When the detector fires, capture is finished
 * once and later audio is dropped. Engine text and errors are re-posted to the main thread and
 * discarded if close has run by the time they arrive.
 */
package com.selviro.claw.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.assistant.ClawKeywordRecognizer;
import com.selviro.claw.assistant.ClawPcmTurnDetector;

public class ClawKeywordAsrRecognizer implements ClawKeywordRecognizer {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private StreamingAsrEngine engine;
    private ClawKeywordRecognizer.Listener listener;
    private ClawPcmTurnDetector endpoint;
    /**
     * closed and finishing are only ever set to true, so once either is set acceptAudio drops all
     * audio for the rest of this object's life.
     */
    private boolean closed;
    private boolean finishing;

    public ClawKeywordAsrRecognizer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void open(ClawKeywordRecognizer.Listener listener) {
        this.listener = listener;
        FeatureClaw config = FeatureClaw.getInstance();
        StreamingAsrSessionConfig sessionConfig = StreamingAsrSessionConfig.builder()
                .provider(StreamingAsrProvider.VOLC_ARK_API)
                .volcArkApiEndpoint(config.getVolcArkAsrApiEndpoint())
                .volcArkApiKey(config.getVolcArkAsrApiKey())
                .volcArkAppKey(config.getVolcArkAsrAppKey())
                .volcArkAccessKey(config.getVolcArkAsrAccessKey())
                .volcArkResourceId(config.getVolcArkAsrResourceId())
                .build();
        engine = StreamingAsrEngineFactory.create(context, sessionConfig);
        engine.setExternalAudioInput(true);
        // The detector callback finishes capture at most once; setting finishing also stops
        // acceptAudio from forwarding more audio afterwards.
        endpoint = new ClawPcmTurnDetector(800, () -> {
            if (!closed && !finishing) {
                finishing = true;
                engine.finishCapture();
            }
        });
        engine.setListener(new StreamingAsrEngine.Listener() {
            // Text and error callbacks go through here so they run on the main thread and are
            // skipped when close has already happened.
            private void event(Runnable action) {
                main.post(() -> {
                    if (!closed) {
                        action.run();
                    }
                });
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onCaptureStarted(int bufferSize) {
            }

            @Override
            public void onFirstAudioData(int bytes) {
            }

            @Override
            public void onText(String text, boolean isFinal) {
                event(() -> {
                    ClawKeywordRecognizer.Listener current = ClawKeywordAsrRecognizer.this.listener;
                    if (current != null) {
                        // onText is sent for partial and final results alike. A final result also
                        // sends onComplete, unless the onText handler itself called close.
                        current.onText(text);
                        if (isFinal && !closed) {
                            current.onComplete();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message, boolean recoverable) {
                event(() -> {
                    // The error is reduced to a bare onError; code, message and recoverable are
                    // not passed on.
                    if (listener != null) {
                        listener.onError();
                    }
                });
            }

            @Override
            public void onClosed() {
            }
        });
        engine.open(sessionConfig);
        // Capture starts within this same call, right after the session is opened.
        engine.startCapture();
    }

    @Override
    public void acceptAudio(byte[] audio) {
        // engine is null before open and after close, so this guard also covers calls outside that
        // window; the detector always gets the whole array, from offset 0 to its full length.
        if (!closed && !finishing && engine != null) {
            engine.acceptAudio(audio);
            endpoint.accept(audio, 0, audio.length);
        }
    }

    @Override
    public void close() {
        // A second call returns at once.
        if (closed) {
            return;
        }
        closed = true;
        // The listener is cleared before the engine is torn down, so events already queued on the
        // main thread find both closed set and no listener.
        listener = null;
        if (endpoint != null) {
            endpoint.close();
        }
        endpoint = null;
        if (engine != null) {
            engine.close();
        }
        engine = null;
    }
}
