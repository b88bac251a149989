/*
 * Maps a reply holding an app-level salt under app_config and a list under secret_key_list, where
 * each entry pairs an id with an encrypted key. Both top-level values stay null when their keys
 * are absent.
 */
package com.selviro.ai.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 密钥列表（加密）与应用盐值
 */
public class SecretKeyData {

    @SerializedName("app_config")
    private AppConfig appConfig;

    @SerializedName("secret_key_list")
    private List<SecretKeyItem> secretKeyList;

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public List<SecretKeyItem> getSecretKeyList() {
        return secretKeyList;
    }

    public static class AppConfig {
        private String salt;

        public String getSalt() {
            return salt;
        }
    }

    public static class SecretKeyItem {
        @SerializedName("secret_id")
        private String secretId;

        @SerializedName("secret_key")
        private String secretKey;

        public String getSecretId() {
            return secretId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        /**
         * The only setter in this class; every other field is written only by deserialization.
         */
        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }
    }
}
