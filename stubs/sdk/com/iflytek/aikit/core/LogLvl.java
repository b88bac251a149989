// Stand-in for the iFly AIKit SDK (vendor AAR with native engines, not served): log level.
package com.iflytek.aikit.core;

public enum LogLvl {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
