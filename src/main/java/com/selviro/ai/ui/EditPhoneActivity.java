/*
 * Reuses the email-change flow for a phone number. It switches the input to phone mode and accepts
 * only 5 to 15 digits. The calling code picked from a dialog serves as the area code for both the
 * code request and the change request.
 */
package com.selviro.ai.ui;

import android.text.InputType;
import android.view.View;

import com.selviro.ai.R;
import com.selviro.ai.ui.dialog.CodePickerDialogFragment;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.viewmodel.UserViewModel;

/**
 * 修改手机号：like EditEmailActivity, for a phone number with its country calling code.
 */
public class EditPhoneActivity extends EditEmailActivity {

    /**
     * Reused for each opening; the click handler skips it while it is already added.
     */
    private final CodePickerDialogFragment codePickerDialogFragment = new CodePickerDialogFragment();

    @Override
    protected void initView() {
        // Replaces the base initView without calling super, so the email hint and input type are
        // never set here.
        binding.tvTitle.setText(R.string.ysai_phone);
        binding.llPhoneCode.setVisibility(View.VISIBLE);
        binding.etUserId.setHint(R.string.ysai_phone);
        binding.etUserId.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void initListener() {
        super.initListener();
        binding.llPhoneCode.setOnClickListener(v -> {
            if (codePickerDialogFragment.isAdded()) {
                return;
            }
            codePickerDialogFragment.setCallBack(new CodePickerDialogFragment.ICodeCallBack() {
                @Override
                public void onResult(String code) {
                    // The "+" becomes part of the label, and getAreaCode returns this label text
                    // as it is, e.g. "+44".
                    binding.tvPhoneCode.setText("+" + code);
                }

                @Override
                public void onFail() {

                }
            });
            codePickerDialogFragment.show(getSupportFragmentManager(), TAG);
        });
    }

    @Override
    protected String checkAccount(String account) {
        // Digits only, 5 to 15 of them: "12345" passes, while "1234" and "+4412345" fail.
        if (!StringUtil.isMatch(account, "^\\d{5,15}$")) {
            return getString(R.string.ysai_phone_or_email_format_error);
        }
        return null;
    }

    @Override
    protected String getAreaCode() {
        return binding.tvPhoneCode.getText().toString();
    }

    @Override
    protected void editAccount(String account, String vcode, UserViewModel.IDataCallBack<Boolean> callBack) {
        // The calling code goes with the number, as it already did with the code request.
        viewModel.editPhone(getAreaCode(), account, vcode, callBack);
    }
}
