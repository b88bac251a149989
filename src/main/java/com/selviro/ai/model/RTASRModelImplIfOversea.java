/*
 * Runs one RTASR engine session at a time and turns its results into RTASRData for a listener.
 * Audio reaches the engine in one of two ways: from a bound AudioRecordService, which is also
 * saved to a temporary PCM file, or through writeAudioData in external mode. EU sessions get raw
 * PCM and other servers get speex frames. Results are converted to traditional Chinese when the
 * language code asks for it, given a speaker role and a sentence id, and sentence ends can be
 * translated through the MT model and sent again. Start, stop, cleanup and AAC export run in queue
 * order on one single-thread executor, and a separate timer adds up recording time.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.sparkchain.audio.AudioEncoder;
import com.sparkchain.audio.AudioFormat;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.response.RTASRRawResultOversea;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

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
 * State is shared between the caller thread, the executor task, the engine callbacks and the
 * recording service callbacks; only isASRRunning and isPause are volatile.
 */
public class RTASRModelImplIfOversea implements RTASRModel {

    public final static String TAG = "RTASRModelImplIfOversea";
    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio.pcm";

    /**
     * This is the default location for the saved raw audio, in the app cache directory.
     * setPcmFilePath replaces it, and initPcmOutputStream and getAudioFile read the current value
     * when they run.
     */
    private String tempPcmFilePath = ContextUtil.getAppContext().getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;

    private AudioRecordService audioRecordService;

    // 是否绑定了录音服务
    private boolean isAudioServiceBound = false;
    /**
     * On connect, the connection stores the service, sets its notification text and listener, and
     * starts recording if a session is already running in internal-audio mode. startAudioService
     * cannot start recording itself until this callback has run.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;

            audioRecordService.setNotificationConfig(appContext.getString(R.string.ysai_recording),
                    appContext.getString(R.string.ysai_recording_recognition), null);

            // 设置监听
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] audioData, int numReadSize) {
                    // Audio is dropped while paused, before the engine exists, after the session
                    // ends, or in external mode. Otherwise each buffer is sent to the engine and
                    // appended to the PCM file.
                    if (isASRRunning && rtasr != null && !isPause) {
                        if (!isUseExternalAudioData) {
                            writeDataToRtasr(audioData);
                            writePcmData(audioData, 0, audioData.length);
                        }
                    }
                }

                @Override
                public void onDecibelReport(double db) {
                    if (dbChangeListener != null) {
                        dbChangeListener.onResult(db);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    if (isRecording) {
                        // The PCM file is opened and closed in step with the service's recording
                        // state. A new recording truncates the file left by the previous one.
                        initPcmOutputStream();
                    } else {
                        closePcmOutputStream();
                    }
                }

            });

            if (isASRRunning && !isUseExternalAudioData) {
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once these fields are cleared, isRecording returns false and stopRTASR closes the
            // PCM file directly.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };
    /**
     * Holds the milliseconds added by the duration timer. stopRTASR resets it to zero, but
     * pauseRecord keeps it.
     */
    private long recordDuration;
    private RTASR rtasr;
    private RTASRModel.IDataCallback<RTASRData> asrTextListener;
    private RTASRModel.IDataCallback<ErrorMsg> errorListener;
    private RTASRModel.IDataCallback<Double> dbChangeListener;
    /**
     * It is set true as soon as startRTASR accepts a call. It is cleared by the final result, an
     * engine error, an unsupported language, a failed start, and stopRTASR.
     */
    private volatile boolean isASRRunning;
    private volatile boolean isPause;
    private final Context appContext;
    /**
     * With one thread, the tasks queued by startRTASR, stopRTASR, getAudioFile and onClean run one
     * at a time in queue order. After onClean shuts the executor down, stopRTASR does nothing.
     */
    private ExecutorService executorService;
    private final MTModel mtModel;
    /**
     * These four fields keep the last startRTASR arguments, so resumeRecord can start a new
     * session if the current one is no longer running.
     */
    private String tempLanguage;
    private String tempTranLanguage;
    private boolean tempIsTran;
    private String tempTag;
    /**
     * Holds the latest non-final result. The final status-3 result is delivered through this same
     * object, so listeners see the last text again with state 3.
     */
    private RTASRData lastRtasrData;
    private OutputStream tempPcmOutputStream;

