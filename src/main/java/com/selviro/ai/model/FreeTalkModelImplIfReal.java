/*
 * Streams microphone audio from a bound recording service into a real-time speech recognizer,
 * gives each finished sentence to one of two speakers by its detected language, and translates it
 * toward the other speaker's language. startRTASR and stopRTASR both queue their work on one
 * single-thread executor, so engine setup and teardown run in the order they were called, off the
 * caller's thread. After the engine starts, a one-second scheduled task adds up the elapsed
 * recording time. The service connection forwards audio chunks to the engine only while it is
 * running and not paused. Listeners must be set beforehand; each notifier skips a null listener.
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
import com.selviro.ai.R;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeTalkModelImplIfReal implements FreeTalkModel {
    public static final String TAG = "FreeTalkModelImplIf";
    private final Context appContext;
    private final MTModel mtModel  ;
    private       RTASR   asr;
    /**
     * Single-thread executor, so a stop queued after a start runs only once the start lambda has
     * finished creating and starting asr.
     */
    private final ExecutorService executorService;

    /**
     * Volatile because the audio callback thread, the executor and the engine's error callback all
     * read or write these flags.
     */
    private volatile boolean isASRRunning;
    private volatile boolean isPause;
    /**
     * Timestamp of the last duration tick; each tick adds the gap since this value to
     * recordDuration in milliseconds and then moves it forward.
     */
    private          long    startTime;
    private          long    recordDuration;
    private IDataCallback<ErrorMsg>   errorListener;
    private IDataCallback<RTASRData>   asrTextListener;
    private IDataCallback<Boolean> recordListener;
    private IDataCallback<Double> dbChangeListener;
    private IDataCallback<Long>    recordDurationListener;
    private ScheduledExecutorService scheduledExecutorService;
    private AudioRecordService  audioRecordService;

    public FreeTalkModelImplIfReal() {
        appContext = ContextUtil.getAppContext();
        mtModel = new MTModelImplIf();
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClean() {
        // stopRTASR only queues its work. shutdown() on the next lines still lets tasks already
        // queued run, so the stop completes, but any startRTASR called after this is rejected by
        // the executor.
        stopRTASR();
        stopRecordingDurationTask();
        executorService.shutdown();
        mtModel.onClean();
        if (isAudioServiceBound) {
            appContext.unbindService(audioServiceConnection);
            isAudioServiceBound = false;
        }
        // Unbinding alone does not end a service that was also started with startService, so it is
        // stopped explicitly here.
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.stopService(serviceIntent);
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage) {
        if (isASRRunning) return;
        isASRRunning = true;
        isPause = false;
        executorService.execute(() -> {
            // 初始化RTASR
            asr = new RTASR("", RegionType.CN_LLM_TYPE);
            asr.setParams("lang", "autominor");
            // 设置音频格式为PCM
            asr.setParams("audio_encode", "pcm_s16le");
            // 设置采样率为16000
            asr.setParams("samplerate", "16000");
            asr.setParams("eng_vad_mdn","2");
            asr.registerCallbacks(new RTASRCallbacks() {
                @Override
                public void onResult(RTASR.RtAsrResult asrResult, Object usr) {
                    //parse result
                    String data = asrResult.getData();
                    String rawResult = asrResult.getRawResult();
                    int status = asrResult.getStatus();
                    String sid = asrResult.getSid();
                    // asrLang is the language tag that occurs most often among the recognized
                    // words, or null when the raw JSON lacks that structure.
                    String asrLang = extractMainLanguage(rawResult);

                    LogUtil.debug(TAG, "ASR.onResult data:" + data
                            + "\nasrLang:" + asrLang
                            + "\nstatus:" + status
                            + "\nsid:" + sid);
                    // Only results with status 2 are attributed and translated; results with any
                    // other status are only logged.
                    if (status == 2) {
                        LanguageListItem inLgItem = IflyLanguageConstant.getLanguageListItem(language, IflyLanguageConstant.getFreeTalkLanguageList());
                        LanguageListItem outLgItem = IflyLanguageConstant.getLanguageListItem(tranLanguage, IflyLanguageConstant.getFreeTalkLanguageList());
                        // Both codes must appear in the free-talk list, or the sentence is logged
                        // and dropped.
                        if (inLgItem == null || outLgItem == null) {
                            LogUtil.error(TAG, "language not support. language:"+language+" tranLanguage:"+tranLanguage);
                            return;
                        }
                        LogUtil.debug(TAG, "inLgItem: " + inLgItem.getAiAsrLang() + " outLgItem: " + outLgItem.getAiAsrLang());
                        // One id per sentence, shared by the transcript and its later translation
                        // update so the listener can match the two.
                        String transId = UUID.randomUUID().toString();
                        if (asrLang != null) {
                            // The engine's "cn" tag is mapped to "zh" before it is compared with
                            // the items' recognition codes. For example, a majority tag of cn
                            // matches an input item whose code is zh.
                            if (asrLang.equals("cn")) {
                                asrLang = "zh";
                            }
                            // A sentence in the first language goes to role A; one in the second
                            // goes to role B. If the tag matches neither item, nothing is emitted,
                            // and if both items share the same code, the first branch always wins.
                            if (asrLang.equals(inLgItem.getAiAsrLang())) {
                                // Simplified text is converted only for these two target codes;
                                // for any other language, data is passed on unchanged.
                                if (language.equals("zh-Hant")) {
                                    data = ChineseConverter.convert(data, ConversionType.S2T, ContextUtil.getAppContext());
                                } else if (language.equals("zh-TW")) {
                                    data = ChineseConverter.convert(data, ConversionType.S2TW, ContextUtil.getAppContext());
                                }
                                // Sent first with an empty translation and translation state 0.
                                // The same object is then updated and sent again once the
                                // translation arrives, so the listener receives one instance
                                // twice.
                                RTASRData asrData = new RTASRData(Role.A.name(), transId, 2, language, data, 0, tranLanguage, "");
                                notifyRTASRData(asrData);
                                mtModel.translate(transId, language, tranLanguage, data, translateData -> {
                                    // A null translation means no second notification, so the
                                    // sentence keeps its empty translation.
                                    if (translateData != null) {
                                        asrData.setDataState(0);
                                        asrData.setTranState(2);
                                        asrData.setTransData(translateData.getOutText());
                                        notifyRTASRData(asrData);
                                    }
                                });
                            } else if (asrLang.equals(outLgItem.getAiAsrLang())) {
                                if (tranLanguage.equals("zh-Hant")) {
                                    data = ChineseConverter.convert(data, ConversionType.S2T, ContextUtil.getAppContext());
                                } else if (tranLanguage.equals("zh-TW")) {
                                    data = ChineseConverter.convert(data, ConversionType.S2TW, ContextUtil.getAppContext());
                                }
                                RTASRData asrData = new RTASRData(Role.B.name(), transId, 2, tranLanguage, data, 0, language, "");
                                notifyRTASRData(asrData);
                                mtModel.translate(transId, tranLanguage, language, data, translateData -> {
                                    if (translateData != null) {
                                        asrData.setDataState(0);
                                        asrData.setTranState(2);
                                        asrData.setTransData(translateData.getOutText());
                                        notifyRTASRData(asrData);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onError(RTASR.RtAsrError asrError, Object usr) {
                    LogUtil.debug(TAG, "ASR.ASRError error " + asrError.getCode());
                    // The flag is cleared at once so startRTASR can be called again. The queued
                    // stop then also shuts down the recording service and the timer.
                    isASRRunning = false;
                    stopRTASR();
                }
            });

            // A return value of 0 is treated as success; any other value is reported to the error
            // listener as code 1.
            int ret = asr.start(TAG);
            LogUtil.debug(TAG, "asr.arun ret:" + ret);

            if (ret == 0) {
                // startTime is set before the timer starts, so the first tick, which runs with
                // zero delay, adds about 0 ms.
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();
                startAudioService();
            } else {
                // On failure the flag is cleared so a later start is allowed, and no timer or
                // audio service is started.
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "run error:" + ret));
            }
        });
    }

    /**
     * startService keeps the service alive independently of the binding. Binding completes
     * asynchronously, so on a first run recording actually begins in onServiceConnected; the check
     * below only applies when a connection from an earlier run is still bound.
     */
    private void startAudioService() {
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.startService(serviceIntent);
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        if(isAudioServiceBound && audioRecordService!=null) {
            audioRecordService.startRecording();
        }
    }

    @Override
    public void stopRTASR() {
        // Queued behind any pending start, so it stops the engine that start created.
        executorService.execute(() -> {
            stopRecordingDurationTask();
            // Reset and reported so the listener sees zero after a stop.
            recordDuration = 0;
            notifyRecordDuration();

            if(isAudioServiceBound && audioRecordService!=null ){
                audioRecordService.stopRecording();
            }
            if (asr != null) {
                asr.stop();
            }
            isASRRunning = false;
        });
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        this.asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(IDataCallback<Double> listener) {
        this.dbChangeListener = listener;
    }

    @Override
    public boolean isRecording() {
        // Reports false whenever the service is not bound, whatever its own state.
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    @Override
    public void setRecordListener(IDataCallback<Boolean> listener) {
        this.recordListener = listener;
    }

    private void notifyRTASRData(RTASRData asrData) {
        if (asrData != null) {
            LogUtil.debug(TAG, "notifyRTASRData " + asrData);
            if (asrTextListener != null) {
                asrTextListener.onResult(asrData);
            }
        }
    }

    private void startRecordingDurationTask() {
        // Shuts down any earlier scheduler so only one ticking task updates recordDuration at a
        // time.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // Define the task that you want to execute
        Runnable task = () -> {
            long nowTime = System.currentTimeMillis();
            // Adds the real elapsed gap, so drift from the fixed delay does not accumulate.
            // Example: start at 1000, ticks at 1000, 2003 and 3005 add 0, 1003 and 1002, giving
            // 2005 ms.
            recordDuration += (nowTime - startTime);
            startTime = nowTime;
            notifyRecordDuration();
        };

        // Schedule the task to run every second
        scheduledExecutorService.scheduleWithFixedDelay(task, 0, 1, TimeUnit.SECONDS);
    }

    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    private void stopRecordingDurationTask() {
        // shutdown() stops future ticks, but a tick already running may still finish and report.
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
     * Set true in onServiceConnected and false on disconnect or in onClean.
     */
    private boolean isAudioServiceBound = false;

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is the service's in-process LocalBinder.
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;
            
            // Set notification configuration
            audioRecordService.setNotificationConfig(
                appContext.getString(R.string.ysai_ai_free_talk),
                appContext.getString(R.string.ysai_recording_recognition),
                null 
            );
            
            // Set audio data listener
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] data, int size) {
                    // Audio is dropped while the engine is stopped, paused or not yet created.
                    // Only the first size bytes are sent: a 3200-byte buffer with size 1280 sends
                    // a 1280-byte copy, and a full buffer is passed without copying.
                    if (isASRRunning && asr != null && !isPause) {
                        asr.write(size < data.length ? Arrays.copyOf(data, size) : data);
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
                    notifyRecord(isRecording);
                }
            });
            // Covers the case where binding finishes after the engine has already started, which
            // is the usual order on a first run.
            if (isASRRunning) {
                // Start recording
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the references are cleared here; the recognition flag and timer are left as
            // they are.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };

    /**
     * Follows data.cn.st.rt[].ws[].cw[].lg and counts each non-empty lg tag across all words of
     * the result.
     */
    private String extractMainLanguage(String jsonString) {
        LogUtil.debug(TAG, "extractMainLanguage rawResult: " + jsonString);
        if (jsonString == null || jsonString.isEmpty()) {
            return null;
        }
        
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject data = json.optJSONObject("data");
            // A missing level at any depth returns null, which makes onResult drop the sentence.
            if (data == null) return null;
            
            JSONObject cn = data.optJSONObject("cn");
            if (cn == null) return null;
            
            JSONObject st = cn.optJSONObject("st");
            if (st == null) return null;
            
            JSONArray rt = st.optJSONArray("rt");
            if (rt == null) return null;
            
            Map<String, Integer> languageCount = new HashMap<>();
            
            // Traverse rt Array
            for (int i = 0; i < rt.length(); i++) {
                JSONObject rtItem = rt.optJSONObject(i);
                if (rtItem == null) continue;
                
                JSONArray ws = rtItem.optJSONArray("ws");
                if (ws == null) continue;
                
                // Traverse ws array
                for (int j = 0; j < ws.length(); j++) {
                    JSONObject wsItem = ws.optJSONObject(j);
                    if (wsItem == null) continue;
                    
                    JSONArray cw = wsItem.optJSONArray("cw");
                    if (cw == null) continue;
                    
                    // Traverse cw array
                    for (int k = 0; k < cw.length(); k++) {
                        JSONObject cwItem = cw.optJSONObject(k);
                        if (cwItem == null) continue;
                        
                        // 获取语言标识
                        String lg = cwItem.optString("lg", "");
                        // Words without a tag or with an empty tag are not counted.
                        if (!lg.isEmpty()) {
                            Integer count = languageCount.get(lg);
                            languageCount.put(lg, (count == null ? 0 : count) + 1);
                        }
                    }
                }
            }
            
            // Find the language with the most occurrences
            String mainLang = null;
            int maxCount = 0;
            // Strict > keeps the first entry met on ties, and HashMap iteration order is not
            // defined, so ties have no fixed winner. Example: {en:3, zh:5} gives zh.
            for (Map.Entry<String, Integer> entry : languageCount.entrySet()) {
                if (entry.getValue() > maxCount) {
                    maxCount = entry.getValue();
                    mainLang = entry.getKey();
                }
            }
            
            return mainLang;
        } catch (Exception e) {
            LogUtil.error(TAG, "extractMainLanguage error" + e.getMessage());
            return null;
        }
    }

}
