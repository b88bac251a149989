/*
 * Streams speech recognition, with optional engine-side translation, on one background thread and
 * pushes each result to a single listener as an RTASRData. startRTASR builds, configures and
 * starts the RTASR engine on the executor, writeRecordData forwards PCM only after that start
 * succeeds, and stopRTASR queues the stop on the same executor so it runs after any pending start.
 * Results with status 2 get a new pid, and results with translation status 2 reuse it. For some
 * pairs involving Cantonese, the text is also sent to the MT model and the same object is
 * delivered again.
 */
package com.selviro.ai.model;

import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallRTASRModelImplIf implements CallRTASRModel {
    public static final String TAG = "CallRTASRModelImplIf";
    /**
     * Set synchronously by startRTASR, so a second call returns at once. Cleared by stopRTASR,
     * onError and a failed start. Volatile because the executor thread and the caller of
     * writeRecordData both use it.
     */
    private volatile boolean isASRRunning;
    private volatile boolean isTranRunning;
    private IDataCallback<RTASRData> asrTextListener;
    private RTASR rtasr;
    private final MTModel mtModel = new MTModelImplIf();

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Latest result whose status was 2. Its pid is copied onto later results whose translation
     * status is 2.
     */
    private RTASRData lastRtasrData;

    @Override
    public void onClean() {
        // The stop is queued before shutdown, and shutdown still runs tasks already submitted, so
        // the engine stop still happens.
        stopRTASR();
        executorService.shutdown();
        asrTextListener = null;
    }

    @Override
    public void startRTASR(String tag, String language) {
        startRTASR(tag, language, "", false);
    }

    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage, boolean isTran) {
        if (isASRRunning) {
            return;
        }
        isASRRunning = true;
        isTranRunning = false;
        executorService.execute(() -> {
            rtasr = new RTASR(Key.getIflyRtasrKey());
            rtasr.registerCallbacks(new RTASRCallbacks() {
                @Override

                public void onResult(RTASR.RtAsrResult result, Object usrTag) {
                    String sid = result.getSid();
                    LogUtil.debug(TAG, "-----------------------------------");
                    LogUtil.debug(TAG, "data:" + result.getData());
                    LogUtil.debug(TAG, "RawResult:" + result.getRawResult());
                    LogUtil.debug(TAG, "data status:" + result.getStatus());

                    LogUtil.debug(TAG, "src:" + result.getTransResult().getSrc());
                    LogUtil.debug(TAG, "dst:" + result.getTransResult().getDst());
                    LogUtil.debug(TAG, "trans status:" + result.getTransResult().getStatus());

                    LogUtil.debug(TAG, "sid:" + sid);
                    LogUtil.debug(TAG, "tag:" + usrTag);
                    LogUtil.debug(TAG, "-----------------------------------");

                    int status = result.getStatus();
                    int transStatus = result.getTransResult().getStatus();
                    RTASRData data = new RTASRData((String) usrTag, sid
                            , status
                            , language
                            , result.getData()
                            , transStatus
                            , tranLanguage
                            , result.getTransResult().getDst()
                    );
                    // Order matters: the pid is assigned and the object recorded before the
                    // translation-status check below. A result with both statuses at 2 therefore
                    // copies its own pid.
                    if (status == 2) {
                        data.setPid(UUID.randomUUID().toString());
                        lastRtasrData = data;
                    }
                    data.setData(StringUtil.removeLeadingPunctuationAndSpaces(data.getData()));
                    data.setTransData(StringUtil.removeLeadingPunctuationAndSpaces(data.getTransData()));
                    // Links a translation result to the recognition result it belongs to by
                    // sharing the pid. If no status-2 result has arrived yet, no pid is copied.
                    if (transStatus == 2 && lastRtasrData != null) {
                        data.setPid(lastRtasrData.getPid());
                    }
                    notifyRTASRData(data);

                    // Extra machine translation only when a target is set, one side is Cantonese and the pair is not Mandarin/Cantonese
                    boolean skipTranslate = "cn".equals(language) && "cn_cantonese".equals(tranLanguage)
                            || "cn".equals(tranLanguage) && "cn_cantonese".equals(language)
                            || !"cn_cantonese".equals(language) & !"cn_cantonese".equals(tranLanguage)
                            || StringUtil.isNullOrEmpty(tranLanguage);
                    // With language "cn" and tranLanguage "en", the third clause is true because
                    // neither side is Cantonese, so the text is skipped. With "cn_cantonese" to
                    // "en", all four clauses are false, so a data-state-2 text goes to mtModel.
                    if (!skipTranslate && data.getDataState() == 2) {
                        String string = StringUtil.removeLeadingPunctuationAndSpaces(data.getData());
                        if (!StringUtil.isNullOrEmpty(string)) {
                            // The callback mutates the same object that was already delivered,
                            // setting data state 0, translation state 2 and the MT text, and then
                            // notifies again. A null result leaves the first notification as the
                            // only one.
                            mtModel.translate(tag, language, tranLanguage, string, transData -> {
                                if (transData != null) {
                                    data.setDataState(0);
                                    data.setTranState(2);
                                    data.setTransData(transData.getOutText());
                                    notifyRTASRData(data);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(RTASR.RtAsrError error, Object usrTag) {
                    LogUtil.debug(TAG, "errorcode:" + error.getCode());
                    LogUtil.debug(TAG, "errortag:" + (String) usrTag);
                    // Clearing both flags stops writeRecordData from forwarding audio and lets
                    // startRTASR run again. The engine instance is left in place.
                    isASRRunning = false;
                    isTranRunning = false;
                }

                @Override
                public void onBeginOfSpeech() {
                }

                @Override
                public void onEndOfSpeech() {
                }
            });
            rtasr.lang(language);
            rtasr.transType("normal");
            // Engine-side translation is set up only when isTran is true. The two-argument
            // startRTASR passes false with an empty target.
            if (isTran) {
                rtasr.transStrategy(2);
                rtasr.targetLang(tranLanguage);
            }
            LogUtil.info(TAG, "lang = " + language + " tranLanguage = " + tranLanguage);
            rtasr.vadMdn(2);
            int ret = rtasr.start(tag);
            LogUtil.debug(TAG, "mRTASR.start ret:" + ret);
            // Success opens the audio path. A nonzero return resets both flags so that a later
            // startRTASR can retry.
            if (ret == 0) {
                isTranRunning = true;
            } else {
                isASRRunning = false;
                isTranRunning = false;
            }
        });
    }

    @Override
    public void stopRTASR() {
        // Once onClean has shut the executor down, this block is skipped and the running flag is
        // left as it was.
        if (executorService != null && !executorService.isShutdown()) {
            isASRRunning = false;
            // The stop is queued rather than called directly, so it runs after a pending start
            // task and sees the rtasr that task created.
            executorService.execute(() -> {
                if (rtasr != null) {
                    rtasr.stop();
                }
            });
        }
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        this.asrTextListener = listener;
    }

    @Override
    public boolean isRTASRRunning() {
        return isASRRunning;
    }

    private void notifyRTASRData(RTASRData data) {
        if (data != null) {
            LogUtil.debug(TAG, "notifyRTASRData " + data);
            // Reads the field once, so the null check and the call use the same reference even if
            // onClean clears it meanwhile.
            IDataCallback<RTASRData> listener = asrTextListener;
            if (listener != null) {
                listener.onResult(data);
            }
        }
    }

    @Override
    public void writeRecordData(byte[] pcmData) {
        if (pcmData == null || pcmData.length == 0) {
            return;
        }
        // Audio is dropped unless a start has succeeded and no stop or error has happened since.
        // Null or empty buffers are dropped earlier.
        if (isASRRunning && rtasr != null && isTranRunning) {
            rtasr.write(pcmData);
        }
    }
}
