/*
 * Runs call translation over a headset device. The device reports session states and sends
 * two-channel audio packets, which are split so channel 0 feeds our side's recognizer and channel
 * 1 the other side's. Each recognizer's results are trimmed and published to the listener and the
 * EventManager. Finished translations are spoken by a matching TTS model, whose audio goes back to
 * the device with 1 or 2. RUNNING opens a temporary PCM file, the packet executor, a one-second
 * duration ticker and both recognizers; STOPPED, stopCallTrans and onClean tear them down, and
 * getAudioFile converts the PCM to AAC. Languages and record-only mode are read when RUNNING
 * arrives, so set them before the session starts.
 */
package com.selviro.ai.model;

import android.content.Context;
import android.text.TextUtils;

import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.manager.EventManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.claw.utils.AudioDataUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 通话耳机-通话翻译model实现
 */

public class CallTransModelImplJL implements CallTransModel {

    private final static String TAG = "CallTransModelImplJL";

    /**
     * Drives each session through stateListener and callDataListener and receives synthesized
     * speech through sendCallData.
     */
    private ICallTransDevice callTransDevice;
    private IDataCallback<StateInfo> deviceStateInfoListener;
    private IDeviceCmdCallback deviceCmdCallback;
    private IDataCallback<RTASRData> asrDataListener;
    private IDataCallback<Long> recordDurationListener;
    private IDataCallback<Long> delayListener;
    private IDataCallback<Boolean> enablePlayTransListener;
    private IDataCallback<Boolean> enableRecordListener;
    private IDataCallback<short[]> pcmDataListener;

    /**
     * Created in the app cache directory on each RUNNING state, replacing any earlier recording.
     * It is deleted only after getAudioFile converts it successfully.
     */
    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio_call.pcm";

    /**
     * Milliseconds of the current session, grown by the ticker and reset to 0 on stop;
     * lastRecordDuration keeps the last non-zero total.
     */
    private long recordDuration;
    private long lastRecordDuration;
    private long startTime;
    /**
     * Read when RUNNING arrives and by playVoiceTip, so setLanguage affects only sessions started
     * after it.
     */
    private String ourLanguage;
    private String otherLanguage;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Single thread for all temp-file work, so writes keep packet order and getAudioFile runs
     * after every write queued before it. Only onClean shuts it down; after that writePcmData
     * drops data.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private OutputStream tempPcmOutputStream;
    /**
     * isPlayTrans gates speech of the other side only; isRecordOur drops our side's results while
     * its audio is still recognized; isOnlyRecord suppresses all speech and the voice tip.
     */
    private boolean isPlayTrans = true;
    private boolean isRecordOur = true;
    private boolean isOnlyRecord = false;

    /**
     * Recreated on each RUNNING state and nulled on stop, so packets arriving outside a session
     * are ignored; one thread keeps packets in arrival order.
     */
    private ExecutorService receiveExecutor;
    private ExecutorService sendExecutor;
    private ExecutorService taskExecutor;

    //实时翻译 我们说的话 的RTASRModel
    private RTASRModel callRTASRModelOur;
    //实时翻译 对方说的话 的RTASRModel
    private RTASRModel callRTASRModelOther;

    //tts播放模型 播放我们翻译的话
    private TTSModel ttsModelOur;
    //tts播放模型 播放对方翻译的话
    private TTSModel ttsModelOther;

