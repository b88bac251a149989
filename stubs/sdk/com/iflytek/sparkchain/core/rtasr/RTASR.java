// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): real-time transcription with
// optional translation. Recognizes stand-in speech (see SimSpeech) in the written audio; each
// utterance is one final result (status 2), translated into targetLang when one is set.
package com.iflytek.sparkchain.core.rtasr;

import com.iflytek.sparkchain.core.SimSpeech;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.asr.RegionType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * In this stub, apiKey, regionType, lang and every value put in params change no result; only
 * targetLang, roleType and spkdia shape what write reports.
 */
public class RTASR {

    private final String apiKey;
    private final RegionType regionType;
    private final Map<String, Object> params = new HashMap<>();
    private RTASRCallbacks callbacks;
    private Object usrTag;
    private boolean running;
    private SimSpeech.Decoder decoder;
    private String sid;
    private String lang = "cn";
    private String targetLang;
    private int roleType;
    private int spkdia;

    public RTASR(String apiKey) {
        this(apiKey, null);
    }

    public RTASR(String apiKey, RegionType regionType) {
        this.apiKey = apiKey;
        this.regionType = regionType;
    }

    public void registerCallbacks(RTASRCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void lang(String lang) {
        this.lang = lang;
    }

    public void targetLang(String targetLang) {
        this.targetLang = targetLang;
    }

    public void transType(String transType) {
        params.put("transType", transType);
    }

    public void transStrategy(int transStrategy) {
        params.put("transStrategy", transStrategy);
    }

    public void vadMdn(int vadMdn) {
        params.put("vadMdn", vadMdn);
    }

    public void roleType(int roleType) {
        this.roleType = roleType;
    }

    public void OstAccent(String accent) {
        params.put("accent", accent);
    }

    public void OstDomain(String domain) {
        params.put("domain", domain);
    }

    public void OstDwa(String dwa) {
        params.put("dwa", dwa);
    }

    public void OstEncoding(String encoding) {
        params.put("encoding", encoding);
    }

    public void OstLanguageType(int languageType) {
        params.put("languageType", languageType);
    }

    public void OstSpkdia(int spkdia) {
        this.spkdia = spkdia;
    }

    public void setParams(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Starting needs only SparkChain init here; the apiKey given to the constructor is not
     * checked.
     */
    public int start(Object usrTag) {
        if (!SparkChain.getInst().isInit()) {
            return SparkChain.ERR_NOT_INIT;
        }
        this.usrTag = usrTag;
        this.decoder = new SimSpeech.Decoder();
        this.sid = "rta" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        running = true;
        return 0;
    }

    public int write(byte[] data) {
        if (!running) {
            if (callbacks != null) {
                callbacks.onError(new RtAsrError(SparkChain.ERR_NOT_INIT, "not started", sid), usrTag);
            }
            return SparkChain.ERR_NOT_INIT;
        }
        for (String text : decoder.feed(data)) {
            boolean translate = targetLang != null && !targetLang.isEmpty();
            // Translation only prefixes the text with the target language tag; with no target, dst
            // is empty and status is 0.
            TransResult trans = new TransResult(text, translate ? SimSpeech.translate(text, targetLang) : "", translate ? 2 : 0);
            // Speaker separation tags every utterance as speaker 1.
            String role = (roleType > 0 || spkdia > 0) ? "1" : "0";
            String raw = "{\"action\":\"result\",\"code\":\"0\",\"data\":\"{\\\"rl\\\":\\\"" + role + "\\\"}\",\"sid\":\"" + sid + "\"}";
            if (callbacks != null) {
                callbacks.onResult(new RtAsrResult(sid, 2, text, trans, raw), usrTag);
            }
        }
        return 0;
    }

    /**
     * Stopping sends no callback and leaves the decoder as it is; a later write reports an error
     * through onError.
     */
    public int stop() {
        running = false;
        return 0;
    }

    public static class TransResult {
        private final String src;
        private final String dst;
        private final int status;

        TransResult(String src, String dst, int status) {
            this.src = src;
            this.dst = dst;
            this.status = status;
        }

        public String getSrc() {
            return src;
        }

        public String getDst() {
            return dst;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class RtAsrResult {
        private final String sid;
        private final int status;
        private final String data;
        private final TransResult transResult;
        private final String rawResult;

        RtAsrResult(String sid, int status, String data, TransResult transResult, String rawResult) {
            this.sid = sid;
            this.status = status;
            this.data = data;
            this.transResult = transResult;
            this.rawResult = rawResult;
        }

        public String getSid() {
            return sid;
        }

        public int getStatus() {
            return status;
        }

        public String getData() {
            return data;
        }

        public TransResult getTransResult() {
            return transResult;
        }

        public String getRawResult() {
            return rawResult;
        }
    }

    public static class RtAsrError {
        private final int code;
        private final String errMsg;
        private final String sid;

        RtAsrError(int code, String errMsg, String sid) {
            this.code = code;
            this.errMsg = errMsg;
            this.sid = sid;
        }

        public int getCode() {
            return code;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getSid() {
            return sid;
        }
    }
}
