// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): speech translation (recognition,
// translation and synthesis). Recognizes stand-in speech (see SimSpeech) in the written audio and
// reports, per utterance, an "asr" result, a "trans" result into target_lang and, when use_tts is
// "true", a "tts" result whose audio is the translation as stand-in speech.
package com.iflytek.sparkchain.core.ast;

import com.iflytek.sparkchain.core.SimSpeech;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.asr.RegionType;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub ignores the region, the encoding and the sample rate. Its translation only tags the
 * source text with the target language instead of translating it.
 */
public class AST {

    private final Map<String, Object> params = new HashMap<>();
    private ASTCallbacks callbacks;
    private Object usrTag;
    private String language;
    private boolean running;
    private SimSpeech.Decoder decoder;

    public AST(RegionType regionType) {
    }

    public void setParams(String key, Object value) {
        params.put(key, value);
    }

    public void registerCallbacks(ASTCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int start(String language, String encoding, int sampleRate, Object usrTag) {
        // Besides SparkChain init, the stub refuses to start only when no ast_appid parameter has
        // been set.
        if (!SparkChain.getInst().isInit() || params.get("ast_appid") == null) {
            return SparkChain.ERR_NOT_INIT;
        }
        this.language = language;
        this.usrTag = usrTag;
        this.decoder = new SimSpeech.Decoder();
        running = true;
        return 0;
    }

    public int write(byte[] data) {
        if (!running) {
            return SparkChain.ERR_NOT_INIT;
        }
        String target = String.valueOf(params.get("target_lang"));
        for (String text : decoder.feed(data)) {
            if (callbacks == null) {
                continue;
            }
            callbacks.onResult(new ASTResult("asr", 2, text, null, null, 0), usrTag);
            String dst = SimSpeech.translate(text, target);
            callbacks.onResult(new ASTResult("trans", 2, null, new ASTTransResult(text, dst, language, target), null, 0), usrTag);
            if ("true".equals(String.valueOf(params.get("use_tts")))) {
                byte[] audio = SimSpeech.encode(dst);
                callbacks.onResult(new ASTResult("tts", 2, null, null, new ASTTtsResult(audio, 3), 0), usrTag);
            }
        }
        return 0;
    }

    /**
     * The immediate flag is ignored; the stub closes a running session with one empty asr result
     * whose isEnd is 1.
     */
    public int stop(boolean immediate) {
        if (running && callbacks != null) {
            callbacks.onResult(new ASTResult("asr", 2, "", null, null, 1), usrTag);
        }
        running = false;
        return 0;
    }

    public static class ASTResult {
        private final String resType;
        private final int status;
        private final String data;
        private final ASTTransResult transResult;
        private final ASTTtsResult ttsResult;
        private final int isEnd;

        ASTResult(String resType, int status, String data, ASTTransResult transResult, ASTTtsResult ttsResult, int isEnd) {
            this.resType = resType;
            this.status = status;
            this.data = data;
            this.transResult = transResult;
            this.ttsResult = ttsResult;
            this.isEnd = isEnd;
        }

        public String getResType() {
            return resType;
        }

        public int getStatus() {
            return status;
        }

        public String getData() {
            return data;
        }

        public ASTTransResult getTransResult() {
            return transResult;
        }

        public ASTTtsResult getTtsResult() {
            return ttsResult;
        }

        public int getIsEnd() {
            return isEnd;
        }
    }

    public static class ASTTransResult {
        private final String src;
        private final String dst;
        private final String from;
        private final String to;

        ASTTransResult(String src, String dst, String from, String to) {
            this.src = src;
            this.dst = dst;
            this.from = from;
            this.to = to;
        }

        public String getSrc() {
            return src;
        }

        public String getDst() {
            return dst;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public int getType() {
            return 0;
        }

        public boolean isEnd() {
            return true;
        }
    }

    public static class ASTTtsResult {
        private final byte[] audio;
        private final int status;

        ASTTtsResult(byte[] audio, int status) {
            this.audio = audio;
            this.status = status;
        }

        public byte[] getAudio() {
            return audio;
        }

        public int getLen() {
            return audio == null ? 0 : audio.length;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class ASTError {
        private final String code;
        private final String desc;

        ASTError(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
