/*
 * Records 16 kHz mono 16-bit PCM from the phone microphone, a Bluetooth headset or a USB sound
 * card into a raw file, then converts that file to WAV on request. availableSources lists the
 * inputs a caller can pick. start hands the chosen Source to a background thread running readLoop,
 * which opens the Bluetooth route if needed, builds an AudioRecord and appends reads to the file
 * until the recording flag is cleared. The caller's thread and the reader thread share the
 * volatile flags and the record field. Errors reach the Listener through notifyError.
 */
package com.selviro.claw.ui.recording_summary;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.annotation.NonNull;

import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.PcmToWavUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * After close, released is true and any later start throws IllegalStateException.
 */
public final class ClawAudioCapture implements AutoCloseable {

    public enum SourceKind {
        PHONE,
        BLUETOOTH,
        SOUND_CARD
    }

    /**
     * device is null for the phone entry and for the generic Bluetooth fallback; a null device
     * means readLoop sets no preferred device.
     */
    public static final class Source {
        public final SourceKind kind;
        public final AudioDeviceInfo device;
        public final String label;

        Source(SourceKind kind, AudioDeviceInfo device, String label) {
            this.kind = kind;
            this.device = device;
            this.label = label;
        }
    }

    public interface Listener {
        void onError(String message);
    }

    private static final String TAG = "ClawAudioCapture";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * 16000 samples per second at 2 bytes each gives 32000 bytes per second, which elapsedMs uses
     * to turn byte counts into time.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

    private final Context context;
    private final File pcmFile;
    private final Listener listener;

    /**
     * Only the reader thread sets this, after the AudioRecord initializes, and it clears it in its
     * finally block; pause and resume act on it only when it is non-null.
     */
    private volatile AudioRecord record;
    private volatile Thread reader;
    private volatile boolean recording;
    private volatile boolean paused;
    private volatile boolean released;
    /**
     * Written only by the reader thread and never reset, so it keeps counting across sessions that
     * append to the same file.
     */
    private long recordedBytes;
    private Source source;

    /**
     * These three fields hold the audio state that openBluetoothRoute changes; scoActive makes
     * closeBluetoothRoute restore that state just once.
     */
    private boolean savedSpeakerphone;
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    private boolean scoActive;

    public ClawAudioCapture(Context context, File pcmFile, Listener listener) {
        // The application context is kept, so a capture that outlives an Activity does not keep
        // that Activity referenced.
        this.context = context.getApplicationContext();
        this.pcmFile = pcmFile;
        this.listener = listener;
    }

