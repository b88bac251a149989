/*
 * Turns a Locale into one of two integer language codes for the user-system API.
 */
package com.selviro.ai.constant;

import java.util.Locale;

/**
 * 用户系统接口常量
 */
public class ApiConstant {

    public static final int LANGUAGE_CODE_ZH = 1;
    public static final int LANGUAGE_CODE_EN = 2;

    /**
     * 验证码邮件/短信的语言：中文 1，其余 2
     */
    public static int getLanguageCode(Locale locale) {
        // Compares only the language part, so zh_CN and zh_TW both give 1, and null gives 2.
        return locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage()) ? LANGUAGE_CODE_ZH : LANGUAGE_CODE_EN;
    }
}
