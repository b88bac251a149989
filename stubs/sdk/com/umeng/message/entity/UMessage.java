// Stand-in for the Umeng push message (com.umeng.message.entity.UMessage): parsed from its raw JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fills its fields from the message's top level, its body object and its extra object, with every
 * extra value as a string; any absent field, body or extra stays null.
 */
public class UMessage {
    public String msg_id;
    public String task_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra;
    private final JSONObject raw;

    public UMessage(JSONObject json) {
        raw = json;
        msg_id = json.optString("msg_id", null);
        task_id = json.optString("task_id", null);
        display_type = json.optString("display_type", null);
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title", null);
            text = body.optString("text", null);
            custom = body.optString("custom", null);
        }
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.optString(key));
            }
        }
    }

    public String getMsgId() { return msg_id; }

    public String getTaskId() { return task_id; }

    public String getDisplayType() { return display_type; }

    public String getTitle() { return title; }

    public String getContent() { return text; }

    public String getCustom() { return custom; }

    public Map<String, String> getExtra() { return extra; }

    public JSONObject getRaw() { return raw; }
}
