/*
 * A third-party login request built from the five signing fields of a ThirdLoginSignData: public
 * key, user id, timestamp, nonce and sign. Gson writes publicKey and userId as public_key and
 * user_id.
 */
package com.selviro.claw.data.request;

import com.google.gson.annotations.SerializedName;
import com.selviro.claw.data.response.ThirdLoginSignData;

/**
 * 三方登录请求：携带签名数据。
 */
public class ClawPluginThirdLoginRequest {
    @SerializedName("public_key")
    private String publicKey;
    @SerializedName("user_id")
    private String userId;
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

    /**
     * The values are read from data once, at construction, so later changes to data do not reach
     * this request; data must not be null. This is the only constructor.
     */
    public ClawPluginThirdLoginRequest(ThirdLoginSignData data) {
        this.publicKey = data.getPublicKey();
        this.userId = data.getUserId();
        this.timestamp = data.getTimestamp();
        this.nonce = data.getNonce();
        this.sign = data.getSign();
    }

}
