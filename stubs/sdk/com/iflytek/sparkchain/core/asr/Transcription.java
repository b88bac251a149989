// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): one recognized sentence.
package com.iflytek.sparkchain.core.asr;

import java.util.List;

public class Transcription {
    private final List<Segment> segments;

    Transcription(List<Segment> segments) {
        this.segments = segments;
    }

    public List<Segment> getSegments() {
        return segments;
    }
}
