/*
 * Runs real-time speech recognition with the Azure Speech SDK and optional machine translation,
 * feeding results to callbacks. `startRTASR` builds, on a single-thread executor, either a plain
 * `SpeechRecognizer` or a diarizing `ConversationTranscriber` over a push stream. Audio reaches
 * that stream either from `writeAudioData` (external mode) or from a bound `AudioRecordService`,
 * and each chunk is also appended to a temporary PCM file that `getAudioFile` later converts to
 * AAC. SDK events go through `handleRecognitionResult`, which tags interim and final text with a
 * shared sentence id and, when translating, re-sends each final result with its translation. A
 * one-second scheduler accumulates recording duration across pause and resume.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.microsoft.cognitiveservices.speech.transcription.ConversationTranscriber;
import com.microsoft.cognitiveservices.speech.transcription.ConversationTranscriptionResult;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.service.AudioRecordService;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * RTASR模型实现类（微软Speech SDK版本）
 */
public class RTASRModelImplMs implements RTASRModel {

    private static final String TAG = "RTASRModelImplMs";
    private final Context appContext;
    private final MTModel mtModel;
    /**
     * Single thread, so start, stop and `getAudioFile` tasks run strictly in submission order; a
     * stop queued after a start runs only once that start's setup has finished.
     */
    private final ExecutorService executorService;

    private SpeechRecognizer recognizer;
    private ConversationTranscriber conversationTranscriber;
    private SpeechConfig speechConfig;
    /**
     * Volatile because it is written by executor tasks and SDK event handlers and read by callers
     * and audio callbacks. It is set true before the start task is queued and cleared on failure,
     * cancel, session stop or `stopRTASR`.
     */
    private volatile boolean isASRRunning;
    /**
     * While true, SDK result events and incoming audio are dropped, so nothing is recognized or
     * saved during a pause.
     */
    private volatile boolean isPause;

    private IDataCallback<RTASRData> asrTextListener;
    private IDataCallback<ErrorMsg> errorListener;
    private IDataCallback<Long> recordDurationListener;
    private IDataCallback<Double> dbChangeListener;

    /**
     * Wall-clock time of the last duration tick. Each tick, pause or resume moves it forward, so
     * every elapsed interval is counted once in `recordDuration`.
     */
    private long startTime;
    private long recordDuration;
    /**
     * Set when the session stops while the last final result still awaits its translation. The
     * translate callback then sends the closing notification instead of the session-stopped
     * handler.
     */
    private boolean isNeedNotifyTtsAfterTrans;
    private String currentTag;
    private String currentLanguage;
    private String currentTranLanguage;
    private boolean currentIsTran;
    /**
     * New UUID per start; stamped on every result of that session.
     */
    private String sessionId;
    /**
     * Shared by all interim results of one sentence and cleared after its final result, so the
     * next result starts a new id.
     */
    private String currentSentenceId;
    /**
     * Most recent final result. The session-stopped handlers re-send it with closing state values.
     */
    private RTASRData lastRtasrData;

    /**
     * Runs the duration ticker. It is replaced on each start of the ticker and shut down to stop
     * it.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Temporary PCM file writer. It is null when no recording is being saved, and `writePcmData`
     * then skips writing.
     */
    private OutputStream tempPcmOutputStream;
    /**
     * Default temp PCM location in the cache directory. `setPcmFilePath` overrides it for the next
     * `initPcmOutputStream` and `getAudioFile`.
     */
    private String tempPcmFilePath = ContextUtil.getAppContext().getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio.pcm";
    /**
     * Maps app language codes to SDK locale codes before any list lookup in
     * `convertToSTTLanguageCode`.
     */
    private static final Map<String, String> LANGUAGE_CODE_MAP = new HashMap<>();
    /**
     * Becomes true only in `onServiceConnected`, because binding completes asynchronously.
     */
    private boolean isAudioServiceBound = false;
    private AudioRecordService audioRecordService;
    /**
     * When true, audio comes only through `writeAudioData` and the recording service is never
     * started.
     */
    private boolean isExternalAudioData;
    /**
     * Selects the `ConversationTranscriber` path with speaker ids; it is read at each start and
     * for each result.
     */
    private boolean isEnableVoiceSeparation;
    private PushAudioInputStream pushStream;
    /**
     * Guards `pushStream` between the audio writers (`writeAudioData`, the service callback) and
     * the executor task that closes and replaces it.
     */
    private final Object pushStreamLock = new Object();
    private AudioConfig audioConfig;

