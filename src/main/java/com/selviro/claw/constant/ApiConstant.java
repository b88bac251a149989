package com.selviro.claw.constant;

import java.util.Locale;

/**
 * Values the account server expects in its requests.
 */
public final class ApiConstant {

    /** Language of the verification-code message: Chinese. */
    public static final int LANGUAGE_CODE_CHINESE = 1;
    /** Language of the verification-code message: English, used for every other language. */
    public static final int LANGUAGE_CODE_ENGLISH = 2;

    private ApiConstant() {
    }

    /** Chinese in any region gives the Chinese code, any other language the English one. */
    public static int getLanguageCode(Locale locale) {
        if (locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            return LANGUAGE_CODE_CHINESE;
        }
        return LANGUAGE_CODE_ENGLISH;
    }
}
