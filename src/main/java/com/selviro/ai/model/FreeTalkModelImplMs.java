/*
 * Runs a two-speaker live conversation over the Azure Speech SDK. startRTASR builds a continuous
 * recognizer with automatic language detection on a single worker thread, then starts and binds
 * AudioRecordService. While isASRRunning is true, the service's audio callbacks push PCM bytes
 * into the recognizer's push stream. Interim and final recognition events pass through
 * handleRecognitionResult, which tags each sentence with a UUID, picks role A or B from the
 * detected language and reports the text; for final results it also asks MTModel to translate and
 * reports again. stopRTASR and onClean tear down on the same single-thread executor, so start and
 * stop requests run in the order they were made.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageResult;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.selviro.ai.R;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 微软
 *
 */
public class FreeTalkModelImplMs  implements FreeTalkModel {
    private static final String TAG = "FreeTalkModelImplMs";

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the
     * asynchronous binding callback arrives.
     */
    private AudioRecordService audioRecordService;

    /**
     * Follows only the ServiceConnection callbacks, so it stays false between bindService and
     * onServiceConnected.
     */
    private boolean isAudioServiceBound = false;

    /**
     * Translation backend, created in the constructor and called only for final recognition
     * results.
     */
    private final MTModel mtModel;

    private final Context appContext;

    private String currentTag;
    /**
     * Internal language codes as passed to startRTASR; handleRecognitionResult looks them up in
     * the free-talk language list when results arrive.
     */
    private String currentLanguage;
    private String currentTranLanguage;

    /**
     * A single thread, so start, stop and cleanup tasks never overlap and run in submission order.
     */
    private final ExecutorService executorService;

    private IDataCallback<ErrorMsg> errorListener;

    private IDataCallback<RTASRData> asrTextListener;

    private IDataCallback<Double> dbChangeListener;
    private IDataCallback<Boolean> recordListener;

    /**
     * Shared between interim and final events: an interim result creates it, and a final result
     * consumes it and resets it to null.
     */
    private String currentSentenceId;

    /**
     * Volatile because it is written on the worker thread and on SDK event threads, and read from
     * the audio service callback.
     */
    private volatile boolean isASRRunning;

    /**
     * startTime is the baseline for the next duration tick; recordDuration accumulates elapsed
     * milliseconds across ticks.
     */
    private long startTime;
    private long recordDuration;
    /**
     * Replaced each time recording starts; see startRecordingDurationTask.
     */
    private ScheduledExecutorService scheduledExecutorService;

    // 微软 ASR 相关
    private SpeechConfig speechConfig;
    /**
     * These SDK objects are created together in startRTASR and closed together by stopRTASR or
     * releaseLeftoverAsrObjects.
     */
    private SpeechRecognizer recognizer;
    private AudioConfig audioConfig;
    private PushAudioInputStream pushStream;
    private AutoDetectSourceLanguageConfig autoDetectConfig;

    /**
     * Checked first by convertToMsAsrLanguageCode, before any list lookup or default region.
     */
    private static final Map<String, String> LANGUAGE_CODE_MAP = new HashMap<>();

    static {
        initLanguageCodeMap();
    }

    private static void initLanguageCodeMap() {
        // 将内部语言代码映射到 Azure ASR 使用的标准格式
        LANGUAGE_CODE_MAP.put("zh-Hans", "zh-CN");
        // Takes priority over addDefaultRegion, which would turn "zh-hant" into "zh-TW"; through
        // this map "zh-Hant" becomes "zh-HK".
        LANGUAGE_CODE_MAP.put("zh-Hant", "zh-HK");
        LANGUAGE_CODE_MAP.put("cn", "zh-CN");
    }

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the service to return its LocalBinder, which only works when the
            // service runs in the same process.
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;

