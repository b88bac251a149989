/*
 * Bridges a recording card device to the app: it registers state, data and command listeners on
 * the device, decodes the incoming audio into PCM, streams the PCM to a cache file and tracks
 * elapsed recording time. Device state events drive the lifecycle. RUNNING opens or reopens the
 * file and starts a one-second timer. STOPPED either pauses, when isPaused was set beforehand, or
 * ends the recording. Audio passes through two single-thread executors in turn, receiveExecutor
 * decoding frames and executorService writing bytes, so the file keeps arrival order.
 * executorService also orders stream close, path queries and temp-file deletion behind pending
 * writes.
 */
package com.selviro.ai.model;

import android.content.Context;

import com.bluetrum.abaudiotool.AudioTool;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.openinterface.IRecordCardDevice;
import com.selviro.claw.utils.AudioDataUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * CardRecord Model实现
 */
public class CardRecordModelImplIf implements CardRecordModel {

    private static final String TAG = "CardRecordModelImpl";
    private static final String TEMP_AUDIO_PCM_NAME = "temp_card_record_audio.pcm";

    /**
     * Null when AiOpenInterface supplies no device; every device call below is then skipped, and
     * the constructor returns before listeners or a decoder are set up.
     */
    private final IRecordCardDevice recordCardDevice;

    // 录音相关
    private FileOutputStream tempPcmOutputStream;
    /**
     * Starts as a fixed name in the cache directory. Each fresh recording replaces it with a
     * timestamped name, while a resume keeps it so that later segments are appended.
     */
    private String tempPcmFilePath = ContextUtil.getAppContext().getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
    private ExecutorService receiveExecutor;

    // 录音状态
    private volatile boolean isRecording = false;
    /**
     * Set by pauseRecord before the device is stopped, so the STOPPED event that follows is
     * handled as a pause rather than as the end of the recording.
     */
    private volatile boolean isPaused = false;
    private volatile long recordDuration = 0L; // 毫秒
    /**
     * Milliseconds from segments already closed by a pause. The current segment's time is added
     * from startTime when it ends.
     */
    private long lastRecordDuration = 0L; // 毫秒
    /**
     * Start of the running segment, or 0 when no segment is being timed. This lets pause and stop
     * avoid adding time twice.
     */
    private long startTime = 0L; // 毫秒

    // 定时任务执行器：用于执行录音计时任务
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * The only thread that writes, closes or deletes the PCM file, so these jobs run in the order
     * they were queued.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * 0 means no decoder exists; queued frames then log an error and are dropped.
     */
    private long decoderId = 0;

    // 回调
    private IRecordStateCallback recordStateCallback;
    private IPcmDataCallback pcmDataCallback;
    private IDataCallback<Long> recordDurationCallback;

    // NOTE: 设备录音指令监听
    private final IRecordCardDevice.IDeviceCmd deviceCmdListener = (cmd) -> {
        // Command 1 starts and command 2 stops; any other value is ignored.
        if (cmd == 1) {
            startRecord();
        } else if (cmd == 2) {
            stopRecord();
        }
    };

