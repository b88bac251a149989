/*
 * Drives streaming speech recognition, with optional translation and synthesized speech, through
 * the AST engine. Audio comes either from a bound recording service or from the caller through
 * writeAudioData. A start request builds and starts the engine on a single-thread executor.
 * Captured PCM is then appended to a temporary file and cut into frames of at most 1280 bytes,
 * which are Opus-encoded and written to the engine. Engine callbacks turn recognition, translation
 * and speech results into RTASRData updates, player output and raw audio for listeners. Volatile
 * running and pause flags gate both audio paths, a one-second scheduled task accumulates recording
 * time, and stop and audio-file export are queued on the same executor so they run after any
 * pending start.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.ast.AST;
import com.iflytek.sparkchain.core.ast.ASTCallbacks;
import com.sparkchain.audio.AudioEncoder;
import com.sparkchain.audio.AudioFormat;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.claw.utils.AudioPlayer;
import com.selviro.ai.util.AudioUtil;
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
 * 语音识别 科大讯飞 实现
 */
public class RTASRModelImplAST implements RTASRModel {
    /**
     * Also used as the source of each ErrorMsg this class reports.
     */
    public static final String TAG = "RTASRModelImplAST";
    /**
     * Default name of the temp PCM file in the cache directory; setPcmFilePath can replace the
     * whole path.
     */
    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio.pcm";

    /*============ 变量 ============*/
    private AST mAST;

    // 当前是否开始识别
    private volatile boolean isASRRunning;
    // 录音暂停
    private volatile boolean isPause;

    // 使用外部音频数据
    private boolean isUseExternalAudioData;

    // 语音转文字的内容
    private IDataCallback<RTASRData> asrTextListener;
    // 音量大小监听
    private IDataCallback<Double> dbChangeListener;
    // 错误监听
    private IDataCallback<ErrorMsg> errorListener;
    // 存储最后一次识别的结果用于翻译
    private RTASRData lastRtasrData;
    // 存储开始采集多久
    private long recordDuration;
    // 存储开始采集多久的监听
    private IDataCallback<Long> recordDurationListener;
    // 开始时间，用于记录持续时间
    private long startTime;

    /*============ 临时变量 ============*/
    private String tempLanguage;
    /**
     * These and tempLanguage hold the parameters of the last startRTASR call, so resumeRecord can
     * restart a session that the engine has already ended.
     */
    private String tempTranLanguage;
    private boolean tempIsTran;
    private String tempTag;
    // 临时存储pcm文件的路径
    private String tempPcmFilePath = ContextUtil.getAppContext().getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
    // 临时存储pcm文件的输出流
    private OutputStream tempPcmOutputStream;

    /*============ TTS 相关 变量 ============*/
    // 是否自动播放TTS
    private boolean isAutoPlayTTS = true;
    // 是否启用TTS
    private boolean enableTTS = true;
    /**
     * Optional voice for the synthesis speaker map; it is read only when an engine session starts,
     * so changes apply to the next start.
     */
    private String ttsSpeaker;

    /*============ 服务 相关 变量 ============*/
    private AudioRecordService audioRecordService;
    /**
     * Set only by the connection callbacks and cleared by onClean; bindService completes
     * asynchronously, so this stays false for a while after startAudioService.
     */
    private boolean isAudioServiceBound = false;
    // 服务连接
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            // The notification text and the audio listener are installed on every connection, so a
            // reconnect gets the same callbacks.
            isAudioServiceBound = true;

            // 设置通知配置
            audioRecordService.setNotificationConfig(
                    appContext.getString(R.string.ysai_simultaneous_interpretation),
                    appContext.getString(R.string.ysai_recording_recognition),
                    null
            );

