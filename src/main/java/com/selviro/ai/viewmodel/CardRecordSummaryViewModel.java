/*
 * Adds on-demand transcription to the record summary. transcribeAudio picks a recognizer backend
 * from the settings. A worker thread then reads or decodes the audio file to PCM and writes it to
 * the recognizer in 40 ms chunks at real-time pace. Results come back through onRTASRData, which
 * keeps the latest text for each pid and posts the growing part list. When feeding ends, the
 * joined text and the parts are written into the loaded record, which is then fetched again.
 */
package com.selviro.ai.viewmodel;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.model.RTASRModel;
import com.selviro.ai.model.RTASRModelImplIf;
import com.selviro.ai.model.RTASRModelImplIfApi;
import com.selviro.ai.model.RTASRModelImplIfOversea;
import com.selviro.ai.model.RTASRModelImplMs;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Summary of a record-card recording. Card recordings may be saved without a transcript; they are
 * then transcribed from their audio file: the audio (PCM as recorded, or decoded AAC) is fed to the
 * real-time recognition of the AI platform as external audio, 16 kHz mono 16-bit.
 */
public class CardRecordSummaryViewModel extends RecordSummaryViewModel {

    private static final String TAG = "CardRecordSummaryViewModel";
    /**
     * 40 ms of 16 kHz mono 16-bit audio per write, fed in real time.
     */
    private static final int CHUNK_BYTES = 1280;
    /**
     * Pairs with CHUNK_BYTES: 16000 samples per second times 2 bytes is 32 bytes per millisecond,
     * and 32 × 40 = 1280. The same ratio turns a PCM length into a duration in transcribeAudio.
     */
    private static final int CHUNK_MILLIS = 40;

    /**
     * onStart, and the early busy onFail, run on the calling thread. onEstimatedCost, onSuccess
     * and the later onFail calls run on the worker thread, so an implementation has to move to the
     * main thread before it touches views.
     */
    public interface TranscriptionCallback {
        void onStart();

        void onSuccess();

        void onFail(String errorMsg);

        /**
         * Receives the milliseconds of audio still left to feed, reported once per second of audio
         * fed.
         */
        void onEstimatedCost(int milliseconds);
    }

    /**
     * Replaced on every transcribeAudio call, so onCleared cleans only the most recent recognizer.
     */
    private RTASRModel rtasrModel;

    public boolean isHasOriginText() {
        return !StringUtil.isNullOrEmpty(getOriginText());
    }

    public void transcribeAudio(String filePath, String lang, TranscriptionCallback callback) {
        // A second call while the current recognizer reports itself running fails at once, without
        // calling onStart.
        if (rtasrModel != null && rtasrModel.isRTASRRunning()) {
            callback.onFail("transcription running");
            return;
        }
        callback.onStart();
        // Microsoft translation takes precedence; the API flag is checked only when the oversea
        // flag is set.
        if (SettingsManager.getInstance().isUseMsTranslation()) {
            rtasrModel = new RTASRModelImplMs();
        } else if (SettingsManager.getInstance().isOversea()) {
            rtasrModel = SettingsManager.getInstance().isUseIflyApi() ? new RTASRModelImplIfApi() : new RTASRModelImplIfOversea();
        } else {
            rtasrModel = new RTASRModelImplIf();
        }
        // LinkedHashMap keeps pids in the order they first appear. A later result for the same pid
        // overwrites its value without moving it, so the joined text keeps sentence order.
        Map<String, RecordPartListItem> parts = new LinkedHashMap<>();
        Map<String, String> texts = new LinkedHashMap<>();
        // A one-element array lets the listener read a count that the worker thread keeps raising.
        // Each part is stamped with how much audio had been fed when its result arrived, not with
        // the time it refers to.
        long[] fedMillis = {0};
        rtasrModel.setUseExternalAudioData(true);
        rtasrModel.setRTASRListener(data -> onRTASRData(data, parts, texts, fedMillis[0]));
        // Recognizer errors are only logged. They neither stop the feeding loop nor reach the
        // callback.
        rtasrModel.setErrorListener(errorMsg -> LogUtil.error(TAG, "transcribe error " + errorMsg));
        rtasrModel.startRTASR(TAG, lang);
        new Thread(() -> {
            try {
                // A ".pcm" file is read raw and fed as recorded. Any other file goes through
                // MediaCodec, and the decoded samples are fed as the decoder produces them.
                byte[] pcm = filePath.endsWith(".pcm") ? readAll(filePath) : decodeToPcm(filePath);
                // Example: 320000 bytes × 40 / 1280 = 10000 ms. The long cast keeps the product
                // from overflowing an int for files above about 53 MB.
                long totalMillis = (long) pcm.length * CHUNK_MILLIS / CHUNK_BYTES;
                for (int offset = 0; offset < pcm.length; offset += CHUNK_BYTES) {
                    // The last chunk can be shorter. With 2000 bytes the chunks are 1280 and 720,
                    // yet each one still adds a full 40 ms to fedMillis.
                    int len = Math.min(CHUNK_BYTES, pcm.length - offset);
                    byte[] chunk = new byte[len];
                    System.arraycopy(pcm, offset, chunk, 0, len);
                    rtasrModel.writeAudioData(chunk);
                    fedMillis[0] += CHUNK_MILLIS;
                    // fedMillis grows by 40, so it reaches a multiple of 1000 every 25 chunks. For
                    // a total of 10000 ms, the first report comes after 1000 ms and gives 9000.
                    // Math.max keeps the figure at 0 or above.
                    if (fedMillis[0] % 1000 == 0) {
                        callback.onEstimatedCost((int) Math.max(0, totalMillis - fedMillis[0]));
                    }
                    // Sleeping 40 ms per chunk holds feeding to real time, so a 10 s file takes
                    // about 10 s plus the 2 s tail.
                    Thread.sleep(CHUNK_MILLIS);
                }
                // Gives the recognizer time to send its last final result.
                Thread.sleep(2000);
            } catch (IOException | RuntimeException e) {
                // A read, decode or runtime failure stops the recognizer and reports failure, and
                // the record is left unchanged. String.valueOf turns a null message into "null"
                // rather than throwing.
                LogUtil.error(TAG, "transcribe audio error " + e);
                rtasrModel.stopRTASR();
                callback.onFail(String.valueOf(e.getMessage()));
                return;
            } catch (InterruptedException e) {
                // An interrupt ends feeding early but still falls through, so the recognizer is
                // stopped and whatever text has arrived is saved.
                LogUtil.error(TAG, "transcribe audio error " + e);
            }
            rtasrModel.stopRTASR();
            StringBuilder text = new StringBuilder();
            for (String part : texts.values()) {
                text.append(part);
            }
            // When no text was recognized, the caller gets the "record too short" string and
            // nothing is written.
            if (text.length() == 0) {
                callback.onFail(com.selviro.ai.util.ContextUtil.getAppContext().getString(com.selviro.ai.R.string.ysai_record_too_short));
                return;
            }
            // saveTranscript runs asynchronously, so onSuccess is called before the record has
            // been written and reloaded.
            saveTranscript(new ArrayList<>(parts.values()), text.toString(), lang);
            callback.onSuccess();
        }).start();
    }

