// Stand-in for the iFly AIKit SDK (vendor AAR with native engines, not served): audio chunk position in a stream.
package com.iflytek.aikit.core;

public enum AiStatus {
    BEGIN, CONTINUE, END
}