    private RTASRModel.IDataCallback<Long> recordDurationListener;
    /**
     * Holds the time of the last timer tick, or of the last start or resume. Each tick adds the
     * time elapsed since then to recordDuration.
     */
    private long startTime;
    private ScheduledExecutorService scheduledExecutorService;
    private boolean isUseExternalAudioData;
    private boolean isEnableVoiceSeparation;
    private int lastRoleValue = 0; // 用于存储上一次的有效 role 值
    /**
     * This speex encoder is shared by every dealPCMData call, and onClean finishes it on the
     * executor thread.
     */
    public AudioEncoder encoder = new AudioEncoder(AudioFormat.SPEEX_WB, 16000, 7);//16khz

    public RTASRModelImplIfOversea() {
        appContext = ContextUtil.getAppContext();
        mtModel = new MTModelImplIfOversea();
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClean() {
        // stopRTASR and the cleanup task below are queued on the same executor. The engine is
        // therefore stopped before the encoder is finished and the service is unbound and stopped.
        // shutdown still lets both queued tasks run.
        stopRTASR();
        stopRecordingDurationTask();
        if (!executorService.isShutdown()) {
            executorService.execute(() -> {
                encoder.finish();

                // 解绑服务
                if (isAudioServiceBound) {
                    appContext.unbindService(audioServiceConnection);
                    isAudioServiceBound = false;
                }
                // 停止录音服务
                Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
                appContext.stopService(serviceIntent);
            });
        }
        executorService.shutdown();
        mtModel.onClean();
        // Only the text listener is cleared; the error, decibel and duration listeners stay set.
        this.asrTextListener = null;
        // This pairs with the AudioUtil.stopMusic call made when a session starts.
        AudioUtil.resumeMusic(ContextUtil.getAppContext());
        lastRoleValue = 0;
    }

    @Override
    public void setErrorListener(RTASRModel.IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    @Override
    public void startRTASR(String tag, String language) {
        startRTASR(tag, language, "", false);
    }

    /**
     * The method is synchronized and checks isASRRunning, so two concurrent calls cannot both
     * start a session. The flag is set before the engine is built on the executor, and each
     * failure path below clears it again.
     */
    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage, boolean isTran) {

        if (isASRRunning) return;

        AudioUtil.stopMusic(ContextUtil.getAppContext());

        tempLanguage = language;
        tempTranLanguage = tranLanguage;
        tempIsTran = isTran;
        tempTag = tag;
        lastRoleValue = 0;
        lastRtasrData = null;
        isASRRunning = true;
        isPause = false;

        // Engine creation and setup run on the executor, so this method returns before the engine
        // starts. Failures reach the caller only through the error listener.
        executorService.execute(() -> {
            //根据服务器类型创建实例
            int serverType = SettingsManager.getInstance().getServerType();
            // The EU server gets an EU-region engine and every other server type gets the SG
            // region. writeDataToRtasr uses the same EU test to choose raw or encoded audio.
            if (serverType == Constant.SERVER_TYPE_EU) {
                rtasr = new RTASR(null, RegionType.EU_TYPE);
            } else {
                rtasr = new RTASR(null, RegionType.SG_TYPE);
            }

            rtasr.registerCallbacks(new RTASRCallbacks() {
                @Override
                public void onResult(RTASR.RtAsrResult result, Object usrTag) {
                    String sid = result.getSid();
                    String src = result.getData();
                    // Conversion depends on the requested code: zh-Hant uses the S2T table and
                    // zh-TW uses S2TW. Any other code leaves the engine text unchanged. The
                    // translated text follows the same rule using tranLanguage.
                    if ("zh-Hant".equals(language)) {
                        src = ChineseConverter.convert(src, ConversionType.S2T, ContextUtil.getAppContext());
                    } else if ("zh-TW".equals(language)) {
                        src = ChineseConverter.convert(src, ConversionType.S2TW, ContextUtil.getAppContext());
                    }
                    String dst = result.getTransResult().getDst();
                    if ("zh-Hant".equals(tranLanguage)) {
                        dst = ChineseConverter.convert(dst, ConversionType.S2T, ContextUtil.getAppContext());
                    } else if ("zh-TW".equals(tranLanguage)) {
                        dst = ChineseConverter.convert(dst, ConversionType.S2TW, ContextUtil.getAppContext());
                    }

                    LogUtil.debug(TAG, "-----------------------------------");
                    LogUtil.debug(TAG, "data:" + src);

                    String rawResult = result.getRawResult();
                    // The role stays 0 unless voice separation is on and the raw JSON has a
                    // non-null role. A parse failure is logged and also leaves it at 0.
                    int roleValue = 0;
                    if (isEnableVoiceSeparation) {
                        try {
                            RTASRRawResultOversea json = GsonUtil.fromJson(rawResult, RTASRRawResultOversea.class);

                            if (json != null && json.getData() != null) {
                                Integer role = json.getData().getRole();
                                if (role != null) {
                                    roleValue = role;
                                    LogUtil.debug(TAG, "role:" + roleValue);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.error(TAG, "Error parsing JSON: " + e.getMessage());
                        }

                    }

                    // A result without a role takes the last known speaker. For example, with
                    // lastRoleValue 1, role 0 is reported as 1. A later role 2 is reported as 2
                    // and becomes the new last role.
                    if (roleValue == 0 || roleValue == lastRoleValue) {
                        roleValue = lastRoleValue;
                    } else {
                        lastRoleValue = roleValue; // 更新为新的有效 role 值
                    }

                    LogUtil.debug(TAG, "data status:" + result.getStatus());
                    LogUtil.debug(TAG, "src:" + result.getTransResult().getSrc());
                    LogUtil.debug(TAG, "dst:" + dst);
                    LogUtil.debug(TAG, "transstatus:" + result.getTransResult().getStatus());
                    LogUtil.debug(TAG, "sid:" + sid);
                    LogUtil.debug(TAG, "tag:" + usrTag);
                    LogUtil.debug(TAG, "-----------------------------------");
                    int dataStatus = result.getStatus();
                    int transDataState;

                    transDataState = result.getTransResult().getStatus();
                    
                    // language, tranLanguage, isTran and tag are the arguments of this startRTASR
                    // call. A later call with new values affects only the engine it creates.
                    RTASRData rtasrData = new RTASRData((String) usrTag, sid, dataStatus, language, src, transDataState, tranLanguage, dst);
                    rtasrData.setRole(roleValue); // 设置 role 值

                    if (dataStatus == 2) {//句尾结果生成一个句子id
                        String pid = UUID.randomUUID().toString();
                        rtasrData.setPid(pid);
                    }

                    // Each non-final result replaces lastRtasrData and is sent at once. The
                    // status-3 result reuses the previous object, or this one if none came before.
                    // It sets that object's state to 3, sends it, and marks the session as not
                    // running.
                    if (dataStatus != 3) {
                        lastRtasrData = rtasrData;
                        notifyRTASRData(rtasrData);
                    } else { //最后一次结果
                        if (lastRtasrData == null) {
                            lastRtasrData = rtasrData;
                        }
                        lastRtasrData.setDataState(3);
                        notifyRTASRData(lastRtasrData);
                        LogUtil.info(TAG, "isEnd");
                        isASRRunning = false;
                    }

                    // Translation runs only for sentence ends when isTran is set. Partial results
                    // and the final marker go out untranslated.
                    if (rtasrData.getDataState() != 2 || !isTran) { //当不为某一句的尾结果时不翻译只回调数据
                        return;
                    }

                    // Leading punctuation and spaces are removed before translating. If nothing is
                    // left, the sentence goes untranslated.
                    src = StringUtil.removeLeadingPunctuationAndSpaces(rtasrData.getData());

                    //翻译数据
                    if (StringUtil.isNullOrEmpty(src)) {
                        return;
                    }

                    // Translation is asynchronous. The callback changes the rtasrData that was
                    // already delivered: it sets data state 0 and translation state 2, stores the
                    // translated text plus a trailing space, and delivers the object a second
                    // time. A null result sends nothing.
                    mtModel.translate(tag, language, tranLanguage, src, (data) -> {
                        if (data != null) {
                            rtasrData.setDataState(0);
                            rtasrData.setTranState(2);
                            rtasrData.setTransData(data.getOutText() + " ");
                            notifyRTASRData(rtasrData);
                        }
                    });
                }

                @Override
                public void onBeginOfSpeech() {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onError(RTASR.RtAsrError error, Object usrTag) {
                    // Handle errors
                    LogUtil.debug(TAG, "errorcode:" + error.getCode());
                    LogUtil.debug(TAG, "errortag:" + (String) usrTag);
                    // stopRTASR only queues the stop on the executor. The error listener is told
                    // right away, with code 1 and the engine's code in the message.
                    isASRRunning = false;
                    stopRTASR();
                    notifyError(new ErrorMsg(TAG, 1, "run error:" + error.getCode()));
                }
            });

            // A language missing from the RTASR list ends the attempt with an error before the
            // engine is configured or started.
            LanguageListItem languageListItem = IflyLanguageConstant.getLanguageListItem(language, IflyLanguageConstant.getRtasrLanguageList());
            if (languageListItem == null) {
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "run error: unsupported language " + language));
                return;
            }
            String lang = languageListItem.getLanguage();
            String accent = languageListItem.getAccent();
            String domain = languageListItem.getDomain();

            LogUtil.debug(TAG, "lang:" + lang + " accent:" + accent + " domain:" + domain);

            rtasr.lang(lang);
            rtasr.OstAccent(accent);
            rtasr.OstDomain(domain);
            rtasr.vadMdn(2);
            rtasr.OstDwa("wpgs");
            rtasr.OstSpkdia(isEnableVoiceSeparation ? 2 : 0); // 0：不区分说话人 2：区分说话人
            // Only the SG server is told the audio is speex.
            if (serverType == Constant.SERVER_TYPE_SG) {
                rtasr.OstEncoding("speex");
            }

            rtasr.OstLanguageType(languageListItem.getLang().equals("cn") ? 1 : 3);
            LogUtil.info(TAG, "lang = " + language + " tranLanguage = " + tranLanguage);
            int ret = rtasr.start(tag);
            LogUtil.debug(TAG, "mRTASR.start ret:" + ret);
            // Only a return of 0 counts as success; it starts timing and an audio source. In
            // external mode the PCM file is opened here, because no service callback will open it.
            // Any other value is reported as an error carrying that value.
            if (ret == 0) {
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();
                if (!isUseExternalAudioData) {
                    startAudioService();
                } else {
                    initPcmOutputStream();
                }
            } else {
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "run error:" + ret));
            }
        });

    }

