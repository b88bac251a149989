/*
 * Runs live speech recognition, with optional translation and spoken output, through the Speech
 * SDK. Audio comes either from a bound recording service or from the caller through
 * writeAudioData. startRTASR records the session settings and hands setup to a single-thread
 * executor, which builds the config, attaches the event handlers and starts continuous
 * recognition. stopRTASR, getAudioFile and TTS playback run on that same executor, so they take
 * effect in the order they were submitted. Text reaches listeners as RTASRData carrying a session
 * id and a per-sentence id; synthesized audio goes to an optional callback and, when auto play is
 * on, to an AudioPlayer. Service-fed audio is also copied to a temporary PCM file that
 * getAudioFile converts to AAC.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.Bcp47LanguageTag;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.language.MsLanguageConstant;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.claw.utils.AudioPlayer;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 微软Azure AST (Azure Speech Translation) ASR与翻译实现类
 * <p>
 * 基于Azure Speech SDK实现实时语音识别和翻译功能
 * </p>
 * <p>
 * 功能特点：
 * <ul>
 *   <li>支持实时语音识别</li>
 *   <li>支持多语言翻译</li>
 *   <li>支持自定义语音名称</li>
 *   <li>通过{@link ITTSAudioCallback}回调提供合成音频（格式：Raw16Khz16BitMonoPcm，已去除WAV头）</li>
 *   <li>支持自动播放和手动播放控制</li>
 * </ul>
 * </p>
 * <p>
 * 使用说明：
 * <ul>
 *   <li>需要在{@link com.selviro.ai.constant.Key}中配置Azure订阅密钥和区域</li>
 *   <li>通过{@link #setTTSAudioCallback(ITTSAudioCallback)}设置TTS音频回调</li>
 *   <li>默认自动播放关闭，如需自动播放请调用{@link #isAutoPlayTTS(boolean)}启用</li>
 *   <li>设置回调后，可在{@link ITTSAudioCallback}中获取音频数据和目标语言信息</li>
 * </ul>
 * </p>
 */
public class RTASRModelImplMsAST implements RTASRModel {
    private static final String TAG = "RTASRModelImplMsAST";

    /**
     * Default file name for the temporary PCM copy of service-fed audio, placed under the app
     * cache directory unless setPcmFilePath replaces the path.
     */
    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio.pcm";

    /**
     * All listeners are plain fields set by their setters; each notify path checks for null, so an
     * unset listener just drops its events.
     */
    private RTASRModel.IDataCallback<RTASRData> asrTextListener;
    private RTASRModel.IDataCallback<Double> dbChangeListener;
    private RTASRModel.IDataCallback<ErrorMsg> errorListener;
    private RTASRModel.IDataCallback<Long> recordDurationListener;

    /**
     * Read only when the PCM stream is opened and when getAudioFile converts, so changing it
     * during a recording affects only the next open and the next conversion.
     */
    private String tempPcmFilePath = ContextUtil.getAppContext().getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
    /**
     * Non-null only between initPcmOutputStream and a successful closePcmOutputStream;
     * writePcmData silently skips writes while it is null.
     */
    private OutputStream tempPcmOutputStream;

    // Azure Speech SDK相关
    private SpeechTranslationConfig speechTranslationConfig;
    /**
     * Rebuilt on every start; released either by closeSdkResources at the next start or by the
     * stop task.
     */
    private TranslationRecognizer translationRecognizer;
    /**
     * The only way audio reaches the recognizer: fed by the service's onAudioData or by
     * writeAudioData in external mode.
     */
    private PushAudioInputStream pushStream;
    private AudioConfig audioConfig;

    // 会话标识
    private String sessionId;
    // 句子ID，用于句子拼接
    private String currentSentenceId;
    // 当前使用的语言代码
    private String currentLanguage;
    // 当前使用的翻译语言代码
    private String currentTranLanguage;
    // 当前使用的标签标识
    private String currentTag;
    // 当前是否启用翻译
    private boolean currentIsTran;
    // 最后一条最终结果，会话结束时再次通知
    private RTASRData lastRtasrData;

    // 状态控制
    private volatile boolean isASRRunning;
    /**
     * While true, the SDK handlers drop results and audio forwarding stops, but the recognizer
     * itself keeps running.
     */
    private volatile boolean isPause;

    /**
     * Milliseconds of unpaused recording, accumulated by the timer task and reset to zero only by
     * stopRTASR.
     */
    private long recordDuration;
    /**
     * Replaced with a new one-thread pool each time the timer starts, because a shut-down executor
     * cannot be reused.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Time of the last timer tick, or of start/resume; each tick adds the gap since it to
     * recordDuration.
     */
    private long startTime;

    // AudioRecordService相关
    private AudioRecordService audioRecordService;
    /**
     * Becomes true only in onServiceConnected, so it is still false right after bindService
     * returns.
     */
    private boolean isAudioServiceBound = false;
    /**
     * Must be set before startRTASR, because startAudioService reads it once at start to choose
     * between the service and caller-pushed audio.
     */
    private boolean isUseExternalAudioData;

    private final Context appContext;
    private final ExecutorService executorService;

    // 语言代码映射表（基类代码 -> Azure代码）
    private static final Map<String, String> LANGUAGE_CODE_MAP = new HashMap<>();

    static {
        // Filled once at class load; the map is only read afterwards.
        initLanguageCodeMap();
    }

