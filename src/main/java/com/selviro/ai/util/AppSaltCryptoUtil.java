package com.selviro.ai.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM 解密，密钥由 app_salt 经 SHA-256 推导。
 */
public final class AppSaltCryptoUtil {

    private AppSaltCryptoUtil() {
    }

    private static byte[] base64DecodeStrict(String b64) {
        return Base64.getDecoder().decode(b64);
    }

    private static byte[] base64UrlDecode(String b64Url) {
        // Maps the URL-safe alphabet to standard Base64 and restores padding. Example: length 22
        // gives pad 2, so "==" is appended.
        String s = b64Url.replace('-', '+').replace('_', '/');
        int pad = s.length() % 4;
        if (pad != 0) {
            s += "====".substring(pad);
        }
        return Base64.getDecoder().decode(s);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /**
     * @param cipherTextB64Url 密文（base64url，iv(12) + tag(16) + 密文）
     * @param appSaltBase64 app_salt（standard base64）
     * @return UTF-8 明文
     */
    public static String decryptWithAppSalt(String cipherTextB64Url, String appSaltBase64) throws Exception {
        byte[] rawKey = base64DecodeStrict(appSaltBase64);
        // SHA-256 always yields 32 bytes, so the key is AES-256 whatever the salt length.
        byte[] keyHash = sha256(rawKey);
        SecretKeySpec key = new SecretKeySpec(keyHash, "AES");

        byte[] buf = base64UrlDecode(cipherTextB64Url);
        // 29 = 12 IV + 16 tag + at least one ciphertext byte. An empty plaintext is rejected.
        if (buf.length < 29) {
            throw new IllegalArgumentException("payload too short");
        }
        byte[] iv = new byte[12];
        System.arraycopy(buf, 0, iv, 0, 12);
        byte[] tag = new byte[16];
        System.arraycopy(buf, 12, tag, 0, 16);
        int enc = buf.length - 12 - 16;
        byte[] encrypted = new byte[enc];
        System.arraycopy(buf, 28, encrypted, 0, enc);

        // Java's GCM expects the tag after the ciphertext, so the iv|tag|ct input is reordered to
        // ct|tag.
        byte[] ciphertextTag = new byte[encrypted.length + tag.length];
        System.arraycopy(encrypted, 0, ciphertextTag, 0, encrypted.length);
        System.arraycopy(tag, 0, ciphertextTag, encrypted.length, tag.length);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 bits matches the 16-byte tag. doFinal throws if the tag does not verify.
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] plain = cipher.doFinal(ciphertextTag);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
