// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): LLM construction.
package com.iflytek.sparkchain.core;

public class LLMFactory {
    public static LLM textGeneration(LLMConfig config, Memory memory) {
        return new LLM(config, memory);
    }
}
