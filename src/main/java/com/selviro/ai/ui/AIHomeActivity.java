package com.selviro.ai.ui;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selviro.ai.R;
import com.selviro.ai.databinding.AiActivityHomeBinding;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.fragment.AIDiscoverFragment;
import com.selviro.ai.ui.fragment.AIHomeFragment;

/**
 * AI首页：hosts AIHomeFragment, the hub of the AI features, and, when the host shows it, the
 * discover tab (AIDiscoverFragment).
 */
public class AIHomeActivity extends BaseActivity<AiActivityHomeBinding> {

    private static final String TAG_HOME = "home";
    private static final String TAG_DISCOVER = "discover";

    private AIHomeFragment aiHomeFragment;
    private AIDiscoverFragment aiDiscoverFragment;

    @Override
    protected AiActivityHomeBinding getViewBinding() {
        return AiActivityHomeBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // After a recreate (language or theme change) the fragment manager restores the fragments
        // itself.
        aiHomeFragment = (AIHomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
        aiDiscoverFragment = (AIDiscoverFragment) getSupportFragmentManager().findFragmentByTag(TAG_DISCOVER);
        if (aiHomeFragment == null) {
            aiHomeFragment = new AIHomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, aiHomeFragment, TAG_HOME).commitNow();
        }
        binding.llTab.setVisibility(SettingsManager.getInstance().isShowDiscover() ? View.VISIBLE : View.GONE);
        selectTab(aiDiscoverFragment != null && !aiDiscoverFragment.isHidden());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        binding.tvTabAi.setOnClickListener(v -> selectTab(false));
        binding.tvTabDiscover.setOnClickListener(v -> selectTab(true));
    }

    /**
     * Shows the discover tab or the AI tab; the discover fragment is made on first use.
     */
    private void selectTab(boolean isDiscover) {
        if (isDiscover && aiDiscoverFragment == null) {
            aiDiscoverFragment = new AIDiscoverFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, aiDiscoverFragment, TAG_DISCOVER).commitNow();
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        show(transaction, aiHomeFragment, !isDiscover);
        show(transaction, aiDiscoverFragment, isDiscover);
        transaction.commitNow();
        int selected = ContextCompat.getColor(this, R.color.ai_primary_color);
        int normal = ContextCompat.getColor(this, R.color.ai_text_color);
        binding.tvTabAi.setTextColor(isDiscover ? normal : selected);
        binding.tvTabDiscover.setTextColor(isDiscover ? selected : normal);
    }

    private static void show(androidx.fragment.app.FragmentTransaction transaction, Fragment fragment, boolean isShow) {
        if (fragment == null) {
            return;
        }
        if (isShow) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
    }

    /**
     * FeatureAi.startAIHome on an open home (single task): the host may have changed the settings
     * before the call, so the home fragment sets itself up again on its next onResume.
     */
    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        aiHomeFragment.reInitOnce();
    }
}