    // NOTE: 设备录音状态监听
    private final IRecordCardDevice.IDataCallback<StateInfo> stateListener = (stateInfo) -> {
        LogUtil.debug(TAG, "stateInfo " + stateInfo.toString());
        switch (stateInfo.getState()) {
            case START_FAILED:
            case IDLE: {
                // During a pause the device is stopped on purpose, so an IDLE here must not end
                // the logical recording.
                if (!isPaused) {
                    isRecording = false;
                }
                break;
            }
            case STOPPED: {
                // The pause stream is closed at once, and the receive executor is shut down with
                // no queued close step.
                if (isPaused) {
                    // 录音暂停，仅关闭PCM输出流（会追加到同一文件），保留 isPaused/isRecording 状态
                    closePcmOutputStream();
                    shutdownReceiveExecutor();
                    break;
                }
                isRecording = false;
                isPaused = false;
                // 停止录音，关闭PCM输出流
                // The close is queued behind the frames still waiting on the receive and write
                // executors, so the tail of the audio reaches the file.
                ExecutorService pending = receiveExecutor;
                FileOutputStream finished = tempPcmOutputStream;
                if (pending != null && finished != null) {
                    // Both executors are single-threaded FIFO queues. This close task runs after
                    // every queued decode, and then after every write those decodes queued.
                    // shutdown() below still lets it run.
                    pending.execute(() -> executorService.execute(() -> {
                        try {
                            finished.close();
                        } catch (IOException e) {
                            LogUtil.error(TAG, "closePcmOutputStream error " + e.getMessage());
                        }
                        // A new recording may already have opened another stream. The field is
                        // cleared only if it still holds the one just closed.
                        if (tempPcmOutputStream == finished) {
                            tempPcmOutputStream = null;
                        }
                    }));
                } else {
                    closePcmOutputStream();
                }
                shutdownReceiveExecutor();

                // 停止计时任务并记录录音时长
                long nowTime = System.currentTimeMillis();
                // Example: segment started at 10000 and STOPPED at 13000 with 5000 stored from an
                // earlier segment gives a final duration of 8000 ms.
                if (startTime > 0) {
                    lastRecordDuration += nowTime - startTime;
                    startTime = 0L;
                }
                recordDuration = lastRecordDuration;
                stopRecordingDurationTask();
                notifyRecordDuration();
                // Cleared after notifying, so the next recording starts from zero while
                // getRecordDuration keeps reporting the final value.
                lastRecordDuration = 0L;

                if (recordStateCallback != null) {
                    recordStateCallback.onRecordEnd();
                }
                break;
            }
            case RUNNING: {
                // Resume after a pause: the file path is kept and opened for append, and a new
                // receive executor replaces the one shut down on STOPPED.
                if (isPaused) {
                    isPaused = false;
                    initPcmOutputStream(true);
                    initReceiveExecutor();
                } else if (!isRecording) {
                    isRecording = true;
                    isPaused = false;
                    // 开始录音，初始化PCM输出流
                    lastRecordDuration = 0L;
                    initPcmOutputStream(false);
                    initReceiveExecutor();

                    if (recordStateCallback != null) {
                        recordStateCallback.onRecordStart();
                    }
                }
                // 开始计时任务
                startRecordingDurationTask();
                break;
            }
        }
    };

    // NOTE: 设备录音数据监听
    private final IRecordCardDevice.IDataCallback<byte[]> dataListener = (byte[] data) -> {
        // The field is read once because shutdownReceiveExecutor can null it from another thread
        // between the check and the execute call.
        ExecutorService executor = receiveExecutor;
        if (data == null || data.length == 0 || !isRecording || isPaused || executor == null) {
            return;
        }

        try {
            executor.execute(() -> {
                // 校验入参
                if (data.length < 10) {
                    return;
                }

                if (decoderId == 0) {
                    LogUtil.error(TAG, "decoderId is invalid");
                    return;
                }

                int offset = 0;
                while (offset < data.length) {
                    // Splits the chunk into 40-byte frames, the last possibly shorter. Example:
                    // 100 bytes give frames of 40, 40 and 20.
                    int len = Math.min(40 /*每帧40字节*/, data.length - offset);
                    byte[] temp = new byte[len];
                    System.arraycopy(data, offset, temp, 0, len);
                    offset += 40;

                    // 将temp解码成PCM数据
                    short[] decodedPcm = new short[320];
                    AudioTool.decode(decoderId, temp, len, decodedPcm, 320, false);

                    // 回调PCM数据
                    if (pcmDataCallback != null) {
                        pcmDataCallback.onPcmData(decodedPcm, 320);
                    }

                    // 将PCM数据转换为bytes数组，并写入文件
                    byte[] decodedBytes = AudioDataUtil.shortsToBytesByteBuffer(decodedPcm);
                    // Only queues the write; the bytes reach the file later on executorService.
                    writePcmData(decodedBytes, 0, decodedBytes.length);
                }
            });
        } catch (RejectedExecutionException e) {
            // Reached when the executor captured above was shut down between the check and
            // execute; the chunk is dropped.
            LogUtil.debug(TAG, "receive executor is shut down, data dropped");
        }
    };

    public CardRecordModelImplIf() {
        recordCardDevice = AiOpenInterface.getInstance().getRecordCardDeviceImpl();
        if (recordCardDevice == null) {
            return;
        }
        recordCardDevice.setStateListener(stateListener);
        recordCardDevice.setRecordDataListener(dataListener);
        recordCardDevice.setDeviceCmdListener(deviceCmdListener);

        // Created only once a device exists. onClean destroys it and resets decoderId to 0.
        decoderId = AudioTool.createDecoder(16000, 1);
    }

