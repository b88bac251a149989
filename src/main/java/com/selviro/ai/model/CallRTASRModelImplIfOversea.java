/*
 * Streams speech recognition on one background thread and delivers each result to a single
 * listener as an RTASRData, without engine-side translation. The start task picks the EU or SG
 * region from SettingsManager and resolves the language tag to an engine language, accent and
 * domain before starting. A status-3 result resends the previous result with data state 3 and
 * clears the running flag. Translation goes only through the MT model, whose output is delivered
 * by mutating and resending the same RTASRData.
 */
package com.selviro.ai.model;

import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallRTASRModelImplIfOversea implements CallRTASRModel {
    public static final String TAG = "CallRTASRModelImplIfOversea";
    /**
     * Cleared by stopRTASR, onError, a failed start, an unknown language or a status-3 result.
     * startRTASR does nothing while it is true.
     */
    private volatile boolean isASRRunning;
    /**
     * Set only after a successful start. onError and status 3 leave it unchanged, but writes still
     * stop because writeRecordData needs both flags.
     */
    private volatile boolean isTranRunning;
    private IDataCallback<RTASRData> asrTextListener;
    private RTASR rtasr;
    private final MTModel mtModel = new MTModelImplIfOversea();

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Updated by every result whose status is not 3. At status 3 it therefore holds the latest
     * result, which is resent as the closing notification.
     */
    private RTASRData lastRtasrData;

    @Override
    public void onClean() {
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
            if (SettingsManager.getInstance().getServerType() == Constant.SERVER_TYPE_EU) {
                LogUtil.debug(TAG, "startRTASR use EU");
                // The key argument is null; the two branches differ only in region.
                rtasr = new RTASR(null, RegionType.EU_TYPE);
            } else {
                LogUtil.debug(TAG, "startRTASR use SG");
                rtasr = new RTASR(null, RegionType.SG_TYPE);
            }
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
                    LogUtil.debug(TAG, "transstatus:" + result.getTransResult().getStatus());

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
                    // Only status-2 results get a fresh pid. No pid is copied onto translation
                    // results here.
                    if (status == 2) {
                        data.setPid(UUID.randomUUID().toString());
                    }
                    // Example: results with statuses 0, 2 and then 3 produce three notifications.
                    // The last one is the status-2 object again with its data state set to 3. The
                    // status-3 object itself is never delivered.
                    if (status != 3) {
                        lastRtasrData = data;
                        notifyRTASRData(data);
                    } else {
                        if (lastRtasrData != null) {
                            lastRtasrData.setDataState(3);
                            notifyRTASRData(lastRtasrData);
                        }
                        LogUtil.info(TAG, "isEnd");
                        // Clearing the flag here lets startRTASR run again without a stop call.
                        // This code does not stop the engine itself.
                        isASRRunning = false;
                    }
                    // Unlike the domestic class, there is no language-pair skip. Every non-empty
                    // final result is translated when a target is set, and then sent again with
                    // data state 0 and translation state 2.
                    if (data.getDataState() == 2 && !StringUtil.isNullOrEmpty(tranLanguage)) {
                        String string = StringUtil.removeLeadingPunctuationAndSpaces(data.getData());
                        if (!StringUtil.isNullOrEmpty(string)) {
                            // The translated text replaces transData on the same object already
                            // sent, so listeners receive that object a second time.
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
                    // Only the running flag is cleared, which is enough to block writes and allow
                    // a restart.
                    isASRRunning = false;
                }

                @Override
                public void onBeginOfSpeech() {
                }

                @Override
                public void onEndOfSpeech() {
                }
            });

            // An unsupported tag ends the task before rtasr.start. Callbacks are registered but
            // the engine is never started, and isTranRunning stays false.
            LanguageListItem languageListItem = IflyLanguageConstant.getLanguageListItem(language, IflyLanguageConstant.getRtasrLanguageList());
            if (languageListItem == null) {
                isASRRunning = false;
                return;
            }
            // Language, accent and domain all come from the list item, not from the raw tag.
            rtasr.lang(languageListItem.getLanguage());
            rtasr.OstAccent(languageListItem.getAccent());
            rtasr.OstDomain(languageListItem.getDomain());

            rtasr.vadMdn(2);
            rtasr.OstDwa("wpgs");

            LogUtil.info(TAG, "lang = " + language + " tranLanguage = " + tranLanguage);
            int ret = rtasr.start(tag);
            LogUtil.debug(TAG, "mRTASR.start ret:" + ret);
            // Success opens the audio path in writeRecordData. Failure resets both flags so a
            // later start can retry.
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
        // The flag is cleared at once so writes stop immediately, while the engine stop is queued
        // behind any pending start task.
        isASRRunning = false;
        executorService.execute(() -> {
            if (rtasr != null) {
                rtasr.stop();
            }
        });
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
            // The local copy keeps the null check and the call on one reference.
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
        // Audio is forwarded only between a successful start and the first stop, error, status-3
        // result or clean.
        if (isASRRunning && rtasr != null && isTranRunning) {
            rtasr.write(pcmData);
        }
    }
}
