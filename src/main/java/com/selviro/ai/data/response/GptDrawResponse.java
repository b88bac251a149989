/*
 * Maps an image generation reply: a creation value and a list of entries, each holding an image
 * url and a revised prompt read from the revised_prompt key. There are no setters, so instances
 * are filled only by reflection, and an absent list stays null.
 */
package com.selviro.ai.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Azure OpenAI 图片生成返回
 */
public class GptDrawResponse {

    private long created;
    private List<DataBean> data;

    public long getCreated() {
        return created;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        @SerializedName("revised_prompt")
        private String revisedPrompt;

        public String getUrl() {
            return url;
        }

        public String getRevisedPrompt() {
            return revisedPrompt;
        }
    }
}
