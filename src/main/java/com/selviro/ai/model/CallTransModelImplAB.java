/*
 * Runs a two-party call translation session over a device that exchanges encoded stereo audio with
 * the app. Packets from the device are decoded on a receive executor and split by channel: channel
 * 0 feeds the "other" recognizer and channel 1 feeds the "our" recognizer, after a VAD check.
 * Finished translations are synthesized by two TTS models into left and right PCM buffers. An
 * encode thread packs those buffers into 80-byte frames, and a sender thread returns them to the
 * device in 160-byte pairs at an interval derived from each packet's leading byte. Device state
 * callbacks build the session on RUNNING and tear it down on STOPPED, and all of these threads
 * share the three byte buffers, playbackSettings and sendDuration.
 */
package com.selviro.ai.model;

import android.content.Context;
import android.text.TextUtils;

import com.bluetrum.abaudiotool.AudioTool;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.CallTransPlaybackSettings;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.manager.EventManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.claw.utils.AudioDataUtil;
import com.selviro.claw.utils.ByteStreamBuffer;
import com.selviro.ai.util.ByteUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.webrtc.VadManager;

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
 * Pairs one recognizer and one TTS model per side. A null device disables almost every operation.
 */
public class CallTransModelImplAB implements CallTransModel {

    private static final String TAG = "CallTransModelImplAB";
    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio_call.pcm";
    /**
     * 640 zero bytes, which is 320 16-bit samples or 20 ms at 16 kHz. This silence replaces our
     * side's mono frame whenever the VAD reports no speech.
     */
    private static final byte[] MUTE_AUDIO_DATA = new byte[640];

    /**
     * A 160-byte idle packet built in init from two copies of one 80-byte frame. The sender
     * transmits it whenever no encoded TTS audio is queued.
     */
    private static byte[] emptyAudioDataOpus;

    /**
     * Single-threaded, so PCM file writes and the AAC conversion in getAudioFile run in submission
     * order. A conversion therefore sees every write queued before it.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private RTASRModel callRTASRModelOur;
    private RTASRModel callRTASRModelOther;
    private TTSModel ttsModelOur;
    private TTSModel ttsModelOther;
    private ICallTransDevice callTransDevice;
    private IDataCallback<Boolean> enableRecordListener;
    private IDataCallback<Boolean> enablePlayTransListener;
    private long lastRecordDuration;
    private long lastReceiveTime;
    /**
     * Written on the device callback thread in dealNotifyAudioData and read by the sender thread
     * between sends. Starts at 20 ms.
     */
    private volatile int sendDuration = 20, lastPackNum;
    /**
     * Created fresh on each RUNNING state and discarded by shutdownExecutor. They are null between
     * sessions.
     */
    private ExecutorService receiveExecutor, sendExecutor, taskExecutor;
    private IDeviceCmdCallback deviceCmdCallback;
    private IDataCallback<StateInfo> deviceStateInfoListener;
    private IDataCallback<RTASRData> asrDataListener;
    private ScheduledExecutorService scheduledExecutorService;
    private IDataCallback<Long> recordDurationListener;
    private long startTime; // 开始录音的时间戳
    private long recordDuration; // 录音时长，单位为毫秒
    private String ourLanguage;//No.1 标识
    private String otherLanguage;//No.2 标识
    /**
     * Native codec handles, both configured for 16 kHz stereo. The encode thread uses the encoder
     * and the receive executor uses the decoder, and onClean destroys both.
     */
    private long encoderId;
    /**
     * Holds encoded 80-byte frames produced by the encode thread and drained two at a time by the
     * sender thread.
     */
    private final ByteStreamBuffer ttsAudioDataBufferOpus = new ByteStreamBuffer(3600000);
    /**
     * Mono TTS PCM for the left channel, filled by ttsListenerOther. The right buffer below is
     * filled by ttsListenerOur.
     */
    private final ByteStreamBuffer ttsAudioDataBufferLeft = new ByteStreamBuffer(28800000);
    private final ByteStreamBuffer ttsAudioDataBufferRight = new ByteStreamBuffer(28800000);
    private Thread encodeThread;
    private long decoderId;
    /**
     * Replaced as a whole by setPlaybackSettings and read from TTS and recognizer callback
     * threads. By default all four playback flags are on.
     */
    private volatile CallTransPlaybackSettings playbackSettings = new CallTransPlaybackSettings(true, true, true, true);
    private IDataCallback<Long> delayListener;
    /**
     * isRecordOur gates only the results of our recognizer. isOnlyRecord suppresses every TTS
     * request and forces device mode 3.
     */
    private boolean isRecordOur = true, isOnlyRecord = false;
    private OutputStream tempPcmOutputStream;
    private VadManager vadManager;
    private IDataCallback<short[]> pcmDataListener;