    @Override
    public void onClean() {
        // 关闭PCM输出流
        closePcmOutputStream();
        // 停止计时任务
        stopRecordingDurationTask();
        // All device listeners are cleared so no later device event reaches this instance.
        if (recordCardDevice != null) {
            //  清除设置的各种监听器
            recordCardDevice.onClean();
            recordCardDevice.setStateListener(null);
            recordCardDevice.setRecordDataListener(null);
            recordCardDevice.setDeviceCmdListener(null);
            recordCardDevice.setCallStateListener(null);
        }
        // 关闭执行器
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        if (receiveExecutor != null && !receiveExecutor.isShutdown()) {
            receiveExecutor.shutdown();
            receiveExecutor = null;
        }
        // 销毁解码器
        if (decoderId != 0) {
            // Decodes still queued on a shut-down receive executor will see decoderId 0 and skip
            // their frames.
            AudioTool.destroyDecoder(decoderId);
            decoderId = 0;
        }
        // 重置状态
        isRecording = false;
        isPaused = false;
        recordDuration = 0L;
        lastRecordDuration = 0L;
    }

    @Override
    public void startRecord() {
        if (recordCardDevice != null) {
            recordCardDevice.startRecord();
        }
    }

    @Override
    public void stopRecord() {
        // A stop while paused ends the recording, so the STOPPED that follows is not taken as a
        // pause.
        isPaused = false;
        // Unlike pauseRecord, there is no isRecording check. The device is asked to stop even when
        // no recording is known.
        if (recordCardDevice != null) {
            recordCardDevice.stopRecord();
        }
    }

    @Override
    public void pauseRecord() {
        // Ignored unless a recording is running and not already paused.
        if (!isRecording || isPaused) {
            return;
        }
        isPaused = true;
        // 停止计时
        stopRecordingDurationTask();
        long nowTime = System.currentTimeMillis();
        // Example: started at 1000, paused at 6000, gives lastRecordDuration 5000 and reports 5000
        // ms.
        if (startTime > 0) {
            lastRecordDuration += nowTime - startTime;
            startTime = 0L;
        }
        recordDuration = lastRecordDuration;
        notifyRecordDuration();

        // 停止设备录音
        if (recordCardDevice != null) {
            recordCardDevice.stopRecord();
        }
    }