    // 静态代码块初始化语言代码映射
    static {
        initLanguageCodeMap();
    }

    /**
     * Entries here take priority over the list lookups. For example, "cn" and "zh-Hans" both
     * become "zh-CN", and "zh-Hant" becomes "zh-HK".
     */
    private static void initLanguageCodeMap() {
        // 中文类
        LANGUAGE_CODE_MAP.put("zh-Hans", "zh-CN");
        LANGUAGE_CODE_MAP.put("zh-Hant", "zh-HK");
        LANGUAGE_CODE_MAP.put("cn", "zh-CN");
    }

    /**
     * 构造函数
     */
    public RTASRModelImplMs() {
        this.appContext = ContextUtil.getAppContext();
        this.mtModel = new MTModelImplMs();
        // One worker for all session work, so the recognizer fields are created and torn down on
        // one thread.
        this.executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClean() {
        // `stopRTASR` only queues its teardown. The `shutdown` below still lets that queued task
        // run, but any later start, stop or `getAudioFile` call is rejected or ignored.
        stopRTASR();
        stopRecordingDurationTask();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        if (mtModel != null) {
            mtModel.onClean();
        }
        // Drops the result listener so late SDK or translation events no longer reach the caller.
        asrTextListener = null;
        AudioUtil.resumeMusic(ContextUtil.getAppContext());
        // Unbinding and stopping the service ends platform audio capture, because
        // `startAudioService` both started and bound it.
        if (isAudioServiceBound) {
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }
        Intent intent = new Intent(appContext, AudioRecordService.class);
        appContext.stopService(intent);
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void startRTASR(String tag, String language) {
        // Convenience overload with translation off. The empty target language keeps the `equals`
        // checks in the full overload from touching null.
        startRTASR(tag, language, "", false);
    }

    @Override
    public synchronized void startRTASR(String tag, String language, String translateLanguage, boolean isTranslate) {
        if (isASRRunning) {
            LogUtil.debug(TAG, "ASR is already running");
            return;
        }
        
        // Pauses other playback for the session. `onClean` resumes it.
        AudioUtil.stopMusic(ContextUtil.getAppContext());
        
        // 保存当前参数
        this.currentTag = tag;
        this.currentLanguage = language;
        this.currentTranLanguage = translateLanguage;
        this.currentIsTran = isTranslate;
        // A new session id and a cleared sentence id mean results from a restarted session never
        // share ids with earlier ones.
        this.sessionId = UUID.randomUUID().toString();
        this.currentSentenceId = null;
        this.lastRtasrData = null;
        
        // 统一语言代码，处理 zh-Hans
        if (currentLanguage.equals("zh-Hans")) {
            currentLanguage = "zh-CN";
        }
        if (currentTranLanguage.equals("zh-Hans")) {
            currentTranLanguage = "zh-CN";
        }
        isASRRunning = true;
        isPause = false;

        executorService.execute(() -> {
            try {
                // Resources left by a canceled or failed session are released before new ones are made.
                closeQuietly(recognizer);
                closeQuietly(conversationTranscriber);
                recognizer = null;
                conversationTranscriber = null;
                synchronized (pushStreamLock) {
                    closeQuietly(pushStream);
                    pushStream = null;
                }
                closeQuietly(audioConfig);
                closeQuietly(speechConfig);
                audioConfig = null;
                speechConfig = null;
                // 获取Azure配置
                String subscriptionKey = Key.getAzureApiKey();
                
                // A missing key aborts the start with error code 5 and clears the running flag so
                // the caller can try again.
                if (TextUtils.isEmpty(subscriptionKey)) {
                    LogUtil.error(TAG, "Azure subscription key is empty");
                    isASRRunning = false;
                    notifyError(new ErrorMsg(TAG, 5, "Azure subscription key is empty"));
                    return;
                }

                String region = Key.getAzureRegion();
                speechConfig = SpeechConfig.fromSubscription(subscriptionKey, region);

                // 将语言代码转换为Azure STT支持的格式
                String sttLanguageCode = convertToMsAsrLanguageCode(language);
                // `convertToMsAsrLanguageCode` returns null when no list entry or default region
                // matches. The start then fails with error code 1.
                if (TextUtils.isEmpty(sttLanguageCode)) {
                    LogUtil.error(TAG, "Failed to convert language code: " + language);
                    isASRRunning = false;
                    notifyError(new ErrorMsg(TAG, 1, "Language not supported: " + language));
                    return;
                }

                speechConfig.setSpeechRecognitionLanguage(sttLanguageCode);
                // All audio enters through this push stream; `AudioConfig` wraps it as the input
                // for either recognizer type.
                pushStream = AudioInputStream.createPushStream();
                audioConfig = AudioConfig.fromStreamInput(pushStream);
            
                if (isEnableVoiceSeparation) {
                    // Asks the service to attach speaker attribution to interim results too, not
                    // only final ones, so interim data can carry a role.
                    speechConfig.setProperty(PropertyId.SpeechServiceResponse_DiarizeIntermediateResults, "true");
                    conversationTranscriber = new ConversationTranscriber(speechConfig, audioConfig);
                    conversationTranscriber.transcribing.addEventListener((s, e) -> {
                        if (isPause) return;
                        
                        LogUtil.debug(TAG, "Transcribing: " + e.toString());
                        handleRecognitionResult(e.getResult(), 1);
                    });
                    
                    conversationTranscriber.transcribed.addEventListener((s, e) -> {
                        if(isPause) return;
                                     
                        LogUtil.debug(TAG, "Transcribed: " + e.toString());
                        if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                            handleRecognitionResult(e.getResult(), 2);
                        } else if (e.getResult().getReason() == ResultReason.NoMatch) {
                            LogUtil.debug(TAG, "No speech recognized");
                        }
                    });
                    
                    // On cancel, an error is reported only for an error reason. The running flag
                    // is cleared either way, so `resumeRecord` will start a new session.
                    conversationTranscriber.canceled.addEventListener((s, e) -> {
                        LogUtil.error(TAG, "Transcription canceled: " + e.getReason());
                        if (e.getReason() == CancellationReason.Error) {
                            String errorDetails = e.getErrorDetails();
                            LogUtil.error(TAG, "Error details: " + errorDetails);
                            notifyError(new ErrorMsg(TAG, e.getErrorCode().getValue(), errorDetails));
                        }
                        isASRRunning = false;
                    });
                    
                    conversationTranscriber.sessionStarted.addEventListener((s, e) -> {
                        LogUtil.debug(TAG, "Session started (transcriber)");
                    });
                    
                    // If translation is on and the last final result has no translation yet, the
                    // closing notification is deferred to the translate callback. Otherwise it is
                    // sent now with the closing state values.
                    conversationTranscriber.sessionStopped.addEventListener((s, e) -> {
                        LogUtil.debug(TAG, "Session stopped (transcriber)");
                        isASRRunning = false;
                        if (lastRtasrData != null) {
                            if (currentIsTran && StringUtil.isNullOrEmpty(lastRtasrData.getTransData())) {
                                isNeedNotifyTtsAfterTrans = true;
                            } else {
                                isNeedNotifyTtsAfterTrans = false;
                                lastRtasrData.setTranState(0);
                                lastRtasrData.setDataState(3);
                                notifyRTASRData(lastRtasrData);
                            }
                        }
                    });

                    // Blocks the executor thread until the SDK confirms the start. A failure is
                    // thrown here and handled by the catch below.
                    conversationTranscriber.startTranscribingAsync().get();
                } else {
                    // Without diarization, results come from a plain recognizer, so
                    // `handleRecognitionResult` leaves the role at its default.
                    recognizer = new SpeechRecognizer(speechConfig, sttLanguageCode, audioConfig);

                    recognizer.recognizing.addEventListener((s, e) -> {
                        if(isPause) return;
                        
                        LogUtil.debug(TAG, "Recognizing: " + e.toString());
                        // Only events with a speech reason are forwarded; other reasons are
                        // ignored.
                        if (e.getResult().getReason() == ResultReason.RecognizingSpeech) {
                            handleRecognitionResult(e.getResult(), 1);
                        }
                    });
                    
                    recognizer.recognized.addEventListener((s, e) -> {
                        if(isPause) return;
                        
                        LogUtil.debug(TAG, "Recognized: " + e.toString());
                        if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                            handleRecognitionResult(e.getResult(), 2);
                        } else if (e.getResult().getReason() == ResultReason.NoMatch) {
                            LogUtil.debug(TAG, "No speech recognized");
                        }
                    });
                    
                    recognizer.canceled.addEventListener((s, e) -> {
                        LogUtil.error(TAG, "Recognition canceled: " + e.getReason());
                        if (e.getReason() == CancellationReason.Error) {
                            String errorDetails = e.getErrorDetails();
                            LogUtil.error(TAG, "Error details: " + errorDetails);
                            notifyError(new ErrorMsg(TAG, e.getErrorCode().getValue(), errorDetails));
                        }
                        isASRRunning = false;
                    });
                    
                    recognizer.sessionStarted.addEventListener((s, e) -> {
                        LogUtil.debug(TAG, "Session started");
                    });
                    
                    recognizer.sessionStopped.addEventListener((s, e) -> {
                        LogUtil.debug(TAG, "Session stopped");
                        isASRRunning = false;
                        if (lastRtasrData != null) {
                            if (currentIsTran && StringUtil.isNullOrEmpty(lastRtasrData.getTransData())) {
                                isNeedNotifyTtsAfterTrans = true;
                            } else {
                                isNeedNotifyTtsAfterTrans = false;
                                lastRtasrData.setTranState(0);
                                lastRtasrData.setDataState(3);
                                notifyRTASRData(lastRtasrData);
                            }
                        }
                    });

                    // Same blocking start as the transcriber branch. Audio capture begins only
                    // after this returns.
                    recognizer.startContinuousRecognitionAsync().get();
                }                

                LogUtil.info(TAG, "Continuous recognition started: language=" + sttLanguageCode 
                    + ", isTran=" + isTranslate + ", diarization=" + isEnableVoiceSeparation);

                // In external mode the PCM file is opened here, because no service will report a
                // recording-state change. In service mode the file is opened by
                // `onServiceStateChanged`.
                if (isExternalAudioData) {
                    initPcmOutputStream();
                    startTime = System.currentTimeMillis();
                    startRecordingDurationTask();
                    LogUtil.debug(TAG, "External audio data mode, audio recording started");
                } else {
                    startTime = System.currentTimeMillis();
                    startRecordingDurationTask();
                    startAudioService();
                }
            } catch (Exception e) {
                // Any exception during setup, including a failed async start, is reported with
                // code 1 and clears the running flag. Objects created so far are released on the
                // next start or stop.
                LogUtil.error(TAG, "Error starting RTASR: " + e.getMessage());
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "Failed to start RTASR: " + e.getMessage()));
            }
        });
    }

    /**
     * `bindService` returns before the connection exists, so on a first bind the check below is
     * false. Recording then starts in `onServiceConnected`; an existing binding starts it
     * directly.
     */
    private void startAudioService() {
        Intent intent = new Intent(appContext, AudioRecordService.class);
        appContext.startService(intent);
        appContext.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        if (isAudioServiceBound && audioRecordService != null) {
            audioRecordService.startRecording();
        }
    }

    @Override
    public void stopRTASR() {
        if (executorService == null || executorService.isShutdown()) {
            return;
        }

        // Runs on the executor after any pending start task. The duration is reset to 0 and
        // reported right away, so listeners see the cleared value.
        executorService.execute(() -> {
            stopRecordingDurationTask();
            recordDuration = 0;
            notifyRecordDuration();

            if (isAudioServiceBound && audioRecordService != null) {
                audioRecordService.stopRecording();
            } else {
                closePcmOutputStream();
            }

            // Cleared before stopping the SDK so the audio callback stops pushing data while
            // teardown runs.
            isASRRunning = false;
            currentSentenceId = null;

            // Each SDK object is stopped and then closed in its own try blocks. A failure in one
            // step is logged, and the next step still runs.
            if (recognizer != null) {
                try {
                    recognizer.stopContinuousRecognitionAsync().get();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error stopping recognition: " + e.getMessage());
                }
                
                try {
                    recognizer.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing recognizer: " + e.getMessage());
                }
                recognizer = null;
            }

            // 停止并关闭听写器
            if (conversationTranscriber != null) {
                try {
                    conversationTranscriber.stopTranscribingAsync().get();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error stopping transcription: " + e.getMessage());
                }
                
                try {
                    conversationTranscriber.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing conversation transcriber: " + e.getMessage());
                }
                conversationTranscriber = null;
            }

            // 关闭流和配置
            synchronized (pushStreamLock) {
                if (pushStream != null) {
                    try {
                        pushStream.close();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "Error closing push stream: " + e.getMessage());
                    }
                    pushStream = null;
                }
            }
            
            if (audioConfig != null) {
                try {
                    audioConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing audio config: " + e.getMessage());
                }
                audioConfig = null;
            }
            
            if (speechConfig != null) {
                try {
                    speechConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing speech config: " + e.getMessage());
                }
                speechConfig = null;
            }

            // Closes the PCM file in service mode as well. It is a no-op if it is already closed.
            closePcmOutputStream();
            LogUtil.debug(TAG, "RTASR stopped");
        });
    }

    @Override
    public void pauseRecord() {
        // Read before stopping, because after shutdown the ticker looks stopped. Only a running
        // ticker has an unrecorded interval since `startTime`. For example, with `startTime` at
        // 5000 and a pause at 5400, 400 ms are added.
        boolean isTicking = scheduledExecutorService != null && !scheduledExecutorService.isShutdown();
        this.isPause = true;
        stopRecordingDurationTask();
        if (isTicking) {
            recordDuration += System.currentTimeMillis() - startTime;
        }
    }

    @Override
    public void resumeRecord() {
        this.isPause = false;
        // Restarting the clock here makes the paused interval uncounted. If the session has ended
        // meanwhile, a new session starts with the saved parameters.
        startTime = System.currentTimeMillis();
        if (isASRRunning) {
            startRecordingDurationTask();
        } else {
            startRTASR(currentTag, currentLanguage, currentTranLanguage, currentIsTran);
        }
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> callback) {
        this.asrTextListener = callback;
    }

    @Override
    public void setDbChangeListener(IDataCallback<Double> callback) {
        this.dbChangeListener = callback;
    }

    @Override
    public void enableTTS(boolean enable) {
        // MS版本不实现此功能
    }

    @Override
    public void isAutoPlayTTS(boolean isAutoPlay) {
        // MS版本不实现此功能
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
        // Reflects only the service recorder, so in external-audio mode this stays false even
        // while audio is being pushed.
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    @Override
    public boolean isAST() {
        return false;
    }

    @Override
    public long getRecordDuration() {
        return recordDuration;
    }

    @Override
    public void setRecordDurationListener(IDataCallback<Long> callback) {
        this.recordDurationListener = callback;
    }

    @Override
    public void setPcmFilePath(String pcmFilePath) {
        this.tempPcmFilePath = pcmFilePath;
    }

    @Override
    public void getAudioFile(IDataCallback<String> callback) {
        // Queued on the executor so that it runs after a preceding `stopRTASR` has closed the
        // recorder and file.
        executorService.execute(() -> {
            // The file must be closed so all buffered PCM bytes are on disk before conversion
            // reads them.
            closePcmOutputStream();
            final Context appContext = ContextUtil.getAppContext();
            String finalPcmFilePath = tempPcmFilePath;
            String appDir = appContext.getFilesDir() + Constant.RECORD_AUDIO_PATH;
            // The output name comes from the current time, so each call creates a new AAC file in
            // the app's recording directory.
            String fileName = DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            String aacFilePath = appDir + fileName;

            File file = new File(aacFilePath);
            if (!file.exists()) {
                // Creates the recording directory on first use. A false result, for example when
                // the directory already exists, is only logged.
                boolean mkdirs = file.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + mkdirs);
            }

            // On success, the temp PCM file is deleted and the AAC path is returned. On failure,
            // the PCM file is kept and the callback gets null.
            boolean result = PcmToAacUtil.convertAudioFiles(finalPcmFilePath, aacFilePath, 16000, 1);
            if (result) {

                File tempPcmFile = new File(finalPcmFilePath);
                if (tempPcmFile.exists()) {
                    tempPcmFile.delete();
                }

                callback.onResult(aacFilePath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setUseExternalAudioData(boolean isUseExternalData) {
        this.isExternalAudioData = isUseExternalData;
    }

    @Override
    public void setVoiceSeparationEnable(boolean isEnable) {
        this.isEnableVoiceSeparation = isEnable;
    }

    @Override
    public void writeAudioData(byte[] audioData) {
        // Null, empty or paused input is dropped before reaching both the SDK stream and the PCM
        // file.
        if (audioData == null || audioData.length == 0) {
            return;
        }
        if (isPause) {
            return;
        }
        // `pushStream` is null before setup finishes and after stop, and chunks written then reach
        // only the PCM file.
        synchronized (pushStreamLock) {
            if (pushStream != null) {
                pushStream.write(audioData);
            }
        }
        writePcmData(audioData, 0, audioData.length);
    }

    /**
     * 处理识别结果
     *
     * @param result     识别结果
     * @param resultType 结果类型（1=中间结果，2=最终结果）
     */
    private void handleRecognitionResult(SpeechRecognitionResult result, int resultType) {
        // Empty texts are skipped, so they neither create a sentence id nor reach listeners.
        String text = result.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // 生成或使用当前句子ID
        String pid;
        // Trace: interim "hel" creates id A; interim "hello" reuses A; final "hello." also gets A
        // and then clears it; the next interim creates id B.
        if (currentSentenceId == null) {
            currentSentenceId = UUID.randomUUID().toString();
        }
        pid = currentSentenceId;
        
        // 如果是最终结果，清空句子ID准备下一句
        if (resultType == 2) {
            currentSentenceId = null;
        }
        // 创建RTASRData
        RTASRData data = new RTASRData(currentTag, sessionId, resultType, currentLanguage, text, 0, currentTranLanguage, "");

        // 解析说话人信息（如果启用语音分离）
        if (isEnableVoiceSeparation) {
            // Only transcriber results carry a speaker id. Plain recognizer results keep the
            // default role even when separation is on.
            if (result instanceof ConversationTranscriptionResult) {
                ConversationTranscriptionResult convResult = (ConversationTranscriptionResult) result;
                String speakerId = convResult.getSpeakerId();
                int role = parseSpeakerId(speakerId);
                data.setRole(role);
            }
        }

        data.setPid(pid);
        
        // Only final results are remembered for the session-stopped notification.
        if (resultType == 2) {
            lastRtasrData = data;
        }
        
        notifyRTASRData(data);

        // 如果需要翻译且是最终结果
        if (currentIsTran && resultType == 2 && !StringUtil.isNullOrEmpty(text)) {
            // The callback updates the same data object and sends it again with the translation
            // plus a trailing space. A null translation produces no second notification.
            mtModel.translate(pid, currentLanguage, currentTranLanguage, text, translateData -> {
                if (translateData != null) {
                    data.setDataState(0);
                    data.setTranState(2);
                    data.setTransData(translateData.getOutText() + " ");
                    notifyRTASRData(data);
                    
                    // Completes the deferred closing notification if the session stopped while
                    // this translation was pending.
                    if (isNeedNotifyTtsAfterTrans && !isASRRunning) {
                        isNeedNotifyTtsAfterTrans = false;
                        lastRtasrData.setTranState(0);
                        lastRtasrData.setDataState(3);
                        notifyRTASRData(lastRtasrData);
                    }
                }
            });
        }
    }

    /**
     * 转换语言代码为Azure STT语言代码
     *
     * @param languageCode 源语言代码
     * @return Azure STT语言代码
     */
    private String convertToMsAsrLanguageCode(String languageCode) {
        // Resolution order is: code map, then the recognition language list, then the
        // text-translation list with a default region added, then a default region for the mapped
        // code itself. For example, "en" not found in either list becomes "en-US".
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // 第一步：将输入的语言代码转换为标准 STT 语言代码
        String standardSttCode = convertToSTTLanguageCode(languageCode);

        // 第二步：优先从 RTASR 语言列表中查找
        LanguageListItem rtasrItem = LanguageConstant.getLanguageListItem(standardSttCode, LanguageConstant.getRtasrLanguageList());
        if (rtasrItem != null) {
            String msLanguageCode = rtasrItem.getLang();
            if (!TextUtils.isEmpty(msLanguageCode)) {
                return msLanguageCode;
            }
        }

        // 第三步：在 RTASR 中找不到，从 TEXT_TRANS 列表中查找
        LanguageListItem transItem = LanguageConstant.getLanguageListItem(standardSttCode, LanguageConstant.getTextTransLanguageList());
        if (transItem != null) {
            // 首先尝试使用 lang 字段
            String transLang = transItem.getLang();
            if (!TextUtils.isEmpty(transLang)) {
                // 为 lang 补充默认地区
                String cleanedLanguage = addDefaultRegion(transLang);
                if (cleanedLanguage != null) {
                    return cleanedLanguage;
                }
            }
        }

        // 第四步：如果都找不到，为标准 STT 语言代码补充默认地区
        return addDefaultRegion(standardSttCode);
    }

    /**
     * 为语言代码添加默认的地区变体（用于 STT）
     */
    private String addDefaultRegion(String languageCode) {
        // Returns null for empty input and for any code not listed below, including codes that
        // already carry a region such as "en-GB".
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // 根据语言代码添加默认的地区变体
        switch (languageCode.toLowerCase()) {
            case "en":
                return "en-US";
            case "zh-hans":
            case "zh":
                return "zh-CN";
            case "zh-hant":
                return "zh-TW";
            case "ja":
                return "ja-JP";
            case "ko":
                return "ko-KR";
            case "fr":
                return "fr-FR";
            case "de":
                return "de-DE";
            case "es":
                return "es-ES";
            case "ar":
                return "ar-SA";
            case "hi":
                return "hi-IN";
            case "pt":
                return "pt-BR";
            case "ru":
                return "ru-RU";
            case "it":
                return "it-IT";
            case "yue":
                return "zh-HK";
            case "th":
                return "th-TH";
            case "vi":
                return "vi-VN";
            case "id":
                return "id-ID";
            default:
                return null;
        }
    }

    /**
     * 通知RTASR数据
     *
     * @param data RTASR数据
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
     * 启动录音时长任务
     */
    private void startRecordingDurationTask() {
        // Stops any previous ticker first, so two tickers never add time at once after repeated
        // starts or resumes.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // The first run has zero delay. Each run adds the time since `startTime` and moves
        // `startTime` to now, so with a 1000 ms gap between runs, 1000 ms are added and reported.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long duration = System.currentTimeMillis();
            recordDuration += duration - startTime;
            startTime = duration;
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * 通知录音时长
     */
    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    /**
     * 停止录音时长任务
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 初始化PCM输出流
     */
    private void initPcmOutputStream() {
        File file = new File(tempPcmFilePath);
        try {
            // Opening truncates any existing file at the path, so each recording start begins a
            // fresh PCM file. A failure leaves the writer null, and writes are then skipped.
            tempPcmOutputStream = new FileOutputStream(file);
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
            // The writer is cleared only after a successful close. If the close fails, the stream
            // stays set.
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * 写入PCM数据
     */
    private void writePcmData(byte[] data, int offset, int length) {
        if (tempPcmOutputStream == null) {
            return;
        }
        try {
            tempPcmOutputStream.write(data, offset, length);
        } catch (IOException e) {
            LogUtil.error(TAG, "writePcmData error " + e.getMessage());
        }
    }

    /**
     * 通知错误
     */
    private void notifyError(ErrorMsg error) {
        if (errorListener != null && error != null) {
            errorListener.onResult(error);
        }
    }

    /**
     * Logs and swallows close failures so that cleanup of the remaining objects continues. Null is
     * ignored.
     */
    private void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LogUtil.error(TAG, "Error closing " + closeable.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Once connected, this sets the notification texts and routes service audio to the push stream
     * and PCM file, then starts recording if a session is already running.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;
            audioRecordService.setNotificationConfig(appContext.getString(R.string.ysai_simultaneous_interpretation), appContext.getString(R.string.ysai_recording_recognition), null);

            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] data, int length) {
                    if (isASRRunning && !isPause) {
                        synchronized (pushStreamLock) {
                            if (pushStream != null) {
                                // Only the first `length` bytes are valid, so a shorter chunk is
                                // copied before pushing. For example, a 4096-byte buffer with
                                // `length` 1000 pushes a 1000-byte copy.
                                pushStream.write(length < data.length ? Arrays.copyOf(data, length) : data);
                            }
                        }
                        writePcmData(data, 0, length);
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
                    // The service's recording state drives the PCM file, so the file is opened or
                    // closed with each start or stop of capture.
                    if (isRecording) {
                        initPcmOutputStream();
                    } else {
                        closePcmOutputStream();
                    }
                }
            });

            if (isASRRunning) {
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing these makes `isRecording` return false and makes `startAudioService` wait
            // for the next connection.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };

    private String convertToSTTLanguageCode(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // Codes not in the map pass through unchanged, for example "fr" stays "fr".
        String mappedCode = LANGUAGE_CODE_MAP.get(languageCode);
        if (mappedCode != null) {
            LogUtil.debug(TAG, "Mapped language code: " + languageCode + " -> " + mappedCode);
            return mappedCode;
        }

        return languageCode;
    }

    /**
     * 解析说话人ID
     * @param speakerId 说话人ID字符串
     * @return 说话人编号
     */
    private int parseSpeakerId(String speakerId) {
        // Trace: "Guest-2" gives 2 from the text after the last dash; "3" gives 3. Empty input or
        // text that does not parse, such as "Unknown", gives 0.
        if (TextUtils.isEmpty(speakerId)) {
            return 0;
        }
        
        try {
            if (speakerId.contains("-")) {
                String number = speakerId.substring(speakerId.lastIndexOf("-") + 1);
                return Integer.parseInt(number);
            }
            return Integer.parseInt(speakerId);
            
        } catch (Exception e) {
            LogUtil.error(TAG, "parseSpeakerId error: " + e.getMessage());
            return 0;
        }
    }
}