    /**
     * The service is started and then bound, so it keeps running after an unbind until
     * stopService. Binding completes later in onServiceConnected. The check below therefore starts
     * recording only when an earlier binding is still connected.
     */
    private void startAudioService() {
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.startService(serviceIntent);

        Intent bindIntent = new Intent(appContext, AudioRecordService.class);
        appContext.bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

        if (isAudioServiceBound && audioRecordService != null) {
            // 开始录音
            audioRecordService.startRecording();
        }
    }

    /**
     * Does nothing once the executor is shut down. The queued task resets the duration to 0 and
     * reports it. It then stops recording through the bound service, or closes the PCM file
     * directly when none is bound, and finally stops the engine.
     */
    @Override
    public void stopRTASR() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(() -> {
                stopRecordingDurationTask();
                recordDuration = 0;
                notifyRecordDuration();

                if (isAudioServiceBound && audioRecordService != null) {
                    audioRecordService.stopRecording();
                } else {
                    closePcmOutputStream();
                }

                if (null != rtasr) {
                    rtasr.stop();
                }

                isASRRunning = false;
            });

        }
    }

    /**
     * Pausing only stops the timer and makes onAudioData drop audio. The engine and the recording
     * service keep running, and recordDuration keeps its value.
     */
    @Override
    public void pauseRecord() {
        isPause = true;
        stopRecordingDurationTask();

    }

    /**
     * startTime is reset so the paused interval is not added on the next tick. If the session has
     * ended, a new one starts with the saved arguments, and that session starts the timer once the
     * engine starts.
     */
    @Override
    public void resumeRecord() {
        isPause = false;
        startTime = System.currentTimeMillis();

        if (isASRRunning) {
            startRecordingDurationTask();
        } else {
            startRTASR(tempTag, tempLanguage, tempTranLanguage, tempIsTran);
        }
    }


    @Override
    public void setRTASRListener(RTASRModel.IDataCallback<RTASRData> listener) {
        asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(IDataCallback<Double> listener) {
        this.dbChangeListener = listener;
    }

    @Override
    public boolean isPause() {
        return isPause;
    }

    @Override
    public boolean isRTASRRunning() {
        return this.isASRRunning;
    }

    @Override
    public boolean isAST() {
        return false;
    }

    /**
     * Returns false whenever no service is bound, even while external audio is being fed.
     */
    @Override
    public boolean isRecording() {
        if (isAudioServiceBound && audioRecordService != null) {
            return audioRecordService.isRecording();
        }
        return false;
    }

    @Override
    public long getRecordDuration() {
        return recordDuration;
    }

    @Override
    public void setRecordDurationListener(RTASRModel.IDataCallback<Long> listener) {
        this.recordDurationListener = listener;
    }

    @Override
    public void setPcmFilePath(String path) {
        this.tempPcmFilePath = path;
    }

    /**
     * Runs on the executor, so it follows any stopRTASR queued earlier, and the callback runs on
     * that thread too. Closing the stream first flushes all written PCM before conversion. The AAC
     * name comes from the current time, and the PCM file is deleted only after a successful
     * conversion.
     */
    @Override
    public void getAudioFile(RTASRModel.IDataCallback<String> dataCallback) {
        executorService.execute(() -> {
            closePcmOutputStream();

            Context context = ContextUtil.getAppContext();
            String srcFilePath = tempPcmFilePath;
            String targetFilePath = context.getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            File targetFile = new File(targetFilePath);
            // mkdirs runs only when the target file is absent, and its result is only logged.
            if (!targetFile.exists()) {
                boolean result = targetFile.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + result);
            }

            boolean isSuccess = PcmToAacUtil.convertAudioFiles(srcFilePath, targetFilePath, 16000, 1);
            // 转换失败时回调 null
            String result = null;
            if (isSuccess) {
                // 删除 pcm 文件
                File file = new File(srcFilePath);
                if (file.exists()) {
                    file.delete();
                }
                result = targetFilePath;
            }

            dataCallback.onResult(result);
        });
    }

    /**
     * When true, startRTASR skips the recording service and only writeAudioData feeds the engine.
     * The flag is read at session start and on each service buffer.
     */
    @Override
    public void setUseExternalAudioData(boolean isEnabled) {
        this.isUseExternalAudioData = isEnabled;
    }

    @Override
    public void setVoiceSeparationEnable(boolean isEnabled) {

    }

    @Override
    public void enableTTS(boolean isEnabled) {

    }

    @Override
    public void isAutoPlayTTS(boolean isEnabled) {

    }

    @Override
    public void writeAudioData(byte[] audioData) {
        // Only used in external-audio mode. Null or empty arrays, and audio before the engine
        // exists, are ignored.
        if (isUseExternalAudioData && rtasr != null && audioData != null && audioData.length > 0) {
            writeDataToRtasr(audioData);
        }
    }

    /**
     * EU sessions receive raw PCM, and every other server type receives speex frames through
     * dealPCMData. The server type is read again on each write rather than taken from session
     * start.
     */
    private void writeDataToRtasr(byte[] audioData) {
        int serverType = SettingsManager.getInstance().getServerType();
        if (serverType == Constant.SERVER_TYPE_EU) {
            rtasr.write(audioData);
        } else {
            dealPCMData(audioData, audioData.length);
        }
    }


    /**
     * Splits the buffer into pieces of at most 1280 bytes, encodes each with the shared encoder,
     * and writes a copy of each non-null output to the engine. For example, 3000 bytes become
     * pieces of 1280, 1280 and 440 bytes. An empty buffer writes nothing.
     */
    private void dealPCMData(byte[] audioData, int len) {
        int bytesOffset = 0;
        while (bytesOffset < len) {
            int bytesRemaining = len - bytesOffset;

            int size = Math.min(1280, bytesRemaining);
            byte[] buffer = new byte[size];
            System.arraycopy(audioData, bytesOffset, buffer, 0, size);
            byte[] encodingBuffer = encoder.encode(buffer, false);

            if (encodingBuffer != null) {
                rtasr.write(encodingBuffer.clone());
            }
            bytesOffset += size;

        }
    }

    /**
     * Null data is ignored, and nothing is sent when no listener is set. The listener runs on
     * whichever thread produced the result.
     */
    private void notifyRTASRData(RTASRData rtasrData) {
        if (rtasrData != null) {
            LogUtil.debug(TAG, "notifyRTASRData " + rtasrData);
            if (asrTextListener != null) {
                asrTextListener.onResult(rtasrData);
            }
        }
    }

    /**
     * 录音时长任务
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        // Any running timer is shut down before a new one is made, so repeated starts do not leave
        // two timers ticking.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);

        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long endTime = System.currentTimeMillis();
            // There is no initial delay, so the first tick runs at once and adds the time since
            // start or resume. For example, startTime 10,000 and a tick at 11,020 add 1,020 ms and
            // move startTime to 11,020.
            recordDuration += (endTime - startTime);//累计时间，毫秒
            startTime = endTime;
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    /**
     * 暂停计时
     */
    private void stopRecordingDurationTask() {
        // The time since the last tick is not added when the timer stops, and resumeRecord later
        // resets startTime.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * FileOutputStream without append truncates any existing file at the path. An open failure is
     * only logged, and writePcmData skips data while the stream is null.
     */
    private void initPcmOutputStream() {
        File tempPcmFile = new File(tempPcmFilePath);
        try {
            tempPcmOutputStream = new FileOutputStream(tempPcmFile);
            LogUtil.debug(TAG, "initPcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * Returns at once when no stream is open, so stopRTASR, the service callback and getAudioFile
     * can each call it.
     */
    private void closePcmOutputStream() {
        if (tempPcmOutputStream == null) return;
        try {
            tempPcmOutputStream.close();
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * Data is dropped while no stream is open. A failed write is logged and the session carries
     * on.
     */
    private void writePcmData(byte[] data, int off, int len) {
        if (tempPcmOutputStream == null) return;
        try {
            tempPcmOutputStream.write(data, off, len);
        } catch (IOException e) {
            LogUtil.error(TAG, "writePcmData error " + e.getMessage());
        }
    }

    /**
     * Errors are dropped when no error listener is set.
     */
    private void notifyError(ErrorMsg errorMsg) {
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }

}
