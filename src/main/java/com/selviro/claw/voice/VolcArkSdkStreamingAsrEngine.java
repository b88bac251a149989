package com.selviro.claw.voice;

import android.content.Context;

/**
 * Engine for the VOLC_ARK_SDK provider. The Volc speech SDK is not part of this build, so opening a
 * session reports ERROR_PROVIDER_UNSUPPORTED (fatal) and the session never becomes ready; callers
 * use VOLC_ARK_API for Volc recognition.
 */
final class VolcArkSdkStreamingAsrEngine implements StreamingAsrEngine {
    private final Context context;
    private Listener listener;
    private boolean open;

    VolcArkSdkStreamingAsrEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override public void open(StreamingAsrSessionConfig config) {
        if (open) {
            if (listener != null) listener.onError(ERROR_SESSION_BUSY, "session already open", false);
            return;
        }
        open = true;
        if (listener != null) {
            listener.onError(ERROR_PROVIDER_UNSUPPORTED,
                    "Volc ARK SDK engine is not available in " + context.getPackageName(), true);
        }
    }

    @Override public void startCapture() {
    }

    @Override public void pauseCapture() {
    }

    @Override public boolean isSessionReady() {
        return false;
    }

    @Override public boolean isCapturing() {
        return false;
    }

    @Override public void close() {
        if (!open) return;
        open = false;
        if (listener != null) listener.onClosed();
    }
}
