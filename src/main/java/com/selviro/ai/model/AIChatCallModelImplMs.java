/*
 * Runs a voice conversation with an LLM. startAICall starts and binds a recording service. Once it
 * connects, startMsASR builds a continuous speech recognizer on a single worker thread, fed
 * through a push stream. The service's audio callback writes into that stream. Each final
 * transcript is passed to the main thread, where it interrupts any TTS or LLM reply and sends the
 * text with the last three chat messages to the LLM. The LLM's reply is added to the chat list and
 * spoken in its detected language. stopAICall releases the recognizer objects on the same worker
 * thread, so teardown always runs after any setup that is still queued.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.request.ChatCompletionsAzureRequestBody;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.service.AiCallRecordService;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LanguageIdentifierUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AI通话 微软语音识别实现
 */
public class AIChatCallModelImplMs implements AIChatCallModel {
    private static final String TAG = "AIChatCallModelImplMs";


    private IDataCallback<ErrorMsg> errorListener;

    /**
     * Volatile because it is read on the worker thread, in service callbacks and on the main
     * thread; it gates startMsASR and handleRecognizedText.
     */
    private volatile boolean isAiCall = false;
    /**
     * Set true only after continuous recognition has started. It is reset by cancellation, session
     * stop or a failed start, and it decides whether captured audio is pushed to the recognizer.
     */
    private volatile boolean isASRRunning = false;

    private IDataCallback<StateInfo> stateListener;
    private IDataCallback<List<AIChatListItem>> chatListListener;
    private IDataCallback<Boolean> muteListener; // 静音状态监听
    /**
     * Holds both sides of the conversation in order, role 0 for user and 1 for assistant, for the
     * whole life of this object. It supplies the LLM context and is appended to the cache by
     * saveAICallList.
     */
    private final List<AIChatListItem> aiChatList = new ArrayList<>();

    private SpeechConfig speechConfig;
    private AudioConfig audioConfig;
    /**
     * Created and closed on the worker thread but written from the recording service callback, so
     * every write checks isASRRunning and null first.
     */
    private PushAudioInputStream pushStream; // 核心输入流
    private SpeechRecognizer recognizer;
    private AutoDetectSourceLanguageConfig autoDetectConfig;

    private final Context appContext;

    /**
     * Only one thread, so ASR setup and teardown tasks run strictly in submission order and never
     * overlap.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private final LLMModel llmModel;

    /**
     * Nothing in this class changes it, so every successful LLM reply is spoken.
     */
    private boolean isEnablePlay = true;
    private AiCallRecordService aiCallRecordService; // 录音服务
    private boolean isAudioServiceBound = false; // 服务绑定状态

    /**
     * Service连接
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works for a same-process binding that returns this service's
            // LocalBinder.
            AiCallRecordService.LocalBinder binder = (AiCallRecordService.LocalBinder) service;
            aiCallRecordService = binder.getService();
            isAudioServiceBound = true;

            // 设置音频服务监听器
            aiCallRecordService.setOnAudioServiceListener(new AiCallRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] buffer, int read) {
                    // Audio that arrives before the recognizer is running, or after it stops, is
                    // dropped.
                    if (isASRRunning && pushStream != null) {
                        // 将录音数据写入SDK
                        pushStream.write(read < buffer.length ? Arrays.copyOf(buffer, read) : buffer);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording, boolean isMuted) {
                    LogUtil.debug(TAG, "onServiceStateChanged: isRecording=" + isRecording + ", isMuted=" + isMuted);
                    // mute状态变化统一通过notifyMuteState通知
                    notifyMuteState(isMuted);
                    // A recording that stops on the service side while a call is active ends the
                    // call here.
                    if (!isRecording && isAiCall) {
                        // 录音已停止，结束通话
                        notifyStateInfo(new StateInfo(State.STOPPED));
                        stopAICall();
                    }
                }

                @Override
                public void onDecibelReport(double decibel) {

                }
            });

            // 服务已连接，延时启动ASR，配置完成后开始录音
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> startMsASR(), 500L);
        }

        // Only reports STOPPED; the recognizer is left as it is.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.debug(TAG, "onServiceDisconnected");
            isAudioServiceBound = false;
            notifyStateInfo(new StateInfo(State.STOPPED));
        }
    };

    /**
     * Wires the LLM callbacks at once, so replies can be handled as soon as the first chat request
     * is sent.
     */
    public AIChatCallModelImplMs() {
        appContext = ContextUtil.getAppContext();
        llmModel = new LLMModelImplGptAzure();
        initLLM();
    }

