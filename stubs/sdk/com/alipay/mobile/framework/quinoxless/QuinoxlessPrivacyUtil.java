// Stand-in for the mPaaS privacy switch (QuinoxlessPrivacyUtil): remembers that the user agreed.
package com.alipay.mobile.framework.quinoxless;

import android.content.Context;

public final class QuinoxlessPrivacyUtil {
    private static volatile boolean agreed;

    private QuinoxlessPrivacyUtil() {}

    public static void sendPrivacyAgreedBroadcast(Context context) { agreed = context != null; }

    public static boolean isPrivacyAgreed() { return agreed; }
}
