// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): conversation memory (last N turns).
package com.iflytek.sparkchain.core;

public class Memory {
    final int window;

    private Memory(int window) {
        this.window = window;
    }

    public static Memory windowMemory(int window) {
        return new Memory(window);
    }
}
