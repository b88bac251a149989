package com.selviro.ai.ui.dialog;

/**
 * 语音助手（国内）：the default assistant when neither Microsoft translation nor oversea mode is
 * on. It is the SparkChain real-time ASR with the DeepSeek chat model of
 * VoiceAssistantDsDialogFragment.
 */
public class VoiceAssistantDialogFragment extends VoiceAssistantDsDialogFragment {
}