    public CallTransModelImplAB() {
        init();
    }

    /**
     * Speaks a tip in the other party's language through ttsModelOur, which lands in the right
     * buffer, but only when otherTranslationEnabled is set. It always publishes a record pairing
     * the our-language tip with the other-language tip under role A.
     */
    private void playVoiceTip() {
        String languageStr = LanguageConstant.getCallTransVoiceTipStr(otherLanguage);
        if (playbackSettings.otherTranslationEnabled) {
            TTSRequest ttsRequest = new TTSRequest(Role.A.name(), languageStr, LanguageConstant.getLanguageSpokesman(otherLanguage), SettingsManager.getInstance().getTtsSpeed());
            ttsModelOur.startTTS(ttsRequest);
        }

        RTASRData data = new RTASRData(Role.A.name(), "", 2, ourLanguage, LanguageConstant.getCallTransVoiceTipStr(ourLanguage), 2, otherLanguage, languageStr);
        // Each tip record gets a fresh random pid, so repeated tips stay distinct.
        data.setPid(UUID.randomUUID().toString());
        notifyRTASRData(data);
    }

    /**
     * Builds the idle packet first, so it exists even when no device is available. Without a
     * device, the models, codecs and VAD stay unset, and public methods that check callTransDevice
     * return early.
     */
    private void init() {
        byte[] audioData = new byte[80];
        //0xbc 0xff 0xfe
        audioData[0] = (byte) 0xbc;
        audioData[1] = (byte) 0xff;
        audioData[2] = (byte) 0xfe;
        emptyAudioDataOpus = ByteUtil.mergeArrays(audioData, audioData);

        ICallTransDevice implCallTransDevice = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        callTransDevice = implCallTransDevice;
        if (implCallTransDevice == null) {
            return;
        }

        implCallTransDevice.setStateListener(stateListener);
        implCallTransDevice.setCallDataListener(callDataListener);
        implCallTransDevice.setDeviceCmdListener(deviceCmdListener);
        // Two independent recognizer instances are created. Both take external audio, and
        // dealNotifyAudioData feeds them through writeAudioData.
        callRTASRModelOur = getRTASRModel();
        callRTASRModelOther = getRTASRModel();
        callRTASRModelOur.setUseExternalAudioData(true);
        callRTASRModelOther.setUseExternalAudioData(true);
        callRTASRModelOur.setRTASRListener(rtasrDataCallbackOur);
        callRTASRModelOther.setRTASRListener(rtasrDataCallbackOther);

        ttsModelOur = getTTSModel();
        ttsModelOur.addListener(ttsListenerOur);
        ttsModelOther = getTTSModel();
        ttsModelOther.addListener(ttsListenerOther);
        // 初始化 AudioTool 编解码器
        encoderId = AudioTool.createEncoder(16000, 2, 16000L, 2051);
        decoderId = AudioTool.createDecoder(16000, 2);
        // The callbacks only log. The speech decisions actually used come from isSpeech calls in
        // dealNotifyAudioData.
        vadManager = new VadManager(16000, 20, new VadManager.Callback() {
            @Override
            public void onSpeechStart() {
                LogUtil.debug(TAG, "开始说话");
            }

            @Override
            public void onSpeechEnd() {
                LogUtil.debug(TAG, "结束说话");
            }

            @Override
            public void onSpeechFrame(short[] pcmFrame) {

            }
        });
    }

    /**
     * Selection order is: the Ms flag wins over everything, then oversea picks between IfApi and
     * IfOversea, else TTSModelImpl. For example, isUseMsTranslation=true with isOversea=true still
     * yields TTSModelImplMs.
     */
    private TTSModel getTTSModel() {
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean isUseMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();
        TTSModel ttsModel;
        if (isUseMsTranslation) {
            ttsModel = new TTSModelImplMs();
        } else if (isOversea) {
            if (isUseIflyApi) {
                ttsModel = new TTSModelImplIfApi();
            } else {
                ttsModel = new TTSModelImplIfOversea();
            }
        } else {
            ttsModel = new TTSModelImpl();
        }
        return ttsModel;
    }