    /**
     * Forwards each synthesized chunk of our side's translation to the device with 1; the other
     * side's listener below differs only in using 2.
     */
    private final TTSModel.TTSCallbackListener ttsListenerOur = new TTSModel.TTSCallbackListener() {

        @Override
        public void onPlay(String tag, byte[] data) {
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + data.length);
            if (callTransDevice != null) {
                callTransDevice.sendCallData(data, 1);
            }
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

    private final TTSModel.TTSCallbackListener ttsListenerOther = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] data) {
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + data.length);
            if (callTransDevice != null) {
                callTransDevice.sendCallData(data, 2);
            }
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
     * While isRecordOur is false, nothing from our side is shown or spoken. A result is spoken
     * when its translation state is 2, its translation text is non-empty and the session is not
     * record-only. The voice comes from the translation language and the speed from settings.
     */
    private final RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOur = data -> {
        if (isRecordOur) {
            notifyRTASRData(data);
            if (data.getDataState() == 2
                    && TextUtils.isEmpty(data.getData())) {
                //听写结束 无文字 原因：这次获取音频期间 无人说话 是一段空静音 防止 丢失isFinal标识
            } else {
                if (data.getTranState() == 2 && !isOnlyRecord) {
                    String transData = data.getTransData();
                    if (!TextUtils.isEmpty(transData)) {
                        TTSRequest ttsRequest = new TTSRequest(data.getTag(), transData,
                                LanguageConstant.getLanguageSpokesman(data.getTransLang()),
                                SettingsManager.getInstance().getTtsSpeed());
                        ttsModelOur.startTTS(ttsRequest);
                    }
                }
            }
        }
    };

    /**
     * Unlike our side, every result is shown. isPlayTrans is checked last, so the request is built
     * but not spoken when playback is off.
     */
    private final RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOther = data -> {
        LogUtil.debug(TAG, "Other RTASRData " + data.toString());
        notifyRTASRData(data);
        if (data.getDataState() == 2
                && TextUtils.isEmpty(data.getData())) {
            //听写结束 无文字 原因：这次获取音频期间 无人说话 是一段空静音 防止 丢失isFinal标识
        } else {
            if (data.getTranState() == 2 && !isOnlyRecord) {
                String transData = data.getTransData();
                if (!TextUtils.isEmpty(transData)) {
                    TTSRequest ttsRequest = new TTSRequest(data.getTag(), transData,
                            LanguageConstant.getLanguageSpokesman(data.getTransLang()),
                            SettingsManager.getInstance().getTtsSpeed());
                    if (isPlayTrans) {
                        ttsModelOther.startTTS(ttsRequest);
                    }
                }
            }
        }
    };

    private final ICallTransDevice.IDataCallback<byte[]> callDataListener = this::dealNotifyAudioData;


    /**
     * On RUNNING the PCM stream and receiveExecutor are created before the recognizers start,
     * because dealNotifyAudioData queues packets as soon as both recognizers report running.
     */
    private final ICallTransDevice.IDataCallback<StateInfo> stateListener = stateInfo -> {
        LogUtil.debug(TAG, "stateInfo " + stateInfo.toString());
        switch (stateInfo.getState()) {
            case RUNNING:
                initPcmOutputStream();
                initExecutor();
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();
                // Role A recognizes our language and translates into the other's; role B is the
                // mirror. The last argument is false in record-only mode.
                callRTASRModelOur.startRTASR(Role.A.name(), ourLanguage, otherLanguage, !isOnlyRecord);
                callRTASRModelOther.startRTASR(Role.B.name(), otherLanguage, ourLanguage, !isOnlyRecord);
                if (!isOnlyRecord) {
                    playVoiceTip();
                }
                break;
            case STOPPED:
                closePcmOutputStream();
                // Keeping the old value when recordDuration is already 0 lets both this path and
                // stopCallTrans run without the second erasing the total saved by the first.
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
     * Speaks the tip in the other side's language through our TTS model. It then publishes a
     * result tagged role A, holding the tip in both languages and a random pid, through the same
     * path as recognition results.
     */
    private void playVoiceTip() {
        TTSRequest ttsRequest = new TTSRequest(Role.A.name(), LanguageConstant.getCallTransVoiceTipStr(otherLanguage),
                LanguageConstant.getLanguageSpokesman(otherLanguage), SettingsManager.getInstance().getTtsSpeed());
        ttsModelOur.startTTS(ttsRequest);
        RTASRData rtasrData = new RTASRData(Role.A.name(), "", 2,
                ourLanguage, LanguageConstant.getCallTransVoiceTipStr(ourLanguage),
                2, otherLanguage, LanguageConstant.getCallTransVoiceTipStr(otherLanguage));
        rtasrData.setPid(UUID.randomUUID().toString());
        notifyRTASRData(rtasrData);
    }

    public CallTransModelImplJL() {
        init();
    }

    /**
     * Without a device implementation nothing else is created and all models stay null. Of the
     * public methods, onClean, isCalling, isRTASRRunning, setOnlyRecord, startCallTrans and
     * stopCallTrans check for this.
     */
    private void init() {
        callTransDevice = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        if (callTransDevice == null) {
            return;
        }
        callTransDevice.setStateListener(stateListener);
        callTransDevice.setCallDataListener(callDataListener);
        //初始化 我们说的话的实时转写模型并监听
        callRTASRModelOur = getRTASRModel();
        callRTASRModelOther = getRTASRModel();
        callRTASRModelOur.setUseExternalAudioData(true);
        callRTASRModelOther.setUseExternalAudioData(true);
        callRTASRModelOur.setRTASRListener(rtasrDataCallbackOur);
        callRTASRModelOther.setRTASRListener(rtasrDataCallbackOther);
        //初始化 播放我们说的话 的tts模型
        ttsModelOur = getTTSModel();
        ttsModelOur.addListener(ttsListenerOur);
        //初始化 播放对方说的话 的tts模型
        ttsModelOther = getTTSModel();
        ttsModelOther.addListener(ttsListenerOther);
    }

    /**
     * Settings choose the engine in a fixed order: the Ms translation flag wins. Otherwise the
     * oversea flag with the Ifly API flag gives TTSModelImplIfApi, oversea alone gives
     * TTSModelImplIfOversea, and neither gives TTSModelImpl. For example, oversea true and Ifly
     * API false gives TTSModelImplIfOversea.
     */
    private TTSModel getTTSModel() {
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean useMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi = SettingsManager.getInstance().isUseIflyApi();
        if (useMsTranslation) {
            return new TTSModelImplMs();
        }
        return isOversea ? (useIflyApi ? new TTSModelImplIfApi() : new TTSModelImplIfOversea()) : new TTSModelImpl();
    }

    /**
     * Same precedence as getTTSModel. Both are read only in init, so later settings changes do not
     * affect this instance's models.
     */
    private RTASRModel getRTASRModel() {
        boolean useMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean useIflyApi = SettingsManager.getInstance().isUseIflyApi();
        if (useMsTranslation) {
            return new RTASRModelImplMs();
        }
        return isOversea ? (useIflyApi ? new RTASRModelImplIfApi() : new RTASRModelImplIfOversea()) : new RTASRModelImplIf();
    }

    private void initExecutor() {
        receiveExecutor = Executors.newSingleThreadExecutor();
        sendExecutor = Executors.newSingleThreadExecutor();
        taskExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdownNow interrupts a running packet task and discards queued ones. Nulling the fields
     * makes dealNotifyAudioData return before queuing more.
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
        // Stream and ticker are released first since they need no device; the device and models
        // exist only with a device.
        closePcmOutputStream();
        stopRecordingDurationTask();
        if (callTransDevice != null) {
            callTransDevice.onClean();
            callRTASRModelOur.onClean();
            callRTASRModelOther.onClean();
            ttsModelOur.onClean();
            ttsModelOther.onClean();
        }
        shutdownExecutor();
        // Unlike the per-session executors, this one is never recreated.
        executorService.shutdown();
    }

    @Override
    public void setLanguage(String ourLanguage, String otherLanguage) {
        this.ourLanguage = ourLanguage;
        this.otherLanguage = otherLanguage;
    }

    @Override
    public void startCallTrans() {
        LogUtil.debug(TAG, "startCallTrans");
        if (callTransDevice == null) {
            return;
        }
        callTransDevice.startCallTrans();
    }

    @Override
    public void stopCallTrans() {
        LogUtil.debug(TAG, "stopCallTrans");
        if (callTransDevice == null) {
            return;
        }
        // Repeats the STOPPED bookkeeping right away, so the duration is saved and the recognizers
        // stop without waiting for the device to report the stop.
        closePcmOutputStream();
        if (recordDuration != 0) {
            lastRecordDuration = recordDuration;
        }
        recordDuration = 0;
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
    public void setDeviceStateListener(IDataCallback<StateInfo> listener) {
        this.deviceStateInfoListener = listener;
    }

    @Override
    public void setDeviceCmdListener(IDeviceCmdCallback listener) {
        this.deviceCmdCallback = listener;
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        this.asrDataListener = listener;
    }

    @Override
    public boolean isRTASRRunning() {
        // True only when both recognizers run; dealNotifyAudioData feeds audio only then.
        return callRTASRModelOur != null && callRTASRModelOur.isRTASRRunning()
                && callRTASRModelOther != null && callRTASRModelOther.isRTASRRunning();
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
    public void fetchEnablePlayTrans() {
        if (enablePlayTransListener != null) {
            enablePlayTransListener.onResult(isPlayTrans);
        }
    }

    @Override
    public void setEnablePlayTrans(boolean isEnable) {
        // Applies to other-side results arriving afterwards; the listener is told even if the
        // value did not change.
        isPlayTrans = isEnable;
        if (enablePlayTransListener != null) {
            enablePlayTransListener.onResult(isEnable);
        }
    }

    @Override
    public void setEnablePlayTransListener(IDataCallback<Boolean> listener) {
        this.enablePlayTransListener = listener;
    }

    @Override
    public void setEnableRecord(boolean isEnable) {
        // While false, our side's results are dropped in rtasrDataCallbackOur, but its audio is
        // still recorded and recognized.
        isRecordOur = isEnable;
        if (enableRecordListener != null) {
            enableRecordListener.onResult(isEnable);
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
        this.enableRecordListener = listener;
    }

    private void notifyStateInfo(StateInfo stateInfo) {
        if (deviceStateInfoListener != null) {
            deviceStateInfoListener.onResult(stateInfo);
        }
        // Published with type 200 and code 0; recognition results use type 201.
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

    private void notifyRTASRData(RTASRData asrData) {
        if (asrData == null) {
            return;
        }
        // Trims leading punctuation and spaces from both texts in place, so every holder of this
        // object sees the trimmed text.
        asrData.setData(StringUtil.removeLeadingPunctuationAndSpaces(asrData.getData()));
        asrData.setTransData(StringUtil.removeLeadingPunctuationAndSpaces(asrData.getTransData()));
        if (asrDataListener != null) {
            asrDataListener.onResult(asrData);
        }
        EventManager.getInstance().pushEvent(new EventManager.Event<RTASRData>() {
            @Override
            public RTASRData getMsg() {
                return asrData;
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


    private void dealNotifyAudioData(byte[] rawData) {
        long currentTime = System.currentTimeMillis();
        // The gap between consecutive device packets is measured before the running checks, so it
        // is reported even while transcription is stopped. The first packet has no gap to report.
        if (lastReceiveTime != 0) {
            notifyDelay(currentTime - lastReceiveTime);
        }
        lastReceiveTime = currentTime;
        // Packets arriving while no session is running are dropped here, after their gap was
        // measured.
        if (!isRTASRRunning()) {
            return;
        }
        if (receiveExecutor == null || receiveExecutor.isShutdown()) {
            return;
        }
        receiveExecutor.execute(() -> {
            // Packets shorter than 10 bytes are neither recorded nor recognized.
            if (rawData.length < 10) {
                return;
            }
            // The whole two-channel packet is recorded and given to the PCM listener; only the
            // split mono channels reach the recognizers.
            writePcmData(rawData, 0, rawData.length);
            if (pcmDataListener != null) {
                short[] pcm = AudioDataUtil.bytesToShortsByteBuffer(rawData);
                pcmDataListener.onResult(pcm);
            }
            byte[] leftData = AudioDataUtil.extractMonoChannel(rawData, 0);
            byte[] rightData = AudioDataUtil.extractMonoChannel(rawData, 1);
            callRTASRModelOur.writeAudioData(leftData);
            callRTASRModelOther.writeAudioData(rightData);
        });
    }

    /**
     * 0 means no packet seen yet. It is not reset between sessions, so a new session's first
     * packet reports the gap since the previous session's last packet.
     */
    private long lastReceiveTime = 0;

    /**
     * Any earlier scheduler is shut down first so only one ticker adds to recordDuration.
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // Each tick adds the time since the previous tick and moves startTime forward. With
        // initial delay 0 the first tick adds about 0; a tick one second later adds about 1000,
        // giving the listener a running total in milliseconds.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long current = System.currentTimeMillis();
            recordDuration += current - startTime;
            startTime = current;
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }


    /**
     * shutdown, not shutdownNow, so a tick already running completes.
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    private void initPcmOutputStream() {
        Context context = ContextUtil.getAppContext();
        File tempPcmFile = new File(context.getCacheDir(), TEMP_AUDIO_PCM_NAME);
        try {
            // Opening without append empties the previous recording. On failure the field stays
            // unassigned, and writes are skipped while it is null.
            tempPcmOutputStream = new FileOutputStream(tempPcmFile);
            LogUtil.debug(TAG, "initPcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    private void closePcmOutputStream() {
        if (tempPcmOutputStream == null) {
            return;
        }
        try {
            tempPcmOutputStream.close();
            // Nulled only after a successful close; the null check above makes repeated calls
            // return at once.
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    private void writePcmData(byte[] bytes, int offset, int length) {
        if (executorService == null || executorService.isShutdown()) {
            return;
        }

        executorService.execute(() -> {
            // Checked on the executor thread, so writes queued after the stream closed are
            // skipped.
            if (tempPcmOutputStream == null) {
                return;
            }
            try {
                tempPcmOutputStream.write(bytes, offset, length);
            } catch (IOException e) {
                LogUtil.error(TAG, "writePcmData error " + e.getMessage());
            }
        });
    }

    @Override
    public void getAudioFile(IDataCallback<String> callback) {
        // Queued behind earlier writes on the same thread, so the PCM file holds every queued
        // packet before the stream is closed and converted.
        executorService.execute(() -> {
            closePcmOutputStream();
            Context context = ContextUtil.getAppContext();
            String pcmPath = context.getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
            // Named from the current time under Constant.RECORD_AUDIO_PATH in the app files
            // directory; missing parent directories are created.
            String aacPath = context.getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            File file = new File(aacPath);
            if (!file.exists()) {
                boolean mkResult = file.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + mkResult);
            }
            boolean result = PcmToAacUtil.convertAudioFiles(pcmPath, aacPath, 16000, 2);
            // On success the temp PCM is deleted and the AAC path returned. On failure the
            // callback gets null and the PCM stays until the next RUNNING replaces it.
            if (result) {
                File temp = new File(pcmPath);
                if (temp.exists()) {
                    temp.delete();
                }
                callback.onResult(aacPath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setDelayListener(IDataCallback<Long> listener) {
        this.delayListener = listener;
    }

    @Override
    public boolean isCalling() {
        return callTransDevice != null && callTransDevice.isCalling();
    }

    @Override
    public void setOnlyRecord(boolean isOnlyRecord) {
        this.isOnlyRecord = isOnlyRecord;
        if (callTransDevice == null) {
            return;
        }
        // Mode 3 for record-only, 0 otherwise. The flag is stored even without a device and
        // affects speech decisions at once, while startRTASR reads it only at the next RUNNING.
        if (isOnlyRecord) {
            callTransDevice.setCallTransMode(3);
        } else {
            callTransDevice.setCallTransMode(0);
        }
    }

    @Override
    public void setPcmDataListener(IDataCallback<short[]> listener) {
        this.pcmDataListener = listener;
    }

    /**
     * Reports the gap in milliseconds between two consecutive device packets.
     */
    private void notifyDelay(long delay) {
        if (delayListener != null) {
            delayListener.onResult(delay);
        }
    }
}
