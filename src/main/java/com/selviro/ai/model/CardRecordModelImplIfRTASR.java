/*
 * Drives a recording card device through start, pause, resume and stop. It decodes the encoded
 * audio the device sends into PCM, which goes to a streaming speech recognizer and is appended to
 * a temp PCM file in the app cache. Device state events arrive in stateListener, which opens or
 * reopens the file and a receive executor, starts the recognizer and restarts the duration clock.
 * Device audio arrives in dataListener, which hands each chunk to the receive executor for
 * decoding. File writes, closes and path queries all run on the single-threaded executorService,
 * so they happen in submission order. isPaused decides whether a STOPPED event means a pause or
 * the end of the recording.
 */
package com.selviro.ai.model;

import android.content.Context;

import com.bluetrum.abaudiotool.AudioTool;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.openinterface.IRecordCardDevice;
import com.selviro.claw.utils.AudioDataUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CardRecordModelImplIfRTASR implements CardRecordModel {
    private static final String TAG = "CardRecordModelImpl";
    private static final String TEMP_AUDIO_PCM_NAME = "temp_card_record_audio.pcm";
    private final IRecordCardDevice recordCardDevice;
    private final ExecutorService executorService;

    /**
     * Volatile because these flags are read on the receive, clock and file executor threads while
     * listener and API calls set them.
     */
    private volatile boolean isRecording = false;
    private volatile boolean isPaused = false;
    /**
     * Last published elapsed time in ms; lastRecordDuration is the total of finished segments and
     * startTime the start of the running one, 0 when none runs.
     */
    private volatile long recordDuration = 0L;
    private long lastRecordDuration = 0L;

    private FileOutputStream tempPcmOutputStream;
    /**
     * Replaced by a timestamped name at each fresh start and kept across a pause, so resumed audio
     * is appended to the same file.
     */
    private String tempPcmFilePath = ContextUtil.getAppContext().getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;

    private CardRecordModel.IRecordStateCallback recordStateCallback;
    private CardRecordModel.IPcmDataCallback pcmDataCallback;
    private CardRecordModel.IDataCallback<Long> recordDurationCallback;
    private ScheduledExecutorService scheduledExecutorService;

    private long startTime = 0;
    /**
     * Handle from AudioTool.createDecoder; 0 means no decoder, and the decode task drops a chunk
     * while it is 0.
     */
    private long decoderId = 0;

    private String lang;
    private RTASRModel rtasrModel;

    /**
     * Keyed by recognizer pid in insertion order; a later result with the same pid replaces the
     * value but keeps its position, so updates to a sentence don't reorder it.
     */
    private final Map<String, RecordPartListItem> recordPartMap = new LinkedHashMap<>();
    private final Map<String, RTASRData> rtasrDataMap = new LinkedHashMap<>();

    /**
     * Command 0x01 resumes a paused recording or otherwise asks the UI to select a language; 0x02
     * stops the recording.
     */
    private final IRecordCardDevice.IDeviceCmd deviceCmdListener = cmdCode -> {
        if (cmdCode == 0x01) {
            if (isPaused) {
                resumeRecord();
            } else {
                if (recordStateCallback != null) recordStateCallback.onNeedSelectLang();
            }
        } else if (cmdCode == 0x02) {
            stopRecord();
        }
    };

    /**
     * Single thread that decodes device audio in arrival order; created on RUNNING and shut down
     * and nulled on STOPPED.
     */
    private ExecutorService receiveExecutor;
    private final IRecordCardDevice.IDataCallback<StateInfo> stateListener = stateInfo -> {
        LogUtil.debug(TAG, "stateInfo " + stateInfo.toString());
        State state = stateInfo.getState();
        switch (state) {
            case RUNNING:
                // Without a language no session state changes and the clock is not started; the UI
                // is only asked to pick one.
                if (StringUtil.isNullOrEmpty(lang)) {
                    if (recordStateCallback != null) recordStateCallback.onNeedSelectLang();
                } else {
                    // Resume after a pause: the same file is reopened in append mode and the
                    // recognizer restarted if pauseRecord stopped it.
                    if (isPaused) {
                        isPaused = false;
                        initPcmOutputStream(true);
                        initReceiveExecutor();
                        if (rtasrModel != null && !rtasrModel.isRTASRRunning())
                            rtasrModel.startRTASR(TAG, lang);
                    } else {
                        // Fresh start: results, file and banked time are reset only here, so a
                        // repeated RUNNING while recording leaves them intact.
                        if (!isRecording) {
                            isRecording = true;
                            isPaused = false;
                            lastRecordDuration = 0L;
                            startTime = 0L;
                            rtasrDataMap.clear();
                            recordPartMap.clear();
                            initPcmOutputStream(false);
                            initReceiveExecutor();
                            if (recordStateCallback != null) recordStateCallback.onRecordStart();
                            if (rtasrModel != null) rtasrModel.startRTASR(TAG, lang);
                        }
                    }
                    // Runs on every RUNNING event; a running segment is banked before the clock
                    // restarts from now.
                    if (startTime > 0) {
                        lastRecordDuration += System.currentTimeMillis() - startTime;
                    }
                    startRecordingDurationTask();
                }
                break;

            case STOPPED:
                // A STOPPED while paused comes from pauseRecord's device stop; time was already
                // banked there, so only the file and the decode thread are released.
                if (isPaused) {
                    closePcmOutputStream();
                    shutdownReceiveExecutor();
                    break;
                }
                isRecording = false;
                isPaused = false;
                // Closing is deferred behind pending decodes and their queued writes so the tail
                // of the audio reaches the file first.
                closePcmOutputStreamAfterPending();
                shutdownReceiveExecutor();
                long currentTime = System.currentTimeMillis();
                if (startTime > 0) {
                    // Banks the open segment, e.g. 30000 ms banked plus a segment started 5000 ms
                    // ago publishes 35000.
                    long duration = currentTime - startTime;
                    lastRecordDuration += duration;
                    startTime = 0L;
                }
                recordDuration = lastRecordDuration;
                stopRecordingDurationTask();
                notifyRecordDuration();
                // Cleared after publishing; recordDuration keeps the final total for
                // getRecordDuration and for stamping late recognizer results.
                lastRecordDuration = 0L;
                if (recordStateCallback != null) recordStateCallback.onRecordEnd();

                if (rtasrModel != null) {
                    rtasrModel.stopRTASR();
                }
                break;

            case START_FAILED:
            case IDLE:
                // While paused the device was stopped by pauseRecord, so these states leave the
                // session alive.
                if (!isPaused) {
                    isRecording = false;
                }
                break;
            default:
                break;
        }
    };

    /**
     * Drops empty chunks and any data outside an active, unpaused recording; accepted chunks are
     * decoded off the device callback thread.
     */
    private final IRecordCardDevice.IDataCallback<byte[]> dataListener = dataBytes -> {
        if (dataBytes == null || dataBytes.length == 0) {
            return;
        }
        if (!isRecording) {
            return;
        }
        if (isPaused) {
            return;
        }
        // receiveExecutor is null between a STOPPED and the next RUNNING, so chunks arriving then
        // are discarded.
        if (receiveExecutor != null) {
            receiveExecutor.execute(() -> {
                if (dataBytes.length < 10) return;
                // Read once per chunk; onClean zeroes decoderId and queues the destroy on this
                // same thread, so a handle read here stays valid for the whole chunk.
                final long decoder = decoderId;
                if (decoder == 0) {
                    LogUtil.error(TAG, "decoderId is invalid");
                    return;
                }
                // Decode each 40-byte encoded frame into 320 PCM samples
                int length = 40;
                int pos = 0;
                while (pos < dataBytes.length) {
                    // The last frame may be shorter than 40 bytes and still yields a full
                    // 320-sample buffer, e.g. 100 bytes give frames of 40, 40 and 20 and 960
                    // samples.
                    int currentLength = Math.min(length, dataBytes.length - pos);
                    byte[] currentFrame = new byte[currentLength];
                    System.arraycopy(dataBytes, pos, currentFrame, 0, currentLength);
                    short[] decodeData = new short[320];
                    AudioTool.decode(decoder, currentFrame, currentLength, decodeData, 320, false);
                    if (pcmDataCallback != null) pcmDataCallback.onPcmData(decodeData, 320);
                    // The same PCM goes to the recognizer directly and to the file through
                    // executorService, so file order follows decode order.
                    byte[] bytes = AudioDataUtil.shortsToBytesByteBuffer(decodeData);
                    rtasrModel.writeAudioData(bytes);
                    writePcmData(bytes, 0, bytes.length);
                    pos += length;
                }
            });
        }
    };
    /**
     * Registers the three listeners and creates the decoder; with no device it returns early,
     * leaving rtasrModel null and decoderId 0.
     */
    public CardRecordModelImplIfRTASR() {
        this.executorService = Executors.newSingleThreadExecutor();
        this.recordCardDevice = AiOpenInterface.getInstance().getRecordCardDeviceImpl();
        if (recordCardDevice == null) return;
        this.recordCardDevice.setStateListener(stateListener);
        this.recordCardDevice.setRecordDataListener(dataListener);
        this.recordCardDevice.setDeviceCmdListener(deviceCmdListener);
        decoderId = AudioTool.createDecoder(16000, 1);

        // Recognizer choice: the Ms translation setting wins, then oversea picks the API or
        // oversea variant, otherwise the default one.
        boolean msTrans = SettingsManager.getInstance().isUseMsTranslation();
        boolean oversea = SettingsManager.getInstance().isOversea();
        boolean apiIf = SettingsManager.getInstance().isUseIflyApi();
        if (msTrans) {
            rtasrModel = new RTASRModelImplMs();
        } else if (oversea) {
            if (apiIf) rtasrModel = new RTASRModelImplIfApi();
            else rtasrModel = new RTASRModelImplIfOversea();
        } else {
            rtasrModel = new RTASRModelImplIf();
        }

        rtasrModel.setRTASRListener(data -> {
            // Only results in data state 1, or state 2 carrying a tag, are kept, and only if text
            // remains after stripping leading punctuation and spaces; each part is stamped with
            // the current recording duration.
            if (data.getDataState() == 1 || (data.getDataState() == 2 && !StringUtil.isNullOrEmpty(data.getTag()))) {
                String removeData = StringUtil.removeLeadingPunctuationAndSpaces(data.getData());
                if (!StringUtil.isNullOrEmpty(removeData)) {
                    recordPartMap.put(data.getPid(), new RecordPartListItem(data.getPid(), removeData, getRecordDuration(), data.getRole()));
                    rtasrDataMap.put(data.getPid(), data);
                }
            }

        });
        // Audio reaches the recognizer through writeAudioData in the decode loop.
        rtasrModel.setUseExternalAudioData(true);
        rtasrModel.setVoiceSeparationEnable(true);
    }

    @Override
    public void onClean() {
        // Teardown order: file, clock, device listeners, file executor, then the decoder.
        closePcmOutputStream();
        stopRecordingDurationTask();
        if (recordCardDevice != null) {
            recordCardDevice.onClean();
            recordCardDevice.setStateListener(null);
            recordCardDevice.setRecordDataListener(null);
            recordCardDevice.setDeviceCmdListener(null);
            recordCardDevice.setCallStateListener(null);
        }
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        // decoderId is zeroed first so queued decode tasks see 0 and return; the destroy runs
        // after them on the same single thread, never during a decode.
        final long decoder = decoderId;
        decoderId = 0;
        if (receiveExecutor != null && !receiveExecutor.isShutdown()) {
            if (decoder != 0) receiveExecutor.execute(() -> AudioTool.destroyDecoder(decoder));
            receiveExecutor.shutdown();
            receiveExecutor = null;
        } else if (decoder != 0) {
            AudioTool.destroyDecoder(decoder);
        }
        isRecording = false;
        isPaused = false;
        recordDuration = 0L;
        lastRecordDuration = 0L;

        if (rtasrModel != null) {
            rtasrModel.onClean();
        }
    }

    @Override
    public void startRecord() {
        // Only asks the device to start; session state changes when the device reports RUNNING.
        if (recordCardDevice != null) {
            recordCardDevice.startRecord();
        }
    }

    @Override
    public void stopRecord() {
        // A stop while paused ends the recording, so the STOPPED that follows is not taken as a
        // pause.
        isPaused = false;
        if (recordCardDevice != null) {
            recordCardDevice.stopRecord();
        }
    }

    @Override
    public void pauseRecord() {
        // Banks and publishes the running segment, then stops the device; isPaused is set first so
        // the resulting STOPPED is taken as a pause. E.g. 20000 ms banked and a segment started 10
        // s ago leave recordDuration 30000.
        if (isRecording && !isPaused) {
            isPaused = true;
            stopRecordingDurationTask();
            long currentTime = System.currentTimeMillis();
            if (startTime > 0) {
                long duration = currentTime - startTime;
                lastRecordDuration += duration;
                startTime = 0L;
            }
            recordDuration = lastRecordDuration;
            notifyRecordDuration();
            if (recordCardDevice != null) recordCardDevice.stopRecord();
            if (rtasrModel != null) {
                rtasrModel.stopRTASR();
            }
            if (recordStateCallback != null) recordStateCallback.onRecordPause();
        }
    }

    @Override
    public void resumeRecord() {
        // Only restarts the device; the RUNNING event that follows reopens the file, the decode
        // thread, the recognizer and the clock.
        if (isRecording && isPaused) {
            if (recordCardDevice != null) recordCardDevice.startRecord();
            if (recordStateCallback != null) recordStateCallback.onRecordResume();
        }
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public long getRecordDuration() {
        return recordDuration;
    }

    @Override
    public void setRecordStateCallback(CardRecordModel.IRecordStateCallback callback) {
        this.recordStateCallback = callback;
    }

    @Override
    public void setPcmDataCallback(CardRecordModel.IPcmDataCallback callback) {
        this.pcmDataCallback = callback;
    }

    @Override
    public void setRecordDurationCallback(CardRecordModel.IDataCallback<Long> callback) {
        this.recordDurationCallback = callback;
    }

    @Override
    public void getRecordFilePath(CardRecordModel.IDataCallback<String> callback) {
        if (callback == null) {
            return;
        }
        // Runs on executorService, so every write queued before it lands first; it closes the
        // stream, and later audio is dropped until a RUNNING reopens one.
        executorService.execute(() -> {
            closePcmOutputStream();
            Context appContext = ContextUtil.getAppContext();
            if (appContext == null) {
                callback.onResult(null);
                return;
            }
            String pcmPath = tempPcmFilePath;
            File pcmFile = new File(pcmPath);
            if (pcmFile.exists()) {
                callback.onResult(pcmPath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void getCurrentPcmFilePath(CardRecordModel.IDataCallback<String> callback) {
        if (callback == null) {
            return;
        }
        // Unlike getRecordFilePath it leaves the stream open, so the file may still grow after the
        // path is returned.
        executorService.execute(() -> {

            Context appContext = ContextUtil.getAppContext();
            if (appContext == null) {
                callback.onResult(null);
                return;
            }
            String pcmPath = tempPcmFilePath;
            File pcmFile = new File(pcmPath);
            if (pcmFile.exists()) {
                callback.onResult(pcmPath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void cleanTempFile() {
        // Deletes whatever file tempPcmFilePath names when the task runs; after onClean the
        // executor is shut down and nothing is deleted.
        if (executorService == null || executorService.isShutdown()) return;
        executorService.execute(() -> {
            Context appContext = ContextUtil.getAppContext();
            if (appContext == null) {
                return;
            }
            File file = new File(tempPcmFilePath);
            if (file.exists()) {
                boolean delete = file.delete();
                LogUtil.debug(TAG, "cleanTempFile result " + delete);
            }
        });
    }

    @Override
    public List<RecordPartListItem> getRecordPartList() {
        // A copy, so later results don't change the returned list.
        return new ArrayList<>(recordPartMap.values());
    }

    @Override
    public String getOriginText() {
        StringBuilder builder = new StringBuilder();
        // Joins raw recognizer text in pid order with no separators; unlike the part list it keeps
        // leading punctuation.
        for (RTASRData data : new ArrayList<>(rtasrDataMap.values())) {
            builder.append(data.getData());
        }
        return builder.toString();
    }

    @Override
    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public String getLang() {
        return lang;
    }

    @Override
    public void uiEnter() {
        if (recordCardDevice != null) recordCardDevice.uiEnter();
    }

    @Override
    public void uiExit() {
        if (recordCardDevice != null) recordCardDevice.uiExit();
    }

    @Override
    public boolean isCalling() {
        return recordCardDevice != null && recordCardDevice.isCalling();
    }

    @Override
    public void setCallStateListener(CardRecordModel.IDataCallback<Boolean> callback) {
        if (recordCardDevice != null) {
            // A null callback still installs a listener, which then ignores events.
            recordCardDevice.setCallStateListener(isCalling -> {
                if (callback != null) callback.onResult(isCalling);
            });
        }
    }

    /**
     * Replaces any running clock, sets startTime to now and publishes at once, then every second
     * while recording and not paused, as the banked total plus the time since startTime.
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        startTime = System.currentTimeMillis();
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
                    if (isRecording && !isPaused) {
                        long currentTime = System.currentTimeMillis();
                        recordDuration = lastRecordDuration + (currentTime - startTime);
                        notifyRecordDuration();
                    }
                },
                0, 1, TimeUnit.SECONDS);
    }

    /**
     * Leaves startTime as it is; callers bank the open segment themselves.
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    private void notifyRecordDuration() {
        if (recordDurationCallback != null) {
            recordDurationCallback.onResult(recordDuration);
        }
    }

    /**
     * true reopens the current path in append mode; false switches to a new timestamped path and
     * truncates it. On IOException the field is left unchanged.
     */
    private void initPcmOutputStream(boolean continueRecord) {
        Context appContext = ContextUtil.getAppContext();
        if (appContext == null) {
            return;
        }

        if (!continueRecord) {
            tempPcmFilePath = appContext.getCacheDir() + File.separator + "temp_card_record_audio_" + System.currentTimeMillis() + ".pcm";
        }

        File file = new File(tempPcmFilePath);
        try {
            boolean append = continueRecord;
            if (!append && file.exists()) {
                file.delete();
            }
            tempPcmOutputStream = new FileOutputStream(file, append);
            LogUtil.debug(TAG, "initPcmOutputStream append: " + append);
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    private void closePcmOutputStream() {
        // The field is nulled only after a successful close.
        if (tempPcmOutputStream == null) return;
        try {
            tempPcmOutputStream.close();
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * Two hops: the close first waits on the receive thread behind pending decodes, whose writes
     * are then on executorService, and the real close is queued on executorService behind those
     * writes. The field is nulled only if no newer stream replaced it meanwhile.
     */
    private void closePcmOutputStreamAfterPending() {
        final FileOutputStream stream = tempPcmOutputStream;
        if (stream == null || executorService.isShutdown()) return;
        Runnable close = () -> {
            if (executorService.isShutdown()) return;
            executorService.execute(() -> {
                try {
                    stream.close();
                    LogUtil.debug(TAG, "closePcmOutputStream");
                } catch (IOException e) {
                    LogUtil.error(TAG, "closePcmOutputStream error " + e.getMessage());
                }
                if (tempPcmOutputStream == stream) tempPcmOutputStream = null;
            });
        };
        if (receiveExecutor != null && !receiveExecutor.isShutdown()) receiveExecutor.execute(close);
        else close.run();
    }

    private void initReceiveExecutor() {
        // A live executor is kept, so a repeated RUNNING reuses the same decode thread and order.
        if (receiveExecutor != null && !receiveExecutor.isShutdown()) return;
        receiveExecutor = Executors.newSingleThreadExecutor();
    }

    private void shutdownReceiveExecutor() {
        if (receiveExecutor != null && !receiveExecutor.isShutdown()) {
            receiveExecutor.shutdown();
            receiveExecutor = null;
        }
    }

    private void writePcmData(byte[] data, int offset, int length) {
        if (executorService == null) return;
        // If the stream is null when the task runs, the data is dropped.
        executorService.execute(() -> {
            if (tempPcmOutputStream == null) return;
            try {
                tempPcmOutputStream.write(data, offset, length);
            } catch (IOException e) {
                LogUtil.error(TAG, "writePcmData error " + e.getMessage());
            }
        });
    }
}
