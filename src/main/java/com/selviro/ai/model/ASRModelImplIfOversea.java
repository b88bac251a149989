/*
 * Runs speech recognition through the SDK's ASR engine: startASR builds a recognizer on a
 * single-thread executor, configures it for 16 kHz mono speex-wb input and begins recording only
 * if start returns 0. In the recorder's readByte callback, each PCM chunk is cut into 1280-byte
 * pieces, encoded by the shared encoder and written to the engine. Results and errors come back
 * through AsrCallbacks; a status 2 result or any error calls stopASR, which also runs on the
 * executor.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.AsrCallbacks;
import com.iflytek.sparkchain.core.asr.AudioAttributes;
import com.sparkchain.audio.AudioEncoder;
import com.sparkchain.audio.AudioFormat;
import com.selviro.ai.data.ASRData;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.util.AudioRecordUtil;
import com.selviro.ai.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ASRModelImplIfOversea implements ASRModel {
    public static final String TAG = "ASRModelImplIfOversea";

    private ASR asr;
    private ExecutorService executorService;
    private final AudioRecordUtil audioRecordUtil = new AudioRecordUtil();
    private volatile boolean isASRRunning;

    private IDataCallback<ASRData> asrTextListener;
    private IDataCallback<ErrorMsg> errorListener;
    /**
     * Created once and reused across sessions; onClean finishes it.
     */
    public AudioEncoder encoder;

    public ASRModelImplIfOversea() {
        executorService = Executors.newSingleThreadExecutor();
        encoder = new AudioEncoder(AudioFormat.SPEEX_WB, 16000, 7);
    }

    @Override
    public void onClean() {
        // Cleared first so readByte stops feeding the engine at once.
        isASRRunning = false;
        // The stop task is queued before shutdown, and shutdown still runs queued tasks.
        stopASR();
        executorService.shutdown();
        encoder.finish();
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void startASR() {
        // An empty language makes the start task use its default recognizer language.
        startASR("");
    }

    @Override
    public void startASR(String lang) {
        if (isASRRunning) {
            return;
        }
        // Set before the task runs, so a second call returns at once.
        isASRRunning = true;

        executorService.execute(() -> {
            // A new recognizer is made for each session on the executor thread, and dealPCMData
            // writes to it. It recognizes the given language, or "mq_cbm" when none is given.
            asr = new ASR(TextUtils.isEmpty(lang) ? "mq_cbm" : lang, "iat", "mandarin");

            AsrCallbacks asrCallbacks = new AsrCallbacks() {
                @Override
                public void onResult(ASR.ASRResult asrResult, Object usrContext) {
                    LogUtil.debug(TAG, "onASRResult begin = " + asrResult.getBegin());
                    LogUtil.debug(TAG, "onASRResult end = " + asrResult.getEnd());
                    LogUtil.debug(TAG, "onASRResult status = " + asrResult.getStatus());
                    LogUtil.debug(TAG, "onASRResult bestMatchText = " + asrResult.getBestMatchText());
                    LogUtil.debug(TAG, "onASRResult tag = " + usrContext);

                    // The engine's status and best-match text are passed through unchanged.
                    ASRData asrData = new ASRData(asrResult.getStatus(), asrResult.getBestMatchText());
                    notifyASRData(asrData);

                    // Status 2 marks the final result and ends the session.
                    if (asrResult.getStatus() == 2) {
                        isASRRunning = false;
                        stopASR();
                    }
                }

                @Override
                public void onError(ASR.ASRError asrError, Object usrContext) {
                    LogUtil.debug(TAG, "ASR.ASRError error " + asrError.getCode());
                    isASRRunning = false;
                    stopASR();
                    notifyError(new ErrorMsg(TAG, 1, "asr error:" + asrError.getCode()));
                }

                @Override
                public void onBeginOfSpeech() {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onRecordVolume(double volume, int beam) {
                }
            };
            asr.registerCallbacks(asrCallbacks);

            AudioAttributes attr = new AudioAttributes();
            attr.setChannels(1);
            attr.setEncoding("speex-wb");
            attr.setSampleRate(16000);
            // These attributes describe the encoded stream, matching the encoder built in the
            // constructor.
            attr.setBitdepth(16);

            asr.vgap(1000);
            asr.vadEos(60000);
            // TAG is passed as user context and comes back as usrContext in the callbacks.
            int ret = asr.start(attr, TAG);
            LogUtil.debug(TAG, "asr.arun ret:" + ret);

            if (ret == 0) {
                audioRecordUtil.setOnRecordListener(new AudioRecordUtil.OnRecordListener() {
                    @Override
                    public void isStart() {
                    }

                    @Override
                    public void isEnd() {
                    }

                    @Override
                    public void readByte(byte[] bytes, int length) {
                        // Chunks are dropped once the session has stopped.
                        if (!isASRRunning || bytes == null || bytes.length == 0) {
                            return;
                        }
                        dealPCMData(bytes, length);
                    }

                    @Override
                    public void onDecibelReport(double decibel) {
                    }
                });

                audioRecordUtil.startRecord();
            } else {
                // A failed start never begins recording and reports the engine's return code.
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, 1, "run error:" + ret));
            }
        });
    }

    @Override
    public void stopASR() {
        // Queued behind the start task, so it stops the recognizer of the latest session.
        executorService.execute(() -> {
            audioRecordUtil.stopRecord();

            if (asr != null) {
                asr.stop(true);
            }

            isASRRunning = false;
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
        // Asks the recorder directly instead of tracking a flag of its own.
        return audioRecordUtil.isRecording();
    }

    private void notifyASRData(ASRData data) {
        if (data != null && asrTextListener != null) {
            asrTextListener.onResult(data);
        }
    }

    private void notifyError(ErrorMsg errorMsg) {
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }

    // 按 1280 字节分块编码后写入识别引擎
    private void dealPCMData(byte[] datas, int length) {
        // For example, a 3000-byte chunk is encoded as pieces of 1280, 1280 and 440 bytes.
        int dataLen = 0;
        int remain = length;
        while (dataLen < length) {
            int batchSize = Math.min(1280, remain);
            byte[] tmp = new byte[batchSize];
            System.arraycopy(datas, dataLen, tmp, 0, batchSize);
            byte[] data = encoder.encode(tmp, false);
            if (data != null) {
                // Pieces the encoder returns as null are skipped; each written array is a fresh
                // clone.
                asr.write(data.clone());
            }
            dataLen += batchSize;
            remain -= batchSize;
        }
    }
}
