/*
 * Runs a two-way spoken conversation: a bound recording service captures audio, which is chunked,
 * encoded and fed to a streaming speech recognizer, and the recognized text is sent to a listener
 * together with its translation. startRTASR builds and starts the recognizer on a single-thread
 * executor, then starts the duration ticker and the recording service; stopRTASR queues the
 * teardown on that same executor. Text is given role A when its dominant language matches the
 * first language and role B when it matches the second. Each piece is posted once as recognized
 * and again once its translation arrives. When the recognizer reports status 2, a new session
 * starts with the same languages, so recognition goes on until it is stopped or an error occurs;
 * the volatile flags are shared between caller threads, the executor, the recognizer callbacks and
 * the service's audio callback.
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
import com.iflytek.sparkchain.core.asr.Segment;
import com.iflytek.sparkchain.core.asr.Transcription;
import com.sparkchain.audio.AudioEncoder;
import com.sparkchain.audio.AudioFormat;
import com.selviro.ai.R;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FreeTalkModelImplIfOversea implements FreeTalkModel {
    public static final String TAG = "FreeTalkModelImplIfOversea";
    private final Context appContext;
    private ASR asr;
    private final MTModel mtModel;
    private final ExecutorService executorService;
    private volatile boolean isASRRunning;//当前ASR是否正在运行
    private volatile boolean isPause;//ASR是否暂停

    private FreeTalkModel.IDataCallback<RTASRData> asrTextListener;
    private FreeTalkModel.IDataCallback<Double> dbChangeListener;
    private FreeTalkModel.IDataCallback<Boolean> recordListener; //录音状态监听
    private FreeTalkModel.IDataCallback<Long> recordDurationListener;
    private FreeTalkModel.IDataCallback<ErrorMsg> errorListener;
    /**
     * These keep the last start arguments, so the restart after status 2 can call startRTASR again
     * with the same tag and languages.
     */
    private String tempLanguage;
    private String tempTag;
    private String tempTranLanguage;
    /**
     * Count of transcriptions in the current session already turned into output; the result
     * handler starts from this index, so each one is emitted once. It is reset to 0 on every
     * start.
     */
    private int lastWordIndex;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Timestamp of the last duration tick; each tick adds the time since then to recordDuration,
     * which is in milliseconds.
     */
    private long startTime;
    private long recordDuration; //录音时长
    private boolean tempIsTran;
    private AudioRecordService audioRecordService;
    private boolean isAudioServiceBound = false;

    public AudioEncoder encoder;

    public FreeTalkModelImplIfOversea() {
        appContext = ContextUtil.getAppContext();
        mtModel = new MTModelImplIfOversea();
        executorService = Executors.newSingleThreadExecutor();
        // The encoder output must match the attributes given to the recognizer in startRTASR:
        // speex-wb at 16000 Hz.
        encoder = new AudioEncoder(AudioFormat.SPEEX_WB, 16000, 7); // 现实数据是speex


    }

    @Override
    public void onClean() {
        // The stop is queued before the executor shuts down, and shutdown still runs tasks already
        // queued. After this, execute throws RejectedExecutionException, so the model cannot be
        // started again.
        stopRTASR();
        stopRecordingDurationTask();
        executorService.shutdown();
        mtModel.onClean();
        encoder.finish();
        // Unbind only when connected; the service is also stopped explicitly, because it was
        // launched with startService and stays alive after unbinding.
        if (isAudioServiceBound) {
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.stopService(serviceIntent);
    }

    @Override
    public void setErrorListener(FreeTalkModel.IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage) {
        // Synchronized with this flag, a call while a session runs returns at once and keeps the
        // old languages; it is also re-entered from the recognizer callback.
        if (isASRRunning) {
            return;
        }
        tempLanguage = language;
        tempTranLanguage = tranLanguage;
        tempTag = tag;
        isASRRunning = true;
        isPause = false;
        // A new session delivers its transcriptions from index 0 again.
        lastWordIndex = 0;
        // Building and starting the recognizer runs off the caller's thread; stopRTASR queues on
        // the same executor, so the two never overlap.
        executorService.execute(() -> {
            asr = new ASR("mq_cbm", "iat", "mandarin");
            asr.registerCallbacks(new AsrCallbacks() {
                @Override
                public void onResult(ASR.ASRResult result, Object usrTag) {
                    int status = result.getStatus();
                    LogUtil.debug(TAG, "onASRResult begin = " + result.getBegin());
                    LogUtil.debug(TAG, "onASRResult end = " + result.getEnd());
                    LogUtil.debug(TAG, "onASRResult status = " + status);
                    LogUtil.debug(TAG, "onASRResult bestMatchText = " + result.getBestMatchText());
                    LogUtil.debug(TAG, "onASRResult tag = " + usrTag);
                    // Status 2 ends this session. The flag is cleared first, or the guard in
                    // startRTASR would return without restarting.
                    if (status == 2) {
                        isASRRunning = false;
                        //启动下轮识别
                        startRTASR(tempTag, tempLanguage, tempTranLanguage);
                        return;
                    }
                    // One id per result; the recognized and translated notifications share it, so
                    // a listener can match the two.
                    String uuid = TAG + System.currentTimeMillis();
                    StringBuilder textSb = new StringBuilder();
                    Map<String, Integer> lgCountMap = new HashMap<>();
                    List<Transcription> transcription = result.getTranscriptions();
                    int maxCount = 0;
                    String resultTextLang = null;
                    // The language counted most often across the new segments wins. For segments
                    // tagged en, zh, zh: en reaches 1 and wins, then zh reaches 2 > 1 and wins. On
                    // a tie, the language that first reached the count stays, so en, zh gives en.
                    for (int i = lastWordIndex; i < transcription.size(); i++) {
                        lastWordIndex++;
                        Transcription itResult = transcription.get(i);
                        List<Segment> segments = itResult.getSegments();
                        for (int j = 0; j < segments.size(); j++) {
                            Segment segment = segments.get(j);
                            String text = segment.getText();
                            String lg = segment.getLg();
                            textSb.append(text);
                            Integer count = lgCountMap.get(lg);
                            if (count == null) {
                                count = 1;
                            } else {
                                count++;
                            }
                            lgCountMap.put(lg, count);
                            // 记录出现次数最多的语种
                            if (count > maxCount) {
                                resultTextLang = lg;
                                maxCount = count;
                            }
                        }
                    }
                    // Null when the result holds no new segments, and then nothing is emitted.
                    if (resultTextLang != null) {
                        LogUtil.debug(TAG, "onASRResult language = " + language);
                        LogUtil.debug(TAG, "onASRResult tranLanguage = " + tranLanguage);
                        LogUtil.debug(TAG, "onASRResult resultTextLang = " + resultTextLang);
                        LogUtil.debug(TAG, "onASRResult textSb = " + textSb);
                        LogUtil.debug(TAG, "onASRResult lgCountMap = " + GsonUtil.toJson(lgCountMap));
                        LanguageListItem languageListItem = IflyLanguageConstant.getLanguageListItem(language, IflyLanguageConstant.getFreeTalkLanguageList());
                        LanguageListItem tranLanguageListItem = IflyLanguageConstant.getLanguageListItem(tranLanguage, IflyLanguageConstant.getFreeTalkLanguageList());
                        // Languages not found in the free-talk list produce no output for this
                        // result.
                        if (languageListItem == null || tranLanguageListItem == null) {
                            return;
                        }
                        String text = textSb.toString();
                        // Text whose dominant language matches neither side falls through both
                        // branches and is dropped.
                        if (resultTextLang.equals(languageListItem.getAiAsrLang())) {
                            //返现简体转繁体
                            if (tempLanguage.equals("zh-Hant")) {
                                text = ChineseConverter.convert(text, ConversionType.S2T, ContextUtil.getAppContext());
                            } else if (tempLanguage.equals("zh-TW")) {
                                text = ChineseConverter.convert(text, ConversionType.S2TW, ContextUtil.getAppContext());
                            }
                            // Posted first with data state 2, translation state 0 and an empty
                            // translation. The same object is changed and posted again when the
                            // translation arrives.
                            RTASRData RTASRData = new RTASRData(Role.A.name(), uuid, 2, language, text, 0, tranLanguage, "");
                            notifyRTASRData(RTASRData);
                            // If the translation comes back null, the listener only ever sees the
                            // first notification.
                            mtModel.translate(uuid, language, tranLanguage, text, tranDataSet -> {
                                if (tranDataSet != null) {
                                    RTASRData.setDataState(0);
                                    RTASRData.setTranState(2);
                                    RTASRData.setTransData(tranDataSet.getOutText());
                                    notifyRTASRData(RTASRData);
                                }
                            });
                        } else if (resultTextLang.equals(tranLanguageListItem.getAiAsrLang())) {
                            //返现简体转繁体
                            if (tranLanguage.equals("zh-Hant")) {
                                text = ChineseConverter.convert(text, ConversionType.S2T, ContextUtil.getAppContext());
                            } else if (tranLanguage.equals("zh-TW")) {
                                text = ChineseConverter.convert(text, ConversionType.S2TW, ContextUtil.getAppContext());
                            }
                            RTASRData RTASRData = new RTASRData(Role.B.name(), uuid, 2, tranLanguage, text, 0, language, "");
                            notifyRTASRData(RTASRData);
                            mtModel.translate(uuid, tranLanguage, language, text, tranDataSet -> {
                                if (tranDataSet != null) {
                                    RTASRData.setDataState(0);
                                    RTASRData.setTranState(2);
                                    RTASRData.setTransData(tranDataSet.getOutText());
                                    notifyRTASRData(RTASRData);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onBeginOfSpeech() {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onError(final ASR.ASRError error, Object usrTag) {
                    LogUtil.debug(TAG, "ASR.ASRError error " + error.getCode());
                    // An error ends recognition without the automatic restart that status 2
                    // triggers, and it is reported to the error listener.
                    isASRRunning = false;
                    stopRTASR();
                    notifyError(new ErrorMsg(TAG, error.getCode(), "asr error:" + error.getCode()));
                }

                @Override
                public void onRecordVolume(double volume, int EventStatus) {
                }
            });
            // These attributes describe the encoded stream that dealPCMData writes: mono, 16-bit,
            // speex-wb at 16000 Hz.
            AudioAttributes audioAttributes = new AudioAttributes();
            audioAttributes.setChannels(1);
            audioAttributes.setEncoding("speex-wb");
            audioAttributes.setSampleRate(16000);
            audioAttributes.setBitdepth(16);
            asr.vgap(1000);
            asr.vadEos(60000);
            // A return of 0 means started: only then do the duration ticker and audio capture
            // begin. Any other code clears the flag and is reported with error code 1.
            final int ret = asr.start(audioAttributes, TAG);
            LogUtil.debug(TAG, "asr.arun ret:" + ret);
            if (ret == 0) {
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();
                startAudioService();
            } else {
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "run error:" + ret));
            }
        });
    }

    /**
     * bindService connects asynchronously, so on the first start this check usually fails and
     * recording begins in onServiceConnected instead. On later starts the service is already bound
     * and recording resumes here.
     */
    private void startAudioService() {
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.startService(serviceIntent);
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

        if (isAudioServiceBound && audioRecordService != null) {
            audioRecordService.startRecording();
        }
    }

    /**
     * This runs on the same single-thread executor as the start task, so a pending start finishes
     * before the stop takes effect. The running flag is cleared at once, so a start right after
     * is not ignored.
     */
    @Override
    public void stopRTASR() {
        // The flag is cleared at once, so onAudioData stops forwarding audio before the queued
        // stop runs.
        isASRRunning = false;
        executorService.execute(() -> {
            stopRecordingDurationTask();
            // The duration is reset and reported as 0 to the listener, so the next session counts
            // from zero.
            recordDuration = 0;
            notifyRecordDuration();

            if (isAudioServiceBound && audioRecordService != null) {
                audioRecordService.stopRecording();
            }

            if (asr != null) {
                asr.stop(true);
            }
        });
    }

    @Override
    public void setRTASRListener(FreeTalkModel.IDataCallback<RTASRData> dataCallback) {
        this.asrTextListener = dataCallback;
    }

    @Override
    public void setDbChangeListener(FreeTalkModel.IDataCallback<Double> dbChangeListener) {
        this.dbChangeListener = dbChangeListener;
    }

    @Override
    public boolean isRecording() {
        // False whenever the service is not connected, even if recognition is running.
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    @Override
    public void setRecordListener(FreeTalkModel.IDataCallback<Boolean> recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * 返回RTASRData
     */
    private void notifyRTASRData(RTASRData rtasr) {
        // Null data is ignored; listener callbacks run on whatever thread calls this, such as the
        // recognizer or translation thread.
        if (rtasr != null) {
            LogUtil.debug(TAG, "notifyRTASRData " + rtasr);
            if (asrTextListener != null) {
                asrTextListener.onResult(rtasr);
            }
        }
    }

    /**
     * Any previous ticker is shut down first, so only one ticker adds to recordDuration at a time.
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // Example: startTime t, a tick at t+1003 adds 1003 ms and moves startTime to t+1003. The
        // zero initial delay makes the first tick add almost nothing.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long currentTimeMillis = System.currentTimeMillis();
            long costTime = currentTimeMillis - startTime;
            recordDuration += costTime;
            startTime = currentTimeMillis;
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }


    /**
     * 录音时长
     */
    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    private void stopRecordingDurationTask() {
        // Stopping keeps the accumulated recordDuration; only stopRTASR resets it.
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
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }

    /**
     * Splits n bytes into pieces of at most 1280. For n = 3000 that gives 1280, 1280 and 440. Only
     * the first n bytes of pcmBytes are read.
     */
    private void dealPCMData(byte[] pcmBytes, int n) {
        // 一次传送1280的数据
        for (int i = 0; i < n; i += 1280) {
            int len = Math.min(1280, n - i);
            byte[] partBuffer = new byte[len];
            System.arraycopy(pcmBytes, i, partBuffer, 0, len);

            // A null result means the encoder produced nothing for this piece, and nothing is
            // written.
            byte[] encode = encoder.encode(partBuffer, false);
            if (encode != null) {
                asr.write(encode.clone());
            }
        }
    }

    /**
     * Owns the link to the recording service and routes its audio, level and state callbacks into
     * this model.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;
            // set notification config
            audioRecordService.setNotificationConfig(appContext.getString(R.string.ysai_ai_free_talk), appContext.getString(R.string.ysai_recording_recognition), null);
            // 设置服务监听器
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] pcmBytes, int n) {
                    // Audio is dropped unless a session is running and not paused, so the service
                    // can keep capturing between sessions.
                    if (isASRRunning && asr != null && !isPause) {
                        dealPCMData(pcmBytes, n);
                    }
                }

                @Override
                public void onDecibelReport(double decibel) {
                    if (dbChangeListener != null) {
                        dbChangeListener.onResult(decibel);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    notifyRecord(isRecording);
                }
            });
            // 如果服务连接建立时ASR正在运行，立即开始录音
            if (isASRRunning) {
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes isRecording and the stop path skip the service until it
            // reconnects.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };


}
