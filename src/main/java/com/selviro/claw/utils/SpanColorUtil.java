/*
 * Returns a new SpannableStringBuilder over the given text with foreground-color spans. The color
 * covers either an explicit character range or every case-insensitive occurrence of a keyword. The
 * input string itself is not changed.
 */
package com.selviro.claw.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本染色工具类
 */
public class SpanColorUtil {

    /**
     * 根据指定的起始和结束位置高亮显示颜色
     */
    public static SpannableStringBuilder colorize(String fullText, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // start and end must satisfy 0 <= start <= end <= length, or setSpan throws. With
        // EXCLUSIVE_EXCLUSIVE, text inserted later at either edge stays uncolored.
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 根据指定的起始和结束位置高亮显示颜色
     */
    public static SpannableStringBuilder colorize(String fullText, String color, int start, int end) {
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named color like
        // "red". It throws IllegalArgumentException on anything else.
        return SpanColorUtil.colorize(fullText, Color.parseColor(color), start, end);
    }

    /**
     * 高亮显示指定关键词的颜色
     */
    public static SpannableStringBuilder colorizeKeyword(String fullText, String keyword, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);

        // 忽略大小写查找关键词
        if (keyword.isEmpty()) {
            return builder;
        }
        // Pattern.quote makes regex symbols literal, so "a.b" matches "a.b" or "A.B" but not
        // "axb". Matches do not overlap: "aa" in "aaa" colors only characters 0 to 2.
        Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(fullText);
        while (matcher.find()) {
            // 每个匹配需要单独的 span，同一个 span 重复设置只会保留最后一处
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            builder.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

}
