/*
 * Immutable settings for one recognition session, built through Builder. The constructor snapshots
 * the builder's fields, so calling the builder again later does not change configs that were
 * already built. Endpoint, resource id and language setters ignore null or empty values, and
 * provider ignores null, so in those cases the defaults stay in place. Keys are stored exactly as
 * given, including null.
 */
package com.selviro.claw.voice;

/**
 * Provider-neutral ASR configuration.
 */
final class StreamingAsrSessionConfig {

    /**
     * Used when the builder is given no endpoint, or an empty one.
     */
    static final String DEFAULT_VOLC_ARK_API_ENDPOINT =
            "wss://openspeech.bytedance.com/api/v3/sauc/bigmodel_async";
    static final String DEFAULT_VOLC_ARK_RESOURCE_ID = "volc.bigasr.sauc.duration";

    private final StreamingAsrProvider provider;
    private final String volcArkApiEndpoint;
    private final String volcArkApiKey;
    private final String volcArkAppKey;
    private final String volcArkAccessKey;
    private final String volcArkResourceId;
    private final String language;
    private final boolean enableItn;
    private final boolean enablePunc;
    private final boolean enableDdc;
    private final boolean showUtterances;
    private final int endWindowSizeMs;

    private StreamingAsrSessionConfig(Builder builder) {
        this.provider = builder.provider;
        this.volcArkApiEndpoint = builder.volcArkApiEndpoint;
        this.volcArkApiKey = builder.volcArkApiKey;
        this.volcArkAppKey = builder.volcArkAppKey;
        this.volcArkAccessKey = builder.volcArkAccessKey;
        this.volcArkResourceId = builder.volcArkResourceId;
        this.language = builder.language;
        this.enableItn = builder.enableItn;
        this.enablePunc = builder.enablePunc;
        this.enableDdc = builder.enableDdc;
        this.showUtterances = builder.showUtterances;
        this.endWindowSizeMs = builder.endWindowSizeMs;
    }

    StreamingAsrProvider getProvider() {
        return provider;
    }

    String getVolcArkApiEndpoint() {
        return volcArkApiEndpoint;
    }

    String getVolcArkApiKey() {
        return volcArkApiKey;
    }

    String getVolcArkAppKey() {
        return volcArkAppKey;
    }

    String getVolcArkAccessKey() {
        return volcArkAccessKey;
    }

    String getVolcArkResourceId() {
        return volcArkResourceId;
    }

    String getLanguage() {
        return language;
    }

    boolean isEnableItn() {
        return enableItn;
    }

    boolean isEnablePunc() {
        return enablePunc;
    }

    boolean isEnableDdc() {
        return enableDdc;
    }

    boolean isShowUtterances() {
        return showUtterances;
    }

    int getEndWindowSizeMs() {
        return endWindowSizeMs;
    }

    static Builder builder() {
        return new Builder();
    }

    static final class Builder {
        /**
         * Builder defaults: SPARK_OS provider, zh-CN language, enableItn, enablePunc and
         * showUtterances on, enableDdc off, and an 800 ms end window.
         */
        private StreamingAsrProvider provider = StreamingAsrProvider.SPARK_OS;
        private String volcArkApiEndpoint = DEFAULT_VOLC_ARK_API_ENDPOINT;
        private String volcArkApiKey;
        private String volcArkAppKey;
        private String volcArkAccessKey;
        private String volcArkResourceId = DEFAULT_VOLC_ARK_RESOURCE_ID;
        private String language = "zh-CN";
        private boolean enableItn = true;
        private boolean enablePunc = true;
        private boolean enableDdc;
        private boolean showUtterances = true;
        private int endWindowSizeMs = 800;

        Builder provider(StreamingAsrProvider provider) {
            // A null provider keeps the current value instead of clearing it.
            if (provider != null) {
                this.provider = provider;
            }
            return this;
        }

        Builder volcArkApiEndpoint(String endpoint) {
            // An empty or null endpoint keeps the previous value, which is the default unless it
            // was set earlier.
            if (endpoint != null && endpoint.length() > 0) {
                this.volcArkApiEndpoint = endpoint;
            }
            return this;
        }

        Builder volcArkApiKey(String apiKey) {
            // Unlike the endpoint, the three key setters accept null and empty values as they are.
            this.volcArkApiKey = apiKey;
            return this;
        }

        Builder volcArkAppKey(String appKey) {
            this.volcArkAppKey = appKey;
            return this;
        }

        Builder volcArkAccessKey(String accessKey) {
            this.volcArkAccessKey = accessKey;
            return this;
        }

        Builder volcArkResourceId(String resourceId) {
            // Same rule as the endpoint: null or empty values keep the current resource id.
            if (resourceId != null && resourceId.length() > 0) {
                this.volcArkResourceId = resourceId;
            }
            return this;
        }

        Builder language(String language) {
            if (language != null && language.length() > 0) {
                this.language = language;
            }
            return this;
        }

        Builder enableItn(boolean enableItn) {
            this.enableItn = enableItn;
            return this;
        }

        Builder enablePunc(boolean enablePunc) {
            this.enablePunc = enablePunc;
            return this;
        }

        Builder enableDdc(boolean enableDdc) {
            this.enableDdc = enableDdc;
            return this;
        }

        Builder showUtterances(boolean showUtterances) {
            this.showUtterances = showUtterances;
            return this;
        }

        Builder endWindowSizeMs(int ms) {
            // Values below 200 are ignored. For example, 150 leaves the window at 800, while 200
            // and above are stored as given.
            if (ms >= 200) {
                endWindowSizeMs = ms;
            }
            return this;
        }

        /**
         * Each call produces a new config, so one builder can produce several configs.
         */
        StreamingAsrSessionConfig build() {
            return new StreamingAsrSessionConfig(this);
        }
    }
}
