// Stand-in for the Umeng analytics SDK (not on Maven Central): custom events. Events are kept in
// memory (the analytics cloud is not reachable) once UMConfigure.init has set an app key.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        if (!UMConfigure.isInit() || eventId == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        if (map != null) {
            event.putAll(map);
        }
        event.put("__event_id", eventId);
        events.add(event);
    }

    public static void onEvent(Context context, String eventId) {
        onEventObject(context, eventId, null);
    }

    /**
     * Events recorded so far (what would have been uploaded).
     */
    public static List<Map<String, Object>> getRecordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