    /**
     * Uses the same decision order as getTTSModel, so both selections read the same three
     * settings.
     */
    private RTASRModel getRTASRModel() {
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean isUseMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();
        RTASRModel model;
        if (isUseMsTranslation) {
            model = new RTASRModelImplMs();
        } else if (isOversea) {
            if (isUseIflyApi) {
                model = new RTASRModelImplIfApi();
            } else {
                model = new RTASRModelImplIfOversea();
            }
        } else {
            model = new RTASRModelImplIf();
        }
        return model;
    }

    /**
     * Each start increments sendGeneration, and a thread loops only while its captured generation
     * is current. A quick stop-then-start therefore ends the old thread at its next check, even
     * though isSendingAudioData is already true again.
     */
    private void initAudioDataSendThread() {
        isSendingAudioData = true;
        // Incremented and read only here, so each sender thread has a unique generation.
        final int generation = ++sendGeneration;
        new Thread(() -> {
            while (isSendingAudioData && generation == sendGeneration) {
                // A new array is allocated on every pass because the queued lambda sends it later.
                // Reusing one array would let the next pass overwrite data still waiting in
                // sendExecutor.
                byte[] data = new byte[80 * 2];
                boolean hasData = ttsAudioDataBufferOpus.get(data, data.length);
                // The executor reference is copied locally because shutdownExecutor can null the
                // field on another thread in the middle of a pass.
                final ExecutorService executor = sendExecutor;
                try {
                    if (!hasData) {
                        if (executor != null && !executor.isShutdown()) {
                            executor.execute(() -> {
                                // With nothing buffered, the idle packet is still sent, so the
                                // device keeps receiving one packet per interval.
                                callTransDevice.sendCallData(emptyAudioDataOpus, 0);
                            });
                        }
                    } else {
                        if (executor != null && !executor.isShutdown()) {
                            executor.execute(() -> {
                                callTransDevice.sendCallData(data, 0);
                            });
                        }
                    }
                } catch (RejectedExecutionException e) {
                    LogUtil.error(TAG, "send task rejected");
                }
                try {
                    // Pacing interval, between about 20 and 80 ms as computed in
                    // dealNotifyAudioData.
                    Thread.sleep(sendDuration);
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Only clears the flag. The thread exits after its current sleep, at most one sendDuration
     * later.
     */
    private void closeAudioDataSendThread() {
        isSendingAudioData = false;
    }

    private volatile boolean isSendingAudioData = false;
    private volatile int sendGeneration;

    /**
     * Every pass tries to take 640 bytes (320 samples, 20 ms) from each mono buffer and
     * interleaves them into one stereo frame. A side that yields no data contributes its array as
     * allocated.
     */
    private void initEncodeThread() {
        isEncoding = true;
        encodeThread = new Thread(() -> {
            while (isEncoding) {
                byte[] dataLeft = new byte[640];
                byte[] dataRight = new byte[640];
                boolean hasDataLeft = ttsAudioDataBufferLeft.get(dataLeft, dataLeft.length);
                boolean hasDateRight = ttsAudioDataBufferRight.get(dataRight, dataRight.length);
                if (!hasDataLeft && !hasDateRight) {
                    // The sender takes frames in pairs: a lone last frame (the end of what was
                    // said) would wait for the next speech, so a silent frame completes its pair.
                    if (ttsAudioDataBufferOpus.length() % 160 != 0) {
                        // Example: after one real frame, the buffer holds 80 bytes, and 80 % 160 =
                        // 80. One 80-byte silent frame brings it to 160, so the sender can take a
                        // full pair.
                        byte[] silence = new byte[80];
                        // Encodes 640 zero shorts, the same 320 samples per channel as a real
                        // frame, so the silent frame matches the real ones.
                        AudioTool.encode(encoderId, new short[640], 320, silence);
                        ttsAudioDataBufferOpus.put(silence, silence.length);
                    }
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        LogUtil.error(TAG, "encodeThread sleep error");
                    }
                    continue;
                }
                byte[] stereoPcm = AudioDataUtil.mergeChannelsToStereo(dataLeft, dataRight);
                short[] shortBuffer = AudioDataUtil.bytesToShortsByteBuffer(stereoPcm);
                // 创建一个用于存储编码后数据的缓冲区
                byte[] encodedData = new byte[80];
                // 调用AudioTool库中的encode函数进行编码
                AudioTool.encode(encoderId, shortBuffer, 320, encodedData);
                // Queued for the sender thread, which removes frames 160 bytes (two frames) at a
                // time.
                ttsAudioDataBufferOpus.put(encodedData, encodedData.length);
                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, "encodeThread sleep error");
                }
            }
        });
        encodeThread.start();
    }

    /**
     * The interrupt cuts the 8 ms sleep short. The loop then exits on the cleared flag, since the
     * InterruptedException is only logged.
     */
    private void closeEncodeThread() {
        isEncoding = false;
        if (encodeThread != null) {
            encodeThread.interrupt();
        }
    }

    private volatile boolean isEncoding = false;

//======================================================================================================================
//    private function
//======================================================================================================================

    private void initExecutor() {
        // Called on RUNNING before the threads start, because the sender thread and the receive
        // path read these fields.
        receiveExecutor = Executors.newSingleThreadExecutor();
        sendExecutor = Executors.newSingleThreadExecutor();
        taskExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdownNow discards queued decode and send tasks. The fields are nulled so
     * dealNotifyAudioData and the sender thread skip work until the next RUNNING.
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
    public void onClean() {
        ttsAudioDataBufferOpus.clear();
        ttsAudioDataBufferLeft.clear();
        ttsAudioDataBufferRight.clear();
        closePcmOutputStream();
        closeEncodeThread();
        closeAudioDataSendThread();
        stopRecordingDurationTask();
        if (callTransDevice != null) {
            callTransDevice.onClean();
            callRTASRModelOur.onClean();
            callRTASRModelOther.onClean();
            ttsModelOur.onClean();
            ttsModelOther.onClean();
        }
        // A snapshot is taken because shutdownExecutor nulls the field, yet the running decode
        // task must still be awaited.
        ExecutorService pendingReceive = receiveExecutor;
        shutdownExecutor();
        try {
            if (encodeThread != null) {
                encodeThread.join();
            }
            if (pendingReceive != null) {
                pendingReceive.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. Cleanup then continues without waiting
            // further.
            Thread.currentThread().interrupt();
        }
        AudioTool.destroyEncoder(encoderId);
        AudioTool.destroyDecoder(decoderId);
        if (vadManager != null) {
            vadManager.release();
        }
        // Plain shutdown rather than shutdownNow, so tasks already queued, such as a pending
        // getAudioFile conversion, still run.
        executorService.shutdown();
    }

//======================================================================================================================
//    public function
//======================================================================================================================

    @Override
    public void setLanguage(String ourLanguage, String otherLanguage) {
        this.ourLanguage = ourLanguage;
        this.otherLanguage = otherLanguage;
    }

    /**
     * Pushes the current mode before starting. The session itself is set up when the device
     * reports RUNNING through stateListener.
     */
    @Override
    public void startCallTrans() {
        LogUtil.debug(TAG, "startCallTrans");
        if (callTransDevice == null) {
            return;
        }
        applyCallTransMode();
        callTransDevice.startCallTrans();
    }

    @Override
    public void stopCallTrans() {
        LogUtil.debug(TAG, "stopCallTrans");
        if (callTransDevice == null) {
            return;
        }
        closePcmOutputStream();
        // A zero duration keeps the previous value. Example: a stop at 42000 ms stores 42000; a
        // second stop sees 0 and leaves 42000 in place.
        if (recordDuration != 0) {
            lastRecordDuration = recordDuration;
        }
        recordDuration = 0;
        stopRecordingDurationTask();
        // Listeners receive 0 here because recordDuration was just reset.
        notifyRecordDuration();
        callTransDevice.stopCallTrans();
        shutdownExecutor();
        callRTASRModelOur.stopRTASR();
        callRTASRModelOther.stopRTASR();
        ttsModelOur.stopTTS();
        ttsModelOther.stopTTS();
    }

    @Override
    public void setDeviceStateListener(IDataCallback<StateInfo> listener) {
        deviceStateInfoListener = listener;
    }

    @Override
    public void setDeviceCmdListener(IDeviceCmdCallback listener) {
        deviceCmdCallback = listener;
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        asrDataListener = listener;
    }

    @Override
    public boolean isRTASRRunning() {
        if (callRTASRModelOur == null || !callRTASRModelOur.isRTASRRunning()) {
            return false;
        }
        if (callRTASRModelOther == null || !callRTASRModelOther.isRTASRRunning()) {
            return false;
        }
        return true;
    }

    @Override
    public long getLastRecordDuration() {
        return lastRecordDuration;
    }

    @Override
    public void setRecordDurationListener(IDataCallback<Long> listener) {
        recordDurationListener = listener;
    }

    @Override
    public void fetchEnablePlayTrans() {
        if (enablePlayTransListener != null) {
            enablePlayTransListener.onResult(playbackSettings.ourTranslationEnabled);
        }
    }

    @Override
    public void setEnablePlayTrans(boolean enablePlayTrans) {
        setPlaybackSettings(new CallTransPlaybackSettings(
                playbackSettings.ourOriginalEnabled,
                enablePlayTrans,
                playbackSettings.otherOriginalEnabled,
                playbackSettings.otherTranslationEnabled
        ));
    }

    @Override
    public void setEnablePlayTransListener(IDataCallback<Boolean> listener) {
        enablePlayTransListener = listener;
    }

    public CallTransPlaybackSettings getPlaybackSettings() {
        return playbackSettings;
    }

    /**
     * An invalid combination is ignored silently. When a translation flag turns off, the matching
     * TTS is stopped and its buffer cleared, so speech already synthesized is not played.
     */
    public void setPlaybackSettings(CallTransPlaybackSettings settings) {
        if (!settings.hasAudioOnBothSides() || !settings.isOriginalMixSupported()) {
            return;
        }

        final CallTransPlaybackSettings oldSettings = playbackSettings;
        // Assigned before stopping TTS, so the onPlay callbacks, which read playbackSettings,
        // already drop any further chunks.
        playbackSettings = settings;

        if (oldSettings.ourTranslationEnabled && !settings.ourTranslationEnabled && ttsModelOther != null) {
            ttsModelOther.stopTTS();
            ttsAudioDataBufferLeft.clear();
        }
        if (oldSettings.otherTranslationEnabled && !settings.otherTranslationEnabled && ttsModelOur != null) {
            ttsModelOur.stopTTS();
            ttsAudioDataBufferRight.clear();
        }

        applyCallTransMode();
        fetchEnablePlayTrans();
    }

    /**
     * Every packet from the device enters the receive path here, on whichever thread the device
     * calls back on.
     */
    private ICallTransDevice.IDataCallback<byte[]> callDataListener = data -> dealNotifyAudioData(data);

    @Override
    public void setEnableRecord(boolean enableRecord) {
        isRecordOur = enableRecord;
        if (enableRecordListener != null) {
            enableRecordListener.onResult(enableRecord);
        }
    }

    @Override
    public void fetchEnableRecord() {
        if (enableRecordListener != null) {
            enableRecordListener.onResult(isRecordOur);
        }
    }

    @Override
    public void setEnableRecordListener(IDataCallback<Boolean> listener) {
        enableRecordListener = listener;
    }

    /**
     * Delivers the state to the listener and also pushes it as an event of type 200.
     */
    private void notifyStateInfo(StateInfo stateInfo) {
        if (deviceStateInfoListener != null) {
            deviceStateInfoListener.onResult(stateInfo);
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

    /**
     * Strips leading punctuation and spaces from both text and translation in place. The listener
     * and the type-201 event therefore see the same trimmed object.
     */
    private void notifyRTASRData(RTASRData data) {
        if (data == null) {
            return;
        }
        data.setData(StringUtil.removeLeadingPunctuationAndSpaces(data.getData()));
        data.setTransData(StringUtil.removeLeadingPunctuationAndSpaces(data.getTransData()));
        if (asrDataListener != null) {
            asrDataListener.onResult(data);
        }
        EventManager.getInstance().pushEvent(new EventManager.Event<RTASRData>() {
            @Override
            public RTASRData getMsg() {
                return data;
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
     * Packets need at least 2 bytes: a count byte plus payload. The delay reported is the gap
     * between consecutive arrivals, so the first packet reports none.
     */
    private void dealNotifyAudioData(byte[] rawData) {
        if (rawData == null || rawData.length < 2) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long delay = currentTime - lastReceiveTime;
        if (lastReceiveTime != 0) {
            notifyDelay(delay);
        }
        lastReceiveTime = currentTime;
        // The unsigned count (0–255) sets the send interval as 20 + 60 / (1 + e^(-0.1·(n-50))).
        // For n=0 that gives about 20 ms, for n=50 it gives 50 ms, and for n=100 it gives about 79
        // ms. The result always stays between 20 and 80 ms.
        int packNum = rawData[0] & 0xFF;
        lastPackNum = packNum;
        if (lastPackNum > 200) {
            LogUtil.debug(TAG, "dealSpeed lastPackNum " + lastPackNum);
        }
        // 定义流控参数
        double A = 60.0,  // 最大增量（例如从20ms到80ms）
                B = -0.1,  // 衰减速率（负值，控制调整速度）
                C = 50.0;  // 拥堵阈值（关键参数，可根据实际调整）
        // 计算非线性调整量
        /**
         * Math.exp(x)​ 对指数部分 x 做了幂函数
         * Math.exp(x) = e^x
         * 其中e 是自然常数
         */
        double delayAdjust = A / (1 + Math.exp(B * (packNum - C)));
        // 更新发送间隔（基础间隔20ms + 动态调整量）
        sendDuration = (int) (20 + delayAdjust);
        // The audio payload begins after the count byte.
        byte[] audioData = ByteUtil.sliceByteArray(rawData, 1, rawData.length - 1);

        // When recognition is not running, the packet is dropped, but the delay and the pacing
        // have already been updated.
        if (isRTASRRunning()) {
            // The executor is null or shut down between STOPPED and the next RUNNING, so late
            // packets are discarded.
            if (receiveExecutor == null || receiveExecutor.isShutdown()) {
                return;
            }
            receiveExecutor.execute(() -> {
                // Payloads under 10 bytes are ignored entirely.
                if (audioData.length < 10) {
                    return;
                }
                // 每帧编码后的数据大小为80
                int frameSize = 80;
                // Splits the payload into 80-byte encoded frames, and the last frame keeps its
                // real length. Example: 170 bytes decodes as 80, 80 and 10.
                for (int i = 0; i < audioData.length; i += frameSize) {
                    int end = Math.min(i + frameSize, audioData.length);
                    int len = end - i;
                    byte[] dataEncode = new byte[len];
                    System.arraycopy(audioData, i, dataEncode, 0, len);
                    // 640 shorts hold one decoded stereo frame of 320 samples per channel.
                    short[] output = new short[640];
                    AudioTool.decode(decoderId, dataEncode, len, output, 320, false);
                    byte[] pcmData = AudioDataUtil.shortsToBytesByteBuffer(output);
                    // The listener receives interleaved stereo samples on the receive executor's
                    // thread.
                    if (pcmDataListener!=null){
                        pcmDataListener.onResult(output);
                    }
                    //写入本地
                    writePcmData(pcmData, 0, pcmData.length);
                    //拆分左右声道，分别送入识别
                    byte[] otherAudioDataPcm = AudioDataUtil.extractMonoChannel(pcmData, 0);
                    byte[] ourAudioDataPcm = AudioDataUtil.extractMonoChannel(pcmData, 1);
                    //vad mute auto
                    short[] ourAudioDataPcmShort = AudioDataUtil.bytesToShortsByteBuffer(ourAudioDataPcm);
                    // Only our side passes through the VAD; the other side is sent unchanged.
                    boolean isSpeech = vadManager.isSpeech(ourAudioDataPcmShort);
                    if (!isSpeech) {
                        // Silence is substituted instead of skipping the frame, so our recognizer
                        // still receives one chunk per decoded frame.
                        ourAudioDataPcm = MUTE_AUDIO_DATA;
                    }
                    callRTASRModelOur.writeAudioData(ourAudioDataPcm);
                    callRTASRModelOther.writeAudioData(otherAudioDataPcm);
                }
            });
        }
    }

    /**
     * 开始定时器任务，计算录音时长
     */
    private void startRecordingDurationTask() {
        // Any earlier timer is shut down first so two timers never add to recordDuration at once.
        // The first tick runs immediately.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long currentTime = System.currentTimeMillis();
            // Adds the time elapsed since the last tick. Example: startTime 1000 and a tick at
            // 2005 add 1005 ms, then startTime becomes 2005.
            recordDuration += currentTime - startTime;
            startTime = currentTime;
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    // 停止定时器任务
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * FileOutputStream truncates the cache file, so each session starts a new recording. If
     * opening fails, the field stays null and writes are skipped.
     */
    private void initPcmOutputStream() {
        Context mContext = ContextUtil.getAppContext();
        File file = new File(mContext.getCacheDir(), TEMP_AUDIO_PCM_NAME);
        try {
            tempPcmOutputStream = new FileOutputStream(file);
            LogUtil.debug(TAG, "initPcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * The field is cleared only after a successful close.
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
     * The stream is read when the task runs, so a write queued before a close does nothing once
     * the field is null.
     */
    private void writePcmData(byte[] data, int off, int len) {
        if (executorService == null) {
            return;
        }
        executorService.execute(() -> {
            OutputStream outputStream = tempPcmOutputStream;
            if (outputStream == null) {
                return;
            }
            try {
                outputStream.write(data, off, len);
            } catch (IOException e) {
                LogUtil.error(TAG, "writePcmData error " + e.getMessage());
            }
        });
    }

    @Override
    public void getAudioFile(IDataCallback<String> callback) {
        executorService.execute(() -> {
            closePcmOutputStream();
            Context mContext = ContextUtil.getAppContext();
            String pcmPath = mContext.getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
            String aacPath = mContext.getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            File aacFile = new File(aacPath);
            if (!aacFile.exists()) {
                // Creates the recording folder the first time it is needed.
                boolean mkdirs = aacFile.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + mkdirs);
            }
            boolean result = PcmToAacUtil.convertAudioFiles(pcmPath, aacPath, 16000, 2);
            if (result) {
                //删除之前的文件
                File pcmFile = new File(pcmPath);
                if (pcmFile.exists()) {
                    pcmFile.delete();
                }
                callback.onResult(aacPath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setDelayListener(IDataCallback<Long> listener) {
        delayListener = listener;
    }

    @Override
    public boolean isCalling() {
        return callTransDevice != null && callTransDevice.isCalling();
    }

    @Override
    public void setOnlyRecord(boolean onlyRecord) {
        isOnlyRecord = onlyRecord;
        applyCallTransMode();
    }

    /**
     * 只录音模式优先于播放设置
     */
    private void applyCallTransMode() {
        // Mode 3 is forced for record-only sessions; otherwise the mode comes from the current
        // playback settings.
        if (callTransDevice == null) {
            return;
        }
        int mode = isOnlyRecord ? 3 : playbackSettings.toDeviceMode();
        LogUtil.debug(TAG, "setCallTransMode " + mode);
        callTransDevice.setCallTransMode(mode);
    }

    @Override
    public void setPcmDataListener(IDataCallback<short[]> listener) {
        pcmDataListener = listener;
    }

    private void notifyDelay(long delay) {
        if (delayListener != null) {
            delayListener.onResult(delay);
        }
    }

//======================================================================================================================
//    interface
//======================================================================================================================

    private TTSModel.TTSCallbackListener ttsListenerOur = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] dataBytes) {
            if (!playbackSettings.otherTranslationEnabled) {
                return;
            }
            int convertType = Role.valueOf(tag) == Role.A ? 0 : 1;
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + dataBytes.length + " convertType " + convertType);
            ttsAudioDataBufferRight.put(dataBytes, dataBytes.length);
        }

        @Override
        public void onPlayStart(String tag) {
            LogUtil.debug(TAG, "onPlayStart tag = " + tag);
        }

        @Override
        public void onPlayEnd(String tag) {
            LogUtil.debug(TAG, "onPlayEnd tag = " + tag);
        }
    };

    /**
     * Receives TTS audio for the other party's translated speech and places it in the left buffer,
     * gated by ourTranslationEnabled.
     */
    private TTSModel.TTSCallbackListener ttsListenerOther = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] dataBytes) {
            if (!playbackSettings.ourTranslationEnabled) {
                return;
            }
            int convertType = Role.valueOf(tag) == Role.A ? 0 : 1;
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + dataBytes.length + " convertType " + convertType);
            //左侧播放数据放入实时音频流进行播放
            ttsAudioDataBufferLeft.put(dataBytes, dataBytes.length);
        }

        @Override
        public void onPlayStart(String tag) {
            LogUtil.debug(TAG, "onPlayStart tag = " + tag);
        }

        @Override
        public void onPlayEnd(String tag) {
            LogUtil.debug(TAG, "onPlayEnd tag = " + tag);
        }
    };

    /**
     * With isRecordOur off, results are neither published nor spoken. Otherwise every result is
     * published, and a non-empty translation in state 2 is spoken in the target language's voice
     * through ttsModelOur.
     */
    private RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOur = data -> {
        if (isRecordOur) {
            notifyRTASRData(data);
            // A finished result with empty text is published but never spoken.
            if (data.getDataState() == 2 && TextUtils.isEmpty(data.getData())) {
                return;
            }

            if (data.getTranState() == 2) {
                if (isOnlyRecord) {
                    return;
                }
                if (playbackSettings.otherTranslationEnabled) {
                    String transLang = data.getTransLang();
                    String transData = data.getTransData();
                    if (!TextUtils.isEmpty(transData)) {
                        TTSRequest ttsRequest = new TTSRequest(data.getTag(), transData, LanguageConstant.getLanguageSpokesman(transLang), SettingsManager.getInstance().getTtsSpeed());
                        ttsModelOur.startTTS(ttsRequest);
                    }
                }
            }
        }
    };

    /**
     * Always publishes results. Translations of the other party's speech are spoken through
     * ttsModelOther, which plays on the left channel.
     */
    private RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOther = data -> {
        LogUtil.debug(TAG, "Other RTASRData " + data.toString());
        notifyRTASRData(data);
        if (data.getDataState() == 2 && TextUtils.isEmpty(data.getData())) {
            return;
        }
        if (data.getTranState() == 2) {
            if (isOnlyRecord) {
                return;
            }
            if (playbackSettings.ourTranslationEnabled) {
                String transLang = data.getTransLang();
                String transData = data.getTransData();
                if (!TextUtils.isEmpty(transData)) {
                    TTSRequest ttsRequest = new TTSRequest(data.getTag(), transData, LanguageConstant.getLanguageSpokesman(transLang), SettingsManager.getInstance().getTtsSpeed());
                    ttsModelOther.startTTS(ttsRequest);
                }
            }
        }
    };

    /**
     * RUNNING opens the file and the executors before starting the threads that use them. Then the
     * timer starts and both recognizers start, with A translating ourLanguage to otherLanguage and
     * B the reverse. STOPPED undoes these steps. States other than RUNNING and STOPPED are only
     * forwarded.
     */
    private ICallTransDevice.IDataCallback<StateInfo> stateListener = stateInfo -> {
        LogUtil.debug(TAG, "stateInfo " + stateInfo.toString());
        switch (stateInfo.getState()) {
            case RUNNING:
                ttsAudioDataBufferOpus.clear();
                ttsAudioDataBufferLeft.clear();
                ttsAudioDataBufferRight.clear();
                initPcmOutputStream();
                initExecutor();
                initEncodeThread();
                initAudioDataSendThread();
                // Set just before the timer starts, so its first tick adds almost nothing.
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();
                callRTASRModelOur.startRTASR(Role.A.name(), ourLanguage, otherLanguage, !isOnlyRecord);
                callRTASRModelOther.startRTASR(Role.B.name(), otherLanguage, ourLanguage, !isOnlyRecord);
                if (!isOnlyRecord) {
                    playVoiceTip();
                }
                break;
            case STOPPED:
                ttsAudioDataBufferOpus.clear();
                ttsAudioDataBufferLeft.clear();
                ttsAudioDataBufferRight.clear();
                closePcmOutputStream();
                closeEncodeThread();
                closeAudioDataSendThread();

                // Keeps the last non-zero duration, the same rule used in stopCallTrans.
                if (recordDuration != 0) {
                    lastRecordDuration = recordDuration;
                }
                recordDuration = 0;
                stopRecordingDurationTask();
                notifyRecordDuration();
                ttsModelOur.stopTTS();
                ttsModelOther.stopTTS();
                shutdownExecutor();
                callRTASRModelOur.stopRTASR();
                callRTASRModelOther.stopRTASR();
                break;
        }
        notifyStateInfo(stateInfo);
    };

    /**
     * Code 3 maps to the start button and code 4 to the stop button; other codes are only logged.
     * The codes are only forwarded, and nothing is started or stopped here.
     */
    private ICallTransDevice.IDeviceCmd deviceCmdListener = deviceCmd -> {
        LogUtil.debug(TAG, "deviceCmd " + deviceCmd);
        switch (deviceCmd) {
            case 3:
                if (deviceCmdCallback != null) {
                    deviceCmdCallback.onBtnStartCallTrans();
                }
                break;
            case 4:
                if (deviceCmdCallback != null) {
                    deviceCmdCallback.onBtnStopCallTrans();
                }
                break;
        }
    };

}
