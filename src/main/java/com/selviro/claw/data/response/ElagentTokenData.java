/*
 * Token response: a token with its expiry and project code, plus a provider name and a free-form
 * extension JSON object. getExtension hands out a deep copy so callers cannot change the stored
 * tree. getMultiModel lazily parses one nested object from the extension with a shared Gson
 * instance. isHuafu checks the provider name.
 */
package com.selviro.claw.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class ElagentTokenData {
    @SerializedName("token")
    private String token;

    @SerializedName("expire_timestamp")
    private long expireTimestamp;

    @SerializedName("project_code")
    private String projectCode;

    @SerializedName("provider")
    private String provider;

    /**
     * Kept as a raw tree because its shape varies; only one sub-object is parsed into a typed
     * class.
     */
    @SerializedName("extension")
    private JsonObject extension;

    /**
     * Sets only the first three fields. provider and extension stay null unless deserialization
     * fills them.
     */
    public ElagentTokenData(String token, long expireTimestamp, String projectCode) {
        this.token = token;
        this.expireTimestamp = expireTimestamp;
        this.projectCode = projectCode;
    }

    public String getToken() {
        return token;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getProvider() {
        return provider;
    }

    public JsonObject getExtension() {
        // Every call returns a fresh deep copy, so edits to the result never reach the stored
        // extension. The copying cost grows with the size of the tree.
        return extension == null ? null : extension.deepCopy();
    }

    public boolean isHuafu() {
        // The comparison ignores case, and a null provider returns false instead of throwing.
        return "huafu".equalsIgnoreCase(provider);
    }

    public MultiModel getMultiModel() {
        // Returns null when the extension is missing, when the "mutilModel" key is absent, or when
        // its value is not a JSON object. A string or array under that key therefore also gives
        // null.
        if (extension == null || !extension.has("mutilModel") || !extension.get("mutilModel").isJsonObject()) {
            return null;
        }
        // Each call parses again and returns a new MultiModel; nothing is cached.
        return GSON.fromJson(extension.get("mutilModel"), MultiModel.class);
    }

    /**
     * Read-only view of the nested object. The field names and JSON keys are used exactly as
     * spelled.
     */
    public static final class MultiModel {
        @SerializedName("wsUrl")
        private String wsUrl;

        @SerializedName("wsToken")
        private String wsToken;

        @SerializedName("wsExpriceTime")
        private long wsExpriceTime;

        @SerializedName("tenantCode")
        private String tenantCode;

        @SerializedName("devcieSn")
        private String devcieSn;

        public String getWsUrl() {
            return wsUrl;
        }

        public String getWsToken() {
            return wsToken;
        }

        public long getWsExpriceTime() {
            return wsExpriceTime;
        }

        public String getDevcieSn() {
            return devcieSn;
        }

        public String getTenantCode() {
            return tenantCode;
        }
    }

    /**
     * One shared instance. Gson is documented as thread-safe, so concurrent getMultiModel calls
     * can use it.
     */
    private static final Gson GSON = new Gson();
}
