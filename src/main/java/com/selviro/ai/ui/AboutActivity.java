/*
 * Shows the app name and a "V"-prefixed version name from AppUtil. Back closes the screen, and two
 * rows open the user agreement and the privacy policy through AppUtil.
 */
package com.selviro.ai.ui;

import com.selviro.ai.databinding.AiActivityAboutBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.AppUtil;

/**
 * 关于：app name and version, links to the user agreement and the privacy policy.
 */
public class AboutActivity extends BaseActivity<AiActivityAboutBinding> {

    @Override
    protected AiActivityAboutBinding getViewBinding() {
        return AiActivityAboutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.tvAppName.setText(AppUtil.getAppName(this));
        // Only a "V" is put in front of the name AppUtil returns.
        binding.tvVersionName.setText("V" + AppUtil.getAppVersionName(this));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.llUserAgreement.setOnClickListener(v -> AppUtil.jumpUserAgreement(this));
        binding.llPrivacyPolicy.setOnClickListener(v -> AppUtil.jumpPrivacyPolicy(this));
    }
}
