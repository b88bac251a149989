// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): engine region.
package com.iflytek.sparkchain.core.asr;

public enum RegionType {
    CN_LLM_TYPE,
    EU_TYPE,
    SG_TYPE
}