    @Override
    public void resumeRecord() {
        if (!isRecording || !isPaused) {
            return;
        }
        // Only asks the device to restart. The stream, executor and timer are reopened when its
        // RUNNING event arrives.
        if (recordCardDevice != null) {
            recordCardDevice.startRecord();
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
    public void setRecordStateCallback(IRecordStateCallback callback) {
        this.recordStateCallback = callback;
    }

    @Override
    public void setPcmDataCallback(IPcmDataCallback callback) {
        this.pcmDataCallback = callback;
    }

    @Override
    public void setRecordDurationCallback(IDataCallback<Long> callback) {
        this.recordDurationCallback = callback;
    }

    @Override
    public void getRecordFilePath(IDataCallback<String> callback) {
        if (callback == null) {
            return;
        }

        executorService.execute(() -> {
            // Runs after every write queued before this call. Once the stream is closed,
            // writePcmData finds no stream and skips frames until initPcmOutputStream opens one
            // again.
            closePcmOutputStream();

            Context context = ContextUtil.getAppContext();
            if (context == null) {
                callback.onResult(null);
                return;
            }
            String tempFilePath = tempPcmFilePath;
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                callback.onResult(tempFilePath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void getCurrentPcmFilePath(IDataCallback<String> callback) {
        if (callback == null) {
            return;
        }

        executorService.execute(() -> {
            Context context = ContextUtil.getAppContext();
            if (context == null) {
                callback.onResult(null);
                return;
            }

            String tempFilePath = tempPcmFilePath;
            // The stream is left open here, so the reported file may still be growing.
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                callback.onResult(tempFilePath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void cleanTempFile() {
        // execute on a shut-down executor would throw RejectedExecutionException, so the call is
        // skipped after onClean.
        if (executorService == null || executorService.isShutdown()) {
            return;
        }
        executorService.execute(() -> {
            Context context = ContextUtil.getAppContext();
            if (context == null) {
                return;
            }
            // Deletes whichever path is current when the task runs, after any writes queued before
            // it.
            String tempFilePath = tempPcmFilePath;
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                boolean delete = tempFile.delete();
                LogUtil.debug(TAG, "cleanTempFile result " + delete);
            }
        });
    }

    @Override
    public List<RecordPartListItem> getRecordPartList() {
        return new ArrayList<>();
    }

    @Override
    public String getOriginText() {
        return "";
    }

    @Override
    public String getLang() {
        return "";
    }

    @Override
    public void setLang(String lang) {

    }

    @Override
    public void uiEnter() {
        if (recordCardDevice != null) {
            recordCardDevice.uiEnter();
        }
    }

    @Override
    public void uiExit() {
        if (recordCardDevice != null) {
            recordCardDevice.uiExit();
        }
    }

    @Override
    public boolean isCalling() {
        if (recordCardDevice != null) {
            return recordCardDevice.isCalling();
        }
        return false;
    }

    @Override
    public void setCallStateListener(IDataCallback<Boolean> callback) {
        if (recordCardDevice != null) {
            recordCardDevice.setCallStateListener((isCalling) -> {
                if (callback != null) {
                    callback.onResult(isCalling);
                }
            });
        }
    }

    /**
     * 开始录音计时任务
     */
    private void startRecordingDurationTask() {
        // Shuts down any earlier scheduler first, so only one ticker ever updates recordDuration.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        startTime = System.currentTimeMillis();

        // 每隔 1 秒执行一次任务
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            if (isRecording && !isPaused) {
                long currentTime = System.currentTimeMillis();
                // Example: 5000 ms stored, resumed at 10000, tick at 12000 gives 7000 ms.
                recordDuration = lastRecordDuration + (currentTime - startTime);
                notifyRecordDuration();
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * 停止录音计时任务
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            // shutdown() stops future ticks, but a tick already running may still report once.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    /**
     * Called from the scheduler thread and from whichever thread delivers state events or calls
     * pauseRecord.
     */
    private void notifyRecordDuration() {
        if (recordDurationCallback != null) {
            recordDurationCallback.onResult(recordDuration);
        }
    }

    /**
     * 初始化PCM输出流 - 非追加模式时创建新的文件
     */
    private void initPcmOutputStream(boolean appendMode) {
        Context context = ContextUtil.getAppContext();
        if (context == null) {
            return;
        }
        // Append mode keeps the path, so all segments of one paused recording end up in one file.
        if (!appendMode) {
            // 为每次录音创建唯一的PCM文件名
            String uniqueFileName = "temp_card_record_audio_" + System.currentTimeMillis() + ".pcm";
            tempPcmFilePath = context.getCacheDir() + File.separator + uniqueFileName;
        }
        File tempFile = new File(tempPcmFilePath);
        try {
            // 如果文件已存在，先删除它
            if (!appendMode && tempFile.exists()) {
                // Removes a leftover file with the same name so the new recording starts empty.
                tempFile.delete();
            }
            tempPcmOutputStream = new FileOutputStream(tempFile, appendMode);
            LogUtil.debug(TAG, "initPcmOutputStream append = " + appendMode);
        } catch (IOException e) {
            // tempPcmOutputStream keeps its previous value, so writes are skipped if that was
            // null.
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * 关闭PCM输出流
     */
    private void closePcmOutputStream() {
        // The field is read once; if close throws, the field is left non-null.
        FileOutputStream outputStream = tempPcmOutputStream;
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.close();
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    private void initReceiveExecutor() {
        // A live executor is reused, so a duplicate RUNNING event does not create a second decode
        // thread.
        if (receiveExecutor != null && !receiveExecutor.isShutdown()) {
            return;
        }
        // Single-threaded, so chunks are decoded and their writes queued in arrival order.
        receiveExecutor = Executors.newSingleThreadExecutor();
    }

    private void shutdownReceiveExecutor() {
        if (receiveExecutor != null && !receiveExecutor.isShutdown()) {
            // shutdown() lets chunks already queued finish decoding. The null field makes
            // dataListener drop any new chunks.
            receiveExecutor.shutdown();
            receiveExecutor = null;
        }
    }

    /**
     * 写入PCM数据到临时文件
     */
    private void writePcmData(byte[] data, int offset, int length) {
        // The executor is final and created at construction, so this never returns early in
        // practice.
        if (executorService == null) {
            return;
        }
        executorService.execute(() -> {
            // The stream is read when the task runs, not when it is queued. A frame queued before
            // a close is dropped if the close ran first.
            FileOutputStream outputStream = tempPcmOutputStream;
            if (outputStream == null) {
                return;
            }
            try {
                outputStream.write(data, offset, length);
            } catch (IOException e) {
                LogUtil.error(TAG, "writePcmData error " + e.getMessage());
            }
        });
    }
}
