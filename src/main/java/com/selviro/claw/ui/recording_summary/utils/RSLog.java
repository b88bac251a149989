/*
 * Sends recording-summary log messages to LogUtil.error under one fixed tag.
 */
package com.selviro.claw.ui.recording_summary.utils;

import com.selviro.claw.utils.LogUtil;

public class RSLog {

    public static void log(String msg) {
        LogUtil.error("RecordingSummary-Log", msg);
    }

}
