/*
 * Builds the device-type picker at runtime: each supported product marked for listing gets an
 * inflated row placed into one section, sections left empty are hidden, and tapping a row opens
 * the scan screen filtered to that product's id.
 */
package com.selviro.elephantnose.ui;

import android.content.Intent;
import android.view.View;

import com.selviro.elephantnose.constant.DeviceType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.databinding.ActivityDeviceTypeBinding;
import com.selviro.elephantnose.databinding.ItemDeviceTypeBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;

public class DeviceTypeActivity extends BaseActivity<ActivityDeviceTypeBinding> {

    @Override
    protected ActivityDeviceTypeBinding getViewBinding() {
        return ActivityDeviceTypeBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        Product[] products = Product.values();
        int headsetCount = 0;
        int closeCount = 0;
        int openCount = 0;
        int toothbrushCount = 0;
        int oversea = 0;
        int wired = 0;
        // Row placement follows the first matching check: overseas products go to the overseas
        // zone whatever their type, then wired earphones, headsets, open and toothbrush; every
        // other type lands in in-ear. Each counter tracks how many rows its section received.
        for (Product product : products) {
            if (!product.isSupport() || !product.isShowInList()) {
                continue;
            }
            ItemDeviceTypeBinding itemDeviceTypeBinding = ItemDeviceTypeBinding.inflate(getLayoutInflater());
            itemDeviceTypeBinding.setProduct(product);
            // The click lambda captures this iteration's product, so each row passes its own id.
            itemDeviceTypeBinding.clDeviceType.setOnClickListener(v -> jumpScanActivity(product.getProductId()));
            if (product.isOverseasProduct()) {
                binding.llOverseasZone.addView(itemDeviceTypeBinding.getRoot());
                oversea++;
            } else if (product.getType() == DeviceType.DEVICE_TYPE_WIRED_EARPHONES) {
                binding.llWiredEarphones.addView(itemDeviceTypeBinding.getRoot());
                wired++;
            } else if (product.getType() == DeviceType.DEVICE_TYPE_HEADSET) {
                binding.llHeadsets.addView(itemDeviceTypeBinding.getRoot());
                headsetCount++;
            } else if (product.getType() == DeviceType.DEVICE_TYPE_OPEN) {
                binding.llOpenHeadphones.addView(itemDeviceTypeBinding.getRoot());
                openCount++;
            } else if (product.getType() == DeviceType.DEVICE_TYPE_TOOTHBRUSH) {
                binding.llIntelligentProduct.addView(itemDeviceTypeBinding.getRoot());
                toothbrushCount++;
            } else {
                binding.llInEarHeadphones.addView(itemDeviceTypeBinding.getRoot());
                closeCount++;
            }
        }

        // A section with zero rows is hidden instead of showing an empty header. The half-in-ear
        // section gets no rows here and is hidden unconditionally.
        if (headsetCount == 0) {
            binding.llHeadsets.setVisibility(View.GONE);
        }
        if (closeCount == 0) {
            binding.llInEarHeadphones.setVisibility(View.GONE);
        }
        if (openCount == 0) {
            binding.llOpenHeadphones.setVisibility(View.GONE);
        }
        binding.llHalfInEarHeadphones.setVisibility(View.GONE);
        if (toothbrushCount == 0) {
            binding.llIntelligentProduct.setVisibility(View.GONE);
        }
        if (oversea == 0) {
            binding.llOverseasZone.setVisibility(View.GONE);
        }
        if (wired == 0) {
            binding.llWiredEarphones.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
    }

    /**
     * The product id travels as the "filter_pid" extra of the scan screen intent.
     */
    private void jumpScanActivity(int pid) {
        Intent intent = new Intent(this, DeviceScanActivity.class);
        intent.putExtra("filter_pid", pid);
        startActivity(intent);
    }

}
