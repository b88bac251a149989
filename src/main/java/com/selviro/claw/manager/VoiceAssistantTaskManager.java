/*
 * Maps spoken text to a voice-assistant task using a fixed phrase table that init fills. getTask
 * returns a content-match task whose phrase occurs inside the input, otherwise the task whose
 * phrase scores highest by similarity, at least 0.5, or null.
 */
package com.selviro.claw.manager;

import android.content.Context;

import com.selviro.claw.constant.VoiceAssistantTaskConstant;
import com.selviro.claw.constant.VoiceAssistantTaskType;
import com.selviro.claw.data.VoiceAssistantTask;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class VoiceAssistantTaskManager {

    /**
     * A score of exactly 0.5 still qualifies.
     */
    public static final float SIMILARITY_LINE = 0.5f;

    private final Map<String, VoiceAssistantTask> taskMap = new HashMap<>();

    private static final String TAG = "VoiceAssistantTaskManager";

    private VoiceAssistantTaskManager() {}

    private static final class SingleTon {
        public static final VoiceAssistantTaskManager instance
                = new VoiceAssistantTaskManager();
    }

    public static VoiceAssistantTaskManager getInstance() {
        return VoiceAssistantTaskManager.SingleTon.instance;
    }

    /**
     * Must run before getTask, which otherwise returns null; repeated calls overwrite the same
     * keys.
     */
    public void init(Context context) {
        taskMap.put("Good bye", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, VoiceAssistantTaskConstant.TASK_GOOD_BYE, VoiceAssistantTaskConstant.STRATEGY_CONTENT_MATH));
        taskMap.put("AI conversation", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, VoiceAssistantTaskConstant.TASK_JUMP_AI_CHAT));
        taskMap.put("AI painting", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, VoiceAssistantTaskConstant.TASK_JUMP_AI_DRAW));
        taskMap.put("Text to image", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, VoiceAssistantTaskConstant.TASK_JUMP_AI_CREATE));
        taskMap.put("Increase volume", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, VoiceAssistantTaskConstant.TASK_INCREASE_VOLUME));
        taskMap.put("Decrease volume", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, VoiceAssistantTaskConstant.TASK_DECREASE_VOLUME));
        taskMap.put("打电话给", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, VoiceAssistantTaskConstant.TASK_CALL_PHONE, VoiceAssistantTaskConstant.STRATEGY_CONTENT_MATH));
    }

    public VoiceAssistantTask getTask(String keyStr) {
        if (StringUtil.isNullOrEmpty(keyStr)) {
            return null;
        }

        float maxSimilarity = 0;
        VoiceAssistantTask result = null;

        // HashMap iteration order is unspecified, so when several phrases qualify, which one wins
        // is not fixed by this loop.
        for (Map.Entry<String, VoiceAssistantTask> entry: taskMap.entrySet()) {
            VoiceAssistantTask task = entry.getValue();
            // 有包含关系优先走包含 因为无法计算相似度
            if (keyStr.contains(entry.getKey()) && task.getStrategy() == VoiceAssistantTaskConstant.STRATEGY_CONTENT_MATH) {
                result = task;
                break;
            }

            float tempSimilarity = StringUtil.similarity(keyStr, entry.getKey());
            LogUtil.debug(TAG, "keyStr = " + keyStr + " targetStr " + entry.getKey() + " tempSimilarity " + tempSimilarity);
            // Requiring a strictly higher score keeps the earlier of two equal ones; e.g. 0.6 then
            // 0.6 keeps the first, and 0.4 is always rejected.
            if (tempSimilarity <= maxSimilarity || tempSimilarity < SIMILARITY_LINE) {
                continue;
            }

            maxSimilarity = tempSimilarity;
            result = task;

        }

        return result;
    }

}