    private void initLLM() {
        llmModel.setLLMTextListener(data -> {
            // 2 为成功
            if (data.getState() == 2) {
                String text = data.getText();
                LogUtil.debug(TAG, "LLM reply: " + text);
                // The reply is recorded as role 1 (assistant). Its language is detected
                // asynchronously, and the TTS voice then matches the reply rather than the user's
                // speech.
                addChatMsg(1, text);
                if (isEnablePlay) {
                    LanguageIdentifierUtil.getLanguageIdentifier().identifyLanguage(text)
                            .addOnSuccessListener(languageCode -> {
                                LogUtil.debug(TAG, "identified lang code: " + languageCode);
                                TTSManager.getInstance().playTTS(TAG, text, languageCode);
                            })
                            .addOnFailureListener(e -> LogUtil.error(TAG, "identifyLanguage failed: " + e.getMessage()));
                }
            }
        });
        // LLM errors are only logged; they are not forwarded to errorListener.
        llmModel.setErrorListener(errorMsg -> LogUtil.error(TAG, "LLM error: " + errorMsg.getMessage()));
    }

    @Override
    public void onClean() {
        stopAICall();
        if (Objects.nonNull(executorService) && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        if (isAudioServiceBound) {
            // 解绑服务
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }
        // 停止录音服务
        Intent serviceIntent = new Intent(appContext, AiCallRecordService.class);
        appContext.stopService(serviceIntent);
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        errorListener = listener;
    }

    @Override
    public void startAICall() {
        LogUtil.debug(TAG, "startAICall");
        // A repeated start during an active call is ignored.
        if (isAiCall) {
            return;
        }
        // Must be set before the service starts, because startMsASR returns without doing anything
        // while isAiCall is false.
        isAiCall = true;

        // 停止其他音乐播放
        AudioUtil.stopMusic(appContext);

        // 开启录音服务
        startAudioService();
    }

    /**
     * 启动录音服务
     */
    private void startAudioService() {
        // startService keeps the recording service alive on its own and not only while it is
        // bound. When it is already bound, onServiceConnected will not fire again, so ASR is
        // started directly after the same 500 ms delay.
        Intent serviceIntent = new Intent(appContext, AiCallRecordService.class);
        appContext.startService(serviceIntent);
        if (isAudioServiceBound && Objects.nonNull(aiCallRecordService)) {
            // 服务已绑定，不会再回调onServiceConnected，直接延时启动ASR
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> startMsASR(), 500L);
            return;
        }
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void startMsASR() {
        // Prevents a second recognizer while one is running and a start after the call has ended
        // during the delay.
        if (isASRRunning || !isAiCall) {
            return;
        }
        executorService.execute(() -> {
            try {
                String subscriptionKey = Key.getAzureApiKey();
                // A missing key is reported with code 5, and no SDK object is created.
                if (TextUtils.isEmpty(subscriptionKey)) {
                    notifyErrorMsg(new ErrorMsg(TAG, 5, "Azure subscription key is empty"));
                    return;
                }

                speechConfig = SpeechConfig.fromSubscription(subscriptionKey, Key.getAzureRegion());

                // Default-format push stream; the recording service's callback is its only writer.
                pushStream = AudioInputStream.createPushStream();
                audioConfig = AudioConfig.fromStreamInput(pushStream);

                // 在候选语言中自动检测识别语言
                List<String> candidateLanguages = getDefaultCandidateLanguages();
                autoDetectConfig = AutoDetectSourceLanguageConfig.fromLanguages(candidateLanguages);
                // The recognizer picks the spoken language from the candidate list for each
                // utterance.
                recognizer = new SpeechRecognizer(speechConfig, autoDetectConfig, audioConfig);

                // 中间识别结果，不处理
                recognizer.recognizing.addEventListener((s, e) -> {
                });

                recognizer.recognized.addEventListener((s, e) -> {
                    // Only final recognized speech is used; partial results and other reasons such
                    // as no match are ignored.
                    if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                        String text = e.getResult().getText();
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        LogUtil.debug(TAG, "ASR Recognized: " + text);
                        // Handled on the main thread, where the TTS and LLM calls and the chat
                        // list updates are made.
                        HandlerUtil.getInstance().runTaskOnMainThread(() -> handleRecognizedText(text));
                    }
                });

                recognizer.canceled.addEventListener((s, e) -> {
                    LogUtil.error(TAG, "Recognition canceled: " + e.getReason());
                    if (e.getReason() == CancellationReason.Error) {
                        // Only error cancellations reach errorListener, with the SDK error code
                        // and details; other reasons only clear the running flag.
                        notifyErrorMsg(new ErrorMsg(TAG, e.getErrorCode().getValue(), e.getErrorDetails()));
                    }
                    isASRRunning = false;
                });

                recognizer.sessionStopped.addEventListener((s, e) -> {
                    LogUtil.debug(TAG, "ASR Session stopped");
                    isASRRunning = false;
                });

                // Blocks the worker thread until recognition is active. Only then is RUNNING
                // reported and recording started, so no audio is captured before the recognizer
                // can take it.
                recognizer.startContinuousRecognitionAsync().get();
                isASRRunning = true;
                notifyStateInfo(new StateInfo(State.RUNNING));

                // 开启录音
                if (isAudioServiceBound && Objects.nonNull(aiCallRecordService)) {
                    aiCallRecordService.startRecording();
                }

            } catch (Exception e) {
                // Any SDK failure during setup lands here and is reported with code 1.
                LogUtil.error(TAG, "Error starting MS ASR: " + e.getMessage());
                isASRRunning = false; // 重置状态
                notifyErrorMsg(new ErrorMsg(TAG, 1, "Failed to start ASR: " + e.getMessage()));
            }
        });
    }

