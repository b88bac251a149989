/*
 * Fills the about page entirely from string and drawable resources in initView; initData has
 * nothing to load, and initListener wires the back arrow and the contact and website rows.
 */
package com.selviro.elephantnose.ui;

import android.content.Intent;
import android.net.Uri;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.ActivityAboutBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.lib.util.ThemeUtil;

/**
 * About us: contact number, official website, where to buy and the after-sales policy.
 */
public class AboutActivity extends BaseActivity<ActivityAboutBinding> {

    @Override
    protected ActivityAboutBinding getViewBinding() {
        // The status bar is made transparent before the layout is inflated and set as content.
        ThemeUtil.setStatusBarTransparent(getWindow());
        return ActivityAboutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.tvTitle.setText(R.string.about_us);
        binding.ivLogo.setImageResource(R.drawable.ic_app_logo);
        binding.tvContact.setText(R.string.contact_number_content);
        binding.tvLink.setText(R.string.official_website_link_content);
        binding.tvPurchasePath.setText(R.string.purchase_path);
        binding.tvPurchasePath1.setText(R.string.purchase_path1);
        binding.tvPurchasePath2.setText(R.string.purchase_path2);
        binding.tvPurchasePath3.setText(R.string.purchase_path3);
        binding.tvAfterSales.setText(R.string.after_sales_policy);
        binding.tvAfterSalesContent.setText(R.string.after_sales_policy_content);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // The back arrow only finishes this activity.
        binding.ivArrow.setOnClickListener(v -> finish());
        // The contact number opens the dialer; the website opens in the app's web page.
        binding.clContact.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + getString(R.string.contact_number_content)))));
        // The about-us title is reused as the web page's title, and the same string shown as the
        // link is passed as its url.
        binding.tvLink.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", getString(R.string.about_us));
            intent.putExtra("url", getString(R.string.official_website_link_content));
            startActivity(intent);
        });
    }
}
