// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): one recognized word run and its language.
package com.iflytek.sparkchain.core.asr;

public class Segment {
    private final String text;
    private final String lg;

    Segment(String text, String lg) {
        this.text = text;
        this.lg = lg;
    }

    public String getText() {
        return text;
    }

    public String getLg() {
        return lg;
    }
}
