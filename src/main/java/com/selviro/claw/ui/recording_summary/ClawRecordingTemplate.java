/*
 * Holds one recording summary template and parses the server's template list into these objects.
 */
package com.selviro.claw.ui.recording_summary;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音总结模板（templateId / name / isDefault）。
 */
public final class ClawRecordingTemplate {
    public String templateId = "";
    public String name = "";
    public boolean isDefault;

    /**
     * 解析 {"list":[{templateId,name,isDefault,...}]}，跳过 templateId 为空的项；
     * 输入为空或解析失败时返回已解析出的部分（可能为空列表）。
     */
    public static List<ClawRecordingTemplate> parseList(String dataJson) {
        List<ClawRecordingTemplate> out = new ArrayList<>();
        if (dataJson == null || dataJson.isEmpty()) return out;
        try {
            JsonObject root = JsonParser.parseString(dataJson).getAsJsonObject();
            if (!root.has("list") || !root.get("list").isJsonArray()) return out;
            JsonArray array = root.getAsJsonArray("list");
            for (JsonElement element : array) {
                if (!element.isJsonObject()) continue;
                JsonObject item = element.getAsJsonObject();
                ClawRecordingTemplate template = new ClawRecordingTemplate();
                // Missing or null fields read as empty strings through opt, so an entry without
                // templateId is built and then skipped.
                template.templateId = opt(item, "templateId");
                template.name = opt(item, "name");
                // getAsBoolean throws on a value it cannot read as a boolean, which ends the whole
                // loop and drops every later item too.
                template.isDefault = item.has("isDefault") && item.get("isDefault").getAsBoolean();
                if (!template.templateId.isEmpty()) out.add(template);
            }
        } catch (RuntimeException ignored) {
            // 解析失败：返回已解析出的部分
        }
        return out;
    }

    /**
     * An object value makes getAsString throw, which parseList catches and turns into an early
     * return.
     */
    private static String opt(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
