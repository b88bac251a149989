// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): text generation. The reply is
// computed from the question and the remembered turns (it restates the question and counts the
// turns), streamed in two pieces.
package com.iflytek.sparkchain.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LLM {

    private final LLMConfig config;
    private final Memory memory;
    private final List<String> history = new ArrayList<>();
    private LLMCallbacks callbacks;
    private volatile boolean stopped;

    LLM(LLMConfig config, Memory memory) {
        this.config = config;
        this.memory = memory;
    }

    public void registerLLMCallbacks(LLMCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int arun(String question, Object usrContext) {
        if (!SparkChain.getInst().isInit()) {
            return SparkChain.ERR_NOT_INIT;
        }
        if (question == null || question.isEmpty()) {
            return SparkChain.ERR_INVALID_PARAM;
        }
        stopped = false;
        history.add(question);
        int window = memory == null ? 1 : Math.max(1, memory.window);
        while (history.size() > window) {
            history.remove(0);
        }
        String sid = "cht" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String reply = "(" + config.domain + ") " + question;
        String summary = " [turn " + history.size() + "]";
        new Thread(() -> {
            if (callbacks == null) {
                return;
            }
            callbacks.onLLMResult(new LLMResult(sid, reply, 1, 0, 0), usrContext);
            if (!stopped) {
                callbacks.onLLMResult(new LLMResult(sid, summary, 2, question.length(), reply.length() + summary.length()), usrContext);
            }
        }, "LLM-stand-in").start();
        return 0;
    }

    /**
     * Stopping only holds back the second piece if the worker thread has not yet reached it. The
     * first piece is still delivered after stop, unlike the service, which ends the stream.
     */
    public int stop() {
        stopped = true;
        return 0;
    }

    public void clearHistory() {
        history.clear();
    }
}
