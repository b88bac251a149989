// Stand-in for the iFly AIKit SDK (vendor AAR, not served): parameters and payload of one call.
package com.iflytek.aikit.core;

import java.util.HashMap;
import java.util.Map;

public class AiRequest {
    final Map<String, Object> params;
    final AiAudio payload;
    final String customKey;
    final String customPath;
    final int customIndex;

    private AiRequest(Builder builder) {
        this.params = builder.params;
        this.payload = builder.payload;
        this.customKey = builder.customKey;
        this.customPath = builder.customPath;
        this.customIndex = builder.customIndex;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Object> params = new HashMap<>();
        private AiAudio payload;
        private String customKey;
        private String customPath;
        private int customIndex;

        public Builder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder param(String key, boolean value) {
            params.put(key, value);
            return this;
        }

        public Builder customText(String key, String path, int index) {
            this.customKey = key;
            this.customPath = path;
            this.customIndex = index;
            return this;
        }

        public Builder payload(AiAudio audio) {
            this.payload = audio;
            return this;
        }

        public AiRequest build() {
            return new AiRequest(this);
        }
    }
}
