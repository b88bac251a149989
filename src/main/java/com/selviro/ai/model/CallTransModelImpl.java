/*
 * Bridges a call-translation device with two speech-recognition and TTS pipelines, one for each
 * side of the call. Stereo Opus packets from the device are decoded, appended as PCM to a cache
 * file, and split by channel: the right channel feeds our-side recognition and the left feeds the
 * other side's. Finished translations go to the matching TTS model, whose PCM lands in a right or
 * left channel buffer. An encoder thread merges the two buffers into stereo Opus frames, and a
 * send thread pushes them to the device at an interval that follows the device's reported backlog.
 * Device state callbacks start and stop these threads, executors, recognizers and a duration
 * timer, and onClean releases them together with the native codec handles.
 */
package com.selviro.ai.model;

import android.content.Context;
import android.text.TextUtils;

import com.bluetrum.abaudiotool.AudioTool;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.constant.CallTransModeConstant;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.manager.EventManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.claw.utils.AudioDataUtil;
import com.selviro.claw.utils.ByteStreamBuffer;
import com.selviro.ai.util.ByteUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.Mp3Util;
import com.selviro.ai.webrtc.VadSpeechGate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The lifecycle runs in this order: the constructor wires everything through init, startCallTrans
 * asks the device to start, the RUNNING state callback builds the pipeline, STOPPED or
 * stopCallTrans tears it down, and onClean releases the rest.
 */
public class CallTransModelImpl implements CallTransModel {
    private static final String TAG = "CallTransModelImpl";

    /**
     * Holds 160 bytes, the size of one send chunk, and is sent instead of real audio whenever the
     * encoded buffer cannot supply a chunk. It is static and rebuilt by every instance's init.
     */
    private static byte[] emptyAudioDataOpus;
    /**
     * Native AudioTool handles created in init and destroyed in onClean; no encode or decode call
     * may run after destruction, which is why onClean waits for the worker threads first.
     */
    private long encoderId;
    private long decoderId;
    private VadSpeechGate vadSpeechGate;

    /**
     * Language codes stored by startCallTrans and read later by the RUNNING callback, which starts
     * both recognizers with source and target swapped and picks the voice tip text.
     */
    private String ourLanguage;
    private String otherLanguage;

    /**
     * Obtained in init; when it is null, init returns early and the recognizer and TTS fields
     * below stay null.
     */
    private ICallTransDevice callTransDevice;
    private CallRTASRModel callRTASRModelOur;   //负责我方
    private CallRTASRModel callRTASRModelOther; //负责对方
    private TTSModel ttsModelOur;               //负责我方
    private TTSModel ttsModelOther;             //负责对方

    private IDataCallback<RTASRData> asrDataListener;
    private IDataCallback<StateInfo> stateInfoListener;

    /**
     * Single-thread executors, so device sends and packet decodes each run in arrival order. They
     * are created on RUNNING and nulled by shutdownExecutor; readers copy the field to a local
     * first and skip when it is null.
     */
    private ExecutorService sendExecutor;
    private ExecutorService receiveExecutor;
    private ExecutorService taskExecutor;
    /**
     * Final single-thread executor that serializes PCM file writes with the audio-file export; it
     * lives until onClean.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio.pcm";
    /**
     * Opened on RUNNING and closed on STOPPED, stop, clean and export; writes are skipped while it
     * is null.
     */
    private OutputStream tempPcmOutputStream;

    /**
     * Per-call counters of completed and failed sends, used only by sendOpusData and reset at the
     * start of each call.
     */
    private int total = 0;
    private int fail = 0;

    private long lastTime = 0;
    /**
     * Volatile because dealNotifyAudioData writes it on the device callback thread, while the send
     * thread and the send tasks read it as their sleep in milliseconds.
     */
    private volatile int sendDuration = 20;
    private IDataCallback<Long> delayListener;
    private IDataCallback<Boolean> enableRecordListener;
    /**
     * When false, every our-side recognition result is dropped before it is notified or spoken.
     */
    private boolean isRecordNear = true;

    //是否播放对方原声
    private boolean isPlaySrcFar = true;

    //是否播放对方译声
    private boolean isPlayTransFar = true;

    //是否播放我方原声
    private boolean isPlaySrcNear = true;

    //是否播放我方译声
    private boolean isPlayTransNear = true;

    /**
     * Each listener receives its flag's current value whenever the matching set or fetch method
     * runs.
     */
    private IDataCallback<Boolean> enablePlaySrcFarListener;
    private IDataCallback<Boolean> enablePlayTransFarListener;
    private IDataCallback<Boolean> enablePlaySrcNearListener;
    private IDataCallback<Boolean> enablePlayTransNearListener;

    //通话持续时间统计
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Advanced on every timer tick so that recordDuration, in milliseconds, accumulates only the
     * elapsed deltas.
     */
    private long startTime;
    private long recordDuration;
    private long lastRecordDuration;
    private IDataCallback<Long> recordDurationListener;

    /**
     * The Opus buffer holds encoded 80-byte frames waiting to be sent, and the left and right
     * buffers hold TTS PCM for each channel. The sizes match in frames: 28,800,000 / 640 and
     * 3,600,000 / 80 both give 45,000 frames.
     */
    private final ByteStreamBuffer ttsAudioDataBufferOpus = new ByteStreamBuffer(3_600_000);
    private final ByteStreamBuffer ttsAudioDataBufferLeft = new ByteStreamBuffer(28_800_000);
    private final ByteStreamBuffer ttsAudioDataBufferRight = new ByteStreamBuffer(28_800_000);

    public CallTransModelImpl() {
        init();
    }

