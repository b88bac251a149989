/*
 * Maps spoken phrases, in English and Chinese, to voice-assistant tasks and picks the best task
 * for a recognised sentence. init fills the phrase table and must run before getTask, which
 * otherwise finds nothing. getTask first looks for a phrase contained in the input whose task uses
 * strategy 1. Failing that, it takes the most similar phrase scoring at least SIMILARITY_LINE.
 */
package com.selviro.ai.manager;

import android.content.Context;

import com.selviro.claw.constant.VoiceAssistantTaskType;
import com.selviro.ai.data.VoiceAssistantTask;
import com.selviro.ai.ui.ConvTranslationActivity;
import com.selviro.ai.ui.MachineTranslationActivity;
import com.selviro.ai.ui.SimulInterpActivity;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class VoiceAssistantTaskManager {

    /**
     * Lowest similarity score that getTask accepts; the check is inclusive, so a score of exactly
     * 0.5 can still win.
     */
    public static final float SIMILARITY_LINE = 0.5f;

    /**
     * A plain HashMap, so getTask visits phrases in no fixed order; calling init again just
     * overwrites the same keys.
     */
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

    public void init(Context context) {
        taskMap.put("Good bye", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 5, 1));
        taskMap.put("再见", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 5, 1));
        taskMap.put("AI conversation", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 1));
        taskMap.put("AI对话", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 1));
        taskMap.put("AI painting", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 3));
        taskMap.put("AI绘画", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 3));
        taskMap.put("Previous song", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 21));
        taskMap.put("上一首", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 21));
        taskMap.put("Next song", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 22));
        taskMap.put("下一首", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 22));
        taskMap.put("Play music", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 23));
        taskMap.put("播放音乐", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 23));
        taskMap.put("Pause music", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 24));
        taskMap.put("暂停音乐", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 24));
        taskMap.put("Increase volume", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 25));
        taskMap.put("增大音量", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 25));
        taskMap.put("Decrease volume", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 26));
        taskMap.put("减小音量", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 26));
        taskMap.put("打电话给", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 27, 1));
        taskMap.put("Call", new VoiceAssistantTask(VoiceAssistantTaskType.COMMON, 27, 1));
        taskMap.put("对话翻译", new VoiceAssistantTask(VoiceAssistantTaskType.JUMP_ACTIVITY, ConvTranslationActivity.class));
        taskMap.put("Conversation translation", new VoiceAssistantTask(VoiceAssistantTaskType.JUMP_ACTIVITY, ConvTranslationActivity.class));
        taskMap.put("同声传译", new VoiceAssistantTask(VoiceAssistantTaskType.JUMP_ACTIVITY, SimulInterpActivity.class));
        taskMap.put("Simultaneous interpretation", new VoiceAssistantTask(VoiceAssistantTaskType.JUMP_ACTIVITY, SimulInterpActivity.class));
        taskMap.put("文本翻译", new VoiceAssistantTask(VoiceAssistantTaskType.JUMP_ACTIVITY, MachineTranslationActivity.class));
        taskMap.put("Text translation", new VoiceAssistantTask(VoiceAssistantTaskType.JUMP_ACTIVITY, MachineTranslationActivity.class));
    }

    /**
     * Returns null for null or empty input, or when no phrase qualifies.
     */
    public VoiceAssistantTask getTask(String keyStr) {
        if (StringUtil.isNullOrEmpty(keyStr)) {
            return null;
        }

        float maxSimilarity = 0;
        VoiceAssistantTask result = null;

        for (Map.Entry<String, VoiceAssistantTask> entry: taskMap.entrySet()) {
            VoiceAssistantTask task = entry.getValue();
            // 有包含关系优先走包含 因为无法计算相似度
            if (keyStr.contains(entry.getKey()) && task.getStrategy() == 1) {
                result = task;
                break;
            }

            float tempSimilarity = StringUtil.similarity(keyStr, entry.getKey());
            LogUtil.debug(TAG, "keyStr = " + keyStr + " targetStr " + entry.getKey() + " tempSimilarity " + tempSimilarity);
            // Keeps only strictly better scores at or above the line. With scores 0.4, 0.6 and
            // 0.55 met in that order, 0.4 falls below the line, 0.6 becomes the result and 0.55 is
            // skipped. An equal later score never replaces the earlier one.
            if (tempSimilarity <= maxSimilarity || tempSimilarity < SIMILARITY_LINE) {
                continue;
            }

            maxSimilarity = tempSimilarity;
            result = task;

        }

        return result;
    }

}