    /**
     * Final results (data state 2) replace the partial text of the same pid.
     */
    private synchronized void onRTASRData(RTASRData data, Map<String, RecordPartListItem> parts, Map<String, String> texts, long time) {
        // Results without a pid cannot be keyed, so they are dropped.
        if (data == null || StringUtil.isNullOrEmpty(data.getPid())) {
            return;
        }
        // Null data is stored as an empty string, so joining the texts never appends "null".
        texts.put(data.getPid(), StringUtil.nullToEmpty(data.getData()));
        parts.put(data.getPid(), new RecordPartListItem(data.getPid(), data.getData(), time, data.getRole()));
        // Observers get a new list built from the current parts, not a view of the map itself.
        getRecordPartListLiveData().postValue(new ArrayList<>(parts.values()));
    }

    private void saveTranscript(List<RecordPartListItem> parts, String text, String lang) {
        // The current record is read again and only its list, text and language are replaced, so
        // the other fields stay as stored. After addRecordInfo completes, fetchRecordInfo reloads
        // the screen with the new transcript.
        DatabaseManager.getInstance().getRecordInfo(id, info -> {
            if (info == null) {
                return;
            }
            info.setListData(GsonUtil.toJson(parts, new TypeToken<List<RecordPartListItem>>() {
            }.getType()));
            info.setTextData(text);
            info.setLang(lang);
            DatabaseManager.getInstance().addRecordInfo(info, newId -> fetchRecordInfo());
        });
    }

    private static byte[] readAll(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            // The whole file is loaded into memory before feeding starts.
            return in.readAllBytes();
        }
    }

    /**
     * Decodes the first audio track of a compressed file to 16-bit PCM.
     */
    private static byte[] decodeToPcm(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            // Only the first track whose MIME type starts with "audio/" is selected; if none
            // matches, an IOException is thrown.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no audio track");
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            // Input is queued until readSampleData returns a negative size, then an empty buffer
            // carrying the end-of-stream flag is sent. Output is drained until that flag comes
            // back. Both dequeue calls wait up to 10 ms (10_000 µs), and a negative index just
            // loops again.
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10_000);
                    if (inIndex >= 0) {
                        ByteBuffer inBuffer = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(inBuffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10_000);
                if (outIndex >= 0) {
                    ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
                    // info.size bytes are copied out of the decoder buffer before it is released,
                    // because the buffer goes back to the codec.
                    byte[] chunk = new byte[info.size];
                    outBuffer.get(chunk);
                    out.write(chunk, 0, chunk.length);
                    codec.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            codec.stop();
            return out.toByteArray();
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (rtasrModel != null) {
            rtasrModel.onClean();
        }
    }
}