            // 设置录音服务监听器
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] audioData, int n) {
                    // Frames that arrive before the engine task has created mAST, while paused, or
                    // after the session has ended are dropped from both the file and the engine.
                    if (isASRRunning && mAST != null && !isPause) {
                          // The raw PCM is saved before encoding; writePcmData does nothing if no
                          // stream is open.
                          writePcmData(audioData, 0, n);
                        // 处理音频数据
                        dealPCMData(audioData, n);
                    }
                }

                @Override
                public void onDecibelReport(double decibels) {
                    // Decibel reports are forwarded even while paused or after recognition has
                    // ended.
                    if (dbChangeListener != null) {
                        dbChangeListener.onResult(decibels);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    // new FileOutputStream truncates the file, so each recording start replaces
                    // the previous PCM; closing on stop lets getAudioFile read a complete file.
                    if (isRecording) {
                        // 录音开始，初始化输出流
                        initPcmOutputStream();
                    } else {
                        // 录音结束，关闭输出流
                        closePcmOutputStream();
                    }
                }
            });

            // 如果识别正在运行，启动录音服务
            if (isASRRunning) {
                // Covers the usual case, where binding finishes after startAudioService has
                // already checked and found no service.
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; onClean still relies on isAudioServiceBound to decide
            // whether to unbind.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };

    /*============ 变量 ============*/
    private final Context appContext = ContextUtil.getAppContext();

    /**
     * Used for translation only when a language pair involves cn_cantonese and is not cn to
     * cn_cantonese in either direction.
     */
    private final MTModel mtModel = new MTModelImplIf();
    // 单线程池用来处理异步操作
    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    // 单线程池用来处理异步操作
    private final ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();

    /**
     * Replaced by a new one-thread scheduler each time the duration task starts; shutting it down
     * stops further ticks.
     */
    private ScheduledExecutorService scheduledExecutorService;

    // 16k 采样
    public AudioEncoder encoder = new AudioEncoder(AudioFormat.OPUS_WB, 16000, 8);

    /**
     * Plays TTS audio; it is started by every startRTASR and stopped by stopRTASR and onClean.
     */
    private final AudioPlayer audioPlayer = new AudioPlayer();

    /**
     * Receives a copy of each TTS audio chunk whether or not auto-play is on.
     */
    private IDataCallback<byte[]> ttsAudioListener;

    /**
     * stopRTASR is queued before the executors are shut down, and shutdown still runs tasks
     * already queued, so the stop task completes but nothing new can be queued afterwards.
     */
    @Override
    public void onClean() {
        stopRTASR();
        isASRRunning = false;
        stopRecordingDurationTask();

        taskExecutor.shutdown();

        receiveExecutor.shutdown();

        asrTextListener = null;

        ttsAudioListener = null;

        // 恢复音乐播放
        AudioUtil.resumeMusic(ContextUtil.getAppContext());

        // The service was both started and bound by startAudioService, so it is unbound if bound
        // and then always sent stopService.
        encoder.finish();
        audioPlayer.stopPlayer();

        // 解绑并停止录音服务
        if (isAudioServiceBound) {
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.stopService(serviceIntent);
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        errorListener = listener;
    }

    /**
     * Recognition only: an empty target and isTran false mean no translation or TTS parameters are
     * set.
     */
    @Override
    public void startRTASR(String tag, String language) {
        startRTASR(tag, language, "", false);
    }

    /**
     * 开启转写
     *
     * @param language 用户选择的语言
     */
    @Override
    public synchronized void startRTASR(String tag, String language, String translationLanguage, boolean isTran) {
        // synchronized plus the running flag ignores a second call during a session, including one
        // made before the engine task has run.
        if (isASRRunning) {
            return;
        }

        // The service audio session is attached only if the service is already bound, which is
        // never the case on an instance's first start.
        AudioUtil.stopMusic(ContextUtil.getAppContext());
        audioPlayer.setVoiceCommunication(true);
        if (isAudioServiceBound && audioRecordService != null) {
            audioPlayer.setSessionId(audioRecordService.getAudioSessionId());
        }
        audioPlayer.startPlayer();

        // Kept for resumeRecord's restart path.
        tempLanguage = language;
        tempTranLanguage = translationLanguage;
        tempIsTran = isTran;
        tempTag = tag;

        // Set before the async task, so audio callbacks and repeated starts see the session at
        // once; the failure paths reset it.
        isASRRunning = true;
        isPause = false;

        // Engine creation and start run off the caller's thread; each start replaces mAST with a
        // new AST.
        taskExecutor.execute(() -> {
            mAST = new AST(RegionType.SG_TYPE);
            String appId = Key.getASTAppId();
            String apiKey = Key.getASTAccessKey();
            String apiSecret = Key.getASTAccessSecret();
            mAST.setParams("ast_appid", appId);
            mAST.setParams("ast_apikey", apiKey);
            mAST.setParams("ast_apisecret", apiSecret);
            // 注册回调函数
            ASTCallbacks callbacks = new ASTCallbacks() {
                @Override
                public void onResult(AST.ASTResult result, Object usrTag) {
                    String resType = result.getResType();
                    // sid is the caller's start tag rather than a value from the engine.
                    String sid = tag;
                    LogUtil.debug(TAG, "-----------------------------------");
                    LogUtil.debug(TAG, "resType: " + resType);
                    LogUtil.debug(TAG, "isEnd: " + result.getIsEnd());
                    LogUtil.debug(TAG, "sid: " + sid);
                    LogUtil.debug(TAG, "tag: " + usrTag);
                    if ("asr".equals(resType)) {
                        dealASRResult(result, (String) usrTag, sid, language, translationLanguage);

                    } else if ("trans".equals(resType)) {
                        dealTransResult(result);

                    } else if ("tts".equals(resType)) {
                        dealTTSResult(result);
                    }
                    // An end flag from the engine ends the session locally, so a later
                    // resumeRecord restarts through startRTASR instead of only resuming the timer.
                    if (result.getIsEnd() == 1) {
                        // 识别完成
                        isASRRunning = false;
                    }
                }

                @Override
                public void onError(AST.ASTError error, Object usrTag) {
                    LogUtil.debug(TAG, "errorcode: " + error.getCode());
                    LogUtil.debug(TAG, "errordesc: " + error.getDesc());
                    LogUtil.debug(TAG, "errortag: " + ((String) usrTag));
                    // Any engine error ends the session and stops the duration timer before the
                    // code decides whether to report it.
                    isASRRunning = false;
                    stopRecordingDurationTask();
                    // A non-numeric code leaves errorCode at 0, which is still reported.
                    int errorCode = 0;
                    try {
                        errorCode = Integer.parseInt(error.getCode());
                    } catch (NumberFormatException e) {
                        LogUtil.error(TAG, "errorcode: " + error.getCode());
                    }

                    // 37010 错误不通知
                    if (errorCode == 37010) {
                        // Code 37010 still ends the session above but produces no error callback.
                        return;
                    }
                    notifyError(new ErrorMsg(TAG, errorCode, error.getDesc()));
                }
            };
            mAST.registerCallbacks(callbacks);

            // Translation is requested only when isTran is set and a target language is given.
            if (isTran && !StringUtil.isNullOrEmpty(translationLanguage)) {
                mAST.setParams("target_lang", translationLanguage);
                mAST.setParams("trans_type", "normal");
            }

            // 启用TTS
            if (enableTTS && isTran && !StringUtil.isNullOrEmpty(translationLanguage)) {
                // TTS shares the translation condition and speaks the target language; enableTTS
                // is read here, at start time.
                mAST.setParams("use_tts", "true");
                mAST.setParams("tts_target_lang", translationLanguage);
                mAST.setParams("tts_speed", SettingsManager.getInstance().getTtsSpeed());
                if (!StringUtil.isNullOrEmpty(ttsSpeaker)) {
                    // The map is the target language, a hyphen and the voice, e.g. target en with
                    // ttsSpeaker x gives en-x; with no voice set, the language's default spokesman
                    // is used.
                    String speaker = translationLanguage + "-" + ttsSpeaker;
                    mAST.setParams("tts_speaker_map", speaker);
                    LogUtil.debug(TAG, "tts_speaker_map = " + speaker);

                } else {
                    String speaker = translationLanguage + "-" + IflyLanguageConstant.getLanguageSpokesman(translationLanguage);
                    mAST.setParams("tts_speaker_map", speaker);
                    LogUtil.debug(TAG, "tts_speaker_map = " + speaker);
                }
            }

            mAST.setParams("eng_vad_mdn", 2);

            LogUtil.info(TAG, "lang = " + language + " tranLanguage = " + translationLanguage + " enableTTS = " + enableTTS);

            // 启动引擎，设置音频采样率=16k，音频编码格式=opus-wb
            int ret = mAST.start(language, "opus-wb", 16000, tag);
            LogUtil.debug(TAG, "mAST.start ret: " + ret);
            // The timer, duration task and capture begin only after a successful start, so
            // startTime marks where counting begins.
            if (ret == 0) {
                startTime = System.currentTimeMillis();

                startRecordingDurationTask();

                startAudioService();
            } else {
                // A non-zero start result is reported as code 1, with the raw result in the
                // message.
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "run error: " + ret));
            }
        });
    }

    /**
     * 启动音频服务
     */
    private void startAudioService() {
        // External mode only opens the PCM file; audio then arrives through writeAudioData.
        if (isUseExternalAudioData) {
            initPcmOutputStream();
        } else {
            // 启动录音服务
            Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
            // startService keeps the service running apart from the binding; bindService delivers
            // the binder later through audioServiceConnection.
            appContext.startService(serviceIntent);
            appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

            // 如果服务已经绑定，立即开始录音
            if (isAudioServiceBound && audioRecordService != null) {
                // When the service is still bound from an earlier session, recording starts here
                // directly.
                audioRecordService.startRecording();
            }
        }
    }

    // 处理TTS结果
    private void dealTTSResult(AST.ASTResult result) {
        AST.ASTTtsResult ttsResult = result.getTtsResult();
        if (ttsResult != null) {
            int status = ttsResult.getStatus();
            byte[] audioData = ttsResult.getAudio();
            int audioLen = ttsResult.getLen();
            LogUtil.debug(TAG, "tts status: " + status);
            LogUtil.debug(TAG, "tts audio len: " + audioLen);

            // Auto-play passes the whole returned array to the player, while the listener below
            // gets a copy cut to audioLen bytes.
            if (isAutoPlayTTS && audioData != null) {
                // 处理TTS音频数据
                dealTTSData(audioData);
            }

            if (audioData != null && audioLen > 0 && ttsAudioListener != null) {
                byte[] bytes = new byte[audioLen];
                System.arraycopy(audioData, 0, bytes, 0, audioLen);
                ttsAudioListener.onResult(bytes);
            }

            // Status 3 is only logged; playback needs no end marker.
            if (status == 3) {
                LogUtil.debug(TAG, "TTS synthesis completed");

            }
        }
    }

    // 处理翻译结果
    private void dealTransResult(AST.ASTResult result) {
        AST.ASTTransResult transResult = result.getTransResult();
        if (transResult != null) {
            String src = transResult.getSrc();
            String dst = transResult.getDst();
            String from = transResult.getFrom();
            String to = transResult.getTo();
            int type = transResult.getType();
            boolean end = transResult.isEnd();

            LogUtil.debug(TAG, "trans src: " + src);
            LogUtil.debug(TAG, "trans dst: " + dst);
            LogUtil.debug(TAG, "trans from: " + from);
            LogUtil.debug(TAG, "trans to: " + to);
            LogUtil.debug(TAG, "trans type: " + type);
            LogUtil.debug(TAG, "trans end: " + end);

            // The translation is attached to the last status-2 ASR result, which is updated in
            // place and sent again; with none yet it is dropped, and src, from, to, type and end
            // are only logged.
            if (lastRtasrData != null) {
                lastRtasrData.setDataState(0);
                lastRtasrData.setTranState(2);
                lastRtasrData.setTransData(dst);

                notifyRTASRData(lastRtasrData);
            }
        }
    }

    // 处理ASR结果
    private void dealASRResult(AST.ASTResult result, String usrTag, String sid, String language, String translationLanguage) {
        int status = result.getStatus();
        String data = result.getData();
        LogUtil.debug(TAG, "asr status: " + status);
        LogUtil.debug(TAG, "asr data: " + data);

        // The ASR status becomes the data state; the translation state starts at 0 with empty
        // text.
        RTASRData rtasrData = new RTASRData(usrTag, sid, status, language, data, 0, translationLanguage, "");
        // Only status-2 results get a fresh random pid and become the target of later translation
        // results.
        if (status == 2) {
            rtasrData.setPid(UUID.randomUUID().toString());
            lastRtasrData = rtasrData;
        }

        // Each ASR result is sent once before any translation, so listeners may receive the same
        // object again later.
        notifyRTASRData(rtasrData);

        // cn 与 cn_cantonese 互译时走AST原本的逻辑
        if ("cn".equals(language) && "cn_cantonese".equals(translationLanguage)) {

        } else if ("cn".equals(translationLanguage) && "cn_cantonese".equals(language)) {

        } else {
            // 其他涉及粤语的情况采用第三方翻译
            if ("cn_cantonese".equals(language) || "cn_cantonese".equals(translationLanguage)) {
                // 只有状态为 2 的时候才会翻译
                if (rtasrData.getDataState() == 2) {
                    // Leading punctuation and spaces are stripped; a segment left empty is not
                    // sent for translation.
                    String trimmedData = StringUtil.removeLeadingPunctuationAndSpaces(rtasrData.getData());

                    if (!StringUtil.isNullOrEmpty(trimmedData)) {
                        // The callback changes and re-sends the same RTASRData; a null result
                        // leaves it untranslated.
                        mtModel.translate(sid, language, translationLanguage, trimmedData, translateData -> {
                            if (translateData != null) {
                                rtasrData.setDataState(0);
                                rtasrData.setTranState(2);

                                rtasrData.setTransData(translateData.getOutText());

                                notifyRTASRData(rtasrData);
                            }
                        });
                    }
                }
            }
        }
    }

    // 处理TTS音频数据
    private void dealTTSData(byte[] ttsData) {
        // Splits the TTS data into chunks no larger than the player's minimum buffer and plays
        // them in order.
        int dataSize = ttsData.length;
        int minAudio = audioPlayer.getMinBufferSize();
        // 最小的容量
        int min = Math.min(minAudio, dataSize);

        // 计算总共需要循环多少次
        int times;
        // min is 0 when the player buffer size or the data is empty; times is then 0 and the loop
        // plays nothing.
        if (min == 0) {
            times = 0;

        } else {
            // Ceiling division: 5000 bytes with min 2048 gives times 3 and lastSize 5000 - 4096 =
            // 904, so the chunks are 0–2048, 2048–4096 and 4096–5000.
            times = dataSize % min == 0 ? dataSize / min : (dataSize / min + 1);
        }

        // 最后一次播放的大小
        int lastSize = dataSize - (min * (times - 1));
        for (int i = 0; i <= times - 1; i++) {
            // 最后一次的时候大小采用上面算好的
            if (i == times - 1) {
                audioPlayer.play(ttsData, i * min, lastSize);

            } else {
                audioPlayer.play(ttsData, i * min, min);
            }
        }
    }

    /**
     * 转写
     */
    private void dealPCMData(byte[] audioData, int n) {
        // n may be smaller than audioData.length, so only the first n bytes are framed; e.g. n =
        // 3000 gives frames of 1280, 1280 and 440 bytes.
        int sourceSize = n;
        // 对现有的进行分包 1280
        int frameSize = 1280;
        for (int i = 0; i < sourceSize; i += frameSize) {
            int remainingBytes = sourceSize - i;
            // Only the last frame can shrink frameSize, so every earlier frame stays 1280 bytes.
            frameSize = Math.min(frameSize, remainingBytes);
            byte[] splitBytes = new byte[frameSize];
            System.arraycopy(audioData, i, splitBytes, 0, frameSize);
            // 进行opus编码，True代表是双通道pcm
            byte[] encode = encoder.encode(splitBytes, false);
            // A null from the encoder writes nothing for that frame; the clone gives the engine
            // its own array.
            if (encode != null) {
                byte[] asrCode = encode.clone();
                mAST.write(asrCode);
            }
        }
    }

    @Override
    public void stopRTASR() {
        // Once onClean has shut the executor down, stop does nothing.
        if (taskExecutor == null || taskExecutor.isShutdown()) {
            return;
        }

        // Queued behind any pending start task, so mAST already exists when this runs.
        taskExecutor.execute(() -> {
            stopRecordingDurationTask();
            // The reset duration is pushed to the listener at once.
            recordDuration = 0;
            notifyRecordDuration();

            // 停止录音服务
            if (isAudioServiceBound && audioRecordService != null) {
                audioRecordService.stopRecording();
            }

            audioPlayer.stopPlayer();

            isASRRunning = false;

            if (mAST != null) {
                // The running flag is already cleared, so incoming audio callbacks have stopped
                // writing before the engine is stopped.
                mAST.stop(false);
            }
        });
    }

    /**
     * 暂停，只是不录音，不会没有网络
     */
    @Override
    public void pauseRecord() {
        // The engine session stays open and capture continues, but the isPause checks drop every
        // frame and the timer stops.
        isPause = true;
        stopRecordingDurationTask();
    }

    /**
     * 恢复
     */
    @Override
    public void resumeRecord() {
        isPause = false;
        // Resetting startTime keeps the paused interval out of the recorded duration.
        startTime = System.currentTimeMillis();
        if (isASRRunning) {
            startRecordingDurationTask();

        } else {
            // If the engine ended the session while paused, a full restart uses the saved start
            // parameters.
            startRTASR(tempTag, tempLanguage, tempTranLanguage, tempIsTran);
        }
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> text) {
        asrTextListener = text;
    }

    @Override
    public void setDbChangeListener(IDataCallback<Double> listener) {
        dbChangeListener = listener;
    }

    /**
     * Has no effect in this implementation.
     */
    @Override
    public void setVoiceSeparationEnable(boolean isEnable){
    }

    /**
     * 是否已经暂停
     */
    @Override
    public boolean isPause() {
        return isPause;
    }

    @Override
    public boolean isRTASRRunning() {
        return isASRRunning;
    }

    @Override
    public boolean isRecording() {
        // Only reports service capture; external audio mode always gives false here unless the
        // service is bound and recording.
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    /**
     * 获取采集时长
     */
    @Override
    public long getRecordDuration() {
        // Milliseconds accumulated by the duration task; stopRTASR resets it to 0.
        return recordDuration;
    }

    @Override
    public void setRecordDurationListener(IDataCallback<Long> listener) {
        recordDurationListener = listener;
    }

    @Override
    public void setPcmFilePath(String filePath) {
        // Affects the next stream opening and the next export; a stream that is already open keeps
        // writing to the old path.
        tempPcmFilePath = filePath;
    }

    @Override
    public void getAudioFile(IDataCallback<String> callback) {
        // Queued on the task executor, so it runs after any pending start or stop.
        taskExecutor.execute(() -> {
            // 关闭PCM输出流
            closePcmOutputStream();


            // 转换为AAC文件
            Context context = ContextUtil.getAppContext();
            String pcmFilePath = this.tempPcmFilePath;
            String aacFilePath = context.getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            // 创建文件夹
            File aacFile = new File(aacFilePath);
            if (!aacFile.exists()) {
                // Creates the parent directories on the first export; the result is only logged.
                boolean result = aacFile.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + result);
            }
            // Converted as mono at the same 16000 Hz rate passed to mAST.start.
            boolean result = PcmToAacUtil.convertAudioFiles(pcmFilePath, aacFilePath, 16000, 1);
            // 删除PCM文件
            if (result) {
                // The PCM is deleted only after a successful conversion; on failure it is kept and
                // the callback receives null.
                File pcmFile = new File(pcmFilePath);
                if (pcmFile.exists()) {
                    pcmFile.delete();
                }

                callback.onResult(aacFilePath);

            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setUseExternalAudioData(boolean useExternalAudioData) {
        isUseExternalAudioData = useExternalAudioData;
    }

    @Override
    public void writeAudioData(byte[] audioData) {
        // Same gates as the service path, plus the external-mode flag and a non-empty array.
        if (!isUseExternalAudioData || !isASRRunning || mAST == null || isPause || audioData == null || audioData.length <= 0) {
            return;
        }

        // Follows the same file-then-engine order as the service callback.
        writePcmData(audioData, 0, audioData.length);
        // 处理音频数据
        dealPCMData(audioData, audioData.length);
    }

    @Override
    public void isAutoPlayTTS(boolean isAutoPlayTTS) {
        this.isAutoPlayTTS = isAutoPlayTTS;
    }

    @Override
    public void enableTTS(boolean enableTTS) {
        this.enableTTS = enableTTS;
    }

    @Override
    public boolean isAST() {
        // Always true for this implementation.
        return true;
    }

    public void setTtsSpeaker(String ttsSpeaker) {
        this.ttsSpeaker = ttsSpeaker;
    }

    public void setTtsAudioListener(IDataCallback<byte[]> ttsAudioListener) {
        this.ttsAudioListener = ttsAudioListener;
    }

    public void setAutoPlayTTS(boolean autoPlayTTS) {
        isAutoPlayTTS = autoPlayTTS;
    }

    /**
     * Null data or a missing listener is ignored.
     */
    private void notifyRTASRData(RTASRData data) {
        if (data != null) {
            LogUtil.debug(TAG, "notifyRTASRData " + data);
            if (asrTextListener != null) {
                asrTextListener.onResult(data);
            }
        }
    }

    /**
     * Each tick adds the time since startTime and moves startTime forward, e.g. ticks at 0, 1000
     * and 2000 ms add 0, 1000 and 1000; pause then shuts the scheduler down, and resume resets
     * startTime so the paused gap is never counted.
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }

        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // The first tick runs at once, and each later one runs one second after the previous tick
        // finishes.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long currentTimeMillis = System.currentTimeMillis();
            long diffTime = currentTimeMillis - startTime;
            recordDuration += diffTime;
            startTime = currentTimeMillis;

            // 通知采集时长
            notifyRecordDuration();

        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Called from the scheduler thread and the task executor, so listeners get callbacks off the
     * main thread.
     */
    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    // 初始化PCM输出流
    private void initPcmOutputStream() {
        // If opening fails, the field keeps its previous value and the error is only logged.
        File file = new File(tempPcmFilePath);
        try {
            tempPcmOutputStream = new FileOutputStream(file);
            LogUtil.debug(TAG, "initPcmOutputStream");

        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    // 关闭PCM输出流
    private void closePcmOutputStream() {
        // The null guard lets close be called repeatedly, e.g. by both the service state change
        // and getAudioFile.
        if (tempPcmOutputStream == null) {
            return;
        }

        try {
            tempPcmOutputStream.close();
            // Cleared only after a successful close.
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    // 写入PCM数据
    private void writePcmData(byte[] audioData, int offset, int length) {
        // Writes are skipped when no stream is open, as in external mode before a session starts.
        if (tempPcmOutputStream == null) {
            return;
        }

        try {
            tempPcmOutputStream.write(audioData, offset, length);
        } catch (IOException e) {
            LogUtil.error(TAG, "writePcmData error " + e.getMessage());
        }
    }

    /**
     * 通知错误信息
     */
    private void notifyError(ErrorMsg errorMsg) {
        // Nothing is reported without a listener.
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }
}
