package com.selviro.elephantnose.constant;

import java.util.Locale;

public class ApiConstant {
    public static final int LANGUAGE_CHINESE = 1;
    public static final int LANGUAGE_ENGLISH = 2;

    /**
     * Language code the server takes for texts it sends (SMS, mails): 1 Chinese, 2 English.
     */
    public static int getLanguageCode(Locale locale) {
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage()) ? LANGUAGE_CHINESE : LANGUAGE_ENGLISH;
    }
}