    @NonNull
    public static List<Source> availableSources(@NonNull Context context) {
        List<Source> result = new ArrayList<>();
        // The phone entry is added first, so the list is never empty, even without an AudioManager
        // or when enumeration throws.
        result.add(new Source(SourceKind.PHONE, null, "手机麦克风"));
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return result;
        }
        try {
            boolean hasBluetooth = false;
            for (AudioDeviceInfo d : am.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                // A null product name becomes an empty string, and the label then gets no suffix.
                String product = d.getProductName() == null ? "" : d.getProductName().toString();
                switch (d.getType()) {
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    case AudioDeviceInfo.TYPE_BLE_HEADSET:
                        result.add(new Source(SourceKind.BLUETOOTH, d, product.isEmpty() ? "蓝牙耳机" : "蓝牙耳机·" + product));
                        hasBluetooth = true;
                        break;
                    case AudioDeviceInfo.TYPE_USB_HEADSET:
                    case AudioDeviceInfo.TYPE_USB_DEVICE:
                    case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                        result.add(new Source(SourceKind.SOUND_CARD, d, product.isEmpty() ? "声卡" : "声卡·" + product));
                        break;
                    default:
                        break;
                }
            }
            // No bluetooth input listed: fall back to a generic entry if a bluetooth communication device exists
            if (!hasBluetooth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                for (AudioDeviceInfo d : am.getAvailableCommunicationDevices()) {
                    if (isBluetoothDevice(d)) {
                        result.add(new Source(SourceKind.BLUETOOTH, null, "蓝牙耳机"));
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            LogUtil.debug(TAG, "enumerate inputs failed: " + e);
        }
        return result;
    }

    private static boolean isBluetoothDevice(AudioDeviceInfo device) {
        // && binds tighter than ||, so the version check gates only the BLE test; SCO devices
        // count on every version.
        return device != null
                && (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET);
    }

    @NonNull
    public static Source defaultBluetoothSource(@NonNull Context context) {
        // Returns the first Bluetooth entry that was found; otherwise it returns a device-less
        // Bluetooth source, which openBluetoothRoute still routes to the first Bluetooth
        // communication device on S and later.
        for (Source source : availableSources(context)) {
            if (source.kind == SourceKind.BLUETOOTH) {
                return source;
            }
        }
        return new Source(SourceKind.BLUETOOTH, null, "蓝牙耳机");
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return paused;
    }

    public long elapsedMs() {
        // Multiplying before dividing keeps sub-second precision: 48000 bytes × 1000 / 32000 gives
        // 1500 ms.
        return recordedBytes * 1000L / BYTES_PER_SECOND;
    }

    public long recordedBytes() {
        return recordedBytes;
    }

    @NonNull
    public File pcmFile() {
        return pcmFile;
    }

    /**
     * The source is stored before any check. A running, unpaused capture makes this a no-op, and a
     * paused one resumes the same AudioRecord without reopening the route. Otherwise it waits,
     * while holding the monitor, for any earlier reader to finish. If that wait is interrupted, it
     * restores the interrupt flag and starts nothing.
     */
    public synchronized void start(@NonNull Source source) {
        if (released) {
            throw new IllegalStateException("capture released");
        }
        this.source = source;
        if (recording && !paused) {
            return;
        }
        if (recording && paused) {
            resumeRecording();
            return;
        }
        Thread previous = reader;
        if (previous != null && previous.isAlive()) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Both flags are set before the thread starts, so readLoop's loop sees recording as true
        // on its first check.
        recording = true;
        paused = false;
        reader = new Thread(this::readLoop, "claw-audio-capture");
        reader.start();
    }

    public synchronized void pause() {
        if (!recording || paused) {
            return;
        }
        // The reader thread sees paused and sleeps in 30 ms steps instead of reading. The
        // AudioRecord is stopped but not released, so resumeRecording can restart it.
        paused = true;
        AudioRecord r = record;
        if (r != null) {
            try {
                r.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public synchronized void resumeRecording() {
        if (!recording || !paused) {
            return;
        }
        paused = false;
        // If the reader has not yet published its AudioRecord, only the flag is cleared.
        AudioRecord r = record;
        if (r != null) {
            try {
                r.startRecording();
            } catch (IllegalStateException e) {
                notifyError(e.toString());
            }
        }
    }

    public synchronized long stop() {
        // The duration is read first; bytes the reader writes after this point are not included in
        // the returned value.
        long durationMs = elapsedMs();
        recording = false;
        paused = false;
        Thread t = reader;
        if (t != null) {
            try {
                // The wait is capped at 1.5 s. A reader still busy after that keeps running and
                // does its own cleanup, and the next start joins it with no limit.
                t.join(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return durationMs;
    }

    @Override
    public synchronized void close() {
        // released is set before stopping. stop re-enters the same monitor, which is allowed
        // because Java locks are reentrant.
        released = true;
        stop();
        // A file left empty by a session that captured nothing is removed.
        if (pcmFile.exists() && pcmFile.length() == 0) {
            //noinspection ResultOfMethodCallIgnored
            pcmFile.delete();
        }
    }

    public boolean saveTo(@NonNull File wavFile) {
        // Returns false when there is nothing to convert. The conversion uses the same rate and a
        // single channel to match the capture format. The PCM file is deleted only on success, so
        // a failed conversion can be retried.
        if (!pcmFile.exists() || pcmFile.length() == 0) {
            return false;
        }
        File parent = wavFile.getParentFile();
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        boolean ok = PcmToWavUtil.convertAudioFiles(
                pcmFile.getAbsolutePath(),
                wavFile.getAbsolutePath(),
                SAMPLE_RATE,
                (short) 1);
        if (ok) {
            //noinspection ResultOfMethodCallIgnored
            pcmFile.delete();
        }
        return ok;
    }

    public void discard() {
        if (pcmFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            pcmFile.delete();
        }
    }

    private void readLoop() {
        // The route is opened on this thread because openBluetoothRoute can poll for up to 3 s.
        if (source != null && source.kind == SourceKind.BLUETOOTH) {
            if (!openBluetoothRoute()) {
                recording = false;
                notifyError("蓝牙耳机不可用");
                return;
            }
        }
        // getMinBufferSize returns a non-positive error code for unsupported parameters, and 4096
        // bytes is then used instead. The AudioRecord gets twice this size, and each read takes
        // one minBuffer chunk.
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        if (minBuffer <= 0) {
            minBuffer = 4096;
        }
        AudioRecord r;
        try {
            // Bluetooth uses the voice-communication source to go with the MODE_IN_COMMUNICATION
            // that openBluetoothRoute sets; all other inputs use MIC.
            int audioSource = (source != null && source.kind == SourceKind.BLUETOOTH)
                    ? MediaRecorder.AudioSource.VOICE_COMMUNICATION
                    : MediaRecorder.AudioSource.MIC;
            r = new AudioRecord(audioSource, SAMPLE_RATE, CHANNEL, ENCODING, minBuffer * 2);
            if (source != null && source.device != null) {
                r.setPreferredDevice(source.device);
            }
        } catch (RuntimeException e) {
            recording = false;
            closeBluetoothRoute();
            notifyError(e.toString());
            return;
        }
        // A constructor that does not throw can still leave the object uninitialized, so it is
        // released here and the route is undone.
        if (r.getState() != AudioRecord.STATE_INITIALIZED) {
            r.release();
            recording = false;
            closeBluetoothRoute();
            notifyError("AudioRecord init failed");
            return;
        }
        record = r;
        // The file opens in append mode, so successive start/stop sessions join into one PCM file,
        // in step with recordedBytes.
        try (FileOutputStream out = new FileOutputStream(pcmFile, true)) {
            r.startRecording();
            byte[] buf = new byte[minBuffer];
            while (recording) {
                if (paused) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
                // A read of zero or any other negative code just loops again; only an invalid
                // operation or a dead object ends the loop.
                int n = r.read(buf, 0, buf.length);
                if (n > 0) {
                    out.write(buf, 0, n);
                    recordedBytes += n;
                } else if (n == AudioRecord.ERROR_INVALID_OPERATION
                        || n == AudioRecord.ERROR_DEAD_OBJECT) {
                    notifyError("AudioRecord read failed: " + n);
                    break;
                }
            }
        } catch (IOException | IllegalStateException e) {
            notifyError(e.toString());
        } finally {
            // This runs on every exit path. Clearing recording here lets isRecording report false
            // once the thread has failed or ended.
            try {
                r.stop();
            } catch (IllegalStateException ignored) {
            }
            r.release();
            record = null;
            recording = false;
            closeBluetoothRoute();
        }
    }

    private boolean openBluetoothRoute() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        try {
            // The old mode and speakerphone state are saved before any change. scoActive is set
            // first, so the catch path's closeBluetoothRoute still restores them.
            savedAudioMode = am.getMode();
            savedSpeakerphone = am.isSpeakerphoneOn();
            scoActive = true;
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Prefer the selected device, otherwise the first bluetooth communication device
                AudioDeviceInfo target = null;
                // An exact id match wins at once; otherwise the first Bluetooth communication
                // device seen is kept.
                for (AudioDeviceInfo d : am.getAvailableCommunicationDevices()) {
                    if (source.device != null && d.getId() == source.device.getId()) {
                        target = d;
                        break;
                    }
                    if (target == null && isBluetoothDevice(d)) {
                        target = d;
                    }
                }
                if (target != null && !am.setCommunicationDevice(target)) {
                    LogUtil.warn(TAG, "setCommunicationDevice rejected");
                }
            } else {
                am.setBluetoothScoOn(true);
                am.startBluetoothSco();
            }
            // Wait up to 3 s for SCO; on timeout recording is attempted anyway
            long deadline = System.currentTimeMillis() + 3000L;
            while (System.currentTimeMillis() < deadline) {
                if (am.isBluetoothScoOn()) {
                    scoActive = true;
                    return true;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
            }
            LogUtil.warn(TAG, "bluetooth sco open timeout, try recording anyway");
            // A timeout still returns true, so recording goes ahead on whatever input the system
            // has routed.
            scoActive = true;
            return true;
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "openBluetoothRoute failed: " + e);
            closeBluetoothRoute();
            return false;
        }
    }

    private void closeBluetoothRoute() {
        // This guard makes repeated calls harmless: readLoop's finally can call it after
        // openBluetoothRoute's own failure path already has.
        if (!scoActive) {
            return;
        }
        scoActive = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                am.clearCommunicationDevice();
            } else {
                am.stopBluetoothSco();
                am.setBluetoothScoOn(false);
            }
            am.setMode(savedAudioMode);
            am.setSpeakerphoneOn(savedSpeakerphone);
        } catch (RuntimeException e) {
            LogUtil.debug(TAG, "closeBluetoothRoute failed: " + e);
        }
    }

    /**
     * Most calls come from the reader thread, and from resumeRecording on the caller's thread, so
     * a Listener must accept calls off the main thread.
     */
    private void notifyError(String message) {
        LogUtil.error(TAG, "capture error: " + message);
        if (listener != null) {
            listener.onError(message);
        }
    }
}
