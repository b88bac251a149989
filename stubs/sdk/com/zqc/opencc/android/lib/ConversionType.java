// Stand-in for android-opencc (JitPack-only AAR with a native converter, not served): conversion kinds used.
package com.zqc.opencc.android.lib;

public enum ConversionType {
    S2T,
    S2TW
}
