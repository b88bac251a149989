/*
 * Gson model of a third-party login signature bundle. public_key and user_id are mapped by
 * annotation, while timestamp, nonce and sign match their JSON keys by field name.
 */
package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * 三方登录签名：公钥、用户 id、时间戳、随机串与签名。
 */
public class ThirdLoginSignData {
    @SerializedName("public_key")
    private String publicKey;
    @SerializedName("user_id")
    private String userId;
    /**
     * timestamp is kept as a String, so it is not parsed or range-checked here, and callers
     * convert it if they need a number.
     */
    private String timestamp;
    private String nonce;
    private String sign;

    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public String getNonce() { return nonce; }
    public void setNonce(String nonce) { this.nonce = nonce; }

    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
}
