/*
 * Shows the hearing-aid screen, where tapping either the left or the right EQ row opens the same
 * AidEqDialogFragment. Nothing tells the dialog which side was tapped.
 */
package com.selviro.elephantnose.ui;

import com.selviro.elephantnose.databinding.ActivityHearingAidingBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.AidEqDialogFragment;

public class HearingAidingActivity extends BaseActivity<ActivityHearingAidingBinding> {

    private AidEqDialogFragment aidEqDialogFragment;

    @Override
    protected ActivityHearingAidingBinding getViewBinding() {
        return ActivityHearingAidingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

        binding.ivArrow.setOnClickListener(v -> finish());

        binding.llLeftEq.setOnClickListener(v -> showEqDialog());

        binding.llRightEq.setOnClickListener(v -> showEqDialog());

    }

    /**
     * Keeps one dialog instance; if it is already added, a repeat tap returns instead of showing
     * it twice.
     */
    private void showEqDialog() {

        if (null == aidEqDialogFragment) {
            aidEqDialogFragment = new AidEqDialogFragment();
        }

        if (aidEqDialogFragment.isAdded()) {
            return;
        }

        aidEqDialogFragment.show(getSupportFragmentManager(), TAG);

    }

}
