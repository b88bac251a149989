package com.selviro.ai.ui.dialog;

import com.selviro.ai.model.ASRModelImplIfOversea;
import com.selviro.ai.model.LLMModelImplIfApi;

/**
 * 语音助手（海外）：oversea mode without the iFly web API: the SparkChain oversea ASR with the iFly
 * oversea LLM.
 */
public class VoiceAssistantOverseaDialogFragment extends VoiceAssistantCommonDialogFragment {

    public VoiceAssistantOverseaDialogFragment() {
        super(new ASRModelImplIfOversea(), new LLMModelImplIfApi());
    }
}
