/*
 * Picks the language tag for language-dependent server data: zh-CN for Chinese in any region, and
 * en-US for every other language.
 */
package com.selviro.claw.category;

import com.selviro.claw.utils.MultiLanguageUtil;

import java.util.Locale;

/**
 * 分类/人设枚举等按语言返回的数据所用的语言标签：中文为 zh-CN，其余为 en-US。
 */
public final class ClawCategoryLanguage {
    private ClawCategoryLanguage() {
    }

    public static String current() {
        Locale locale = MultiLanguageUtil.getLanguageSetting();
        // An app setting with an empty language falls back to the system's preferred locale.
        if (locale.getLanguage().isEmpty()) locale = MultiLanguageUtil.getSysPreferredLocale();
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage()) ? "zh-CN" : "en-US";
    }
}
