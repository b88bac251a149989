/*
 * Streams microphone audio into a cloud speech recognizer and reports partial transcripts, final
 * transcripts and errors to two callbacks. Setup and teardown of the recognizer, its push stream
 * and its configs run as tasks on one single-thread executor, so they never overlap and always run
 * in the order they were queued. Audio chunks from AudioRecordUtil are written into the push
 * stream, and the recognizer's events feed notifyASRData and notifyError. A requested language is
 * turned into a locale code through the two language lists and a default-region table. With no
 * usable language, the recognizer auto-detects among a four-entry candidate list built from the
 * system locale.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.selviro.ai.data.ASRData;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.util.AudioRecordUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ASRModelImplMs implements ASRModel {
    private static final String TAG = "ASRModelImplMs";

    /**
     * Its listener is replaced on every start, and it is stopped from the worker thread at the
     * start of each teardown.
     */
    private final AudioRecordUtil audioRecordUtil = new AudioRecordUtil();
    /**
     * Tasks run one at a time in submission order, so the teardown that startASR queues always
     * finishes before the new setup begins. After onClean shuts the executor down, later startASR
     * or stopASR calls are rejected by it.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * These SDK objects are created by the start task and closed and nulled by the stop task.
     * autoDetectConfig stays null when a concrete recognition language is set.
     */
    private SpeechConfig speechConfig;
    private SpeechRecognizer recognizer;
    private AudioConfig audioConfig;
    private AutoDetectSourceLanguageConfig autoDetectConfig;
    /**
     * readByte checks this for null because stopASR clears it, and recorded chunks may still be
     * arriving at that point.
     */
    private PushAudioInputStream pushStream;

    /**
     * Callbacks can be replaced or cleared at any time; the notify helpers copy them into a local
     * before calling.
     */
    private IDataCallback<ASRData> asrTextListener;
    private IDataCallback<ErrorMsg> errorListener;

    /**
     * Volatile because they are written by the worker task and by the recognizer's event
     * listeners, and read by callers. isASRRunning becomes true only after continuous recognition
     * has started.
     */
    private volatile boolean isASRRunning = false;
    private volatile boolean isRecording = false;

    @Override
    public void onClean() {
        // Teardown is only queued here. shutdown still lets queued tasks finish, so the release
        // runs after this method returns.
        stopASR();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        // Cleared at once, so results or errors raised during the pending teardown are dropped.
        asrTextListener = null;
        errorListener = null;
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void startASR() {
        // A null language selects the auto-detect path.
        startASR(null);
    }

    @Override
    public void startASR(final String lang) {
        // The flag is cleared by stopASR, by a cancel event or by the session stopping, after
        // which a new start is accepted.
        if (isASRRunning) {
            LogUtil.debug(TAG, "ASR is already running");
            return;
        }

        // Any objects left from an earlier session that ended on its own are released first. The
        // release is queued on the worker thread ahead of the setup below.
        stopASR();

        executorService.execute(() -> {
            try {
                // The key is read on each start. If it is empty, error code 5 is reported before
                // any object is created, so both flags stay false.
                String clusterId = com.selviro.ai.constant.Key.getAzureApiKey();
                if (TextUtils.isEmpty(clusterId)) {
                    LogUtil.error(TAG, "Azure subscription key is empty");
                    notifyError(new ErrorMsg(TAG, 5, "Azure subscription key is empty"));
                    return;
                }

                speechConfig = SpeechConfig.fromSubscription(clusterId, com.selviro.ai.constant.Key.getAzureRegion());

                // 创建音频输入流
                pushStream = AudioInputStream.createPushStream();
                // The recognizer reads audio only from this push stream, so it hears exactly what
                // readByte writes into it.
                audioConfig = AudioConfig.fromStreamInput(pushStream);

                // 设置语言
                if (!TextUtils.isEmpty(lang)) {
                    // Trace: "en", if neither list has an item for it, falls through to
                    // addDefaultRegion and becomes "en-US", which is fixed as the recognition
                    // language. A code that no step can convert, such as "xx", gives null, and the
                    // recognizer falls back to auto-detect instead of failing.
                    String msSttCode = convertToMsAsrLanguageCode(lang);
                    if (!TextUtils.isEmpty(msSttCode)) {
                        speechConfig.setSpeechRecognitionLanguage(msSttCode);
                        LogUtil.debug(TAG, "Set recognition language: " + msSttCode + " (from: " + lang + ")");
                        // 指定语言时，使用普通构造函数
                        recognizer = new SpeechRecognizer(speechConfig, audioConfig);
                    } else {
                        LogUtil.warn(TAG, "Failed to convert language code: " + lang + ", using auto-detect");
                        // 语言代码转换失败时，使用自动检测
                        autoDetectConfig = AutoDetectSourceLanguageConfig.fromLanguages(getDefaultCandidateLanguages());
                        recognizer = new SpeechRecognizer(speechConfig, autoDetectConfig, audioConfig);
                    }
                } else {
                    LogUtil.debug(TAG, "No language specified, using auto-detect with candidate languages");
                    // 不指定语言时提供候选语言列表
                    autoDetectConfig = AutoDetectSourceLanguageConfig.fromLanguages(getDefaultCandidateLanguages());
                    // 自动检测时，使用带有 autoDetectConfig 的构造函数
                    recognizer = new SpeechRecognizer(speechConfig, autoDetectConfig, audioConfig);
                }

                // 设置识别监听器
                recognizer.recognizing.addEventListener((s, e) -> {
                    // Intermediate hypotheses only. Each non-empty one is sent with type 0, and
                    // later events for the same utterance can replace it.
                    if (e.getResult().getReason() == ResultReason.RecognizingSpeech) {
                        String text = e.getResult().getText();
                        if (!TextUtils.isEmpty(text)) {
                            notifyASRData(new ASRData(0, text));
                        }
                    }
                });

                recognizer.recognized.addEventListener((s, e) -> {
                    // A finished utterance is delivered twice with the same text, first with type
                    // 1 and then with type 2. NoMatch results are only logged.
                    if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                        String text = e.getResult().getText();
                        if (!TextUtils.isEmpty(text)) {
                            notifyASRData(new ASRData(1, text));
                            notifyASRData(new ASRData(2, text));
                        }
                    } else if (e.getResult().getReason() == ResultReason.NoMatch) {
                        LogUtil.debug(TAG, "No speech recognized");
                    }
                });

                recognizer.canceled.addEventListener((s, e) -> {
                    LogUtil.error(TAG, "Recognition canceled: " + e.getReason());
                    // Only CancellationReason.Error reaches the error listener, carrying the
                    // numeric value of the SDK error code. Every reason resets both flags, so
                    // startASR can run again.
                    if (e.getReason() == CancellationReason.Error) {
                        String errorDetails = e.getErrorDetails();
                        LogUtil.error(TAG, "Error details: " + errorDetails);
                        notifyError(new ErrorMsg(TAG, e.getErrorCode().getValue(), errorDetails));
                    }
                    isASRRunning = false;
                    isRecording = false;
                });

                recognizer.sessionStarted.addEventListener((s, e) -> {
                    LogUtil.debug(TAG, "Session started");
                });

                recognizer.sessionStopped.addEventListener((s, e) -> {
                    LogUtil.debug(TAG, "Session stopped");
                    // A session that ends by itself only clears the flags. Its objects stay in the
                    // fields until the next startASR or stopASR releases them.
                    isASRRunning = false;
                    isRecording = false;
                });

                // 开始连续识别
                recognizer.startContinuousRecognitionAsync().get();
                // get() blocks the worker until the start completes, or throws into the catch
                // below. So the flag is true only for a started session, and recording never
                // begins after a failed start.
                isASRRunning = true;
                LogUtil.info(TAG, "Continuous recognition started");

                // 设置音频录制监听器
                audioRecordUtil.setOnRecordListener(new AudioRecordUtil.OnRecordListener() {
                    // isRecording tracks only the recorder, not the recognition session.
                    @Override
                    public void isStart() {
                        isRecording = true;
                        LogUtil.debug(TAG, "Audio recording started");
                    }

                    @Override
                    public void readByte(byte[] b, int ret) {
                        // Only the first ret bytes of the buffer are valid, while write takes the
                        // whole array, so a short read is trimmed first. For example, a 1280-byte
                        // buffer with ret 640 pushes a 640-byte copy, and a full read passes b
                        // itself. A ret of zero or less and a cleared stream are skipped.
                        if (pushStream != null && b != null && ret > 0) {
                            pushStream.write(ret < b.length ? Arrays.copyOf(b, ret) : b);
                        }
                    }

                    // Level reports are ignored.
                    @Override
                    public void onDecibelReport(double db) {
                    }

                    @Override
                    public void isEnd() {
                        isRecording = false;
                        LogUtil.debug(TAG, "Audio recording ended");
                    }
                });

                // 启动音频录制
                audioRecordUtil.startRecord();

            } catch (Exception e) {
                // Any failure during setup, including the blocking start, resets both flags and
                // reports code 1 with the exception message. Objects created before the failure
                // stay in the fields until the next stopASR closes them.
                LogUtil.error(TAG, "Error starting ASR: " + e.getMessage());
                isASRRunning = false;
                isRecording = false;
                notifyError(new ErrorMsg(TAG, 1, "Failed to start ASR: " + e.getMessage()));
            }
        });
    }

    @Override
    public void stopASR() {
        // Queued rather than run inline so it is ordered with startASR's setup on the same worker.
        // The caller returns before anything is closed.
        executorService.execute(() -> {
            // Cleared first, so isASRRunning reports stopped while the slower shutdown steps run.
            isASRRunning = false;

            // 停止录音
            audioRecordUtil.stopRecord();
            isRecording = false;

            // 停止识别
            if (recognizer != null) {
                // The recorder is stopped before the recognizer and stream are released, so no new
                // chunks are pushed while they close. Each release has its own try, so one failure
                // does not leave later objects open.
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
                // Nulled even when stop or close threw, so the next session always builds a fresh
                // recognizer. A repeated stopASR then skips this block.
                recognizer = null;
            }

            // 关闭音频流
            if (pushStream != null) {
                try {
                    pushStream.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing push stream: " + e.getMessage());
                }
                pushStream = null;
            }

            // 关闭音频配置
            if (audioConfig != null) {
                try {
                    // Closed after the stream it wraps has been closed; later configs follow the
                    // same null-check, close, null pattern.
                    audioConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing audio config: " + e.getMessage());
                }
                audioConfig = null;
            }

            // 关闭自动检测配置
            if (autoDetectConfig != null) {
                try {
                    autoDetectConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing auto detect config: " + e.getMessage());
                }
                autoDetectConfig = null;
            }

            // 关闭语音配置
            if (speechConfig != null) {
                try {
                    speechConfig.close();
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error closing speech config: " + e.getMessage());
                }
                // After this point every SDK field is null, which is the state startASR's setup
                // expects to replace.
                speechConfig = null;
            }

            LogUtil.debug(TAG, "ASR stopped");
        });
    }

    @Override
    public void setASRTextListener(IDataCallback<ASRData> asrTextListener) {
        this.asrTextListener = asrTextListener;
    }

    @Override
    public boolean isASRRunning() {
        return isASRRunning;
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    private void notifyASRData(ASRData asrData) {
        if (null != asrData) {
            // Copying into a local means a concurrent onClean that clears the field between the
            // check and the call cannot cause a null dereference.
            IDataCallback<ASRData> listener = asrTextListener;
            if (null != listener) {
                listener.onResult(asrData);
            }
        }
    }

    private void notifyError(ErrorMsg errorMsg) {
        // Same local copy as notifyASRData; a null message is ignored.
        IDataCallback<ErrorMsg> listener = errorListener;
        if (null != listener && null != errorMsg) {
            listener.onResult(errorMsg);
        }
    }

    /**
     * 将语言代码转换为 Microsoft ASR 支持的语言代码
     * ASR 支持的语言代码格式为 "语言代码-国家代码"，如 "zh-CN"、"en-US" 等
     *
     * @param languageCode 语言代码（RTASR 格式或 TextTrans 格式）
     * @return Microsoft ASR 支持的语言代码，如 "zh-CN"
     */
    private String convertToMsAsrLanguageCode(String languageCode) {
        // Resolution order: a code containing a hyphen is returned unchanged. Next comes the RTASR
        // item's lang, then the TextTrans item's lang with a default region, then the input itself
        // with a default region. Null is returned only if every step fails.
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // 如果已经是完整的语言代码格式（包含区域信息），直接返回
        if (languageCode.contains("-")) {
            LogUtil.debug(TAG, "Language code already has region: " + languageCode);
            return languageCode;
        }

        // 首先尝试在 RTASR 语言列表中查找
        List<LanguageListItem> rtasrList = LanguageConstant.getRtasrLanguageList();
        LanguageListItem rtasrItem = LanguageConstant.getLanguageListItem(languageCode, rtasrList);

        if (rtasrItem != null) {
            // Unlike the TextTrans path, this value is returned without any region being added.
            String msSttCode = rtasrItem.getLang(); // 直接使用 lang 字段作为 msSttCode
            if (!TextUtils.isEmpty(msSttCode)) {
                LogUtil.debug(TAG, "Found msSttCode: " + msSttCode + " (from: " + languageCode + ")");
                return msSttCode;
            }
        }

        // 如果在 RTASR 列表中找不到，尝试在 TextTrans 语言列表中查找
        List<LanguageListItem> textTransList = LanguageConstant.getTextTransLanguageList();
        LanguageListItem textTransItem = LanguageConstant.getLanguageListItem(languageCode, textTransList);

        if (textTransItem != null) {
            String ttLang = textTransItem.getLang();
            if (!TextUtils.isEmpty(ttLang)) {
                // 将 TextTrans 的语言代码转换为 STT 格式（添加默认区域）
                String msSttCode = addDefaultRegion(ttLang);
                if (msSttCode != null) {
                    LogUtil.debug(TAG, "Converted text trans code to STT code: " + ttLang + " -> " + msSttCode);
                    return msSttCode;
                }
            }
        }

        // 如果都找不到，尝试直接添加默认区域
        String msSttCode = addDefaultRegion(languageCode);
        if (msSttCode != null) {
            LogUtil.debug(TAG, "Added default region directly: " + languageCode + " -> " + msSttCode);
            return msSttCode;
        }

        LogUtil.error(TAG, "Failed to convert language code: " + languageCode);
        return null;
    }

    /**
     * 为语言代码添加默认区域
     *
     * @param languageCode 语言代码（不带区域）
     * @return Microsoft STT 格式的语言代码
     */
    private String addDefaultRegion(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // Matching ignores case: the input is lowercased, while every output keeps an uppercase
        // region.
        String lowerCode = languageCode.toLowerCase();

        // 中文特殊处理
        switch (lowerCode) {
            case "zh":         // 通用中文
            case "zh-hans":    // 简体中文
                return "zh-CN";
            case "zh-hant":    // 繁体中文
                return "zh-TW";
            case "yue":        // 粤语
                return "zh-HK";
        }

        // 其他语言默认区域映射
        switch (lowerCode) {
            case "en":    // 英语
                return "en-US";
            case "es":    // 西班牙语
                return "es-ES";
            case "fr":    // 法语
                return "fr-FR";
            case "de":    // 德语
                return "de-DE";
            case "it":    // 意大利语
                return "it-IT";
            case "pt":    // 葡萄牙语
                return "pt-BR";
            case "ja":    // 日语
                return "ja-JP";
            case "ko":    // 韩语
                return "ko-KR";
            case "ru":    // 俄语
                return "ru-RU";
            case "ar":    // 阿拉伯语
                return "ar-SA";
            case "hi":    // 印地语
                return "hi-IN";
            case "th":    // 泰语
                return "th-TH";
            case "vi":    // 越南语
                return "vi-VN";
            case "id":    // 印尼语
                return "id-ID";
            case "tr":    // 土耳其语
                return "tr-TR";
            case "pl":    // 波兰语
                return "pl-PL";
            case "nl":    // 荷兰语
                return "nl-NL";
            case "sv":    // 瑞典语
                return "sv-SE";
            case "da":    // 丹麦语
                return "da-DK";
            case "fi":    // 芬兰语
                return "fi-FI";
            case "no":    // 挪威语
            // Both Norwegian codes map to the same "nb-NO".
            case "nb":    // 挪威书面语
                return "nb-NO";
            case "cs":    // 捷克语
                return "cs-CZ";
            case "hu":    // 匈牙利语
                return "hu-HU";
            case "he":    // 希伯来语
                return "he-IL";
            case "bn":    // 孟加拉语
                return "bn-IN";
            case "ur":    // 乌尔都语
                return "ur-PK";
            case "ta":    // 泰米尔语
                return "ta-IN";
            case "te":    // 泰卢固语
                return "te-IN";
            case "ml":    // 马拉雅拉姆语
                return "ml-IN";
            case "gu":    // 古吉拉特语
                return "gu-IN";
            case "kn":    // 卡纳达语
                return "kn-IN";
            case "mr":    // 马拉提语
                return "mr-IN";
            case "pa":    // 旁遮普语
                return "pa-IN";
            case "uk":    // 乌克兰语
                return "uk-UA";
            case "ro":    // 罗马尼亚语
                return "ro-RO";
            case "bg":    // 保加利亚语
                return "bg-BG";
            case "hr":    // 克罗地亚语
                return "hr-HR";
            case "sk":    // 斯洛伐克语
                return "sk-SK";
            case "sl":    // 斯洛文尼亚语
                return "sl-SI";
            case "lt":    // 立陶宛语
                return "lt-LT";
            case "lv":    // 拉脱维亚语
                return "lv-LV";
            case "et":    // 爱沙尼亚语
                return "et-EE";
            case "ms":    // 马来语
                return "ms-MY";
            case "fa":    // 波斯语
                return "fa-IR";
            case "ca":    // 加泰罗尼亚语
                return "ca-ES";
            case "el":    // 希腊语
                return "el-GR";
            default:
                // 如果无法识别，返回 null
                return null;
        }
    }

    /**
     * 获取默认的候选语言列表
     *
     * @return 候选语言列表
     */
    private List<String> getDefaultCandidateLanguages() {
        // The result always has four entries: these three fixed codes plus either the system code
        // or a fallback.
        List<String> candidates = new ArrayList<>();
        candidates.add("zh-CN");  // 中文（简体）
        candidates.add("en-US");  // 英语（美国）
        candidates.add("es-ES");  // 西班牙语（西班牙）

        // 获取系统语言
        String systemLanguage = getSystemLanguageCode();
        if (!TextUtils.isEmpty(systemLanguage)) {
            // 检查系统语言是否已经在候选列表中
            if (!systemLanguage.equals("zh-CN") &&
                    !systemLanguage.equals("en-US") &&
                    !systemLanguage.equals("es-ES")) {
                candidates.add(systemLanguage);
                LogUtil.debug(TAG, "Added system language to candidate list: " + systemLanguage);
            } else {
                // 如果系统语言已经在列表中，添加一个不同的语言
                String fallbackLanguage = getFallbackLanguage();
                candidates.add(fallbackLanguage);
                LogUtil.debug(TAG, "System language is already in list, using fallback: " + fallbackLanguage);
            }
        } else {
            // 如果获取系统语言失败，添加一个备用语言
            String fallbackLanguage = getFallbackLanguage();
            candidates.add(fallbackLanguage);
            LogUtil.debug(TAG, "Failed to get system language, using fallback: " + fallbackLanguage);
        }

        return candidates;
    }

    /**
     * 获取系统语言代码
     *
     * @return Microsoft 格式的语言代码，如 "zh-CN", "en-US"
     */
    private String getSystemLanguageCode() {
        try {
            // Example: language "nb" with country "NO" gives "nb-NO", which is accepted by the
            // array. Language "pt" with no country goes through addDefaultRegion and gives
            // "pt-BR".
            Locale systemLocale = MultiLanguageUtil.getSysPreferredLocale();
            if (systemLocale != null) {
                String language = systemLocale.getLanguage();
                String country = systemLocale.getCountry();

                // 构建 Microsoft 格式的语言代码
                String msLanguageCode;
                if (!TextUtils.isEmpty(country)) {
                    // 格式为 "zh-CN", "en-US" 等
                    msLanguageCode = language + "-" + country.toUpperCase();
                } else {
                    // 如果没有国家信息，尝试添加默认区域
                    msLanguageCode = addDefaultRegion(language);
                }

                // 验证语言代码是否在支持列表中
                if (!TextUtils.isEmpty(msLanguageCode) && isValidMsLanguageCode(msLanguageCode)) {
                    LogUtil.debug(TAG, "System language: " + language + ", country: " + country +
                            ", converted to: " + msLanguageCode);
                    return msLanguageCode;
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "Error getting system language: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取备用语言（当系统语言不可用或已在候选列表中时）
     *
     * @return 备用语言代码
     */
    private String getFallbackLanguage() {
        // 根据系统语言选择备用语言
        try {
            Locale systemLocale = MultiLanguageUtil.getSysPreferredLocale();
            if (systemLocale != null) {
                // Matching is by prefix of the lowercased language. "zh" gives "fr-FR", "fa" gives
                // "ja-JP", "uk" gives "de-DE" and "en" gives "ja-JP". "ja-JP" is also returned
                // when the locale is null or the lookup throws.
                String language = systemLocale.getLanguage().toLowerCase();

                // 根据系统语言选择合适的备用语言
                if (language.startsWith("zh") || language.startsWith("ja") || language.startsWith("ko")) {
                    // 中日韩系统，备用语言选择法语
                    return "fr-FR";
                } else if (language.startsWith("ar") || language.startsWith("he") || language.startsWith("fa")) {
                    // 阿拉伯语、希伯来语、波斯语系统，备用语言选择日语
                    return "ja-JP";
                } else if (language.startsWith("ru") || language.startsWith("uk") || language.startsWith("pl")) {
                    // 俄语、乌克兰语、波兰语系统，备用语言选择德语
                    return "de-DE";
                } else {
                    // 其他语言，备用语言选择日语
                    return "ja-JP";
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "Error getting fallback language: " + e.getMessage());
        }

        // 默认返回日语
        return "ja-JP";
    }

    /**
     * 验证是否为有效的 Microsoft ASR 语言代码
     *
     * @param languageCode 语言代码
     * @return 是否有效
     */
    private boolean isValidMsLanguageCode(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return false;
        }

        // Microsoft ASR 支持的语言代码列表（部分）
        String[] supportedCodes = {
                "zh-CN", "zh-TW", "zh-HK",  // 中文
                "en-US", "en-GB", "en-AU", "en-CA", "en-IN",  // 英语
                "es-ES", "es-MX", "es-AR",  // 西班牙语
                "fr-FR", "fr-CA",  // 法语
                "de-DE",  // 德语
                "it-IT",  // 意大利语
                "pt-BR", "pt-PT",  // 葡萄牙语
                "ja-JP",  // 日语
                "ko-KR",  // 韩语
                "ru-RU",  // 俄语
                "ar-SA", "ar-EG",  // 阿拉伯语
                "hi-IN",  // 印地语
                "th-TH",  // 泰语
                "vi-VN",  // 越南语
                "id-ID",  // 印尼语
                "tr-TR",  // 土耳其语
                "pl-PL",  // 波兰语
                "nl-NL",  // 荷兰语
                "sv-SE",  // 瑞典语
                "da-DK",  // 丹麦语
                "fi-FI",  // 芬兰语
                "nb-NO",  // 挪威语
                "cs-CZ",  // 捷克语
                "hu-HU",  // 匈牙利语
        };

        for (String code : supportedCodes) {
            if (code.equals(languageCode)) {
                return true;
            }
        }

        // 也可以检查是否在 TextTrans 语言列表中
        List<LanguageListItem> ttList = LanguageConstant.getTextTransLanguageList();
        LanguageListItem ttItem = LanguageConstant.getLanguageListItem(languageCode, ttList);
        return ttItem != null;
    }
}
