/*
 * Gson model with two parts: app_config, which holds a salt, and secret_key_list, which holds
 * pairs of secret_id and secret_key strings. Values are stored exactly as received, and nothing
 * here decrypts or checks them.
 */
package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * 密钥下发：盐值配置与加密的密钥列表。
 */
public class SecretKeyData {
    @SerializedName("app_config")
    private AppConfig appConfig;
    /**
     * An absent key leaves this list null rather than empty, so readers must check for null before
     * iterating.
     */
    @SerializedName("secret_key_list")
    private List<SecretKeyItem> secretKeyList;

    public AppConfig getAppConfig() { return appConfig; }
    public void setAppConfig(AppConfig appConfig) { this.appConfig = appConfig; }

    public List<SecretKeyItem> getSecretKeyList() { return secretKeyList; }
    public void setSecretKeyList(List<SecretKeyItem> secretKeyList) { this.secretKeyList = secretKeyList; }

    public static class AppConfig {
        private String salt;

        public String getSalt() { return salt; }
        public void setSalt(String salt) { this.salt = salt; }
    }

    /**
     * Each item pairs an id with its key string, and ids are not checked for duplicates here.
     */
    public static class SecretKeyItem {
        @SerializedName("secret_id")
        private String secretId;
        @SerializedName("secret_key")
        private String secretKey;

        public String getSecretId() { return secretId; }
        public void setSecretId(String secretId) { this.secretId = secretId; }

        public String getSecretKey() { return secretKey; }
        public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
    }

}
