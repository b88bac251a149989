/*
 * Changes the signed-in account's email in two steps. The entered address is checked and a
 * verification code is requested for it. The address and code are then sent to change the account,
 * after which the user info is reloaded and the screen closes. EditPhoneActivity overrides
 * checkAccount, getAreaCode and editAccount, which both the send and confirm paths go through, so
 * the phone screen reuses the whole flow. The send button stays disabled from the request until
 * the 60-second countdown ends, or until the request fails.
 */
package com.selviro.ai.ui;

import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.selviro.ai.R;
import com.selviro.ai.constant.ApiConstant;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.ResponseCode;
import com.selviro.ai.databinding.AiActivityEditAccountBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.viewmodel.UserViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改邮箱：a verification code goes to the new address, then the account is changed to it.
 * EditPhoneActivity is the same screen for a phone number.
 */
public class EditEmailActivity extends BaseActivity<AiActivityEditAccountBinding> {

    /**
     * Verification code purpose "3": changing the account.
     */
    private static final String VCODE_TYPE_EDIT_ACCOUNT = "3";

    /**
     * One dialog instance serves every message on this screen and on EditPhoneActivity, and
     * showMsgDialog skips showing it while it is already added.
     */
    protected final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    /**
     * Assigned in initData and then used by the send and confirm clicks and by the subclass's
     * editAccount.
     */
    protected UserViewModel viewModel;
    /**
     * Kept so onDestroy can cancel a running countdown; each successful code request replaces it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected AiActivityEditAccountBinding getViewBinding() {
        return AiActivityEditAccountBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // In email mode the calling-code row is hidden, since only the phone screen sends an area
        // code.
        binding.tvTitle.setText(R.string.ysai_email);
        binding.llPhoneCode.setVisibility(View.GONE);
        binding.etUserId.setHint(R.string.ysai_please_input_email);
        binding.etUserId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.tvGetVcode.setOnClickListener(v -> sendVerifyCode());
        binding.tvConfirm.setOnClickListener(v -> confirm());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from writing to the views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * @return the error text for an invalid account, null when the account is valid
     */
    protected String checkAccount(String account) {
        // Example: "a.b@mail-x.com" matches, but "a@b" fails because the part after @ needs at
        // least one dot-separated suffix; callers trim the text before this check.
        if (!StringUtil.isMatch(account, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
            return getString(R.string.ysai_email_format_error);
        }
        return null;
    }

    protected String getAreaCode() {
        // Email requests carry an empty area code; EditPhoneActivity returns the shown calling
        // code instead.
        return "";
    }

    protected void editAccount(String account, String vcode, UserViewModel.IDataCallBack<Boolean> callBack) {
        // This base version changes the email; the phone screen replaces it so the calling code is
        // sent as well.
        viewModel.editEmail(account, vcode, callBack);
    }

    private void sendVerifyCode() {
        String account = binding.etUserId.getText().toString().trim();
        String error = checkAccount(account);
        if (error != null) {
            showMsgDialog(error);
            return;
        }
        // The language for the code message is the app's current locale, turned into a numeric
        // code by ApiConstant.
        String lang = String.valueOf(ApiConstant.getLanguageCode(MultiLanguageUtil.getAppLocale(this)));
        // Disabled before the request so repeated taps cannot send several codes; it is enabled
        // again only on failure or when the countdown finishes.
        binding.tvGetVcode.setEnabled(false);
        viewModel.sendVerifyCode(getAreaCode(), account, VCODE_TYPE_EDIT_ACCOUNT, lang, new Callback<CommonResponse<JsonObject>>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse<JsonObject>> call, @NonNull Response<CommonResponse<JsonObject>> response) {
                CommonResponse<JsonObject> body = response.body();
                // Success needs an HTTP success, a body and error code 0; anything else re-enables
                // the button and shows a message.
                if (response.isSuccessful() && body != null && body.getErrorCode() == 0) {
                    startCountDown();
                    return;
                }
                binding.tvGetVcode.setEnabled(true);
                // With no body a generic failure text is shown; otherwise ResponseCode turns the
                // server's error code into readable text.
                showMsgDialog(body == null ? getString(R.string.ysai_get_vcode_failed) : ResponseCode.getCodeString(EditEmailActivity.this, body.getErrorCode()));
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse<JsonObject>> call, @NonNull Throwable t) {
                binding.tvGetVcode.setEnabled(true);
                showMsgDialog(getString(R.string.ysai_get_vcode_failed));
            }
        });
    }

    /**
     * The code can be requested again after 60 seconds.
     */
    private void startCountDown() {
        // Runs 60_000 ms in 1000 ms steps; the label shows whole seconds left, rounded down, so
        // 59_400 ms left shows 59.
        countDownTimer = new CountDownTimer(60_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                binding.tvGetVcode.setText(getString(R.string.ysai_vcode_second, String.valueOf((int) (millisUntilFinished / 1000))));
            }

            @Override
            public void onFinish() {
                // Restores the send label and lets the user ask for a new code.
                binding.tvGetVcode.setText(R.string.ysai_get_vcode);
                binding.tvGetVcode.setEnabled(true);
            }
        }.start();
    }

    private void confirm() {
        String account = binding.etUserId.getText().toString().trim();
        String vcode = binding.etVcode.getText().toString().trim();
        String error = checkAccount(account);
        if (error != null) {
            showMsgDialog(error);
            return;
        }
        // Only a minimum length of 4 is checked here: "123" is rejected, while "1234" goes to the
        // server.
        if (vcode.length() < 4) {
            showMsgDialog(getString(R.string.ysai_vcode_format_error));
            return;
        }
        // This goes through the overridable hook, so on the phone screen it becomes an editPhone
        // call that includes the calling code.
        editAccount(account, vcode, new UserViewModel.IDataCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The stored user info is refreshed so the profile shows the new account.
                viewModel.getUserInfo(new UserViewModel.IDataCallBack<>() {
                    @Override
                    public void onSuccess(com.selviro.ai.data.response.UserInfo data) {
                        // The screen closes whether or not the refresh succeeds, because the
                        // account change has already gone through.
                        finish();
                    }

                    @Override
                    public void onFail() {
                        finish();
                    }
                });
            }

            @Override
            public void onFail() {
                // The screen stays open so the user can correct the code and try again.
                showMsgDialog(getString(R.string.ysai_modification_failed));
            }
        });
    }

    protected void showMsgDialog(String msg) {
        // While a message is showing, a newer one is dropped rather than replacing it.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
