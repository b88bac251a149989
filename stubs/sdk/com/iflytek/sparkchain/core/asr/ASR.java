// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): one-shot speech recognition.
// Recognizes stand-in speech (see SimSpeech) in the written audio; an utterance is reported as a
// result (status 1, its text split into segments tagged by script language) and then ends the
// session (status 2).
package com.iflytek.sparkchain.core.asr;

import com.iflytek.sparkchain.core.SimSpeech;
import com.iflytek.sparkchain.core.SparkChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Unlike the SDK, whose engine recognizes real speech, this stub turns only SimSpeech tones into
 * words. Once a callback is registered, the first utterance ends the session, so later writes
 * return ERR_NOT_INIT until start is called again.
 */
public class ASR {

    private final String language;
    private AsrCallbacks callbacks;
    private Object usrTag;
    private boolean running;
    private SimSpeech.Decoder decoder;
    private final List<Transcription> transcriptions = new ArrayList<>();
    private final StringBuilder allText = new StringBuilder();
    private String sid;
    private long writtenBytes;

    public ASR() {
        this("zh_cn", "iat", "mandarin");
    }

    /**
     * The stub keeps language but never reads it, and it drops domain and accent, which the SDK
     * uses to configure recognition.
     */
    public ASR(String language, String domain, String accent) {
        this.language = language;
    }

    public void registerCallbacks(AsrCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Empty here, as are vgap and dwa, so their settings change nothing in this stub.
     */
    public void vadEos(int ms) {
    }

    public void vgap(int ms) {
    }

    public void dwa(String dwa) {
    }

    public int start(AudioAttributes attributes, Object usrTag) {
        if (!SparkChain.getInst().isInit()) {
            return SparkChain.ERR_NOT_INIT;
        }
        this.usrTag = usrTag;
        this.decoder = new SimSpeech.Decoder();
        this.sid = "ast" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        transcriptions.clear();
        allText.setLength(0);
        writtenBytes = 0;
        running = true;
        return 0;
    }

    public int write(byte[] data) {
        if (!running) {
            return SparkChain.ERR_NOT_INIT;
        }
        long begin = writtenBytes / 32;
        writtenBytes += data.length;
        for (String text : decoder.feed(data)) {
            transcriptions.add(new Transcription(segmentsOf(text)));
            allText.append(text);
            if (callbacks != null) {
                // The words as a result in progress, then the end of the session once the speech
                // is followed by silence.
                callbacks.onResult(new ASRResult(sid, 1, allText.toString(), begin, writtenBytes / 32,
                        new ArrayList<>(transcriptions)), usrTag);
                running = false;
                callbacks.onResult(new ASRResult(sid, 2, allText.toString(), begin, writtenBytes / 32,
                        new ArrayList<>(transcriptions)), usrTag);
                return 0;
            }
        }
        return 0;
    }

    public int stop() {
        return stop(true);
    }

    /**
     * The stub ignores immediate and makes no callback; it only stops accepting audio.
     */
    public int stop(boolean immediate) {
        running = false;
        return 0;
    }

    /**
     * Splits text into word segments (a CJK character or a space-separated word each), each tagged
     * with the iFly language code of its script.
     */
    static List<Segment> segmentsOf(String text) {
        List<Segment> segments = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        String wordLang = null;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            String lg = Character.isLetter(cp) ? languageOf(cp) : null;
            boolean ideograph = "cn".equals(lg) || "ja".equals(lg);
            if (word.length() > 0 && (ideograph || Character.isWhitespace(cp) || (lg != null && !lg.equals(wordLang)))) {
                segments.add(new Segment(word.toString(), wordLang == null ? "cn" : wordLang));
                word.setLength(0);
                wordLang = null;
            }
            word.appendCodePoint(cp);
            if (lg != null) {
                wordLang = lg;
            }
            if (ideograph) {
                segments.add(new Segment(word.toString(), lg));
                word.setLength(0);
                wordLang = null;
            }
        }
        if (word.length() > 0) {
            segments.add(new Segment(word.toString(), wordLang == null ? "cn" : wordLang));
        }
        return segments.isEmpty() ? Collections.singletonList(new Segment(text, "cn")) : segments;
    }

    static String languageOf(int cp) {
        Character.UnicodeScript script = Character.UnicodeScript.of(cp);
        switch (script) {
            case HAN:
                return "cn";
            case HIRAGANA:
            case KATAKANA:
                return "ja";
            case HANGUL:
                return "ko";
            case CYRILLIC:
                return "ru";
            case ARABIC:
                return "ar";
            case THAI:
                return "th";
            default:
                return "en";
        }
    }

    public static class ASRResult {
        private final String sid;
        private final int status;
        private final String bestMatchText;
        private final long begin;
        private final long end;
        private final List<Transcription> transcriptions;

        ASRResult(String sid, int status, String bestMatchText, long begin, long end, List<Transcription> transcriptions) {
            this.sid = sid;
            this.status = status;
            this.bestMatchText = bestMatchText;
            this.begin = begin;
            this.end = end;
            this.transcriptions = transcriptions;
        }

        public String getSid() {
            return sid;
        }

        public int getStatus() {
            return status;
        }

        public String getBestMatchText() {
            return bestMatchText;
        }

        public long getBegin() {
            return begin;
        }

        public long getEnd() {
            return end;
        }

        public List<Transcription> getTranscriptions() {
            return transcriptions;
        }

        public String getRawResult() {
            return "{\"sid\":\"" + sid + "\",\"status\":" + status + "}";
        }
    }

    public static class ASRError {
        private final int code;
        private final String errMsg;
        private final String sid;

        ASRError(int code, String errMsg, String sid) {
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
