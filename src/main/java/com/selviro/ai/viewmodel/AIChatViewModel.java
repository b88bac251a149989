package com.selviro.ai.viewmodel;

import android.util.Pair;

import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.model.AIChatModel;
import com.selviro.ai.model.AIChatModelImplGpt;
import com.selviro.ai.model.AIChatModelImplGptAzure;
import com.selviro.ai.model.AIChatModelImplIf;
import com.selviro.ai.model.AIChatModelImplIfApi;
import com.selviro.ai.model.ASRModel;
import com.selviro.ai.model.ASRModelImplIf;
import com.selviro.ai.model.ASRModelImplIfApi;
import com.selviro.ai.model.ASRModelImplIfOversea;
import com.selviro.ai.model.ASRModelImplMs;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.MultiLanguageUtil;

/**
 * AI chat: the chat model and the speech recognition follow the AI platform in the settings
 * (Microsoft/Azure GPT, iFly web API, GPT oversea, iFly Spark at home); replies are read aloud in the
 * app language. The chat list, speech recognition and playback are those of the role chat.
 */
public class AIChatViewModel extends DeepSeekChatViewModel {

    public AIChatViewModel() {
        this(backends());
    }

    private AIChatViewModel(Pair<AIChatModel, ASRModel> backends) {
        super(backends.first, backends.second);
    }

    /**
     * The backends are fixed for the life of this instance. Microsoft translation takes precedence
     * over the oversea and API flags.
     */
    private static Pair<AIChatModel, ASRModel> backends() {
        if (SettingsManager.getInstance().isUseMsTranslation()) {
            return new Pair<>(new AIChatModelImplGptAzure(), new ASRModelImplMs());
        } else if (SettingsManager.getInstance().isOversea()) {
            if (SettingsManager.getInstance().isUseIflyApi()) {
                return new Pair<>(new AIChatModelImplIfApi(), new ASRModelImplIfApi());
            } else {
                return new Pair<>(new AIChatModelImplGpt(), new ASRModelImplIfOversea());
            }
        } else {
            return new Pair<>(new AIChatModelImplIf(), new ASRModelImplIf());
        }
    }

    /** Replies are in the app language. */
    @Override
    protected void playReply(String sid, String msg) {
        String language = MultiLanguageUtil.isChinese(ContextUtil.getAppContext()) ? "cn" : "en";
        TTSManager.getInstance().playTTSNoQueue(sid, msg, language);
    }

    /**
     * A model that does not stream its reply gets a placeholder row until the reply arrives.
     */
    public boolean isStream() {
        return model.isStream();
    }
}
