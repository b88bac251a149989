/*
 * Bridges a device audio source into the shared PCM input pipeline. Source callbacks check and
 * copy each chunk into a bounded queue, and a worker thread drains that queue into audio(). The
 * first onReady reports readiness without echo cancellation. A bad chunk size, a full queue or a
 * source error marks the input failed, clears the queue and reports one error. close interrupts
 * the worker and stops the source if it was started.
 */
package com.selviro.claw.assistant;

import android.content.Context;

import com.selviro.claw.core.R;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

final class ClawDevicePcmInput extends ClawPcmAudioInput {
    /**
     * Ten chunks of at most 3200 bytes each, which is 100 ms of 16 kHz 16-bit mono, hold about one
     * second of backlog.
     */
    private final ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(10);
    private final ClawDeviceAudioSource source;
    private final Context context;
    private Thread worker;
    private boolean started;
    private volatile boolean failed;
    private volatile boolean sourceReady;

    ClawDevicePcmInput(Context context, ClawDeviceAudioSource source) {
        this.context = context;
        this.source = source;
    }

    @Override public void start(ClawAssistantController.AudioInput.Listener listener) {
        this.listener = listener;
        if (closed) return;
        worker = new Thread(() -> {
            while (!closed && !failed) try {
                // The 200 ms timeout lets the loop see closed or failed even when no audio
                // arrives.
                byte[] pcm = queue.poll(200, TimeUnit.MILLISECONDS);
                if (pcm != null) audio(pcm);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                return;
            }
        }, "claw-device-pcm");
        worker.start();
        // close stops the source only once this flag is set, and then clears it so stop runs only
        // once.
        started = true;
        source.start(new ClawDeviceAudioSource.Listener() {
            @Override public void onReady() {
                if (closed || failed || sourceReady) return;
                sourceReady = true;
                ready(false);
            }

            @Override public void onAudio(byte[] pcm16Mono16Khz) {
                if (closed || failed || !sourceReady || pcm16Mono16Khz == null
                        || pcm16Mono16Khz.length == 0) return;
                // An odd length cannot hold whole 16-bit samples.
                if ((pcm16Mono16Khz.length & 1) != 0 || pcm16Mono16Khz.length > 3200) {
                    error(context.getString(R.string.claw_assistant_device_format_error));
                    return;
                }
                // The copy keeps the queued chunk separate from the caller's array.
                if (!queue.offer(Arrays.copyOf(pcm16Mono16Khz, pcm16Mono16Khz.length))) {
                    error(context.getString(R.string.claw_assistant_device_audio_backlog));
                }
            }

            @Override public void onError(String message) {
                error(message == null || message.trim().isEmpty()
                        ? context.getString(R.string.claw_assistant_device_disconnected) : message);
            }
        });
    }

    /**
     * Synchronized together with the failed check, so concurrent failures report only the first
     * error.
     */
    private synchronized void error(String message) {
        if (closed || failed) return;
        failed = true;
        queue.clear();
        listener.onError(message);
    }

    @Override public void close() {
        super.close();
        queue.clear();
        // Interrupting wakes the worker from poll so it exits at once.
        if (worker != null) worker.interrupt();
        if (started) {
            started = false;
            source.stop();
        }
    }
}