    /**
     * Stops the producers before releasing anything they use. Buffers, file and threads go first,
     * then the device and models, then the executors, and the native codecs are destroyed only
     * after the encode thread and the decode executor have finished.
     */
    @Override
    public void onClean() {
        clearData();
        closePcmOutputStream();
        closeEncodeThread();
        closeAudioDataSendThread();
        stopRecordingDurationTask();
        // The models are only created when the device exists, so this one check covers all five
        // calls.
        if (callTransDevice != null) {
            callTransDevice.onClean();
            callRTASRModelOur.onClean();
            callRTASRModelOther.onClean();
            ttsModelOur.onClean();
            ttsModelOther.onClean();
        }
        // The reference is captured here because shutdownExecutor nulls the field, and the
        // executor must still be awaited below.
        final ExecutorService decodeExecutor = receiveExecutor;
        shutdownExecutor();
        try {
            // Joining ensures that no final AudioTool.encode call runs on the encoder handle
            // destroyed below; closeEncodeThread already interrupted its sleep.
            if (encodeThread != null) {
                encodeThread.join();
            }
            if (decodeExecutor != null) {
                // shutdownNow has already dropped queued decodes; this waits for a decode task
                // that is still running before destroyDecoder.
                decodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that InterruptedException cleared, so callers can still
            // see it.
            Thread.currentThread().interrupt();
            LogUtil.error(TAG, "onClean wait error");
        }
        AudioTool.destroyEncoder(encoderId);
        AudioTool.destroyDecoder(decoderId);
        if (vadSpeechGate != null) {
            vadSpeechGate.release();
        }
        // After shutdown, later writePcmData or getAudioFile calls are rejected by the executor
        // with RejectedExecutionException.
        executorService.shutdown();
    }

    /**
     * Drops pending TTS PCM and encoded frames so that a new session or a stop does not send
     * leftovers.
     */
    private void clearData() {
        ttsAudioDataBufferOpus.clear();
        ttsAudioDataBufferLeft.clear();
        ttsAudioDataBufferRight.clear();
    }

    /**
     * Speaks the tip in the other party's language on our-side TTS tagged Role A, so the audio
     * lands in the right channel headed to the other party. It also posts a finished transcript
     * entry with the tip text in both languages and a random pid, so listeners receive it like
     * recognized speech.
     */
    private void playVoiceTip() {
        TTSRequest transTtsRequest = new TTSRequest(Role.A.name(), getCallTransVoiceTipStr(otherLanguage), IflyLanguageConstant.getLanguageSpokesman(otherLanguage), SettingsManager.getInstance().getTtsSpeed());
        ttsModelOur.startTTS(transTtsRequest);

        RTASRData rtasrData = new RTASRData(Role.A.name(), "", 2, ourLanguage, getCallTransVoiceTipStr(ourLanguage), 2, otherLanguage, getCallTransVoiceTipStr(otherLanguage));
        rtasrData.setPid(UUID.randomUUID().toString());
        notifyRTASRData(rtasrData);
    }

    private void init() {
        //无数据时发送的空 opus 帧
        final byte[] emptyAverageValue = new byte[80];
        // These three leading bytes plus zero padding form one 80-byte frame; merging it with
        // itself yields the 160-byte silent chunk.
        emptyAverageValue[0] = (byte) 0xBC;
        emptyAverageValue[1] = (byte) 0xFF;
        emptyAverageValue[2] = (byte) 0xFE;
        emptyAudioDataOpus = ByteUtil.mergeArrays(emptyAverageValue, emptyAverageValue);

        callTransDevice = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        if (callTransDevice == null) {
            return;
        }
        callTransDevice.setStateListener(stateListener);
        callTransDevice.setCallDataListener(callDataListener);
        // Sends the mode derived from the playback flags, which are all true at construction.
        setCallTransMode();

        boolean oversea = SettingsManager.getInstance().isOversea();
        // The same oversea setting selects the implementation for both recognizers and both TTS
        // models.
        callRTASRModelOur = oversea ? new CallRTASRModelImplIfOversea() : new CallRTASRModelImplIf();
        callRTASRModelOther = oversea ? new CallRTASRModelImplIfOversea() : new CallRTASRModelImplIf();
        callRTASRModelOur.setRTASRListener(rtasrDataCallbackOur);
        callRTASRModelOther.setRTASRListener(rtasrDataCallbackOther);

        ttsModelOur = oversea ? new TTSModelImplOversea() : new TTSModelImpl();
        ttsModelOur.addListener(ttsListenerOur);
        ttsModelOther = oversea ? new TTSModelImplOversea() : new TTSModelImpl();
        ttsModelOther.addListener(ttsListenerOther);
        // Both codecs use 16000 Hz and 2 channels, which matches the 320-sample stereo frames used
        // throughout; the remaining encoder arguments are passed as given.
        encoderId = AudioTool.createEncoder(16000, 2, 16000, 2051);
        decoderId = AudioTool.createDecoder(16000, 2);
        vadSpeechGate = new VadSpeechGate();

    }

    private volatile boolean isSendingAudioData = false;
    /**
     * Incremented by each initAudioDataSendThread call. An older thread exits as soon as this
     * number changes, so a quick restart cannot leave two threads sending.
     */
    private volatile int sendGeneration;
    private Thread encodeThread;
    private volatile boolean isEncoding = false;

    /**
     * Every sendDuration milliseconds, moves one 160-byte chunk (two encoded frames) from the Opus
     * buffer to the device on sendExecutor, or sends the silent chunk when get returns false, so
     * the device keeps receiving a steady stream.
     */
    private void initAudioDataSendThread() {
        isSendingAudioData = true;
        final int generation = ++sendGeneration;
        new Thread(() -> {
            while (isSendingAudioData && generation == sendGeneration) {
                // A new array is needed on every pass because the queued lambda keeps a reference
                // to it and sends it later.
                byte[] data = new byte[80 * 2];
                final ExecutorService executor = sendExecutor;
                try {
                    if (!ttsAudioDataBufferOpus.get(data, data.length)) {
                        // When the executor is null or shut down after a stop, the pass sends
                        // nothing, but the loop keeps polling until its flag or generation
                        // changes.
                        if (executor != null && !executor.isShutdown()) {
                            executor.execute(() -> {
                                callTransDevice.sendCallData(emptyAudioDataOpus);
                            });
                        }
                    } else if (executor != null && !executor.isShutdown()) {
                        executor.execute(() -> {
                            callTransDevice.sendCallData(data);
                        });
                    }
                } catch (RejectedExecutionException e) {
                    LogUtil.error(TAG, "send task rejected");
                }
                try {
                    // An interrupt is only logged and the loop continues, so the thread ends only
                    // through the flag or the generation.
                    Thread.sleep(sendDuration);
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Only clears the flag; the thread notices it and exits within one sendDuration.
     */
    private void closeAudioDataSendThread() {
        isSendingAudioData = false;
    }

    /**
     * Polls both channel buffers every 8 ms. Whenever either side has data, it merges one
     * 320-sample frame per channel into stereo and encodes it into an 80-byte Opus frame for the
     * send thread.
     */
    private void initEncodeThread() {
        isEncoding = true;
        encodeThread = new Thread(() -> {
            while (isEncoding) {
                // 640 bytes is 320 16-bit samples per channel. The arrays are new on every pass,
                // so no samples from an earlier pass carry over.
                final byte[] left = new byte[320 * 2];
                final byte[] right = new byte[320 * 2];
                final boolean hasLeft = ttsAudioDataBufferLeft.get(left, left.length);
                final boolean hasRight = ttsAudioDataBufferRight.get(right, right.length);
                if (hasLeft || hasRight) {
                    // Two 640-byte channels give 1280 interleaved bytes, which is 640 shorts,
                    // encoded as 320 samples per channel into one 80-byte frame.
                    final byte[] mergeData = AudioDataUtil.mergeChannelsToStereo(left, right);
                    final short[] shortData = AudioDataUtil.bytesToShortsByteBuffer(mergeData);
                    byte[] outPcm = new byte[80];
                    AudioTool.encode(encoderId, shortData, 320, outPcm);
                    ttsAudioDataBufferOpus.put(outPcm, outPcm.length);
                }
                try {
                    // At most one frame per 8 ms pass, about 125 frames/s, while the sender takes
                    // two frames every sendDuration of at least 20 ms, which is at most 100
                    // frames/s.
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, "encodeThread sleep error");
                }
            }
        });
        encodeThread.start();
    }

    /**
     * The interrupt cuts the 8 ms sleep short so the loop sees isEncoding false sooner; onClean
     * joins the thread afterwards.
     */
    private void closeEncodeThread() {
        isEncoding = false;
        if (null != encodeThread) {
            encodeThread.interrupt();
        }
    }

    /**
     * Called on RUNNING before the encode and send threads start, because those threads and
     * dealNotifyAudioData read these fields.
     */
    private void initExecutor() {
        receiveExecutor = Executors.newSingleThreadExecutor();
        sendExecutor = Executors.newSingleThreadExecutor();
        taskExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdownNow discards queued sends and decodes. Nulling the fields makes the send thread,
     * dealNotifyAudioData and sendOpusData skip work until initExecutor runs again.
     */
    private void shutdownExecutor() {
        if (receiveExecutor != null) {
            receiveExecutor.shutdownNow();
            receiveExecutor = null;
        }
        if (sendExecutor != null) {
            sendExecutor.shutdownNow();
            sendExecutor = null;
        }
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }
    }

    @Override
    public void startCallTrans(String ourLanguage, String otherLanguage) {
        LogUtil.debug(TAG, "startCallTrans");
        this.ourLanguage = ourLanguage;
        this.otherLanguage = otherLanguage;
        setCallTransMode();
        callTransDevice.startCallTrans();
    }

    /**
     * Derives two codes from the playback flags. src2 is 2 when both originals play, 1 when only
     * the far original plays, and 0 otherwise, including when only the near original plays. With
     * every flag true, target2 is 2 and src2 is 2.
     */
    private void setCallTransMode() {
        int src2;
        if (isPlaySrcNear && isPlaySrcFar) {
            src2 = 2;
        } else if (isPlaySrcFar) {
            src2 = 1;
        } else {
            src2 = 0;
        }

        int target2;
        // target2 becomes 1 only when the near original plays and the near translation does not;
        // for example, srcNear true with transNear false gives 1.
        if (isPlayTransNear || !isPlaySrcNear) {
            target2 = 2;
        } else {
            target2 = 1;
        }
        int callTransMode = CallTransModeConstant.combineMode(target2, src2);
        LogUtil.debug(TAG, "callTransMode " + callTransMode);
        callTransDevice.setCallTransMode(callTransMode);
    }

    @Override
    public void stopCallTrans() {
        LogUtil.debug(TAG, "stopCallTrans");
        closePcmOutputStream();
        // This guard stops a second stop, when the duration is already 0, from overwriting the
        // saved value with 0.
        if (recordDuration != 0) {
            lastRecordDuration = recordDuration;
        }
        recordDuration = 0L;
        stopRecordingDurationTask();
        notifyRecordDuration();
        callTransDevice.stopCallTrans();
        shutdownExecutor();
        callRTASRModelOur.stopRTASR();
        callRTASRModelOther.stopRTASR();
        ttsModelOur.stopTTS();
        ttsModelOther.stopTTS();
    }

    @Override
    public void setStateListener(IDataCallback<StateInfo> stateInfoListener) {
        this.stateInfoListener = stateInfoListener;
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        this.asrDataListener = listener;
    }

    @Override
    public boolean isRTASRRunning() {
        return callRTASRModelOur != null && callRTASRModelOur.isRTASRRunning();
    }

    @Override
    public long getLastRecordDuration() {
        return lastRecordDuration;
    }

    @Override
    public void setRecordDurationListener(IDataCallback<Long> listener) {
        this.recordDurationListener = listener;
    }

    @Override
    public void setEnableRecord(boolean isRecord) {
        this.isRecordNear = isRecord;
        if (enableRecordListener != null) {
            enableRecordListener.onResult(isRecord);
        }
    }

    @Override
    public void fetchEnableRecord() {
        if (enableRecordListener != null) {
            enableRecordListener.onResult(isRecordNear);
        }
    }

    @Override
    public void setEnableRecordListener(IDataCallback<Boolean> listener) {
        this.enableRecordListener = listener;
    }

    /**
     * Delivers the state to the direct listener, then pushes it through EventManager as type 200
     * with code 0; recognition data uses type 201.
     */
    private void notifyStateInfo(StateInfo stateInfo) {
        if (stateInfoListener != null) {
            stateInfoListener.onResult(stateInfo);
        }
        EventManager.getInstance().pushEvent(new EventManager.Event<StateInfo>() {
            @Override
            public StateInfo getMsg() {
                return stateInfo;
            }

            @Override
            public int getEventCode() {
                return 0;
            }

            @Override
            public int getType() {
                return 200;
            }
        });
    }

    private void notifyRTASRData(RTASRData rtasrData) {
        // Null data is ignored before reaching either the listener or the event bus.
        if (rtasrData == null) {
            return;
        }
        if (asrDataListener != null) {
            asrDataListener.onResult(rtasrData);
        }
        EventManager.getInstance().pushEvent(new EventManager.Event<RTASRData>() {
            @Override
            public RTASRData getMsg() {
                return rtasrData;
            }

            @Override
            public int getEventCode() {
                return 0;
            }

            @Override
            public int getType() {
                return 201;
            }
        });
    }

    /**
     * Splits stereo PCM into 1280-byte frames (320 samples per channel) and encodes each into 80
     * bytes. For example, 3000 bytes gives chunks of 1280, 1280 and 440 bytes, and 240 bytes of
     * output. Null or empty input returns an empty array.
     */
    private byte[] encodePcmInChunks(byte[] validPcmData) {
        if (validPcmData == null || validPcmData.length == 0) {
            LogUtil.error(TAG, "无效的 PCM 数据");
            return new byte[0];
        }
        int maxFrameSize = 160 * 2 * 4;
        ByteArrayOutputStream outDataStream = new ByteArrayOutputStream();
        for (int i = 0; i < validPcmData.length; i += maxFrameSize) {
            int currentFrameSize = Math.min(maxFrameSize, validPcmData.length - i);
            // The array always has the full frame size, so a short last chunk is zero-padded to
            // 320 samples.
            byte[] frameData = new byte[maxFrameSize];
            System.arraycopy(validPcmData, i, frameData, 0, currentFrameSize);
            LogUtil.debug("encodeAndSend", "复制当前帧数据: " + currentFrameSize);
            short[] pcmShorts = AudioDataUtil.bytesToShortsByteBuffer(frameData);
            byte[] opusFrame = new byte[80];
            AudioTool.encode(encoderId, pcmShorts, 320, opusFrame);
            LogUtil.debug("encodeAndSend", "编码成功: " + opusFrame.length);
            outDataStream.write(opusFrame, 0, opusFrame.length);
        }
        return outDataStream.toByteArray();
    }

    /**
     * Runs for every device packet. It reports the gap since the previous packet, retunes the send
     * interval from the backlog byte, and queues the Opus payload for decoding.
     */
    private void dealNotifyAudioData(final byte[] dataWithTag) {
        long currentTime = System.currentTimeMillis();
        // The first packet only sets the baseline, so no delay is reported for it.
        if (lastReceiveTime != 0) {
            notifyDelay(currentTime - lastReceiveTime);
        }
        lastReceiveTime = currentTime;
        // The first byte is the device backlog count, 0 to 255. The curve below gives 20 ms at 0
        // packets, 50 ms at 50 and 79 ms at 100, since the cast truncates.
        lastPackNum = dataWithTag[0] & 0xff;
        if (lastPackNum > 200) {
            LogUtil.debug(TAG, "dealSpeed lastPackNum " + lastPackNum);
        }
        //根据设备端积压的包数调整发送间隔，范围 20~80ms
        sendDuration = (int) (60 / (1 + Math.exp((lastPackNum - 50) * -0.1)) + 20);
        // Drops the tag byte, leaving length - 1 bytes of Opus data.
        final byte[] data = ByteUtil.sliceByteArray(dataWithTag, 1, dataWithTag.length - 1);
        final ExecutorService executor = receiveExecutor;
        // When our recognizer is not running or the executor is null, the packet is dropped after
        // the rate update.
        if (isRTASRRunning() && executor != null) {
            executor.execute(() -> {
                // Packets under 10 bytes are skipped.
                if (data.length < 10) {
                    return;
                }
                int realFrameSize = 80; // 每帧 opus 数据的字节数
                // Splits the payload into 80-byte frames, with a shorter last frame; for example,
                // 200 bytes gives 80, 80 and 40.
                for (int i = 0; i < data.length; i += realFrameSize) {
                    int currentFrameSize = Math.min(i + realFrameSize, data.length) - i;
                    byte[] dataSub = new byte[currentFrameSize];
                    System.arraycopy(data, i, dataSub, 0, currentFrameSize);
                    // 640 shorts hold 320 samples for each of 2 channels, which become 1280 bytes
                    // of interleaved PCM.
                    short[] shortData = new short[640];
                    AudioTool.decode(decoderId, dataSub, currentFrameSize, shortData, 320, false);

                    final byte[] originalData = AudioDataUtil.shortsToBytesByteBuffer(shortData);
                    // The full stereo PCM goes to the temp file in arrival order, which
                    // getAudioFile later converts to MP3.
                    writePcmData(originalData, 0, originalData.length);

                    // Channel 1, the right channel, feeds our-side recognition and channel 0, the
                    // left, feeds the other side's, mirroring how the TTS listeners fill the
                    // buffers.
                    final byte[] left = AudioDataUtil.extractMonoChannel(originalData, 0);
                    final byte[] right = AudioDataUtil.extractMonoChannel(originalData, 1);
                    callRTASRModelOur.writeRecordData(right);
                    callRTASRModelOther.writeRecordData(left);
                }
            });
        }
    }

    private long lastReceiveTime = 0;
    private volatile int lastPackNum;

    /**
     * Splits the data into 160-byte chunks queued on sendExecutor; for example, 400 bytes gives
     * 160, 160 and 80. It returns as soon as the executor becomes null, and chunks already queued
     * stay queued.
     */
    private synchronized void sendOpusData(byte[] opusData) {
        total = 0;
        fail = 0;
        StringBuilder failList = new StringBuilder();
        int chunkSize = 160;
        for (int i = 0; i < opusData.length; i += chunkSize) {
            final int currentChunkSize = Math.min(chunkSize, opusData.length - i);
            byte[] chunk = new byte[currentChunkSize];
            System.arraycopy(opusData, i, chunk, 0, currentChunkSize);
            final ExecutorService executor = sendExecutor;
            if (executor == null) {
                return;
            }
            // The sleep sits inside the task, so the single-thread executor spaces the chunks by
            // sendDuration while this loop returns at once.
            executor.execute(() -> {
                boolean result = callTransDevice.sendCallData(chunk);

                long currentTime = System.currentTimeMillis();
                LogUtil.debug(TAG, "send time4 " + (currentTime - lastTime));
                lastTime = currentTime;
                try {
                    Thread.sleep(sendDuration);
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, "sendData error ");
                }
                // Counts each completed send; fail counts the sends whose device call returned
                // false.
                int sendCount = ++total;
                if (!result) {
                    fail++;
                    failList.append(sendCount).append(" ");
                }
            });
        }
    }

    /**
     * Our-side TTS output is speech meant for the other party, so its PCM goes to the
     * right-channel buffer; convertType is computed only for the log line.
     */
    private final TTSModel.TTSCallbackListener ttsListenerOur = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] data) {
            int convertType = Role.valueOf(tag) == Role.A ? 0 : 1;
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + data.length + " convertType " + convertType);
            //将待发对方数据放在右声道
            ttsAudioDataBufferRight.put(data, data.length);
        }

        @Override
        public void onPlayStart(String tag) {
            LogUtil.debug(TAG, "onPlayStart tag = " + tag);
            // 开始播放
        }

        @Override
        public void onPlayEnd(String tag) {
            LogUtil.debug(TAG, "onPlayEnd tag = " + tag);
            // 结束播放
        }
    };