    /**
     * Speech while muted or after the call ends is ignored. Otherwise new speech interrupts the
     * current spoken reply and the pending LLM request before a new request is sent.
     */
    private void handleRecognizedText(String text) {
        if (!isAiCall || isMuted()) {
            return;
        }
        // 打断TTS
        TTSManager.getInstance().stopTTS();
        stopLLM();

        text = StringUtil.removeLeadingPunctuationAndSpaces(text);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // The request is built before the user's message is added to the list. The context window
        // then holds the three earlier messages, and the new text appears only once, as the final
        // user message.
        startChat(text);
        addChatMsg(0, text);
    }

    private void startChat(String text) {
        ChatCompletionsAzureRequestBody requestBody = getChatCompletionsAzureRequestBody(text);
        llmModel.chat(requestBody.getMessages());
    }

    private void stopLLM() {
        llmModel.stopChat();
        LogUtil.debug(TAG, "LLM Task Cancelled");
    }

    @Override
    public void stopAICall() {
        LogUtil.debug(TAG, "stopAICall");
        // Cleared first, so recognized text still in flight and any delayed startMsASR are ignored
        // from now on.
        isAiCall = false;

        // Runs on the worker thread, after any setup still pending. Objects are closed in the
        // reverse order of their creation, and each field is nulled so the next start builds fresh
        // ones.
        executorService.execute(() -> {
            if (recognizer != null) {
                try {
                    // Waits for recognition to stop before closing, so no recognizer events fire
                    // on closed resources.
                    recognizer.stopContinuousRecognitionAsync().get();
                    recognizer.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error stopping recognizer");
                }
                recognizer = null;
            }
            if (pushStream != null) {
                try {
                    pushStream.close();
                } catch (Exception e) {
                }
                pushStream = null;
            }
            if (audioConfig != null) {
                audioConfig.close();
                audioConfig = null;
            }
            if (autoDetectConfig != null) {
                autoDetectConfig.close();
                autoDetectConfig = null;
            }
            if (speechConfig != null) {
                speechConfig.close();
                speechConfig = null;
            }
        });

        // The LLM and TTS are stopped right away on the calling thread and do not wait for the
        // recognizer teardown.
        stopLLM();
        TTSManager.getInstance().stopTTS();

        // 停止录音
        if (isAudioServiceBound && Objects.nonNull(aiCallRecordService)) {
            // The service is left bound and running, so the next startAICall can reuse it without
            // binding again.
            aiCallRecordService.stopRecording();
        }

        notifyStateInfo(new StateInfo(State.STOPPED));
    }

    @Override
    public void mute() {
        if (Objects.nonNull(aiCallRecordService)) {
            aiCallRecordService.muteRecording();
        }
    }

    @Override
    public void unMute() {
        if (Objects.nonNull(aiCallRecordService)) {
            aiCallRecordService.unMuteRecording();
        }
    }

    /**
     * Returns false when no service is connected.
     */
    private boolean isMuted() {
        return aiCallRecordService != null && aiCallRecordService.isMuted();
    }

    @Override
    public void setMuteStateListener(IDataCallback<Boolean> listener) {
        this.muteListener = listener;
    }

    @Override
    public void setStateListener(IDataCallback<StateInfo> listener) {
        stateListener = listener;
    }

