// Stand-in for the SparkChain audio codec library (part of the vendor bundle, not served).
package com.sparkchain.audio;

public enum AudioFormat {
    SPEEX_WB,
    OPUS_WB
}