    // TTS音频播放相关
    private final AudioPlayer ttsAudioPlayer;
    /**
     * Read once into a local in the synthesizing handler, so it may be replaced or cleared at any
     * time.
     */
    private ITTSAudioCallback ttsAudioCallback;
    /**
     * Off by default; when off, synthesized audio only goes to ttsAudioCallback.
     */
    private volatile boolean isAutoPlay = false;
    /**
     * Kept so abandonAudioFocus can release the same request object that requestAudioFocus
     * registered.
     */
    private AudioFocusRequest audioFocusRequest;
    /**
     * True from a successful player start until stopTTSPlayer; it lets later chunks skip focus and
     * player start-up.
     */
    private volatile boolean isTtsPlaying = false;
    /**
     * Null if no app context was available at construction; requestAudioFocus tries again lazily.
     */
    private AudioManager audioManager;

    /**
     * Takes effect on the next synthesizing event; passing null stops delivery without affecting
     * auto play.
     */
    public void setTTSAudioCallback(ITTSAudioCallback callback) {
        this.ttsAudioCallback = callback;
    }

    /**
     * 初始化语言代码映射表
     * <p>
     * 将基类语言代码（如zh-Hans）映射为Azure支持的代码（如zh-CN）
     * </p>
     */
    private static void initLanguageCodeMap() {
        // 中文
        LANGUAGE_CODE_MAP.put("zh-CN", "zh-CN");  // 简体中文
        // Lookups are exact and case-sensitive, so "zh-hans" is not mapped here and falls through
        // unchanged.
        LANGUAGE_CODE_MAP.put("zh-Hans", "zh-CN"); // 简体中文
        // Because "zh-Hant" becomes "zh-HK" here first, the "zh-hant" case in addDefaultRegion is
        // reached only for other casings such as "zh-hant" or "ZH-HANT".
        LANGUAGE_CODE_MAP.put("zh-Hant", "zh-HK"); // 繁体中文
        LANGUAGE_CODE_MAP.put("cn", "zh-CN");
    }


