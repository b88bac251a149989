package com.selviro.ai.viewmodel;

import com.selviro.ai.constant.SpConstant;

/**
 * Voice translation (hold to talk). The same backend choice and chat list as conversation
 * translation, under voice translation's own feature id, cache and tag.
 */
public class VoiceTransViewModel extends ConvTransViewModel {

    public static final String TAG = "VoiceTransViewModel";

    /**
     * Feature id 2 (voice translation).
     */
    @Override
    protected int getFeatureId() {
        return 2;
    }

    @Override
    protected String getCacheKey() {
        return SpConstant.VOICE_TRANS_CACHE;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
