// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): LLM settings.
package com.iflytek.sparkchain.core;

public class LLMConfig {
    String domain;
    String url;

    private LLMConfig() {
    }

    public static LLMConfig builder() {
        return new LLMConfig();
    }

    public LLMConfig domain(String domain) {
        this.domain = domain;
        return this;
    }

    public LLMConfig url(String url) {
        this.url = url;
        return this;
    }
}
