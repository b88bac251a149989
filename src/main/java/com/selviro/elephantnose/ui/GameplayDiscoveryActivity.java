/*
 * Shows a menu of extra features. One row opens an in-app web page for sleep music, and two rows
 * open QhPsActivity with different int arguments. The status bar is made transparent when the view
 * is set up.
 */
package com.selviro.elephantnose.ui;

import android.content.Intent;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.ActivityGameplayDiscoveryBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.ThemeUtil;

import java.util.Locale;

public class GameplayDiscoveryActivity extends BaseActivity<ActivityGameplayDiscoveryBinding> {
    @Override
    protected ActivityGameplayDiscoveryBinding getViewBinding() {
        return ActivityGameplayDiscoveryBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ThemeUtil.setStatusBarTransparent(getWindow());
    }

    @Override
    protected void initListener() {

        binding.ivArrow.setOnClickListener(v -> finish());

        binding.tvSleepMusic.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), WebActivity.class);
            Locale locale = MultiLanguageUtils.getAppLocale(v.getContext());
            String url;
            // Only a Chinese app language gets the zh page; every other language falls back to the
            // English one.
            if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
                url = "http://music.vendor.example/web/?lang=zh&theme=white";
            } else {
                url = "http://music.vendor.example/web/?lang=en&theme=white";
            }
            intent.putExtra("title", getString(R.string.sleep_music));
            intent.putExtra("url", url);
            startActivity(intent);
        });

        // Both rows open the same screen; only the int argument differs, 1 here and 0 for
        // cleaning.
        binding.llDrain.setOnClickListener(v -> QhPsActivity.start(v.getContext(), 1));

        binding.llCleaning.setOnClickListener(v -> QhPsActivity.start(v.getContext(), 0));

    }

}
