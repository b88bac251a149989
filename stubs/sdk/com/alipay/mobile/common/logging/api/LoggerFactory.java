// Stand-in for the mPaaS logger factory (com.alipay.mobile.common.logging.api.LoggerFactory).
package com.alipay.mobile.common.logging.api;

public final class LoggerFactory {
    private static final TraceLogger TRACE_LOGGER = new TraceLogger();

    private LoggerFactory() {}

    public static TraceLogger getTraceLogger() { return TRACE_LOGGER; }
}