            audioRecordService.setNotificationConfig(appContext.getString(R.string.ysai_ai_free_talk),
                    appContext.getString(R.string.ysai_recording_recognition) , null);

            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] data, int size) {
                    // Audio is written only while recognition runs and a stream exists, so bytes
                    // that arrive before start or after stop are dropped.
                    if (isASRRunning && pushStream != null) {
                        // Only the filled prefix is sent. For example, a 4096-byte buffer holding
                        // 3200 valid bytes writes a 3200-byte copy, while a full buffer is passed
                        // without copying.
                        pushStream.write(size < data.length ? Arrays.copyOf(data, size) : data);
                    }
                }

                @Override
                public void onDecibelReport(double db) {
                   if(dbChangeListener != null){
                       dbChangeListener.onResult(db);
                   }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    notifyRecord(isRecording);
                    // A new recording resets the duration baseline so the first tick measures from
                    // this moment.
                    if(isRecording){
                        startTime = System.currentTimeMillis();
                        startRecordingDurationTask();
                    }else{
                        stopRecordingDurationTask();
                    }
                }
            });

            // Handles a start request made before binding finished, since startAudioService can
            // only call startRecording when the service is already bound.
            if(isASRRunning){
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };

    public FreeTalkModelImplMs() {
        appContext = ContextUtil.getAppContext();
        mtModel = new MTModelImplMs();
        executorService = Executors.newSingleThreadExecutor();
    }


    @Override
    public void onClean() {
        stopRTASR();
        stopRecordingDurationTask();

        if(executorService != null && !executorService.isShutdown()){
            executorService.shutdown();
        }

        if(mtModel != null){
            mtModel.onClean();
        }

        // Only the text listener is cleared, so late recognition or translation results are
        // dropped while the other listeners stay set.
        asrTextListener = null;

        // Unbinding a connection that is not registered throws, hence the flag check.
        if(isAudioServiceBound){
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }

        // The service was also started with startService, so unbinding alone would not stop it.
        Intent audioStopIntent = new Intent(appContext, AudioRecordService.class);
        appContext.stopService(audioStopIntent);
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    @Override
    public synchronized void startRTASR(String tag,String language, String tranLanguage) {
        LogUtil.debug(TAG,"startRTASR");

        if (isASRRunning) {
            LogUtil.debug(TAG,"ASR is already running");
            return;
        }

        LogUtil.debug(TAG,"tag: "+tag+", language: "+language+", tranLanguage: "+tranLanguage);

        // Stored before the task runs, because handleRecognitionResult reads these fields rather
        // than the parameters.
        currentTag = tag;
        currentLanguage = language;
        currentTranLanguage = tranLanguage;

        // Cleared so the first result of the new session starts a fresh UUID.
        currentSentenceId = null; // 重置句子ID

        executorService.execute(() -> {
            try {
                if (isASRRunning) {
                    LogUtil.debug(TAG,"ASR is already running");
                    return;
                }
                // Objects left by an earlier session that was not stopped are closed before new
                // ones are created.
                releaseLeftoverAsrObjects();
                // 获取 Azure 订阅密钥
                String subscriptionKey = Key.getAzureApiKey();
                // A missing key reports error code 5 and leaves isASRRunning false, so no audio is
                // pushed.
                if (TextUtils.isEmpty(subscriptionKey)) {
                    LogUtil.error(TAG,"Azure subscription key is empty");
                    notifyError(new ErrorMsg(TAG, 5, "Azure subscription key is empty"));
                    return;
                }

                // 创建语音配置
                speechConfig = SpeechConfig.fromSubscription(subscriptionKey, Key.getAzureRegion());
                // Continuous language identification lets the detected language change within one
                // session, so each utterance can be credited to either speaker.
                speechConfig.setProperty(PropertyId.SpeechServiceConnection_LanguageIdMode, "Continuous");

                // 创建音频输入流
                pushStream = AudioInputStream.createPushStream();
                audioConfig = AudioConfig.fromStreamInput(pushStream);

                // 使用自动语言检测
                List<String> candidateLanguages = new ArrayList<>();
                // For example, "zh-Hans" becomes "zh-CN" through LANGUAGE_CODE_MAP; a null or
                // empty code yields null and is skipped below.
                String msInLang = convertToMsAsrLanguageCode(language);
                String msOutLang = convertToMsAsrLanguageCode(tranLanguage);

                // 添加用户选择的语言
                if (!TextUtils.isEmpty(msInLang)) {
                    candidateLanguages.add(msInLang);
                }
                // If both sides map to the same code, it is added only once.
                if (!TextUtils.isEmpty(msOutLang) && !msOutLang.equals(msInLang)) {
                    candidateLanguages.add(msOutLang);
                }

                // 确保至少有两个候选语言用于自动检测
                if (candidateLanguages.size() < 2) {
                    List<String> defaultCandidates = getDefaultCandidateLanguages();
                    for (String defaultLang : defaultCandidates) {
                        if (!candidateLanguages.contains(defaultLang) && candidateLanguages.size() < 4) {
                            candidateLanguages.add(defaultLang);
                        }
                    }
                }

                // 使用自动语言检测
                LogUtil.debug(TAG,"Using auto-detect with candidate languages: " + candidateLanguages);
                autoDetectConfig = AutoDetectSourceLanguageConfig.fromLanguages(candidateLanguages);
                recognizer = new SpeechRecognizer(speechConfig, autoDetectConfig, audioConfig);

                // 设置事件监听器
                // 中间转写事件
                recognizer.recognizing.addEventListener((s, e) -> {
                    LogUtil.debug(TAG,"Recognizing: " + e.toString());
                    // Only RecognizingSpeech results with non-empty text become interim results.
                    if (e.getResult().getReason() == ResultReason.RecognizingSpeech) {
                        String text = e.getResult().getText();
                        if (!TextUtils.isEmpty(text)) {
                            String detectedLang = getDetectedLanguage(e);
                            handleRecognitionResult(text, detectedLang, 1); // 1 = 中间转写
                        }
                    }
                });

                // 最终转写事件
                recognizer.recognized.addEventListener((s, e) -> {
                    LogUtil.debug(TAG,"Recognized: " + e.toString());
                    // A NoMatch result is only logged and leaves currentSentenceId unchanged.
                    if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                        String text = e.getResult().getText();
                        if (!TextUtils.isEmpty(text)) {
                            String detectedLang = getDetectedLanguage(e);
                            handleRecognitionResult(text, detectedLang, 2); // 2 = 最终转写
                        }
                    } else if (e.getResult().getReason() == ResultReason.NoMatch) {
                        LogUtil.debug(TAG,"No speech recognized");
                    }
                });

                // 取消事件
                recognizer.canceled.addEventListener((s, e) -> {
                    LogUtil.error(TAG,"Recognition canceled: " + e.getReason());
                    // For an Error cancellation, the SDK's error code and details are reported.
                    // Any cancellation then clears the flag and queues a full teardown; stopRTASR
                    // only submits work, so calling it from this SDK thread does not block.
                    if (e.getReason() == CancellationReason.Error) {
                        String errorDetails = e.getErrorDetails();
                        LogUtil.error(TAG,"Error details: " + errorDetails);
                        notifyError(new ErrorMsg(TAG, e.getErrorCode().getValue(), errorDetails));
                    }
                    isASRRunning = false;
                    stopRTASR();
                });

                // 会话开始事件
                recognizer.sessionStarted.addEventListener((s, e) -> {
                    LogUtil.debug(TAG,"Session started");
                });

                // 会话结束事件
                recognizer.sessionStopped.addEventListener((s, e) -> {
                    LogUtil.debug(TAG,"Session stopped");
                    // Only the flag is cleared; the SDK objects stay in the fields until stopRTASR
                    // or the next start releases them.
                    isASRRunning = false;
                });

                // 开始连续识别
                recognizer.startContinuousRecognitionAsync().get();
                isASRRunning = true;
                LogUtil.info(TAG,"Continuous recognition started");

                // 启动录音服务
                startAudioService();

            } catch (Exception e) {
                LogUtil.error(TAG,"Error starting RTASR: " + e.getMessage());
                // Reports error code 1. Objects built before the failure stay in the fields and
                // are closed by the next start's release or by stopRTASR.
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "Failed to start RTASR: " + e.getMessage()));
            }
        });
    }

    private void releaseLeftoverAsrObjects() {
        // The fields are copied and nulled before any close, so they never point at closed objects
        // even if a close throws. Closing runs in the same order as stopRTASR: the recognizer
        // first, then the stream and configs it was built from.
        AutoCloseable[] leftovers = {recognizer, pushStream, audioConfig, autoDetectConfig, speechConfig};
        recognizer = null;
        pushStream = null;
        audioConfig = null;
        autoDetectConfig = null;
        speechConfig = null;
        for (AutoCloseable leftover : leftovers) {
            if (leftover != null) {
                try {
                    leftover.close();
                } catch (Exception e) {
                    LogUtil.error(TAG,"Error closing leftover ASR object: " + e.getMessage());
                }
            }
        }
    }

    private void startAudioService() {
        Intent audioServiceIntent = new Intent(appContext, AudioRecordService.class);
        // startService keeps the service alive on its own; bindService only requests a binding,
        // and the connection arrives later through audioServiceConnection.
        appContext.startService(audioServiceIntent);
        appContext.bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

        // In a first session this is normally still false, so recording starts from
        // onServiceConnected instead. If the service stayed bound from an earlier session,
        // recording starts here.
        if (isAudioServiceBound && audioRecordService != null) {
            audioRecordService.startRecording();
        }
    }

    @Override
    public void stopRTASR() {
        // Queued behind any pending start task, so a stop issued right after a start tears down
        // what that start built.
        executorService.execute(()->{
            // Cleared first so onAudioData stops writing before the push stream is closed below.
            isASRRunning = false;
            stopRecordingDurationTask();
            recordDuration = 0;

            if (isAudioServiceBound && audioRecordService != null) {
                audioRecordService.stopRecording();
            }

            // A sentence with only interim results is dropped, so results after a restart get a
            // new UUID.
            currentSentenceId = null;

            notifyRecord(false);
            if(recognizer != null){
                try {
                    // Waits for the SDK to stop. Failures are logged and closing still goes ahead.
                    recognizer.stopContinuousRecognitionAsync().get();
                } catch (Exception e) {
                    LogUtil.error(TAG,"Error stopping recognition: " + e.getMessage());
                }
                try {
                    recognizer.close();
                } catch (Exception e) {
                    LogUtil.error(TAG,"Error closing recognizer: " + e.getMessage());
                }
                recognizer = null;
            }

            if(pushStream != null){
                try {
                    pushStream.close();
                } catch (Exception e) {
                    LogUtil.error(TAG,"Error closing push stream: " + e.getMessage());
                }
                pushStream = null;
            }

            if(audioConfig != null){
                try {
                    audioConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG,"Error closing audio config: " + e.getMessage());
                }
                audioConfig = null;
            }

            if(autoDetectConfig != null){
                try {
                    autoDetectConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG,"Error closing auto detect config: " + e.getMessage());
                }
                autoDetectConfig = null;
            }

            if(speechConfig != null){
                try {
                    speechConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG,"Error closing speech config: " + e.getMessage());
                }
                speechConfig = null;
            }

            LogUtil.debug(TAG,"RTASR stopped");
        });
    }

    @Override
    public void setRTASRListener(final IDataCallback<RTASRData> listener) {
        asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(IDataCallback<Double> listener) {
        dbChangeListener = listener;
    }

    @Override
    public boolean isRecording() {
        // Reports false whenever no bound service is available, without asking the service.
        if(!isAudioServiceBound || audioRecordService == null){
            return false;
        }
        return audioRecordService.isRecording();
    }

    @Override
    public void setRecordListener(IDataCallback<Boolean> listener) {
        recordListener = listener;
    }

    /**
     * Returns null if the SDK cannot supply a detected language; handleRecognitionResult then
     * takes its fallback branch.
     */
    private String getDetectedLanguage(SpeechRecognitionEventArgs e) {
        try {
            // 使用 AutoDetectSourceLanguageResult 来获取检测到的语言
            String detectedLang = AutoDetectSourceLanguageResult.fromResult(e.getResult()).getLanguage();
            LogUtil.debug(TAG, "Detected language: " + detectedLang);
            return detectedLang;
        } catch (Exception ex) {
            LogUtil.error(TAG, "Error getting detected language: " + ex.getMessage());
        }
        return null;
    }

    /**
     * 处理语音识别结果
     * @param text 识别的文本
     * @param detectedLanguage 检测到的语言（Azure 返回的格式）
     * @param dataState 数据状态（1 = 中间转写，2 = 最终转写）
     */
    private void handleRecognitionResult(String text, String detectedLanguage, int dataState) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // 管理句子 UUID
        String sentenceId;
        // For example, interim "hel" creates id X and interim "hello" reuses X. A final "hello
        // there" also uses X and resets the field, so the next interim result creates id Y.
        if (dataState == 1) {
            // 第一次转写（中间结果）
            if (currentSentenceId == null) {
                currentSentenceId = UUID.randomUUID().toString();
                LogUtil.debug(TAG, "New sentence UUID created: " + currentSentenceId + " for text: " + text);
            }
            sentenceId = currentSentenceId;
        } else {
            // dataState == 2，表示最终结果
            if (currentSentenceId == null) {
                // 如果没有第一次转写就直接收到第二次转写，创建新的 UUID
                currentSentenceId = UUID.randomUUID().toString();
                LogUtil.debug(TAG, "Final result without intermediate, new UUID: " + currentSentenceId + " for text: " + text);
            } else {
                LogUtil.debug(TAG, "Final result using UUID: " + currentSentenceId + " for text: " + text);
            }
            sentenceId = currentSentenceId;
            // 当前句子结束，重置 UUID
            currentSentenceId = null;
        }

        // 获取语言项
        LanguageListItem msInLanguage = LanguageConstant.getLanguageListItem(currentLanguage, LanguageConstant.getFreeTalkLanguageList());
        LanguageListItem msOutLanguage = LanguageConstant.getLanguageListItem(currentTranLanguage, LanguageConstant.getFreeTalkLanguageList());

        if (msInLanguage == null || msOutLanguage == null) {
            LogUtil.warn(TAG, "Language item not found: inLang=" + currentLanguage + ", outLang=" + currentTranLanguage);
            return;
        }

        // Only the detected value is converted; it is compared as is with the getLang values of
        // the configured list items.
        String azureDetectedLang = convertToMsAsrLanguageCode(detectedLanguage);
        // 转换为 Azure 代码进行比较
        String azureInLang = msInLanguage.getLang();
        String azureOutLang = msOutLanguage.getLang();

        LogUtil.debug(TAG, "handleRecognitionResult: " + text + ", detectedMsLang=" + azureDetectedLang + ", inMsLang=" + azureInLang + ", outMsLang=" + azureOutLang);

        RTASRData rtasrData;

        // 根据检测到的语言和配置的语言判断
        // 比较 Azure 检测到的语言与 Azure 配置的语言
        if (!TextUtils.isEmpty(azureDetectedLang) && azureDetectedLang.equals(azureInLang)) {
            // Azure 检测到的语言等于入口语言，说明 A 在说话
            rtasrData = new RTASRData(Role.A.name(), sentenceId, dataState,
                    currentLanguage, text, 0,
                    currentTranLanguage, "");
            notifyRTASRData(rtasrData);

            // 只有 dataState == 2（最终结果）时才进行翻译
            if (dataState == 2) {
                // The callback changes the same rtasrData object and sends it again, so the
                // listener gets one instance twice, the second time with dataState 0 and tranState
                // 2. A null mtResult means there is no second report.
                mtModel.translate(sentenceId, currentLanguage, currentTranLanguage, text,
                        mtResult -> {
                            if (mtResult != null) {
                                rtasrData.setDataState(0);
                                rtasrData.setTranState(2);
                                rtasrData.setTransData(mtResult.getOutText());
                                notifyRTASRData(rtasrData);
                            }
                        });
            }
        } else if (!TextUtils.isEmpty(azureDetectedLang) && azureDetectedLang.equals(azureOutLang)) {
            // Azure 检测到的语言等于出口语言，说明 B 在说话
            rtasrData = new RTASRData(Role.B.name(), sentenceId, dataState,
                    currentTranLanguage, text, 0,
                    currentLanguage, "");
            notifyRTASRData(rtasrData);

            // 只有 dataState == 2（最终结果）时才进行翻译
            if (dataState == 2) {
                mtModel.translate(sentenceId, currentTranLanguage, currentLanguage, text,
                        mtResult -> {
                            if (mtResult != null) {
                                rtasrData.setDataState(0);
                                rtasrData.setTranState(2);
                                rtasrData.setTransData(mtResult.getOutText());
                                notifyRTASRData(rtasrData);
                            }
                        });
            }
        } else {
            // 无法确定语言，使用入口语言
            LogUtil.warn(TAG, "Cannot determine language, using input language. detected=" + azureDetectedLang + ", inLang=" + azureInLang + ", outLang=" + azureOutLang);
            // When the language is unknown or matches neither side, the result is treated exactly
            // like speaker A.
            rtasrData = new RTASRData(Role.A.name(), sentenceId, dataState,
                    currentLanguage, text, 0,
                    currentTranLanguage, "");
            notifyRTASRData(rtasrData);

            // 只有 dataState == 2（最终结果）时才进行翻译
            if (dataState == 2) {
                mtModel.translate(sentenceId, currentLanguage, currentTranLanguage, text,
                        mtResult -> {
                            if (mtResult != null) {
                                rtasrData.setDataState(0);
                                rtasrData.setTranState(2);
                                rtasrData.setTransData(mtResult.getOutText());
                                notifyRTASRData(rtasrData);
                            }
                        });
            }
        }
    }

    /**
     * 将语言代码转换为微软 ASR 格式
     * 微软 ASR 对于有方言的语言需要使用特定格式，如 zh-CN, en-US 等
     */
    private String convertToMsAsrLanguageCode(String langCode) {
        // Steps run in order: the static map, then any hyphenated code returned unchanged (for
        // example "en-GB"), then the RTASR list, then the text-translation list with a default
        // region, and finally addDefaultRegion on the raw code. The result is null if nothing
        // matches.
        if (TextUtils.isEmpty(langCode)) {
            return null;
        }

        // 首先检查是否有直接映射
        String mapped = LANGUAGE_CODE_MAP.get(langCode);
        if (mapped != null) {
            LogUtil.debug(TAG, "Mapped language code: " + langCode + " -> " + mapped);
            return mapped;
        }

        // 如果已经是标准格式，直接返回
        if (langCode.contains("-")) {
            return langCode;
        }

        // 尝试从 RTASR 语言列表获取
        LanguageListItem item = LanguageConstant.getLanguageListItem(langCode, LanguageConstant.getRtasrLanguageList());
        if (item != null) {
            String azureCode = item.getLang();
            if (!TextUtils.isEmpty(azureCode)) {
                return azureCode;
            }
        }

        // 如果在 RTASR 列表中找不到，尝试从文本翻译列表中查找
        LanguageListItem textItem = LanguageConstant.getLanguageListItem(langCode, LanguageConstant.getTextTransLanguageList());
        // A code from the text-translation list is used only if addDefaultRegion recognizes it;
        // otherwise the raw input is tried below.
        if (textItem != null) {
            String azureCode = textItem.getLang();
            if (!TextUtils.isEmpty(azureCode)) {
                // 添加默认区域
                String standardCode = addDefaultRegion(azureCode);
                if (standardCode != null) {
                    return standardCode;
                }
            }
        }

        // 如果都无法获取，尝试添加默认区域
        return addDefaultRegion(langCode);
    }

    /**
     * 为语言代码添加默认区域
     */
    private String addDefaultRegion(String langCode) {
        if (TextUtils.isEmpty(langCode)) {
            return null;
        }

        // Matching ignores case, so "EN" gives "en-US" and "yue" gives "zh-HK"; any code not
        // listed returns null.
        switch (langCode.toLowerCase()) {
            case "zh":
            case "zh-hans":
                return "zh-CN";
            case "zh-hant":
                return "zh-TW";
            case "en":
                return "en-US";
            case "es":
                return "es-ES";
            case "fr":
                return "fr-FR";
            case "de":
                return "de-DE";
            case "it":
                return "it-IT";
            case "pt":
                return "pt-BR";
            case "ru":
                return "ru-RU";
            case "ja":
                return "ja-JP";
            case "ko":
                return "ko-KR";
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
                return "zh-HK";
            default:
                return null;
        }
    }

    /**
     * 获取默认的候选语言列表
     * 自动语言检测使用 2 到 4 个候选语言
     */
    private List<String> getDefaultCandidateLanguages() {
        // 返回常用的多语言组合
        return new ArrayList< String >(Arrays.asList(
                "zh-CN",    // 中文
                "en-US",    // 英语
                "es-ES",    // 西班牙语
                "ar-SA"     // 阿拉伯语
        ));
    }

    private void notifyRTASRData(RTASRData rtasrData) {
        // Null data is ignored. The listener runs on whichever thread produced the result, either
        // an SDK event thread or the translation callback.
        if(rtasrData != null){
            LogUtil.debug(TAG,"notifyRTASRData " +rtasrData);
            if(asrTextListener != null){
                asrTextListener.onResult(rtasrData);
            }
        }
    }

    private void notifyRecord(boolean isRecording){
        // Called from the service state callback and from stopRTASR, so a stop reports false even
        // if the service never reported it.
        if(recordListener != null){
            recordListener.onResult(isRecording);
        }
    }

    private void notifyError(ErrorMsg errorMsg){
        // Errors are dropped silently when no listener is set.
        if(errorListener != null && errorMsg != null){
            errorListener.onResult(errorMsg);
        }
    }

    /**
     * 开启每秒更新任务
     */
    private void startRecordingDurationTask() {
        // The previous scheduler is shut down first, so only one ticker runs at a time.
        if(scheduledExecutorService != null && !scheduledExecutorService.isShutdown()){
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // The first tick runs at once and later ticks follow one second after each finishes. Each
        // tick adds the time since startTime and moves the baseline, for example startTime 1000
        // and a tick at 2005 add 1005 ms and set startTime to 2005.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long recordDuration_temp = System.currentTimeMillis();
            recordDuration += recordDuration_temp - startTime;
            this.startTime = recordDuration_temp;
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * 停止每秒更新任务
     */
    private void stopRecordingDurationTask() {
        // A running tick may still finish, but no new ones start. recordDuration is kept here;
        // stopRTASR sets it to zero.
        if(scheduledExecutorService != null && !scheduledExecutorService.isShutdown()){
            scheduledExecutorService.shutdown();
        }
    }
}
