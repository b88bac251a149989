/*
 * Hosts the voice conversation sheet: it opens ClawVoiceConversationSheet over an otherwise empty
 * activity, or closes at once when the assistant is off.
 */
package com.selviro.claw.ui.voice;

import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAssistantState;
import com.selviro.claw.databinding.ActivityClawVoiceConversationBinding;
import com.selviro.claw.ui.base.BaseActivity;

public final class ClawVoiceConversationActivity
        extends BaseActivity<ActivityClawVoiceConversationBinding> {

    @Override
    protected ActivityClawVoiceConversationBinding getViewBinding() {
        return ActivityClawVoiceConversationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // When the assistant status is OFF, the activity finishes without opening the sheet.
        if (ClawAssistant.state().status == ClawAssistantState.Status.OFF) {
            finish();
            return;
        }
        ClawVoiceConversationSheet.open(getSupportFragmentManager());
    }

    @Override
    protected void initListener() {
    }
}
