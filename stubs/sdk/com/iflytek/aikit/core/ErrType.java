// Stand-in for the iFly AIKit SDK (vendor AAR with native engines, not served): kind of SDK state report.
package com.iflytek.aikit.core;

public enum ErrType {
    AUTH, HTTP, OTHER
}