    /**
     * The single-thread executor created here serializes session start and stop, AAC conversion
     * and TTS playback.
     */
    public RTASRModelImplMsAST() {
        appContext = ContextUtil.getAppContext();
        executorService = Executors.newSingleThreadExecutor();
        ttsAudioPlayer = new AudioPlayer();
        if (appContext != null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Queues the stop work, then shuts the executor down; tasks already queued still run, but it
     * accepts nothing new, so this instance cannot start another session afterwards.
     */
    @Override
    public void onClean() {
        stopRTASR();
        stopRecordingDurationTask();
        stopTTSPlayer();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }

        asrTextListener = null;
        ttsAudioCallback = null;
        // Counterpart of AudioUtil.stopMusic in startRTASR.
        AudioUtil.resumeMusic(ContextUtil.getAppContext());

        // 解绑并停止服务
        if (isAudioServiceBound) {
            // Unbinding only when bound avoids calling unbindService for a connection that never
            // completed.
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }
        // stopService runs even if binding never happened, so a service started by startService is
        // always asked to stop.
        Intent stopIntent = new Intent(appContext, AudioRecordService.class);
        appContext.stopService(stopIntent);
    }

    @Override
    public void setErrorListener(RTASRModel.IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Passes an empty translation language with isTran false, so the session does recognition
     * only.
     */
    @Override
    public void startRTASR(String tag, String language) {
        startRTASR(tag, language, "", false);
    }

    /**
     * Synchronized with the running check, so a second concurrent call sees isASRRunning already
     * true and returns without queueing a second setup.
     */
    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage, boolean isTran) {
        if (isASRRunning) {
            LogUtil.debug(TAG, "ASR is already running");
            return;
        }
        // Music is paused for the whole session and resumed in onClean.
        AudioUtil.stopMusic(ContextUtil.getAppContext());

        this.currentTag = tag;
        this.currentLanguage = language;
        this.currentTranLanguage = tranLanguage;
        this.currentIsTran = isTran;
        // A fresh session id per start; every RTASRData from this session carries it.
        this.sessionId = UUID.randomUUID().toString();
        this.currentSentenceId = null;
        this.lastRtasrData = null;

        // Both language and tranLanguage must be non-null here; the two-argument overload passes
        // "" rather than null for this reason.
        if (currentLanguage.equals("zh-Hans")) {
            currentLanguage = "zh-CN";
        }
        if (currentTranLanguage.equals("zh-Hans")) {
            currentTranLanguage = "zh-CN";
        }

        // Set before queueing the setup so that the guard above and the audio callbacks see the
        // session as running at once; each failure path below resets it.
        isASRRunning = true;
        isPause = false;

        // Setup runs on the executor, so it is ordered after any stop task queued earlier and
        // before any task queued later.
        executorService.execute(() -> {
            try {
                // 释放上一次会话遗留的SDK资源
                closeSdkResources();
                // 获取Azure配置
                String subscriptionKey = Key.getAzureApiKey();
                // A missing key ends the start with error code 5 and no SDK objects created.
                if (TextUtils.isEmpty(subscriptionKey)) {
                    LogUtil.error(TAG, "Azure subscription key is empty");
                    isASRRunning = false;
                    notifyError(new ErrorMsg(TAG, 5, "Azure subscription key is empty"));
                    return;
                }

                // 创建SpeechTranslationConfig
                speechTranslationConfig = SpeechTranslationConfig.fromSubscription(
                        subscriptionKey,
                        Key.getAzureRegion()
                );

                // 设置源语言（使用 LanguageConstant 获取 lang 字段）
                String sourceLanguageCode = convertToMsAsrLanguageCode(language);
                // For example, "zh-CN" with no list entry reaches addDefaultRegion as "zh-CN",
                // which returns null, so the start fails with code 1 and "Language not supported".
                if (TextUtils.isEmpty(sourceLanguageCode)) {
                    LogUtil.error(TAG, "Failed to convert language code: " + language);
                    isASRRunning = false;
                    notifyError(new ErrorMsg(TAG, 1, "Language not supported: " + language));
                    return;
                }
                speechTranslationConfig.setSpeechRecognitionLanguage(sourceLanguageCode);

                // 如果需要翻译，则配置目标语言与TTS语音合成
                if (isTran && !TextUtils.isEmpty(tranLanguage)) {
                    // The target language, voice and raw PCM output format are set only when
                    // conversion succeeds; otherwise the session keeps running as recognition only
                    // and just logs a warning.
                    String targetLanguageCode = convertToMsTranslationLanguageCode(tranLanguage);
                    if (!TextUtils.isEmpty(targetLanguageCode)) {
                        speechTranslationConfig.addTargetLanguage(targetLanguageCode);

                        // 设置自定义语音名称
                        String voiceName = MsLanguageConstant.getVoiceName(targetLanguageCode);
                        if (!TextUtils.isEmpty(voiceName)) {
                            speechTranslationConfig.setVoiceName(voiceName);
                            LogUtil.debug(TAG, "Set TTS voice name: " + voiceName + " for language: " + targetLanguageCode);
                        } else {
                            LogUtil.warn(TAG, "No voice name found for language: " + targetLanguageCode);
                        }

                        // 设置 TTS 音频输出格式为原始 PCM（16KHz, 16-bit, mono）
                        speechTranslationConfig.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Raw16Khz16BitMonoPcm);
                        LogUtil.debug(TAG, "Translation enabled with TTS: " + sourceLanguageCode + " -> " + targetLanguageCode);
                    } else {
                        LogUtil.warn(TAG, "Failed to convert translation language code: " + tranLanguage);
                    }
                }

                // 创建音频配置（使用Push流）
                pushStream = AudioInputStream.createPushStream();
                // Audio reaches the recognizer only through writes to pushStream, not from a
                // device the SDK opens itself.
                audioConfig = AudioConfig.fromStreamInput(pushStream);

                // 创建TranslationRecognizer
                translationRecognizer = new TranslationRecognizer(speechTranslationConfig, audioConfig);

                // 设置中间结果回调（Intermediate result）
                translationRecognizer.recognizing.addEventListener((s, e) -> {
                    // Partial results are forwarded as data state 1 only when they carry a
                    // translation in progress.
                    if (isPause) {
                        return;
                    }
                    LogUtil.debug(TAG, "Recognizing: " + e.toString());
                    if (e.getResult().getReason() == ResultReason.TranslatingSpeech) {
                        handleTranslationResult(e, 1);
                    }
                });

                // 设置最终结果回调（Final result）
                translationRecognizer.recognized.addEventListener((s, e) -> {
                    if (isPause) {
                        return;
                    }
                    LogUtil.debug(TAG, "Recognized: " + e.toString());
                    // Final results become data state 2; NoMatch results are only logged and
                    // produce no RTASRData.
                    if (e.getResult().getReason() == ResultReason.TranslatedSpeech) {
                        handleTranslationResult(e, 2);
                    } else if (e.getResult().getReason() == ResultReason.NoMatch) {
                        LogUtil.debug(TAG, "No speech recognized");
                    }
                });

                // 设置TTS音频结果回调
                translationRecognizer.synthesizing.addEventListener((s, e) -> {
                    // Synthesized chunks arriving during a pause are discarded, not buffered.
                    if (isPause) {
                        return;
                    }
                    try {
                        byte[] audioData = e.getResult().getAudio();

                        // Empty chunks are skipped; the copy below drops the first 44 bytes, which
                        // the code treats as a WAV header. For example, 32,044 bytes in gives
                        // 32,000 bytes of PCM.
                        if (audioData != null && audioData.length > 0) {
                            LogUtil.debug(TAG, "TTS audio received, size: " + audioData.length + ", isAutoPlay: " + isAutoPlay);

                            // 去掉前44个字节的wav头
                            byte[] wavData = Arrays.copyOfRange(audioData, 44, audioData.length);

                            // 通过回调返回音频数据
                            ITTSAudioCallback callback = ttsAudioCallback;
                            // The local copy keeps a concurrent setTTSAudioCallback(null) or
                            // onClean from clearing the field between this check and the call.
                            if (callback != null) {
                                callback.onTTSAudio(currentTag, wavData, currentTranLanguage);
                            }

                            // 如果启用自动播放，播放音频数据
                            if (isAutoPlay) {
                                // Playback is queued on the executor, so this handler returns
                                // without waiting for the audio to play.
                                playTTSAudio(wavData);
                            }
                        }
                    } catch (Exception ex) {
                        // This also catches the exception copyOfRange throws when a chunk is
                        // shorter than 44 bytes.
                        LogUtil.error(TAG, "Error getting TTS audio: " + ex.getMessage());
                    }
                });

                // 设置取消回调
                translationRecognizer.canceled.addEventListener((s, e) -> {
                    // Only an Error cancellation is reported to errorListener, with the SDK's
                    // error code; every cancellation stops the timer and clears the running flag.
                    // The SDK objects stay open until the next start or stop releases them.
                    LogUtil.error(TAG, "Recognition canceled: " + e.getReason());
                    if (e.getReason() == CancellationReason.Error) {
                        String errorDetails = e.getErrorDetails();
                        LogUtil.error(TAG, "Error details: " + errorDetails);
                        notifyError(new ErrorMsg(TAG, e.getErrorCode().getValue(), errorDetails));
                    }
                    stopRecordingDurationTask();
                    isASRRunning = false;
                });

                // 设置会话开始回调
                translationRecognizer.sessionStarted.addEventListener((s, e) -> {
                    LogUtil.debug(TAG, "Session started");
                });

                // 设置会话结束回调
                translationRecognizer.sessionStopped.addEventListener((s, e) -> {
                    // When the session ends, the last final result is sent again with translation
                    // state 0 and data state 3, so listeners can mark that sentence as closed.
                    LogUtil.debug(TAG, "Session stopped");
                    isASRRunning = false;

                    // 再次通知最后一条最终结果
                    if (lastRtasrData != null) {
                        lastRtasrData.setTranState(0);
                        lastRtasrData.setDataState(3);
                        notifyRTASRData(lastRtasrData);
                    }
                });

                // 开始连续翻译识别
                translationRecognizer.startContinuousRecognitionAsync().get();
                // Reached only after the start future completes, so the timer and audio capture
                // begin only once recognition is running; a failed start throws into the catch
                // below.
                LogUtil.info(TAG, "Continuous translation recognition started: language=" + sourceLanguageCode + ", isTran=" + isTran);

                // 启动录制时长计时
                startTime = System.currentTimeMillis();
                // startTime is set just before this, so the first tick at delay 0 adds about 0 ms.
                startRecordingDurationTask();

                // 启动音频录制服务
                startAudioService();

            } catch (Exception e) {
                // Any setup exception clears the running flag and reports code 1 with the
                // exception message.
                LogUtil.error(TAG, "Error starting RTASR: " + e.getMessage());
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "Failed to start RTASR: " + e.getMessage()));
            }
        });
    }

    /**
     * 关闭上一次会话遗留的识别器、Push流及配置
     */
    private void closeSdkResources() {
        // Each close sits in its own try, so one failure does not leave the later objects open.
        // Recognizer, stream, audio config and translation config are closed in that order, and
        // all four references are cleared either way.
        try {
            if (translationRecognizer != null) translationRecognizer.close();
        } catch (Exception e) {
            LogUtil.error(TAG, "Error closing recognizer: " + e.getMessage());
        }
        try {
            if (pushStream != null) pushStream.close();
        } catch (Exception e) {
            LogUtil.error(TAG, "Error closing push stream: " + e.getMessage());
        }
        try {
            if (audioConfig != null) audioConfig.close();
        } catch (Exception e) {
            LogUtil.error(TAG, "Error closing audio config: " + e.getMessage());
        }
        try {
            if (speechTranslationConfig != null) speechTranslationConfig.close();
        } catch (Exception e) {
            LogUtil.error(TAG, "Error closing speech translation config: " + e.getMessage());
        }
        translationRecognizer = null;
        pushStream = null;
        audioConfig = null;
        speechTranslationConfig = null;
    }

    /**
     * 启动音频录制服务
     */
    private void startAudioService() {
        // In external mode no service is started; the PCM stream is opened, but writeAudioData
        // writes only to pushStream.
        if (isUseExternalAudioData) {
            // 如果使用外部音频数据，不启动录制服务，直接初始化PCM输出流
            initPcmOutputStream();
            return;
        }
        Intent intent = new Intent(appContext, AudioRecordService.class);
        appContext.startService(intent);
        // Binding completes asynchronously through audioServiceConnection, which starts recording
        // itself when a session is running.
        appContext.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        // This direct start only applies when the service is still bound from an earlier session.
        if (isAudioServiceBound && audioRecordService != null) {
            audioRecordService.startRecording();
        }
    }

    @Override
    public void stopRTASR() {
        // A no-op after onClean; otherwise all teardown is queued behind any pending setup, so a
        // stop issued right after a start runs after that start has finished.
        if (executorService == null || executorService.isShutdown()) {
            return;
        }

        executorService.execute(() -> {
            // The duration resets to 0 and the listener is sent that 0 before anything else is
            // torn down.
            stopRecordingDurationTask();
            recordDuration = 0;  // 重置时长变量
            notifyRecordDuration(); // 发送录制时长为0的消息

            // 停止音频录制服务
            if (isAudioServiceBound && audioRecordService != null) {
                // Stopping the service's recording closes the PCM stream through
                // onServiceStateChanged; without the service the stream is closed directly.
                audioRecordService.stopRecording();
            } else {
                // 未绑定服务，直接关闭输出流
                closePcmOutputStream();
            }

            // Cleared before the recognizer stops, so audio callbacks stop pushing into a stream
            // that is about to close.
            isASRRunning = false;

            // 重置句子ID
            currentSentenceId = null;

            // 清理TTS音频资源
            stopTTSPlayer();

            // Stopping blocks this executor thread until the SDK has finished; errors are logged
            // and teardown continues.
            if (translationRecognizer != null) {
                try {
                    translationRecognizer.stopContinuousRecognitionAsync().get();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error stopping recognition: " + e.getMessage());
                }

                try {
                    translationRecognizer.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing recognizer: " + e.getMessage());
                }
                translationRecognizer = null;
            }

            if (pushStream != null) {
                try {
                    pushStream.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing push stream: " + e.getMessage());
                }
                pushStream = null;
            }

            if (audioConfig != null) {
                try {
                    audioConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing audio config: " + e.getMessage());
                }
                audioConfig = null;
            }

            if (speechTranslationConfig != null) {
                try {
                    speechTranslationConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing speech translation config: " + e.getMessage());
                }
                speechTranslationConfig = null;
            }

            // Closes the stream again in case the service path left it open; a second call is
            // harmless because of the null check.
            closePcmOutputStream();

            LogUtil.debug(TAG, "RTASR stopped");
        });
    }

    @Override
    public void pauseRecord() {
        // Only the flag and the timer change; audio capture and the recognizer keep running.
        isPause = true;
        stopRecordingDurationTask();
    }

    @Override
    public void resumeRecord() {
        // Resetting startTime keeps the paused interval out of recordDuration. If the session
        // ended meanwhile, for example after a cancellation, a new one starts with the saved
        // settings.
        isPause = false;
        startTime = System.currentTimeMillis();

        if (isASRRunning) {
            startRecordingDurationTask();
        } else {
            startRTASR(currentTag, currentLanguage, currentTranLanguage, currentIsTran);
        }
    }

    @Override
    public void setRTASRListener(RTASRModel.IDataCallback<RTASRData> listener) {
        this.asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(RTASRModel.IDataCallback<Double> dbChangeListener) {
        this.dbChangeListener = dbChangeListener;
    }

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
        // Returns false whenever the service is not bound, which includes external audio mode.
        if (isAudioServiceBound && audioRecordService != null) {
            return audioRecordService.isRecording();
        }
        return false;
    }

    @Override
    public long getRecordDuration() {
        // This is the value as of the last timer tick, so it can lag real time by up to about a
        // second.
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

    @Override
    public void getAudioFile(RTASRModel.IDataCallback<String> listener) {
        // Runs on the executor after any queued stop. The PCM stream is closed first so every
        // written byte is in the file before conversion.
        executorService.execute(() -> {
            closePcmOutputStream();
            final String pcmFilePath = tempPcmFilePath;
            // The AAC name comes from the current time formatted by DateUtil, under filesDir plus
            // Constant.RECORD_AUDIO_PATH.
            String aacFilePath = ContextUtil.getAppContext().getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            File temp = new File(aacFilePath);
            if (!temp.exists()) {
                // Creates the parent directories; a false result is only logged, and conversion is
                // attempted anyway.
                boolean mkdirs = temp.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + mkdirs);
            }
            // The PCM is read as 16000 Hz, one channel, to match what is captured.
            boolean result = PcmToAacUtil.convertAudioFiles(pcmFilePath, aacFilePath, 16000, 1);
            if (result) {
                final File file = new File(pcmFilePath);
                if (file.exists()) {
                    file.delete();
                }
                // On success the PCM file is deleted and the AAC path is returned; on failure the
                // listener gets null and the PCM file is kept.
                listener.onResult(aacFilePath);
                return;
            }
            listener.onResult(null);
        });
    }

    @Override
    public void setUseExternalAudioData(boolean isUseExternalAudioData) {
        // Must be set before startRTASR to have any effect on how the session gets its audio.
        this.isUseExternalAudioData = isUseExternalAudioData;
    }

    @Override
    public void writeAudioData(byte[] data) {
        // Audio is accepted only in external mode while running, unpaused and with a live push
        // stream; anything else, including null or empty data, is dropped silently.
        if (isUseExternalAudioData && isASRRunning && !isPause && pushStream != null) {
            if (data != null && data.length > 0) {
                pushStream.write(data);
            }
        }
    }

    @Override
    public boolean isAST() {
        return true;
    }

    @Override
    public void enableTTS(boolean enable) {
    }

    @Override
    public void isAutoPlayTTS(boolean isAutoPlay) {
        // Takes effect on the next synthesized chunk; playback already queued is not affected.
        this.isAutoPlay = isAutoPlay;
    }

    @Override
    public void setVoiceSeparationEnable(boolean isEnable) {
    }

    /**
     * 处理翻译结果
     */
    private void handleTranslationResult(TranslationRecognitionEventArgs e, int dataState) {
        // State 1 is partial and 2 is final. Empty text is ignored, so no sentence id is created
        // for it.
        String recognizedText = e.getResult().getText();
        if (TextUtils.isEmpty(recognizedText)) {
            return;
        }

        // 获取翻译结果
        String translatedText = "";
        // The translation state stays 0 unless a non-empty translation for the configured target
        // is found, in which case it mirrors the text state.
        int resultDataState = 0;

        if (currentIsTran && e.getResult().getTranslations() != null && !e.getResult().getTranslations().isEmpty()) {
            String targetLanguageCode = convertToMsTranslationLanguageCode(currentTranLanguage);
            if (!TextUtils.isEmpty(targetLanguageCode)) {
                // The translations map is keyed by the target code, so the same conversion used
                // when configuring the target is applied here to find it.
                translatedText = e.getResult().getTranslations().get(targetLanguageCode);
                if (!TextUtils.isEmpty(translatedText)) {
                    resultDataState = dataState;
                }
            }
        }

        // 获取或生成句子ID
        String sentenceId = currentSentenceId;
        // Partials and their final share one id. For example, "hel" and "hello" get id A, the
        // final "hello." also gets A and clears it, and the next utterance starts with B.
        if (sentenceId == null) {
            sentenceId = UUID.randomUUID().toString();
            currentSentenceId = sentenceId;
        }

        // 如果是最终结果，清空句子ID
        if (dataState == 2) {
            currentSentenceId = null;
        }

        // 创建RTASRData对象
        RTASRData data = new RTASRData(
                currentTag,
                sessionId,
                dataState,
                currentLanguage,
                recognizedText,
                resultDataState,
                currentTranLanguage,
                translatedText
        );
        // The sentence id is stored as the pid, letting listeners replace partial text with later
        // updates of the same sentence.
        data.setPid(sentenceId);

        // 保存最终结果
        if (dataState == 2) {
            // Kept so the sessionStopped handler can resend it.
            lastRtasrData = data;
        }

        // 通知回调
        notifyRTASRData(data);

        if (dataState == 2 && currentIsTran && !TextUtils.isEmpty(translatedText)) {
            LogUtil.debug(TAG, "Translation completed: " + translatedText);
        }
    }

    /**
     * 转换语言代码为Azure语音识别代码
     * <p>
     * 使用 {@link com.selviro.ai.language.LanguageConstant} 获取 lang 字段
     * </p>
     *
     * @param languageCode 基类语言代码（如zh-Hans, en-US等）
     * @return Azure语音识别代码（如zh-CN, en-US等）
     */
    private String convertToMsAsrLanguageCode(String languageCode) {
        // Tries the speech list, then the text translation list with a default region added, then
        // a default region on the normalized code. For example, "en" found in neither list returns
        // "en-US", while an unknown code or "zh-CN" not found in either list returns null.
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // 先转换为基类标准代码
        String sttCode = convertToSTTLanguageCode(languageCode);

        // 优先从语音识别语言列表获取
        LanguageListItem asrLanguageItem = LanguageConstant.getLanguageListItem(
                sttCode,
                LanguageConstant.getRtasrLanguageList()
        );
        // A non-empty lang from the speech recognition list is used as is.
        if (asrLanguageItem != null) {
            String langCode = asrLanguageItem.getLang();
            if (!TextUtils.isEmpty(langCode)) {
                return langCode;
            }
        }

        // 如果语音识别列表中没有，尝试从文本翻译列表获取
        LanguageListItem astLanguageItem = LanguageConstant.getLanguageListItem(
                sttCode,
                LanguageConstant.getTextTransLanguageList()
        );
        if (astLanguageItem != null) {
            String langCode = astLanguageItem.getLang();
            if (!TextUtils.isEmpty(langCode)) {
                // AST列表中的lang可能是两位代码，需要转换为完整格式用于语音识别
                String regionCode = addDefaultRegion(langCode);
                if (regionCode != null) {
                    return regionCode;
                }
            }
        }

        // 都找不到，按基类标准代码补全地区
        return addDefaultRegion(sttCode);
    }

    /**
     * 转换语言代码为Azure翻译代码
     * <p>
     * 使用 {@link com.selviro.ai.language.LanguageConstant} 从翻译列表获取语言代码
     * </p>
     *
     * @param languageCode 基类语言代码（如zh-Hans, en-US等）
     * @return Azure翻译代码（如zh-CN, en等）
     */
    private String convertToMsTranslationLanguageCode(String languageCode) {
        // Falls back to the normalized code when the translation list has no entry or the entry's
        // BCP-47 tag has an empty language.
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // 先转换为基类标准代码
        String sttCode = convertToSTTLanguageCode(languageCode);

        // 从语言列表中获取Azure翻译代码（使用bcp47LanguageTag.getLanguage()）
        LanguageListItem languageItem = LanguageConstant.getLanguageListItem(
                sttCode,
                LanguageConstant.getTextTransLanguageList()
        );
        if (languageItem != null) {
            Bcp47LanguageTag bcp47Tag = languageItem.getBcp47LanguageTag();
            // Only the language part of the BCP-47 tag is used, so no region is passed to the
            // translation target.
            if (!TextUtils.isEmpty(bcp47Tag.getLanguage())) {
                return bcp47Tag.getLanguage();
            }
        }

        // 如果列表中没有找到，返回基类标准代码
        return sttCode;
    }

    /**
     * 添加默认地区代码
     *
     * @param languageCode 基类语言代码（如en, zh等）
     * @return Azure语音识别代码（如en-US, zh-CN等），未知代码返回null
     */
    private String addDefaultRegion(String languageCode) {
        // Matching is case-insensitive because the code is lower-cased first; full codes such as
        // "en-GB" are not in the table and return null.
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        String lowerCode = languageCode.toLowerCase();
        switch (lowerCode) {
            case "zh":
            case "zh-hans":
                return "zh-CN";
            case "zh-hant":
                return "zh-TW";
            case "en":
                return "en-US";
            case "fr":
                return "fr-FR";
            case "de":
                return "de-DE";
            case "ja":
                return "ja-JP";
            case "ko":
                return "ko-KR";
            case "es":
                return "es-ES";
            case "it":
                return "it-IT";
            case "pt":
                return "pt-BR";
            case "ru":
                return "ru-RU";
            case "ar":
                return "ar-SA";
            case "hi":
                return "hi-IN";
            case "th":
                return "th-TH";
            case "vi":
                return "vi-VN";
            case "id":
                return "id-ID";
            case "yue":
                return "zh-HK"; // 粤语使用中文（香港）
            default:
                // Null tells the caller the code is unknown; convertToMsAsrLanguageCode then moves
                // on or fails the start.
                return null;
        }
    }

    /**
     * 通知RTASR数据
     */
    private void notifyRTASRData(RTASRData data) {
        // Null data is ignored, and nothing is delivered while no listener is set.
        if (data != null) {
            LogUtil.debug(TAG, "notifyRTASRData " + data);
            if (asrTextListener != null) {
                asrTextListener.onResult(data);
            }
        }
    }

    /**
     * 开始录制时长计时任务
     */
    private void startRecordingDurationTask() {
        // Any running timer is shut down first, so a resume does not leave two tasks adding to
        // recordDuration. Ticks run every second, starting at once; for example, startTime 1000
        // and a tick at 2003 add 1003 ms.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleWithFixedDelay(
                () -> {
                    long currentTime = System.currentTimeMillis();
                    recordDuration += currentTime - startTime;
                    startTime = currentTime;
                    notifyRecordDuration();
                },
                0,
                1000,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * 通知录制时长回调
     */
    private void notifyRecordDuration() {
        // Called from the timer thread and from the stop task, so listeners may be called on
        // either.
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    /**
     * 停止录制时长计时任务
     */
    private void stopRecordingDurationTask() {
        // Shutdown stops further ticks; the accumulated duration is kept until stopRTASR resets
        // it.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 初始化PCM输出流
     */
    private void initPcmOutputStream() {
        // FileOutputStream truncates an existing file, so each recording start overwrites the
        // previous temporary PCM. A failure is only logged, leaving the stream null so later
        // writes are skipped.
        File pcmFile = new File(tempPcmFilePath);
        try {
            tempPcmOutputStream = new FileOutputStream(pcmFile);
            LogUtil.debug(TAG, "initPcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * 关闭PCM输出流
     */
    private void closePcmOutputStream() {
        if (tempPcmOutputStream == null) {
            return;
        }
        try {
            tempPcmOutputStream.close();
            // The field is cleared only after a successful close; on an IOException the old stream
            // is kept and only logged.
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * Writes exactly len bytes from the service buffer, so PCM file contents match what was pushed
     * to the recognizer.
     */
    private void writePcmData(byte[] b, int off, int len) {
        if (tempPcmOutputStream == null) {
            return;
        }
        try {
            tempPcmOutputStream.write(b, off, len);
        } catch (IOException e) {
            LogUtil.error(TAG, "writePcmData error " + e.getMessage());
        }
    }

    /**
     * 通知错误回调
     */
    private void notifyError(ErrorMsg errorMsg) {
        // Both a null listener and a null message are ignored.
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }

    /**
     * 转换语言代码为基类标准代码
     * <p>
     * 将不同的语言代码格式统一为基类标准格式
     * </p>
     *
     * @param languageCode 原始语言代码
     * @return 基类标准语言代码
     */
    private String convertToSTTLanguageCode(String languageCode) {
        // Returns the mapped Azure code when the exact key is in LANGUAGE_CODE_MAP, otherwise the
        // input unchanged; for example, "zh-Hans" gives "zh-CN" and "en-US" stays "en-US".
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // 检查映射表
        String mappedCode = LANGUAGE_CODE_MAP.get(languageCode);
        if (mappedCode != null) {
            LogUtil.debug(TAG, "Mapped language code: " + languageCode + " -> " + mappedCode);
            return mappedCode;
        }

        // 如果没有找到映射，直接返回原始代码
        return languageCode;
    }

    /**
     * TTS音频播放回调接口
     */
    public interface ITTSAudioCallback {
        /**
         * Receives the session tag, the chunk with its first 44 bytes already removed, and the
         * current translation language as stored for the session.
         */
        void onTTSAudio(String tag, byte[] audioData, String language);
    }

    /**
     * 播放TTS AudioPlayer
     *
     * @param audioBytes 音频数据，格式：Raw16Khz16BitMonoPcm（无WAV头）
     */
    private void playTTSAudio(byte[] audioBytes) {
        // Each chunk becomes one executor task. Focus is requested and the player started only
        // when it is not already playing, so a run of chunks shares one player start.
        if (audioBytes == null || audioBytes.length == 0) {
            return;
        }

        executorService.execute(() -> {
            try {
                // 播放音频数据
                if (!isTtsPlaying) {
                    // Focus is requested before the player starts, but the request result does not
                    // block playback; a denied request is only logged.
                    requestAudioFocus();
                    // 启动AudioPlayer
                    boolean started = ttsAudioPlayer.startPlayer();
                    // If the player cannot start, this chunk is dropped and isTtsPlaying stays
                    // false, so the next chunk tries again.
                    if (!started) {
                        LogUtil.error(TAG, "Failed to start TTS AudioPlayer");
                        return;
                    }
                    // 设置状态
                    isTtsPlaying = true;
                    LogUtil.debug(TAG, "TTS AudioPlayer started");
                }

                // 按最小缓冲区大小分块写入播放器
                int bufferSize = ttsAudioPlayer.getMinBufferSize();
                // Writes go in blocks no larger than the player's minimum buffer. For example,
                // 5000 bytes with a 2048-byte minimum give three writes: 2048, 2048 and 904.
                int size = Math.min(bufferSize, audioBytes.length);
                int pos = 0;
                int totalCount;
                // A size of 0 makes the chunk count 0, so nothing is written.
                if (size != 0) {
                    if (audioBytes.length % size == 0) {
                        totalCount = audioBytes.length / size;
                    } else {
                        totalCount = (audioBytes.length / size) + 1;
                    }
                } else {
                    totalCount = 0;
                }
                final int maxIndex = totalCount - 1;
                // Only the last block uses this remainder length; when the length divides evenly,
                // for example 4096 with 2048, it equals size.
                int lastCount = audioBytes.length - (maxIndex * size);
                for (int i = 0; i < totalCount; i++) {
                    if (i == maxIndex) {
                        ttsAudioPlayer.play(audioBytes, pos, lastCount);
                    } else {
                        ttsAudioPlayer.play(audioBytes, pos, size);
                    }
                    pos += size;
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "Error playing TTS audio: " + e.getMessage());
            }
        });
    }

    /**
     * 停止TTS AudioPlayer
     */
    private void stopTTSPlayer() {
        // The stop is queued behind chunk writes already submitted, and is skipped entirely once
        // the executor is shut down.
        if (executorService == null || executorService.isShutdown()) {
            return;
        }
        executorService.execute(() -> {
            // Stops the player and releases focus only if playback had actually started.
            if (isTtsPlaying) {
                isTtsPlaying = false;
                if (ttsAudioPlayer != null) {
                    ttsAudioPlayer.stopPlayer();
                    LogUtil.debug(TAG, "TTS AudioPlayer stopped");
                }
                abandonAudioFocus();
            }
        });
    }

    /**
     * 请求音频焦点
     */
    private void requestAudioFocus() {
        // Retries getting the AudioManager when the constructor had no context; without one, no
        // focus is requested.
        if (audioManager == null) {
            Context context = ContextUtil.getAppContext();
            if (context != null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
        }

        if (audioManager == null) {
            return;
        }

        // A new request is built on each playback start, using media usage and music content type.
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setOnAudioFocusChangeListener(focusChange -> {
                    // Losing focus, permanently or transiently, queues a player stop; other focus
                    // changes, such as ducking, are ignored.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            LogUtil.debug(TAG, "Audio focus gained");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // 失去焦点，停止播放
                            stopTTSPlayer();
                            break;
                    }
                })
                .build();

        int result = audioManager.requestAudioFocus(audioFocusRequest);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogUtil.debug(TAG, "Audio focus granted");
        } else {
            LogUtil.warn(TAG, "Audio focus request denied: " + result);
        }
    }

    /**
     * 放弃音频焦点
     */
    private void abandonAudioFocus() {
        // Does nothing unless a request is currently held; clearing it afterwards makes a second
        // call a no-op.
        if (audioManager == null || audioFocusRequest == null) {
            return;
        }
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
        audioFocusRequest = null;
        LogUtil.debug(TAG, "Audio focus abandoned");
    }

    /**
     * AudioRecordService服务连接
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Called asynchronously after bindService. It stores the service, configures its
        // notification text, installs the audio listener and starts recording when a session is
        // already running.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is assumed to be the service's LocalBinder, meaning the service is in the
            // same process.
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            // From here on, stopRTASR and isRecording talk to the service directly.
            isAudioServiceBound = true;

            // 配置通知
            audioRecordService.setNotificationConfig(
                    appContext.getString(R.string.ysai_simultaneous_interpretation),
                    appContext.getString(R.string.ysai_recording_recognition),
                    null
            );

            // 设置音频服务监听器
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                // Called for each captured buffer; only the first length bytes are valid.
                @Override
                public void onAudioData(byte[] data, int length) {
                    // 在录制期间且ASR运行中时，将音频数据写入流和PCM文件
                    if (isASRRunning && !isPause) {
                        if (pushStream != null) {
                            // A shorter buffer is copied so the recognizer never receives the
                            // stale tail bytes.
                            pushStream.write(length < data.length ? Arrays.copyOf(data, length) : data);
                        }
                        writePcmData(data, 0, length);
                    }
                }

                @Override
                public void onDecibelReport(double db) {
                    // 通知分贝变化
                    if (dbChangeListener != null) {
                        // Decibel reports are forwarded even while paused or when no session is
                        // running.
                        dbChangeListener.onResult(db);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    // The PCM file follows the service's recording state: it is opened (and
                    // truncated) when recording starts and closed when it stops.
                    if (isRecording) {
                        initPcmOutputStream();
                    } else {
                        closePcmOutputStream();
                    }
                }
            });

            // 如果当前ASR正在运行，自动开始录制
            if (isASRRunning) {
                // This covers the usual case where startAudioService ran before the binding
                // completed.
                audioRecordService.startRecording();
            }
        }

        // Only clears the local references; the session flags are left unchanged, so audio simply
        // stops arriving.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };
}
