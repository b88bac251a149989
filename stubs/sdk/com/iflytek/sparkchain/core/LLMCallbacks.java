// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): LLM listener.
package com.iflytek.sparkchain.core;

public interface LLMCallbacks {
    void onLLMResult(LLMResult result, Object usrContext);

    void onLLMEvent(LLMEvent event, Object usrContext);

    void onLLMError(LLMError error, Object usrContext);
}
