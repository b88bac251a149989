/*
 * Computes an HMAC-SHA1 digest of UTF-8 text under a UTF-8 key and encodes it as hexadecimal.
 */
package com.selviro.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {
    /**
     * HMAC-SHA1 of data with key, as lower-case hex.
     */
    public static String genHmacSha1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                // b & 0xFF maps the signed byte to 0..255 and %02x pads it, e.g. 10 gives "0a", so
                // the 20-byte digest becomes 40 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
