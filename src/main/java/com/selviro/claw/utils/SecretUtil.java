/*
 * Signs request parameters: join builds a text from a map with keys sorted ascending or descending
 * and empty values dropped, and genHmacSha1 turns that text plus a secret into a lowercase hex
 * HMAC-SHA1.
 */
package com.selviro.claw.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：HMAC-SHA1（小写十六进制）与按参数名排序的参数签名。
 */
public class SecretUtil {

    public static String genHmacSha1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // String.valueOf turns a null key or data into the text "null" rather than failing.
            mac.init(new SecretKeySpec(String.valueOf(key).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            // Masking with 0xFF keeps negative bytes from widening to ffffffff; each of the 20
            // digest bytes gives two digits, so the result is always 40 characters.
            for (byte b : digest) hex.append(String.format("%02x", b & 0xFF));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA1 unavailable", e);
        }
    }

    /** 参数名升序拼成 k1=v1&k2=v2（跳过空值）后以 secret 做 HMAC-SHA1。 */
    public static String genSignature(Map<String, String> params, String secret) {
        return genHmacSha1(join(params, false), secret);
    }

    /** 同 genSignature，参数名按降序拼接。 */
    public static String genReverseSignature(Map<String, String> params, String secret) {
        return genHmacSha1(join(params, true), secret);
    }

    private static String join(Map<String, String> params, boolean reverse) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        // Example: {b=2, a=1, c=""} gives a=1&b=2, and reversed gives b=2&a=1; c is dropped
        // because its value is empty.
        if (reverse) Collections.reverse(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) continue;
            if (text.length() > 0) text.append('&');
            text.append(key).append('=').append(value);
        }
        return text.toString();
    }
}
