package com.selviro.ai.ui;

import androidx.lifecycle.ViewModelProvider;

import com.selviro.ai.databinding.ActivityAiChatBinding;
import com.selviro.ai.databinding.ActivityAiChatDeepseekBinding;
import com.selviro.ai.viewmodel.AIChatViewModel;

/**
 * AI聊天：sends typed or spoken text to the AI chat model of the current platform, shows the reply
 * list and plays replies aloud. It is the role chat screen with the AI chat layout and model, and
 * no role.
 */
public class AIChatActivity extends DeepSeekChatActivity {

    @Override
    protected ActivityAiChatDeepseekBinding getViewBinding() {
        return ActivityAiChatDeepseekBinding.bind(ActivityAiChatBinding.inflate(getLayoutInflater()).getRoot());
    }


    @Override
    protected void initViewModel() {
        viewModel = new ViewModelProvider(this).get(AIChatViewModel.class);
    }


    @Override
    protected boolean showsReplyPlaceholder() {
        // A model that streams fills its own reply row; the others get a placeholder row.
        return !((AIChatViewModel) viewModel).isStream();
    }
}
