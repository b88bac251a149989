/*
 * Shows the home for record-card devices. The back button appears only when SettingsManager allows
 * it, and the device id from FeatureAi is shown as the name. Settings opens SettingsActivity, and
 * the recording card goes through AuthHelper before CardRecordListActivity opens.
 */
package com.selviro.ai.ui;

import android.view.View;

import com.selviro.ai.FeatureAi;
import com.selviro.ai.databinding.AiActivityHomeRecordCardBinding;
import com.selviro.ai.helper.AuthHelper;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.claw.utils.DebounceListener;

/**
 * AI首页（录音卡）：the home for record-card devices. The recording entry opens the card's recording
 * list once the device's licence is checked.
 */
public class AIHomeRecordCardActivity extends BaseActivity<AiActivityHomeRecordCardBinding> {

    private AuthHelper authHelper;

    @Override
    protected AiActivityHomeRecordCardBinding getViewBinding() {
        return AiActivityHomeRecordCardBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Created before the activity starts: the helper registers activity-result launchers.
        authHelper = new AuthHelper(this);
        // Uses GONE, so the hidden back button takes no space.
        binding.ivBack.setVisibility(SettingsManager.getInstance().isShowHomeBack() ? View.VISIBLE : View.GONE);
        binding.tvDeviceName.setText(FeatureAi.getInstance().getDeviceId());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.ivSettings.setOnClickListener(v -> ActivityUtil.jump(this, SettingsActivity.class));
        binding.llCardRecord.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // The jump to the record list is handed to checkAuthAndInit rather than run
                // directly, so the list opens only when AuthHelper invokes it; the second argument
                // is null.
                authHelper.checkAuthAndInit(() -> ActivityUtil.jump(AIHomeRecordCardActivity.this, CardRecordListActivity.class), null);
            }
        });
    }
}
