/*
 * Runs live speech recognition with optional translation. It uses one of two iFlytek SparkChain
 * speech engines and feeds it from a bound audio recording service. startRTASR resets the session
 * state and then, on a single-thread worker, starts an engine. The real-time engine is used when
 * the source or target language is Uyghur or Tibetan; otherwise a per-sentence recognizer runs,
 * restarting after each finished sentence and sending its final text to a separate translation
 * model. While isASRRunning holds, the service's PCM chunks go to the active engine and a
 * once-a-second task counts recording time. Results reach the listener as RTASRData, where a pid
 * ties each sentence to its later translation, and stopRTASR, queued on the same worker, sends the
 * end state and stops recording and engines.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.AsrCallbacks;
import com.iflytek.sparkchain.core.asr.AudioAttributes;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.selviro.ai.R;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RTASRModelImplIfAll implements RTASRModel {
    public static final String TAG = "RTASRModelImplIfAll";
    private boolean isAudioServiceBound = false;
    private AudioRecordService audioRecordService;
    /**
     * The connection arrives asynchronously after bindService. On connect it sets the notification
     * text and the audio listener, and starts recording itself if a session is already running,
     * because startAudioService can only start recording directly once the service is bound.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;

            // 设置通知配置
            audioRecordService.setNotificationConfig(
                    appContext.getString(R.string.ysai_recording),
                    appContext.getString(R.string.ysai_recording_recognition),
                    null
            );

            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] data, int size) {
                    // Audio is dropped unless a session is running, and it goes only to the engine
                    // chosen by isUsingRTASR.
                    if (isASRRunning){
                        if (isUsingRTASR) {
                            if (rtasr != null) {
                                // The service may pass a buffer larger than its valid byte count,
                                // so only the first size bytes are written. For example, a
                                // 1280-byte buffer with size 640 becomes a 640-byte copy, while a
                                // full buffer is passed as is.
                                rtasr.write(size < data.length ? Arrays.copyOf(data, size) : data);
                            }
                        }else {
                            if (asr != null) {
                                asr.write(size < data.length ? Arrays.copyOf(data, size) : data);
                            }
                        }
                    }
                }

                @Override
                public void onDecibelReport(double db) {
                    if (dbChangeListener != null){
                        dbChangeListener.onResult(db);
                    }

                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    notifyRecord(isRecording);
                }


            });
            if (isASRRunning) {
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes isRecording and stopRTASR skip the service until it
            // reconnects.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };



    private final Context appContext;
    private final MTModel mtModel;
    private RTASRModel.IDataCallback<RTASRData> asrTextListener;
    private RTASRModel.IDataCallback<ErrorMsg> errorListener;
    private RTASRModel.IDataCallback<Boolean> recordListener;
    private RTASRModel.IDataCallback<Long> recordDurationListener;
    private RTASRModel.IDataCallback<Double> dbChangeListener;


    private RTASR rtasr = null;
    private ASR asr = null;

    /**
     * Volatile because it is written on the caller's thread, the worker and the engine error
     * callbacks, and read by the audio callback. It gates audio forwarding, the per-sentence
     * restart and the extra end state sent after a late translation.
     */
    private volatile boolean isASRRunning = false;
    /**
     * Set when an engine starts. It picks which engine receives audio and whether stopRTASR sends
     * the end state straight away.
     */
    private boolean isUsingRTASR;
    /**
     * Sentence id on the per-sentence path. It is renewed at status 0, or made at status 2 when
     * none exists, and is passed to translation so the result matches its sentence.
     */
    private String lastPid;
    /**
     * Latest result, kept for stopRTASR's final end state and, on the real-time path, for giving a
     * translation the pid of the last finished sentence.
     */
    private RTASRData lastRtasrData;
    /**
     * One id per startRTASR call, shared by every result of that session, including the
     * per-sentence restarts.
     */
    private String paraId;
    /**
     * Session arguments kept so the per-sentence path can restart itself with the same settings.
     */
    private String tempLanguage, tempTranLanguage, tempTag;
    private boolean tempIsTran;
    private boolean isWpgs = false;
    /**
     * Created anew for each engine start; startRecordingDurationTask shuts the previous one down
     * first.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Single worker that runs engine starts and stops in call order, so a stop issued right after
     * a start is handled after that start.
     */
    private final ExecutorService executorService;

    public RTASRModelImplIfAll() {
        appContext = ContextUtil.getAppContext();
        mtModel = new MTModelImplIf();
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClean() {
        if (isASRRunning) {
            // 停止识别
            stopRTASR();
        }
        stopRecordingDurationTask();
        // shutdown still runs a stop task already queued by stopRTASR. Any later startRTASR or
        // stopRTASR call is rejected, so the instance cannot be reused after this.
        executorService.shutdown();
        mtModel.onClean();
        if (isAudioServiceBound) {
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }
        // The service is stopped as well as unbound because startAudioService both started and
        // bound it.
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.stopService(serviceIntent);
    }




    @Override
    public void setErrorListener(RTASRModel.IDataCallback<ErrorMsg> listener) {
        errorListener = listener;
    }

    /**
     * Does nothing: audio reaches the engines only through AudioRecordService.
     */
    @Override
    public void writeAudioData(byte[] data) {

    }


    @Override
    public void setPcmFilePath(String pcmFilePath) {

    }

    @Override
    public void enableTTS(boolean enable) {

    }

    @Override
    public void isAutoPlayTTS(boolean isAutoPlay) {

    }

    @Override
    public void setUseExternalAudioData(boolean useExternalAudioData) {

    }

    @Override
    public void startRTASR(String tag, String language) {
        startRTASR(tag, language, null, false);
    }


    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage, boolean isTran) {
        if (isASRRunning) {
            return;
        }
        tempLanguage = language;
        tempTranLanguage = tranLanguage;
        tempTag = tag;
        tempIsTran = isTran;
        isASRRunning = true;
        lastRtasrData = null;
        isWpgs = false;
        lastPid = null;
        paraId = UUID.randomUUID().toString();
        executorService.execute(() -> {
            // The real-time engine is chosen when either language is cn_uyghur or cn_tibetan, for
            // example language cn_uyghur with target cn. Every other pair goes to the per-sentence
            // recognizer.
            if (StringUtil.isEqual(language, "cn_uyghur") || StringUtil.isEqual(language, "cn_tibetan")||
                    StringUtil.isEqual(tranLanguage, "cn_uyghur") || StringUtil.isEqual(tranLanguage, "cn_tibetan")) {
                // 藏文/维语 语音识别
                startRTASRInternal(paraId, tag, language, tranLanguage, isTran);
            } else {
                // 标准语种识别
                startASRInternal(paraId, tag, language, tranLanguage, isTran);
            }
        });

    }


    /**
     * Runs one recognizer session for a single sentence. The result callback calls this again
     * after each finished sentence with the same paraId, so recognition continues across
     * sentences. An unknown language reports an error and starts nothing.
     */
    private void startASRInternal(String paraId, String tag, String language, String tranLanguage, boolean isTran) {
        LanguageListItem languageListItem = IflyLanguageConstant.getLanguageListItem(language, IflyLanguageConstant.getAsrLanguageList());
        if (languageListItem == null) {
            notifyError(new ErrorMsg(TAG, 1, "not find language"));
            return;
        }
        // 识别引擎选择
        isUsingRTASR = false;
        // A new ASR object replaces the previous one on every restart; language, domain and accent
        // come from the matched list entry.
        asr = new ASR(languageListItem.getLanguage(), languageListItem.getDomain(), languageListItem.getAccent());
        // 注册回调以接收结果
        asr.registerCallbacks(new AsrCallbacks() {
            @Override
            public void onResult(ASR.ASRResult asrResult, Object o) {
                int status = asrResult.getStatus();
                LogUtil.debug(TAG, "onASRResult sid = " + asrResult.getSid());
                LogUtil.debug(TAG, "onASRResult begin = " + asrResult.getBegin());
                LogUtil.debug(TAG, "onASRResult end = " + asrResult.getEnd());
                LogUtil.debug(TAG, "onASRResult status = " + status);
                String bestMatchText = asrResult.getBestMatchText();
                LogUtil.debug(TAG, "onASRResult bestMatchText = " + bestMatchText);
                LogUtil.debug(TAG, "onASRResult tag = " + o);
                // Status 0 starts a new sentence id. Status 2 with no id yet also gets one, so
                // every final result carries a pid.
                if (status == 0) {
                    lastPid = UUID.randomUUID().toString();
                }
                if (status == 2 && (StringUtil.isNullOrEmpty(lastPid))) {
                    lastPid = UUID.randomUUID().toString();
                }
                // Conversion follows the session language in tempLanguage: zh-Hant gets general
                // traditional characters and zh-TW the Taiwan variant, before the text is sent or
                // translated.
                if (tempLanguage.equals("zh-Hant")) {
                    // 简转繁
                    bestMatchText = ChineseConverter.convert(bestMatchText, ConversionType.S2T, ContextUtil.getAppContext());
                } else if (tempLanguage.equals("zh-TW")) {
                    // 简转台湾正体
                    bestMatchText = ChineseConverter.convert(bestMatchText, ConversionType.S2TW, ContextUtil.getAppContext());
                }
                // Every result, partial or final, is sent at once with translation state 0 and an
                // empty translation text.
                RTASRData rtasrData = new RTASRData(tag, paraId, status, language, bestMatchText, 0, tranLanguage, "");
                rtasrData.setPid(lastPid);
                notifyRTASRData(rtasrData);
                lastRtasrData = rtasrData;
                // Dialect codes are folded to cn for translation only; the RTASRData keeps the
                // original language. For example, source cn_sichuanese with target en is
                // translated from cn to en.
                String searchLanguage = tempLanguage, targetLanguage = tempTranLanguage;
                if (StringUtil.isEqual(searchLanguage, "cn_wuhanese") || StringUtil.isEqual(searchLanguage, "cn_minnanese") || StringUtil.isEqual(searchLanguage, "cn_shandongnese")
                        || StringUtil.isEqual(searchLanguage, "cn_henanese") || StringUtil.isEqual(searchLanguage, "cn_taiwanese") || StringUtil.isEqual(searchLanguage, "cn_shanxinese")
                        || StringUtil.isEqual(searchLanguage, "cn_hefeinese") || StringUtil.isEqual(searchLanguage, "cn_shanghainese") || StringUtil.isEqual(searchLanguage, "cn_dongbeiese")
                        || StringUtil.isEqual(searchLanguage, "cn_sichuanese") || StringUtil.isEqual(searchLanguage, "cn_changshanese")) {
                    searchLanguage = "cn";
                }

                if (StringUtil.isEqual(targetLanguage, "cn_wuhanese") || StringUtil.isEqual(targetLanguage, "cn_minnanese") || StringUtil.isEqual(targetLanguage, "cn_shandongnese")
                        || StringUtil.isEqual(targetLanguage, "cn_henanese") || StringUtil.isEqual(targetLanguage, "cn_taiwanese") || StringUtil.isEqual(targetLanguage, "cn_shanxinese")
                        || StringUtil.isEqual(targetLanguage, "cn_hefeinese") || StringUtil.isEqual(targetLanguage, "cn_shanghainese") || StringUtil.isEqual(targetLanguage, "cn_dongbeiese")
                        || StringUtil.isEqual(targetLanguage, "cn_sichuanese") || StringUtil.isEqual(targetLanguage, "cn_changshanese")) {
                    targetLanguage = "cn";
                }
                // 一句话结束
                if (status == 2) {
                    // Only a finished sentence is translated, keyed by lastPid, with leading
                    // punctuation and spaces removed. The callback updates and resends the same
                    // RTASRData object already sent as the final result; a null result sends
                    // nothing.
                    mtModel.translate(lastPid, searchLanguage, targetLanguage, StringUtil.removeLeadingPunctuationAndSpaces(bestMatchText), data -> {
                        if (data != null) {
                            rtasrData.setDataState(0);
                            rtasrData.setTranState(2);
                            rtasrData.setTransData(data.getOutText() + " ");
                            notifyRTASRData(rtasrData);
                            // On the ASR path stopRTASR sends the end state only for a translation
                            // that has already returned, so a translation that returns after a
                            // stop sends that end state itself.
                            if (!isASRRunning) {
                                //  已停止识别，再发送一次结束状态
                                rtasrData.setDataState(3);
                                rtasrData.setTranState(0);
                                notifyRTASRData(rtasrData);
                            }
                        }
                    });

                    // The next sentence starts right after translation is requested, without
                    // waiting for it. The restart also resets the duration timer and calls
                    // startAudioService again.
                    if (isASRRunning) {
                        startASRInternal(paraId, tempTag, tempLanguage, tempTranLanguage, tempIsTran);
                    }
                }
            }

            // Any recognizer error reports its code and clears the running flag so audio stops
            // flowing at once, then queues the full stop.
            public void onError(ASR.ASRError asrError, Object o) {
                // 获取错误码并打印到日志中
                LogUtil.debug(TAG, "ASR.ASRError error " + asrError.getCode());
                notifyError(new ErrorMsg(TAG, 1, "asr error:" + asrError.getCode()));
                isASRRunning = false;
                stopRTASR();
            }

            public void onBeginOfSpeech() {
            }

            public void onEndOfSpeech() {
            }

            public void onRecordVolume(double v, int i) {}
        });
        //设置参数
        AudioAttributes audioAttribute = new AudioAttributes();
        // 设置返回结果格式，wpgs 开启流式修正功能
        if (languageListItem.getLanguage().equals("zh_cn") || languageListItem.getLanguage().equals("en_us")) {
            asr.dwa("wpgs"); //（可选）开启流式修正
            isWpgs = true;
        } else {
            isWpgs = false;
        }
        asr.vgap(1000);
        asr.vadEos(60000); // 无语音时间，单位毫秒
        // 开始识别
        int ret = asr.start(audioAttribute, "RTASRModelImplIfAll");
        LogUtil.debug(TAG, "asr.arun ret:" + ret);
        // Only a return of 0 begins timing and audio. On failure the running flag is cleared so a
        // later startRTASR can try again.
        if (ret == 0) {
            startTime = System.currentTimeMillis();
            startRecordingDurationTask();
            // 启动音频服务
            startAudioService();
        } else {
            isASRRunning = false;
            notifyError(new ErrorMsg(TAG, 1, "run error:" + ret));
        }
    }


    /**
     * Starts one long-running real-time session that recognizes speech and, when isTran is set,
     * translates inside the engine, so this path never uses mtModel.
     */
    private void startRTASRInternal(String paraId, String tag, String language, String tranLanguage, boolean isTran) {
        // 识别引擎选择
        isUsingRTASR = true;
        rtasr = new RTASR(Key.getIflyRtasrKey());//创造引擎
        //注册回调以接收结果、发生错误等功能
        rtasr.registerCallbacks(new RTASRCallbacks() {
            @Override
            public void onResult(RTASR.RtAsrResult rtAsrResult, Object o) {
                String sid = rtAsrResult.getSid();
                String data = rtAsrResult.getData();
                String transData = rtAsrResult.getTransResult().getDst();
                LogUtil.debug(TAG, "-----------------------------------");
                LogUtil.debug(TAG, "data:" + data);
                LogUtil.debug(TAG, "data status:" + rtAsrResult.getStatus());
                LogUtil.debug(TAG, "src:" + rtAsrResult.getTransResult().getSrc());
                LogUtil.debug(TAG, "dst:" + transData);
                LogUtil.debug(TAG, "transstatus:" + rtAsrResult.getTransResult().getStatus());
                LogUtil.debug(TAG, "sid:" + sid);
                LogUtil.debug(TAG, "tag:" + o);
                LogUtil.debug(TAG, "-----------------------------------");
                int status = rtAsrResult.getStatus();
                int tranStatus = rtAsrResult.getTransResult().getStatus();
                RTASRData rtasrData = new RTASRData(tag, paraId, status, language, data, tranStatus, tranLanguage, transData);
                // 一句话结束
                if (status == 2) {
                    rtasrData.setPid(UUID.randomUUID().toString());
                    lastRtasrData = rtasrData;
                    notifyRTASRData(rtasrData);
                }
                // A finished translation takes the pid of the last finished sentence so listeners
                // can attach it to that sentence. A translation arriving before any finished
                // sentence is dropped, and a result with both statuses at 2 is delivered twice
                // with one pid.
                if (tranStatus == 2 && lastRtasrData != null) {
                    rtasrData.setPid(lastRtasrData.getPid());
                    notifyRTASRData(rtasrData);
                }
            }

            @Override
            public void onError(RTASR.RtAsrError rtAsrError, Object o) {//获取当前错误码并打印到日志中
                LogUtil.debug(TAG, "errorcode:" + rtAsrError.getCode());
                LogUtil.debug(TAG, "errortag:" + (String) o);
                notifyError(new ErrorMsg(TAG, 1, "rtasr error:" + rtAsrError.getCode()));
                isASRRunning = false;
                stopRTASR();
            }

            public void onBeginOfSpeech() {
            }

            public void onEndOfSpeech() {
            }
        });
        //设置参数
        rtasr.lang(language);
        rtasr.transType("normal");//（可选）需要翻译的时候填入normal
        rtasr.vadMdn(2);
        // The translation strategy and target language are set only when isTran is true.
        if (isTran) {
            rtasr.transStrategy(2);//（可选）需要翻译的时候填入2
            rtasr.targetLang(tranLanguage);//（可选）想要翻译成的语种
        }
        // The tag comes back as the callbacks' second argument, where it is only logged.
        int ret = rtasr.start(tag);
        //tag用于回调结果的标识;
        LogUtil.debug(TAG, "rtasr.start ret:" + ret);
        if (ret == 0) {
            startTime = System.currentTimeMillis();
            startRecordingDurationTask();
            // 启动音频服务
            startAudioService();
        } else {
            isASRRunning = false;
            notifyError(new ErrorMsg(TAG, 1, "run error:" + ret));
        }
    }

    /**
     * The service is started as well as bound. bindService connects asynchronously, so on the
     * first start the bound check fails and onServiceConnected starts recording. On later starts
     * the service is already bound, so recording starts here.
     */
    private void startAudioService() {
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.startService(serviceIntent);
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        if (isAudioServiceBound && audioRecordService != null) {
            audioRecordService.startRecording();
        }
    }


    @Override
    public void stopRTASR() {
        // Runs on the worker, so it takes effect after any start still queued there.
        executorService.execute(() -> {
            LogUtil.debug(TAG, "stopRTASR");
            // The RTASR path gets its end state here. The ASR path gets it here only when the
            // last sentence's translation has already returned; otherwise the translation
            // callback sends it.
            if (lastRtasrData != null && (isUsingRTASR || lastRtasrData.getTranState() == 2)) {
                lastRtasrData.setDataState(3);
                lastRtasrData.setTranState(0);
                notifyRTASRData(lastRtasrData);
            }
            stopRecordingDurationTask();
            // The elapsed time is zeroed and reported as 0.
            recordDuration = 0;
            notifyRecordDuration();
            // Recording stops and the running flag is cleared before the engines stop, so the
            // audio callback forwards nothing more.
            if (isAudioServiceBound && audioRecordService != null) {
                audioRecordService.stopRecording();
            }
            isASRRunning = false;
            // Engine references are kept after a session ends, so each stop stops every engine
            // object that exists, including one left from an earlier session.
            if (asr != null) {
                asr.stop(false);
            }
            if (rtasr != null) {
                rtasr.stop();
            }
            isASRRunning = false;
        });
    }

    @Override
    public boolean isPause() {
        return false;
    }

    @Override
    public void pauseRecord() {

    }

    @Override
    public void resumeRecord() {

    }

    @Override
    public boolean isAST() {
        return false;
    }

    @Override
    public void getAudioFile(RTASRModel.IDataCallback<String> listener) {

    }

    @Override
    public void setRTASRListener(RTASRModel.IDataCallback<RTASRData> listener) {
        asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(RTASRModel.IDataCallback<Double> listener) {
        dbChangeListener = listener;
    }

    @Override
    public void setVoiceSeparationEnable(boolean voiceSeparationEnable) {

    }

    @Override
    public boolean isRTASRRunning() {
        return isASRRunning;
    }

    @Override
    public boolean isRecording() {
        // True only while the service is bound and reports that it is recording.
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    private long startTime;
    private long recordDuration;

    @Override
    public long getRecordDuration() {
        return recordDuration;
    }

    @Override
    public void setRecordDurationListener(RTASRModel.IDataCallback<Long> listener) {
        recordDurationListener = listener;
    }

    /**
     * Results are delivered on whichever thread produced them: an engine callback, the translation
     * callback or the worker running stopRTASR.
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
     * Shuts down any previous timer before creating a new one, so per-sentence restarts never
     * leave two timers adding time.
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // Runs once at once, then one second after each run ends. Each run adds the time since
        // startTime and moves startTime forward: starting at 10000 ms and ticking at 11003 ms adds
        // 1003 ms. recordDuration is cleared only in stopRTASR, so it keeps growing across
        // sentence restarts.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long newTime = System.currentTimeMillis();
            recordDuration = recordDuration + (newTime - startTime);
            startTime = newTime;
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    private void stopRecordingDurationTask() {
        // After shutdown the periodic task is not run again, though a run in progress finishes.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    private void notifyRecord(boolean isRecording) {
        if (recordListener != null) {
            recordListener.onResult(isRecording);
        }
    }

    private void notifyError(ErrorMsg errorMsg) {
        // Errors are dropped when no error listener is set.
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }
}