    /**
     * The other side's TTS output goes to the left-channel buffer; the encode thread pairs it with
     * the right channel frame by frame.
     */
    private final TTSModel.TTSCallbackListener ttsListenerOther = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] data) {
            final int convertType = Role.valueOf(tag) == Role.A ? 0 : 1;
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + data.length + " convertType " + convertType);
            //将数据放在左声道
            ttsAudioDataBufferLeft.put(data, data.length);
        }

        @Override
        public void onPlayStart(String tag) {
            LogUtil.debug(TAG, "onPlayStart tag = " + tag);
            // 开始播放
        }

        @Override
        public void onPlayEnd(String tag) {
            LogUtil.debug(TAG, "onPlayEnd tag = " + tag);
            // 结束播放
        }
    };

    /**
     * Routes every device audio packet to dealNotifyAudioData on the device's callback thread.
     */
    private final ICallTransDevice.IDataCallback<byte[]> callDataListener = this::dealNotifyAudioData;

    /**
     * Handles our-side results: the record flag gates them, they are always notified, and a
     * finished translation is spoken to the other party when isPlayTransFar is on.
     */
    private final CallRTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOur = rtasrData -> {
        LogUtil.debug(TAG, "Our RTASRData " + rtasrData.toString());
        if (!isRecordNear) {
            return;
        }
        notifyRTASRData(rtasrData);
        // A finished result (state 2) with empty text is still notified but starts no TTS.
        if (rtasrData.getDataState() == 2 && TextUtils.isEmpty(rtasrData.getData())) {
            return;
        }
        // Speech starts only for a translation in state 2 with non-empty text, using the voice for
        // its translation language and the configured speed.
        if (rtasrData.getTranState() == 2) {
            String transData = rtasrData.getTransData();
            if (!TextUtils.isEmpty(transData)) {
                TTSRequest transTtsRequest = new TTSRequest(rtasrData.getTag(), transData, IflyLanguageConstant.getLanguageSpokesman(rtasrData.getTransLang()), SettingsManager.getInstance().getTtsSpeed());
                if (isPlayTransFar) {
                    ttsModelOur.startTTS(transTtsRequest);
                }
            }
        }
    };
    /**
     * Mirrors the our-side handler without the record gate; isPlayTransNear controls whether the
     * other side's translation is spoken.
     */
    private final CallRTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOther = rtasrData -> {
        LogUtil.debug(TAG, "Other RTASRData " + rtasrData.toString());

        notifyRTASRData(rtasrData);
        if (rtasrData.getDataState() == 2 && TextUtils.isEmpty(rtasrData.getData())) {
            return;
        }
        if (rtasrData.getTranState() == 2) {
            String transData = rtasrData.getTransData();
            if (!TextUtils.isEmpty(transData)) {
                TTSRequest transTtsRequest = new TTSRequest(rtasrData.getTag(), transData, IflyLanguageConstant.getLanguageSpokesman(rtasrData.getTransLang()), SettingsManager.getInstance().getTtsSpeed());
                if (isPlayTransNear) {
                    ttsModelOther.startTTS(transTtsRequest);
                }
            }
        }
    };

    /**
     * Builds the pipeline on RUNNING and tears it down on STOPPED; every state, including ones
     * with no action here, is then forwarded through notifyStateInfo.
     */
    private final ICallTransDevice.IDataCallback<StateInfo> stateListener = stateInfo -> {
        LogUtil.debug(TAG, "stateInfo " + stateInfo.toString());
        switch (stateInfo.getState()) {
            case RUNNING:
                // Buffers are cleared and the file and executors set up before the encode and send
                // threads start, because those threads read the executor fields.
                clearData();
                initPcmOutputStream();
                initExecutor();
                initEncodeThread();
                initAudioDataSendThread();
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();
                // Our side recognizes ourLanguage into otherLanguage tagged A; the other side does
                // the reverse, tagged B.
                callRTASRModelOur.startRTASR(Role.A.name(), ourLanguage, otherLanguage, true);
                callRTASRModelOther.startRTASR(Role.B.name(), otherLanguage, ourLanguage, true);
                // The tip is queued once the threads that encode and send its audio are already
                // running.
                playVoiceTip();
                break;
            case STOPPED:
                // Closes the producers first, saves and resets the duration, then stops TTS,
                // executors and recognizers.
                clearData();
                closePcmOutputStream();
                closeEncodeThread();
                closeAudioDataSendThread();
                if (recordDuration != 0) {
                    lastRecordDuration = recordDuration;
                }
                recordDuration = 0L;
                stopRecordingDurationTask();
                notifyRecordDuration();
                ttsModelOur.stopTTS();
                ttsModelOther.stopTTS();
                shutdownExecutor();
                callRTASRModelOur.stopRTASR();
                callRTASRModelOther.stopRTASR();
                break;
            default:
                break;
        }
        notifyStateInfo(stateInfo);
    };

    /**
     * Shuts down any earlier timer so only one keeps adding to recordDuration.
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // Runs first at once and then 1 s after each run finishes. For example, a tick 1000 ms
        // after startTime adds 1000 and moves startTime to now.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long now = System.currentTimeMillis();
            recordDuration += (now - startTime);
            startTime = now;
            notifyRecordDuration();
        }, 0L, 1L, TimeUnit.SECONDS);
    }

    /**
     * Reports recordDuration in milliseconds; the value is 0 after a stop.
     */
    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    /**
     * Shutdown lets a tick that is already running finish but schedules no more.
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * Recreates the cache file, which FileOutputStream truncates, so each session starts empty. On
     * failure the stream stays null and writes are skipped.
     */
    private void initPcmOutputStream() {
        File pcmFile = new File(ContextUtil.getAppContext().getCacheDir(), TEMP_AUDIO_PCM_NAME);
        try {
            tempPcmOutputStream = new FileOutputStream(pcmFile);
            LogUtil.debug(TAG, "initPcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * Nulling after close makes later writes skip and repeated closes do nothing; if close throws,
     * the field keeps the old stream.
     */
    private void closePcmOutputStream() {
        if (tempPcmOutputStream == null) {
            return;
        }
        try {
            tempPcmOutputStream.close();
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * Queues the write on the single-thread executor and reads the stream when the task runs, so
     * writes that arrive after a close are dropped.
     */
    private void writePcmData(byte[] pcmData, int offset, int len) {
        final ExecutorService executor = executorService;
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            final OutputStream outputStream = tempPcmOutputStream;
            if (outputStream == null) {
                return;
            }
            try {
                outputStream.write(pcmData, offset, len);
            } catch (IOException e) {
                LogUtil.error(TAG, "writePcmData error " + e.getMessage());
            }
        });
    }

    @Override
    public void getAudioFile(IDataCallback<String> callback) {
        executorService.execute(() -> {
            closePcmOutputStream();
            Context appContext = ContextUtil.getAppContext();
            String pcmPath = appContext.getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
            String fileName = appContext.getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".mp3";
            File file = new File(fileName);
            // mkdirs returns false when the directories already exist; that result is only logged.
            if (!file.exists()) {
                boolean mkdirs = file.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + mkdirs);
            }
            // 16000 Hz and 2 channels match the decoded stereo PCM written by dealNotifyAudioData.
            boolean result = Mp3Util.convertAudioFiles(pcmPath, fileName, 16000, (short) 2);
            if (result) {
                callback.onResult(fileName);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setDelayListener(IDataCallback<Long> delayListener) {
        this.delayListener = delayListener;
    }

    @Override
    public boolean isCalling() {
        return callTransDevice != null && callTransDevice.isCalling();
    }

    /**
     * The delay is the gap in milliseconds between consecutive device packets.
     */
    private void notifyDelay(long delay) {
        if (delayListener != null) {
            delayListener.onResult(delay);
        }
    }

    @Override
    public void test() {

    }

    @Override
    public void setOurSideOriginalEnabled(boolean isEnabled) {
        isPlaySrcNear = isEnabled;
        setCallTransMode();
        fetchOurSideOriginalEnabled();
    }

    @Override
    public void fetchOurSideOriginalEnabled() {
        if (enablePlaySrcNearListener != null) {
            enablePlaySrcNearListener.onResult(isPlaySrcNear);
        }
    }

    @Override
    public void setOurSideOriginalEnabledListener(IDataCallback<Boolean> listener) {
        this.enablePlaySrcNearListener = listener;
    }

    @Override
    public void setOurSideTranslationEnabled(boolean isEnabled) {
        isPlayTransNear = isEnabled;
        setCallTransMode();
        fetchOurSideTranslationEnabled();
    }

    @Override
    public void fetchOurSideTranslationEnabled() {
        if (enablePlayTransNearListener != null) {
            enablePlayTransNearListener.onResult(isPlayTransNear);
        }
    }

    @Override
    public void setOurSideTranslationEnabledListener(IDataCallback<Boolean> listener) {
        this.enablePlayTransNearListener = listener;
    }

    @Override
    public void setOtherSideOriginalEnabled(boolean isEnabled) {
        isPlaySrcFar = isEnabled;
        setCallTransMode();
        fetchOtherSideOriginalEnabled();
    }

    @Override
    public void fetchOtherSideOriginalEnabled() {
        if (enablePlaySrcFarListener != null) {
            enablePlaySrcFarListener.onResult(isPlaySrcFar);
        }
    }

    @Override
    public void setOtherSideOriginalEnabledListener(IDataCallback<Boolean> listener) {
        this.enablePlaySrcFarListener = listener;
    }

    @Override
    public void setOtherSideTranslationEnabled(boolean isEnabled) {
        isPlayTransFar = isEnabled;
        setCallTransMode();
        fetchOtherSideTranslationEnabled();
    }

    @Override
    public void fetchOtherSideTranslationEnabled() {
        if (enablePlayTransFarListener != null) {
            enablePlayTransFarListener.onResult(isPlayTransFar);
        }
    }

    @Override
    public void setOtherSideTranslationEnabledListener(IDataCallback<Boolean> listener) {
        this.enablePlayTransFarListener = listener;
    }

    /**
     * Returns the voice tip for a language code, and any code not listed gets the English default.
     * A null language throws NullPointerException, as for any switch on a String.
     */
    private String getCallTransVoiceTipStr(String language) {
        switch (language) {
            case "cn_cantonese":
                return "您好，本次通话使用通话翻译应用进行，您听到嘅声音系语音合成嘅声音。";
            case "cn":
                return "您好，本次通话使用通话翻译应用进行，您听到的声音为语音合成的声音。";
            case "fr":
                return "Bonjour, cet appel a été réalisé en utilisant une application de traduction d'appels, et la voix que vous avez entendue était synthétisée.";
            case "ru":
                return "Здравствуйте, этот звонок был проведен с использованием приложения для перевода звонков, и услышанный вами голос был синтезирован.";
            case "ja":
                return "こんにちは、この通話は通話翻訳アプリを使用して行われており、お聞きいただいた音声は合成音声です。";
            case "ar":
                return "\u0645\u0631\u062d\u0628\u064b\u0627\u060c \u062a\u0645 \u0625\u062c\u0631\u0627\u0621 \u0647\u0630\u0647 \u0627\u0644\u0645\u0643\u0627\u0644\u0645\u0629 \u0628\u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u062a\u0637\u0628\u064a\u0642 \u062a\u0631\u062c\u0645\u0629 \u0627\u0644\u0645\u0643\u0627\u0644\u0645\u0627\u062a\u060c \u0648\u0627\u0644\u0635\u0648\u062a \u0627\u0644\u0630\u064a \u0633\u0645\u0639\u062a\u0647 \u0643\u0627\u0646 \u0635\u0648\u062a\u064b\u0627 \u0645\u064f\u0631\u0643\u064e\u0651\u0628\u064b\u0627.";
            case "es":
                return "Hola, esta llamada se realizó utilizando una aplicación de traducción de llamadas, y la voz que escuchó fue sintetizada.";
            case "ko":
                return "안녕하세요, 이 통화는 통화 번역 애플리케이션을 사용하여 진행되었으며, 들으신 음성은 합성된 음성입니다.";
            case "de":
                return "Hallo, dieser Anruf wurde mit einer Gesprächsübersetzungsanwendung durchgeführt, und die Stimme, die Sie gehört haben, war synthetisiert.";
            case "vi":
                return "Xin chào, cuộc gọi này được thực hiện bằng ứng dụng dịch cuộc gọi và giọng nói bạn nghe thấy là giọng nói tổng hợp.";
            case "it":
                return "Ciao, questa chiamata è stata condotta utilizzando un'applicazione di traduzione delle chiamate e la voce che hai sentito era sintetizzata.";
            case "tr":
                return "Merhaba, bu çağrı bir çağrı çeviri uygulaması kullanılarak gerçekleştirildi ve duyduğunuz ses sentezlendi.";
            case "th":
                return "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35\u0e04\u0e23\u0e31\u0e1a \u0e01\u0e32\u0e23\u0e2a\u0e19\u0e17\u0e19\u0e32\u0e19\u0e35\u0e49\u0e14\u0e33\u0e40\u0e19\u0e34\u0e19\u0e01\u0e32\u0e23\u0e42\u0e14\u0e22\u0e43\u0e0a\u0e49\u0e41\u0e2d\u0e1b\u0e41\u0e1b\u0e25\u0e20\u0e32\u0e29\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e42\u0e17\u0e23 \u0e41\u0e25\u0e30\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e17\u0e35\u0e48\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e22\u0e34\u0e19\u0e40\u0e1b\u0e47\u0e19\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e2a\u0e31\u0e07\u0e40\u0e04\u0e23\u0e32\u0e30\u0e2b\u0e4c";
            case "ur":
                return "\u06c1\u06cc\u0644\u0648\u060c \u06cc\u06c1 \u06a9\u0627\u0644 \u0627\u06cc\u06a9 \u06a9\u0627\u0644 \u0679\u0631\u0627\u0646\u0633\u0644\u06cc\u0634\u0646 \u0627\u06cc\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u06a9\u0627 \u0627\u0633\u062a\u0639\u0645\u0627\u0644 \u06a9\u0631\u062a\u06d2 \u06c1\u0648\u0626\u06d2 \u06a9\u06cc \u06af\u0626\u06cc \u062a\u06be\u06cc\u060c \u0627\u0648\u0631 \u0622\u067e \u0646\u06d2 \u062c\u0648 \u0622\u0648\u0627\u0632 \u0633\u0646\u06cc \u062a\u06be\u06cc \u0648\u06c1 \u0633\u0646\u062a\u06be\u06cc\u0633\u0627\u0626\u0632\u0688 \u062a\u06be\u06cc\u06d4";
            case "hi":
                return "\u0928\u092e\u0938\u094d\u0924\u0947, \u092f\u0939 \u0915\u0949\u0932 \u090f\u0915 \u0915\u0949\u0932 \u0905\u0928\u0941\u0935\u093e\u0926 \u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u093e \u0909\u092a\u092f\u094b\u0917 \u0915\u0930\u0915\u0947 \u0906\u092f\u094b\u091c\u093f\u0924 \u0915\u0940 \u0917\u0908 \u0925\u0940, \u0914\u0930 \u0906\u092a\u0928\u0947 \u091c\u094b \u0906\u0935\u093e\u091c \u0938\u0941\u0928\u0940 \u0935\u0939 \u0938\u0902\u0936\u094d\u0932\u0947\u0937\u093f\u0924 \u0925\u0940\u0964";
            case "cs":
                return "Dobrý den, tento hovor byl proveden pomocí aplikace pro překlad hovorů a hlas, který jste slyšeli, byl syntetizován.";
            case "fa":
                return "\u0633\u0644\u0627\u0645\u060c \u0627\u06cc\u0646 \u062a\u0645\u0627\u0633 \u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u06cc\u06a9 \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0631\u062c\u0645\u0647 \u062a\u0645\u0627\u0633 \u0627\u0646\u062c\u0627\u0645 \u0634\u062f \u0648 \u0635\u062f\u0627\u06cc\u06cc \u06a9\u0647 \u0634\u0646\u06cc\u062f\u06cc\u062f\u5408\u6210 \u0634\u062f\u0647 \u0628\u0648\u062f.";
            case "bn":
                return "\u09b9\u09cd\u09af\u09be\u09b2\u09cb, \u098f\u0987 \u0995\u09b2\u099f\u09bf \u098f\u0995\u099f\u09bf \u0995\u09b2 \u0985\u09a8\u09c1\u09ac\u09be\u09a6 \u0985\u09cd\u09af\u09be\u09aa\u09cd\u09b2\u09bf\u0995\u09c7\u09b6\u09a8 \u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0 \u0995\u09b0\u09c7 \u09aa\u09b0\u09bf\u099a\u09be\u09b2\u09bf\u09a4 \u09b9\u09af\u09bc\u09c7\u099b\u09c7, \u098f\u09ac\u0982 \u0986\u09aa\u09a8\u09bf \u09af\u09c7 \u09ad\u09af\u09bc\u09c7\u09b8 \u09b6\u09c1\u09a8\u09c7\u099b\u09c7\u09a8 \u09a4\u09be \u09b8\u09bf\u09a8\u09cd\u09a5\u09c7\u09b8\u09be\u0987\u099c\u09a1 \u099b\u09bf\u09b2\u0964";
            case "pl":
                return "Dzień dobry, ta rozmowa została przeprowadzona przy użyciu aplikacji do tłumaczenia rozmów, a głos, który usłyszałeś, był zsyntetyzowany.";
            case "nl":
                return "Hallo, dit gesprek werd gevoerd met een callvertaal-applicatie en de stem die u hoorde was gesynthetiseerd.";
            case "bg":
                return "Здравейте, това обаждане беше проведено с приложение за превод на обаждания и гласът, който чухте, беше синтезиран.";
            case "ro":
                return "Bun\u0103 ziua, acest apel a fost efectuat folosind o aplica\u021bie de traducere a apelurilor, iar vocea pe care a\u021bi auzit-o a fost sintetizat\u0103.";
            case "el":
                return "Γεια σας, αυτή η κλήση πραγματοποιήθηκε χρησιμοποιώντας μια εφαρμογή μετάφρασης κλήσεων και η φωνή που ακούσατε ήταν συντεθειμένη.";
            case "pt":
                return "Olá, esta chamada foi realizada usando um aplicativo de tradução de chamadas e a voz que você ouviu foi sintetizada.";
            case "id":
                return "Halo, panggilan ini dilakukan menggunakan aplikasi terjemahan panggilan, dan suara yang Anda dengar adalah suara sintesis.";
            case "ms":
                return "Halo, panggilan ini dijalankan menggunakan aplikasi terjemahan panggilan, dan suara yang anda dengar adalah suara terhasil.";
            case "sv":
                return "Hej, detta samtal genomfördes med en samtalsöversättningsapplikation och rösten du hörde var syntetiserad.";
            case "sw":
                return "Halo, simu hii ilifanyika kwa kutumia programu ya kutafsiri simu, na sauti uliyoisikia ilitengenezwa.";
            case "ta":
                return "\u0bb5\u0ba3\u0b95\u0bcd\u0b95\u0bae\u0bcd, \u0b87\u0ba8\u0bcd\u0ba4 \u0b85\u0bb4\u0bc8\u0baa\u0bcd\u0baa\u0bc1 \u0b92\u0bb0\u0bc1 \u0b85\u0bb4\u0bc8\u0baa\u0bcd\u0baa\u0bc1 \u0bae\u0bca\u0bb4\u0bbf\u0baa\u0bc6\u0baf\u0bb0\u0bcd\u0baa\u0bcd\u0baa\u0bc1 \u0baa\u0baf\u0ba9\u0bcd\u0baa\u0bbe\u0b9f\u0bcd\u0b9f\u0bc8\u0baa\u0bcd \u0baa\u0baf\u0ba9\u0bcd\u0baa\u0b9f\u0bc1\u0ba4\u0bcd\u0ba4\u0bbf \u0ba8\u0b9f\u0ba4\u0bcd\u0ba4\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1, \u0ba8\u0bc0\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b95\u0bc7\u0b9f\u0bcd\u0b9f \u0b95\u0bc1\u0bb0\u0bb2\u0bcd \u0ba4\u0bca\u0b95\u0bc1\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1.";
            case "uk":
                return "\u0414\u043e\u0431\u0440\u043e\u0433\u043e \u0434\u043d\u044f, \u0446\u0435\u0439 \u0434\u0437\u0432\u0456\u043d\u043e\u043a \u0431\u0443\u043b\u043e \u043f\u0440\u043e\u0432\u0435\u0434\u0435\u043d\u043e \u0437\u0430 \u0434\u043e\u043f\u043e\u043c\u043e\u0433\u043e\u044e \u0434\u043e\u0434\u0430\u0442\u043a\u0430 \u0434\u043b\u044f \u043f\u0435\u0440\u0435\u043a\u043b\u0430\u0434\u0443 \u0434\u0437\u0432\u0456\u043d\u043a\u0456\u0432, \u0456 \u0433\u043e\u043b\u043e\u0441, \u044f\u043a\u0438\u0439 \u0432\u0438 \u0447\u0443\u043b\u0438, \u0431\u0443\u043b\u043e \u0441\u0438\u043d\u0442\u0435\u0437\u043e\u0432\u0430\u043d\u043e.";
            default:
                return "Hello, this call was conducted using a call translation application, and the voice you heard was synthesized.";
        }
    }

}
