/*
 * Lays out the discover entries and puts each one behind the licence check. initView shows or
 * hides the three optional entries from SettingsManager flags. initListener wires every entry to a
 * DebounceListener whose click passes a launch action to AuthHelper.startWithAuth. All of these
 * listeners use the one AuthHelper that initView creates.
 */
package com.selviro.ai.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selviro.ai.databinding.FragmentDiscoverAiBinding;
import com.selviro.ai.helper.AuthHelper;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.AIImageUnderstandingActivity;
import com.selviro.ai.ui.CallRecordActivity;
import com.selviro.ai.ui.CallTranslationActivity;
import com.selviro.ai.ui.DeepSeekSelectActivity;
import com.selviro.ai.ui.VideoTranslationActivity;
import com.selviro.ai.ui.base.BaseFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.claw.utils.DebounceListener;

/**
 * 发现：the AI features the host can switch on besides the home entries (video translation, call
 * translation, call recording), the role chat and image understanding. Like the home entries, each
 * opens only once the device's licence is checked.
 */
public class AIDiscoverFragment extends BaseFragment<FragmentDiscoverAiBinding> {

    private AuthHelper authHelper;

    @Override
    protected FragmentDiscoverAiBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentDiscoverAiBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {
        // Built once: AuthHelper registers activity-result launchers.
        if (authHelper == null) {
            authHelper = new AuthHelper(requireActivity(), this);
        }
        // The flags are read on every initView, so a rebuilt view shows the current settings. Role
        // chat and image understanding have no flag and are not toggled here.
        binding.llVideoTranslation.setVisibility(SettingsManager.getInstance().isShowVideoTranslation() ? View.VISIBLE : View.GONE);
        binding.llCallTranslation.setVisibility(SettingsManager.getInstance().isEnableCallTranslation() ? View.VISIBLE : View.GONE);
        binding.llCallRecord.setVisibility(SettingsManager.getInstance().isShowCallChat() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        binding.llVideoTranslation.setOnClickListener(jumpAfterAuth(VideoTranslationActivity.class));
        binding.llCallTranslation.setOnClickListener(jumpAfterAuth(CallTranslationActivity.class));
        binding.llCallRecord.setOnClickListener(jumpAfterAuth(CallRecordActivity.class));
        binding.llRoleChat.setOnClickListener(jumpAfterAuth(DeepSeekSelectActivity.class));
        // Image understanding is opened through its own start helper, with false, and not through
        // ActivityUtil.jump.
        binding.llImageUnderstanding.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                authHelper.startWithAuth(() -> AIImageUnderstandingActivity.start(requireActivity(), false));
            }
        });
    }

    /**
     * Builds the debounced click for a plain activity entry. The target class is captured now, but
     * the activity is looked up only when the action runs; requireActivity throws if the fragment
     * is detached by then.
     */
    private View.OnClickListener jumpAfterAuth(Class<?> target) {
        return new DebounceListener() {
            @Override
            protected void onClick() {
                authHelper.startWithAuth(() -> ActivityUtil.jump(requireActivity(), target));
            }
        };
    }
}
