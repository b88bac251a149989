/*
 * Owns at most one streaming ASR session for a screen and republishes each engine callback as an
 * immutable AsrEvent on a LiveData. startCapture lazily builds and opens the engine with the Volc
 * Ark provider and settings from FeatureClaw, then starts capture. pauseCapture and
 * closeAsrSession act only when an engine exists. Closing drops the engine, so the next
 * startCapture builds a new one, and onCleared closes it when the view model is discarded. Events
 * are delivered with setValue on the main thread.
 */
package com.selviro.claw.voice;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.selviro.claw.FeatureClaw;

public class ClawTranscriptionViewModel extends AndroidViewModel {

    public static final int ERROR_SESSION_BUSY = -18021;
    
    /**
     * Null until the first startCapture and again after closeAsrSession; a non-null value marks a
     * live session.
     */
    private StreamingAsrEngine asrEngine;

    /**
     * Rebuilt each time a new engine is created and kept after close.
     */
    private StreamingAsrSessionConfig sessionConfig;

    /**
     * Observers that are inactive while several events arrive see only the latest one once they
     * become active, because LiveData holds a single value.
     */
    private final MutableLiveData<AsrEvent> asrEventLiveData = new MutableLiveData<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClawTranscriptionViewModel(Application application) {
        super(application);
    }

    public LiveData<AsrEvent> getAsrEventLiveData() {
        return asrEventLiveData;
    }

    void prepareAsrSession(StreamingAsrProvider provider) {
        // Returns while an engine exists, so repeated startCapture calls reuse the open session
        // instead of opening a second one, and the provider argument is then ignored.
        if (asrEngine != null) {
            return;
        }
        // Settings are read from FeatureClaw at this moment, so later changes there apply only to
        // the next engine.
        sessionConfig = StreamingAsrSessionConfig.builder()
                .provider(provider)
                .volcArkApiEndpoint(FeatureClaw.getInstance().getVolcArkAsrApiEndpoint())
                .volcArkApiKey(FeatureClaw.getInstance().getVolcArkAsrApiKey())
                .volcArkAppKey(FeatureClaw.getInstance().getVolcArkAsrAppKey())
                .volcArkAccessKey(FeatureClaw.getInstance().getVolcArkAsrAccessKey())
                .volcArkResourceId(FeatureClaw.getInstance().getVolcArkAsrResourceId())
                .build();
        asrEngine = StreamingAsrEngineFactory.create(getApplication(), sessionConfig);
        // Events are handed to the main thread one by one, so they can come from any thread and
        // each one is delivered in order.
        asrEngine.setListener(new StreamingAsrEngine.Listener() {

            @Override
            public void onConnecting() {
                postEvent(AsrEvent.connecting());
            }

            @Override
            public void onReady() {
                postEvent(AsrEvent.ready());
            }

            @Override
            public void onCaptureStarted(int bufferSize) {
                postEvent(AsrEvent.captureStarted(bufferSize));
            }

            @Override
            public void onFirstAudioData(int packetSize) {
                postEvent(AsrEvent.firstAudioData(packetSize));
            }

            @Override
            public void onText(String text, boolean finalResult) {
                postEvent(AsrEvent.text(text, finalResult));
            }

            @Override
            public void onError(int errorCode, String message, boolean recoverable) {
                postEvent(AsrEvent.error(errorCode, message, recoverable));
            }

            @Override
            public void onClosed() {
                postEvent(AsrEvent.closed());
            }
        });
        // The session is only opened here; capture waits for startCapture.
        asrEngine.open(sessionConfig);
    }

    public void startCapture() {
        // Always asks for the Volc Ark provider.
        prepareAsrSession(StreamingAsrProvider.VOLC_ARK_API);
        if (asrEngine != null) {
            asrEngine.startCapture();
        }
    }

    public void pauseCapture() {
        if (asrEngine != null) {
            // Pausing keeps the engine and its session, unlike closeAsrSession.
            asrEngine.pauseCapture();
        }
    }

    public void closeAsrSession() {
        if (asrEngine != null) {
            asrEngine.close();
            // Clearing the field lets the next startCapture build a fresh engine. The listener is
            // not detached here, so anything the old engine still reports reaches the LiveData.
            asrEngine = null;
        }
    }

    private void postEvent(AsrEvent event) {
        // setValue must run on the main thread, which is why each event is posted through
        // mainHandler instead of being set from the engine's calling thread.
        mainHandler.post(() -> asrEventLiveData.setValue(event));
    }

    @Override
    protected void onCleared() {
        // Releases the engine when the owner goes away; with no engine this does nothing.
        closeAsrSession();
        super.onCleared();
    }

    /**
     * Immutable event record built only through the factories below. Fields that do not apply to a
     * type hold 0, null or false, and recoverable is true for every type except errors, which
     * carry the engine's flag.
     */
    public static final class AsrEvent {
        public static final int TYPE_CONNECTING = 1;
        public static final int TYPE_READY = 2;
        public static final int TYPE_CAPTURE_STARTED = 3;
        public static final int TYPE_FIRST_AUDIO_DATA = 4;
        public static final int TYPE_TEXT = 5;
        public static final int TYPE_ERROR = 6;
        public static final int TYPE_CLOSED = 7;

        public final int type;
        /**
         * Engine error code for error events, 0 for all other types.
         */
        public final int code;
        /**
         * Holds the capture buffer size in bytes for capture-started, the packet size for
         * first-audio-data, and 0 for all other types.
         */
        public final int size;
        /**
         * Recognized text for text events only, null otherwise.
         */
        public final String text;
        /**
         * Engine message for error events only, null otherwise.
         */
        public final String message;
        /**
         * Whether a text event is the final result; false for every other type.
         */
        public final boolean finalResult;
        public final boolean recoverable;

        private AsrEvent(int type, int code, int size, String text, String message,
                         boolean finalResult, boolean recoverable) {
            this.type = type;
            this.code = code;
            this.size = size;
            this.text = text;
            this.message = message;
            this.finalResult = finalResult;
            this.recoverable = recoverable;
        }

        static AsrEvent connecting() {
            return new AsrEvent(TYPE_CONNECTING, 0, 0, null, null, false, true);
        }

        static AsrEvent ready() {
            return new AsrEvent(TYPE_READY, 0, 0, null, null, false, true);
        }

        static AsrEvent captureStarted(int bufferSize) {
            return new AsrEvent(TYPE_CAPTURE_STARTED, 0, bufferSize, null, null, false, true);
        }

        static AsrEvent firstAudioData(int packetSize) {
            return new AsrEvent(TYPE_FIRST_AUDIO_DATA, 0, packetSize, null, null, false, true);
        }

        static AsrEvent text(String text, boolean finalResult) {
            return new AsrEvent(TYPE_TEXT, 0, 0, text, null, finalResult, true);
        }

        /**
         * The only factory that carries a code, a message and the engine's recoverable flag.
         */
        static AsrEvent error(int errorCode, String message, boolean recoverable) {
            return new AsrEvent(TYPE_ERROR, errorCode, 0, null, message, false, recoverable);
        }

        static AsrEvent closed() {
            return new AsrEvent(TYPE_CLOSED, 0, 0, null, null, false, true);
        }
    }
}
