// Stand-in for android-opencc (JitPack-only AAR with a native converter, not served): hands the
// conversion on to opencc4j (served on Maven Central) — S2T simplified to traditional, S2TW
// simplified to Taiwan traditional.
package com.zqc.opencc.android.lib;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.github.houbb.opencc4j.util.ZhTwConverterUtil;

public class ChineseConverter {

    public static String convert(String text, ConversionType type, Context context) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return type == ConversionType.S2TW ? ZhTwConverterUtil.toTraditional(text) : ZhConverterUtil.toTraditional(text);
    }
}
