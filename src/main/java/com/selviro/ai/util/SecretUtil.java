/*
 * Builds request signatures: HMAC-SHA1 over a string, and MD5 over the parameters joined in
 * ascending or descending key order with the secret appended. Both digests go through toHex, which
 * gives lowercase hex that the MD5 signatures then uppercase.
 */
package com.selviro.ai.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口签名
 */
public class SecretUtil {

    /**
     * HMAC-SHA1，结果为小写十六进制
     */
    public static String genHmacSha1(String data, String key) {
        if (data == null || key == null) {
            // Null input returns null instead of throwing; any Mac failure is logged and also
            // returns null.
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.error("SecretUtil", "genHmacSha1: " + e.getMessage());
            return null;
        }
    }

    /**
     * 参数按键名升序拼成 k1=v1&k2=v2，末尾加 &key=密钥，取 MD5 大写
     */
    public static String genSignature(Map<String, String> params, String secret) {
        // Example: {b=2, a=1} with secret S hashes "a=1&b=2&key=S", and the reverse form hashes
        // "b=2&a=1&key=S". A null map throws; a null value is joined as "null".
        return md5(joinSorted(params, false) + "&key=" + secret).toUpperCase();
    }

    /**
     * 参数按键名降序拼接后加密钥，取 MD5 大写
     */
    public static String genReverseSignature(Map<String, String> params, String secret) {
        return md5(joinSorted(params, true) + "&key=" + secret).toUpperCase();
    }

    private static String joinSorted(Map<String, String> params, boolean reverse) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys sort by String.compareTo, so uppercase letters come before lowercase.
        Collections.sort(keys);
        if (reverse) {
            Collections.reverse(keys);
        }
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(key).append('=').append(params.get(key));
        }
        return builder.toString();
    }

    public static String md5(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // On failure the empty result passes through the signatures' toUpperCase unchanged.
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Each byte gives exactly two hex digits, negative bytes included, so MD5 yields 32
            // characters and SHA-1 yields 40.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
