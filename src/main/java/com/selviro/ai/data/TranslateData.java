/*
 * Holds one text translation: a tag, the source and output languages, and the source and output
 * texts. It is filled in one constructor call or through setters.
 */
package com.selviro.ai.data;

/**
 * 文本翻译结果
 */
public class TranslateData {

    private String tag;
    private String srcLang;
    private String outLang;
    private String srcText;
    private String outText;

    /**
     * All five fields start null, and none is checked when set.
     */
    public TranslateData() {
    }

    /**
     * The argument order is tag, srcLang, outLang, srcText, outText. All five are Strings, so a
     * swap compiles and silently moves values between fields.
     */
    public TranslateData(String tag, String srcLang, String outLang, String srcText, String outText) {
        this.tag = tag;
        this.srcLang = srcLang;
        this.outLang = outLang;
        this.srcText = srcText;
        this.outText = outText;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getOutLang() {
        return outLang;
    }

    public void setOutLang(String outLang) {
        this.outLang = outLang;
    }

    public String getSrcText() {
        return srcText;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public String getOutText() {
        return outText;
    }

    public void setOutText(String outText) {
        this.outText = outText;
    }

    @Override
    public String toString() {
        // Prints both texts in full alongside their languages.
        return "TranslateData{" +
                "tag=" + tag +
                ", srcLang=" + srcLang +
                ", outLang=" + outLang +
                ", srcText=" + srcText +
                ", outText=" + outText +
                '}';
    }
}
