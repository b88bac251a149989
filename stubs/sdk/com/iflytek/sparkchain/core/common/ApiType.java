// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): service region of the SDK.
package com.iflytek.sparkchain.core.common;

public enum ApiType {
    TYPE_CH,
    TYPE_SG
}
