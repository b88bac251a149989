// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent): events are kept in memory
// (no analytics server) once UMConfigure.init has run.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private MobclickAgent() {}

    public static void onEvent(Context context, String eventId) {
        onEventObject(context, eventId, new HashMap<>());
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        if (context == null || eventId == null || !UMConfigure.isInit()) return;
        EVENTS.add(eventId + (params == null || params.isEmpty() ? "" : " " + params));
    }

    /** Events recorded so far, oldest first. */
    public static List<String> recordedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