    @Override
    public void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener) {
        chatListListener = listener;
    }

    @Override
    public void saveAICallList() {
        String cache = SpUtil.getInstance().getString(SpConstant.AI_CHAT_CACHE, "");
        List<AIChatListItem> aiChatListCache = new ArrayList<>();
        if (!TextUtils.isEmpty(cache)) {
            // A TypeToken keeps the generic element type, so Gson rebuilds AIChatListItem objects.
            Type type = new TypeToken<List<AIChatListItem>>() {
            }.getType();
            aiChatListCache = GsonUtil.fromJson(cache, type);
        }
        aiChatListCache.addAll(aiChatList);
        String json = GsonUtil.toJson(aiChatListCache, new TypeToken<List<AIChatListItem>>() {
        }.getType());
        SpUtil.getInstance().putString(SpConstant.AI_CHAT_CACHE, json);
    }

    private void notifyErrorMsg(ErrorMsg msg) {
        if (errorListener != null) errorListener.onResult(msg);
    }

    private void notifyStateInfo(StateInfo info) {
        if (stateListener != null) stateListener.onResult(info);
    }

    private void notifyChatList(List<AIChatListItem> list) {
        if (chatListListener != null) chatListListener.onResult(list);
    }

    /**
     * Each message gets a random UUID as its id. The live list, not a copy, is passed to the
     * listener.
     */
    private void addChatMsg(int role, String msg) {
        AIChatListItem msgItem = new AIChatListItem(UUID.randomUUID().toString(), role, msg);
        aiChatList.add(msgItem);
        notifyChatList(aiChatList);
    }

    private void notifyMuteState(boolean isMute) {
        if (Objects.nonNull(muteListener)) {
            muteListener.onResult(isMute);
        }
    }


    /**
     * Builds the messages as a fixed system prompt, then up to the last three stored messages,
     * then the new user text.
     */
    private ChatCompletionsAzureRequestBody getChatCompletionsAzureRequestBody(String text) {
        List<ChatGptMessages> messagesList = new ArrayList<>();
        messagesList.add(new ChatGptMessages("system", "You are a assistant."));

        // 添加上下文（最近3条）
        int chatSize = aiChatList.size();
        // Example: with 5 stored messages, start = 2, so messages 2, 3 and 4 are sent. With 1
        // message, start = 0 and that one message is sent.
        int start = Math.max(0, chatSize - 3);

        for (int i = start; i < chatSize; i++) {
            AIChatListItem item = aiChatList.get(i);
            // 0 为 user，其余为 assistant
            String role = item.getRole() == 0 ? "user" : "assistant";
            messagesList.add(new ChatGptMessages(role, item.getMsg()));
        }

        messagesList.add(new ChatGptMessages("user", text));

        ChatCompletionsAzureRequestBody chatCompletionsAzureRequestBody = new ChatCompletionsAzureRequestBody();
        chatCompletionsAzureRequestBody.setMessages(messagesList);
        return chatCompletionsAzureRequestBody;
    }

    /**
     * 返回配置好的候选语言列表
     * <p>
     * 逻辑：
     * 1. 基础候选为 zh-CN/en-US/es-ES。
     * 2. 如果系统语言不在基础列表中且合法，将其作为第四个候选。
     * 3. 否则固定第四候选为 ja-JP（日语）。
     * 4. 最多返回4个候选。
     */
    private List<String> getDefaultCandidateLanguages() {
        // Example: a system locale fr_FR gives zh-CN, en-US, es-ES, fr-FR. A locale en_US is
        // already listed, so ja-JP is added. A null locale leaves only the three base languages.
        List<String> languageList = new ArrayList<>();
        languageList.add("zh-CN");
        languageList.add("en-US");
        languageList.add("es-ES");

        Locale systemLocale = MultiLanguageUtil.getSysPreferredLocale();
        if (systemLocale != null) {
            // Only the country is uppercased, so a Locale("pt", "br") gives "pt-BR". A locale with
            // no country gives "pt-", which the check below rejects.
            String systemLocaleTag = systemLocale.getLanguage() + "-" + systemLocale.getCountry().toUpperCase();
            // 检查系统语言是否已在基础列表里，不在的话加进去
            if (!languageList.contains(systemLocaleTag) && systemLocaleTag.length() > 2
                    && !TextUtils.isEmpty(systemLocale.getCountry())) {
                languageList.add(systemLocaleTag);
            } else {// 若 系统语言已在基础列表里或是不合法的，加入第四语言，默认为日语
                if (!languageList.contains("ja-JP")) {
                    languageList.add("ja-JP");
                }
            }
        }

        // Caps the result at four candidates.
        return languageList.size() > 4 ? languageList.subList(0, 4) : languageList;
    }
}
