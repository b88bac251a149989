// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): input audio description.
package com.iflytek.sparkchain.core.asr;

public class AudioAttributes {
    int sampleRate = 16000;
    String encoding = "raw";
    int channels = 1;
    int bitdepth = 16;

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setBitdepth(int bitdepth) {
        this.bitdepth = bitdepth;
    }
}
