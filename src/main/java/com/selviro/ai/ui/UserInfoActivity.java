/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone and email rows, password,
 * logout, account deletion, and two auth-dependent entry rows. On each resume the cached user info
 * from LoginManager is drawn at once, and a refresh is requested through UserViewModel; if that
 * refresh fails, the user is logged out. Avatar changes come from the camera through
 * PictureSelector or from the system photo picker. Both are compressed with Luban in
 * getLubanLaunch before editAvatar uploads the file and saves the returned URL. One
 * MsgDialogFragment instance is shared by the tip, message, permission and delete-account prompts,
 * so while it is showing, further requests through the isAdded-guarded helpers are dropped. Every
 * path to LoginActivity forwards the is_auto_jump_ai flag read at start.
 */
package com.selviro.ai.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.R;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.databinding.AiActivityUserInfoBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.ChoosePhotoDialogFragment;
import com.selviro.ai.ui.dialog.EditDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.ai.ui.dialog.PickerDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.viewmodel.UserViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

public class UserInfoActivity extends BaseActivity<AiActivityUserInfoBinding> {

    /**
     * Reused for every nickname edit; showEditNicknameDialog reconfigures it and returns early
     * while it is already added.
     */
    private final EditDialogFragment editDialogFragment = new EditDialogFragment();
    /**
     * Shared by showTipsDialog, showMsgDialog, showPermissionDialog and showAccountDeleteDialog.
     * Each of them overwrites its title, message, cancel button and click handler before showing
     * it. It is not final, so the helpers can recreate it when it is null.
     */
    private MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    /**
     * Overlay shown while the system camera permission request is on screen; showPerHint and
     * hidePerHint bracket the PermissionX request.
     */
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();

    private final PickerDialogFragment pickerDialogFragment = new PickerDialogFragment();

    /**
     * Camera-or-photos choice; its callback is set again each time it is shown.
     */
    private final ChoosePhotoDialogFragment choosePhotoDialogFragment = new ChoosePhotoDialogFragment();

    /**
     * Defaults to true and is overwritten from the is_auto_jump_ai extra in initData; it is only
     * ever passed on to LoginActivity.
     */
    private boolean isAutoJumpAi = true;

    // 1.声明 PickVisualMediaRequest 对象
    private final PickVisualMediaRequest mPickVisualMediaRequest = new PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();

    //2.声明 ActivityResultLauncher 对象，其中 PickVisualMediaRequest 是请求参数对象
    private final ActivityResultLauncher<PickVisualMediaRequest> pickVisualMediaLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), uri -> {
                // Registering in a field initializer meets the AndroidX rule that launchers are
                // registered before the activity is started. The picker returns null when the user
                // backs out without choosing, so nothing is uploaded then.
                if (uri == null) {
                    return;
                }

                // The single Uri is wrapped in a mutable list because getLubanLaunch takes an
                // ArrayList, the signature PictureSelector's CompressFileEngine needs. The
                // callback receives the source string and the compressed path.
                getLubanLaunch(UserInfoActivity.this, new ArrayList<>(List.of(uri)), (source, compressPath) -> {
                    // Prefer the compressed file; if compression failed, the original source
                    // string is uploaded instead. Example: onError reports (src, null), so source
                    // stays src and src is uploaded.
                    if (!StringUtil.isNullOrEmpty(compressPath)) {
                        source = compressPath;
                    }

                    // Both values empty means there is nothing to upload.
                    if (StringUtil.isNullOrEmpty(source)) {
                        return;
                    }
                    LogUtil.info(TAG, "choose path = " + source);
                    editAvatar(source);
                });
            });

    /**
     * Assigned in initData; updateUserInfo and the click handlers dereference it, so they rely on
     * initData having run first.
     */
    private UserViewModel viewModel;

    /**
     * Cached once in initView; updateUserInfoUI uses it to decide whether the phone row is always
     * shown.
     */
    private boolean isChinese;


    @Override
    protected AiActivityUserInfoBinding getViewBinding() {
        return AiActivityUserInfoBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        ThemeUtil.setStatusBarTransparent(getWindow());

        isChinese = MultiLanguageUtil.isChinese(this);

        // The device activation row appears only when getAuthType returns 2 and this platform
        // check passes. The AI usage row appears only when getAuthType returns 3 and the other
        // check passes, so at most one of the two rows is visible.
        boolean isShowDeviceActivation = AuthManager.getInstance().getAuthType() == 2 && AuthManager.getInstance().isAiPlatformSupportIflyOnly();

        boolean isAiUsage = AuthManager.getInstance().getAuthType() == 3 && AuthManager.getInstance().isAiPlatformSupportMs();

        binding.clDeviceActivation.setVisibility(isShowDeviceActivation ? View.VISIBLE : View.GONE);
        binding.clAiUsage.setVisibility(isAiUsage ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        // A missing extra falls back to true, matching the field default.
        isAutoJumpAi = getIntent().getBooleanExtra("is_auto_jump_ai", true);

        // A provider scoped to this activity returns the same UserViewModel across configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(view -> finish());

        binding.llAvatar.setOnClickListener(view -> showChoosePhotoDialogFragment());

        binding.llNickname.setOnClickListener(view -> showEditNicknameDialog());

        binding.tvLogout.setOnClickListener(view -> showLogoutDialog());

        binding.llDeleteAccount.setOnClickListener(view -> showAccountDeleteDialog());

        binding.llPhone.setOnClickListener(view -> ActivityUtil.jump(this, EditPhoneActivity.class));

        binding.llEmail.setOnClickListener(view -> ActivityUtil.jump(this, EditEmailActivity.class));

        binding.llPassword.setOnClickListener(view -> ActivityUtil.jump(this, EditPasswordActivity.class));

        binding.clDeviceActivation.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // When not yet authorized, a license lookup by device id picks the destination. On
                // pass, the device list opens. On fail, the pay screen opens with the device name,
                // id, bid and pid from AuthHub as extras.
                if (!AuthManager.getInstance().isAuth()) {
                    AuthManager.getInstance().getLicenseFromDeviceId(new AuthManager.IAuthCallback() {
                        @Override
                        public void onPass() {
                            ActivityUtil.jump(UserInfoActivity.this, AuthDeviceListActivity.class);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            Intent intent = new Intent(UserInfoActivity.this, AuthPayActivity.class);
                            intent.putExtra("device_name", AuthHub.getInstance().getDeviceName());
                            intent.putExtra("device_mac", AuthHub.getInstance().getDeviceId());
                            intent.putExtra("device_bid", AuthHub.getInstance().getDeviceBid());
                            intent.putExtra("device_pid", AuthHub.getInstance().getDevicePid());
                            startActivity(intent);
                        }
                    });
                } else {
                    ActivityUtil.jump(UserInfoActivity.this, AuthDeviceListActivity.class);
                }
            }
        });

        binding.clAiUsage.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Without auth the click does nothing.
                if (AuthManager.getInstance().isAuth()) {
                    UsagePayPageHelper.jumpUsagePayPage(UserInfoActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the edit screens or the camera redraws the
        // profile from LoginManager's current user info.
        updateUserInfo();
    }

    private void updateUserInfo() {
        // Logged-out users get no update, and the views keep whatever they already show.
        if (LoginManager.getInstance().isLogin()) {
            // Cached data is drawn first so the screen is filled before the network refresh
            // finishes.
            updateUserInfoUI(LoginManager.getInstance().getUserInfo());

            viewModel.getUserInfo(new UserViewModel.IDataCallBack<>() {

                @Override
                public void onSuccess(UserInfo data) {

                }

                @Override
                public void onFail() {
                    // A failed refresh is treated as an ended session: the login state is cleared
                    // through the view model and this screen is replaced by LoginActivity.
                    viewModel.logout();

                    Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                    intent.putExtra("is_auto_jump_ai", isAutoJumpAi);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    private void updateUserInfoUI(UserInfo userInfo) {
        // Network callbacks can arrive after the activity is destroyed, and Glide.with rejects a
        // destroyed activity, so such calls are ignored here.
        if (isDestroyed() || userInfo == null) {
            return;
        }

        // A missing icon URL falls back to the bundled default avatar.
        if (StringUtil.isNullOrEmpty(userInfo.getIconUrl())) {
            binding.ivAvatar.setImageResource(R.drawable.ai_ic_avatar);
        } else {
            Glide.with(this)
                    .load(userInfo.getIconUrl())
                    .into(binding.ivAvatar);
        }

        binding.tvNicknameTitle.setText(userInfo.getNickName());
        binding.tvNickname.setText(userInfo.getNickName());
        binding.tvEmail.setText(userInfo.getEmail());
        // The user name is the value shown in the phone row. Example: outside a Chinese locale,
        // with an empty user name and a set email, the phone row is hidden while the password row
        // stays visible.
        binding.tvPhone.setText(userInfo.getUserName());
        
        // 中文环境始终显示手机号编辑；否则仅在已有手机号时显示
        binding.llPhone.setVisibility(isChinese ? View.VISIBLE : (StringUtil.isNullOrEmpty(userInfo.getUserName()) ? View.GONE : View.VISIBLE));
        // 有手机号或者有邮箱时，显示密码编辑
        binding.llPassword.setVisibility(StringUtil.isNullOrEmpty(userInfo.getUserName()) && StringUtil.isNullOrEmpty(userInfo.getEmail()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Confirm-and-cancel prompt used for logout. It recreates the shared fragment if null and
     * returns early if it is already added.
     */
    private void showTipsDialog(String msg, MsgDialogFragment.OnDialogClick dialogClick) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(dialogClick);

        try {
            // show can throw IllegalStateException once the activity state has been saved; the
            // prompt is then skipped with only a log line.
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtil.error(TAG, "show error");
        }
    }

    private void showChoosePhotoDialogFragment() {
        if (choosePhotoDialogFragment.isAdded()) {
            return;
        }
        choosePhotoDialogFragment.show(getSupportFragmentManager(), TAG);
        choosePhotoDialogFragment.setCallBack(new ChoosePhotoDialogFragment.IPhotoCallBack() {
            @Override
            public void onClickCamera() {
                // Without camera permission, an explanation dialog comes first, and only its
                // confirm button starts the system request. The hint overlay stays up until
                // PermissionX reports back. The camera opens only if all requested permissions
                // were granted; a denial leaves the user here without a message.
                if (!PermissionX.isGranted(UserInfoActivity.this, Manifest.permission.CAMERA)) {
                    String msg = getString(R.string.ysai_camera_permission_prompt2);
                    showPermissionDialog(msg, new MsgDialogFragment.OnDialogClick() {
                        @Override
                        public void onConfirm() {
                            String msg = getString(R.string.ysai_camera_permission_prompt2);
                            showPerHint(msg);
                            PermissionX.init(UserInfoActivity.this)
                                    .permissions(Manifest.permission.CAMERA)
                                    .request((allGranted, grantedList, deniedList) -> {
                                        hidePerHint();
                                        if (allGranted) {
                                            openCamera();
                                        }
                                    });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    openCamera();
                }
            }

            @Override
            public void onClickPhotos() {
                // No permission is asked for here because the system photo picker only hands over
                // the image the user picks.
                openGallery();
            }
        });
    }

    private void openCamera() {
        // PictureSelector takes the photo and runs getLubanLaunch as its compress engine, because
        // that method's parameters match CompressFileEngine. The returned media then carries the
        // compressed path when compression succeeded.
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine((CompressFileEngine) this::getLubanLaunch)
                .forResult(new OnResultCallbackListener<LocalMedia>() {

                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Only the first result is used. The compressed path is preferred, then
                        // the real file path; if both are empty, nothing is uploaded.
                        LocalMedia mediaData = result.get(0);
                        if (mediaData != null) {
                            String path = "";
                            if (!StringUtil.isNullOrEmpty(mediaData.getCompressPath())) {
                                path = mediaData.getCompressPath();
                            } else if (!StringUtil.isNullOrEmpty(mediaData.getRealPath())) {
                                path = mediaData.getRealPath();
                            }

                            if (StringUtil.isNullOrEmpty(path)) {
                                return;
                            }
                            LogUtil.info(TAG, "choose path = " + path);

                            editAvatar(path);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Backing out of the camera is reported as a failed modification.
                        showMsgDialog(false, getString(R.string.ysai_modification_failed));
                    }
                });
    }

    private void openGallery() {
        // Opens the system photo picker limited to images; the chosen Uri arrives in the launcher
        // callback declared with the fields.
        pickVisualMediaLauncher.launch(mPickVisualMediaRequest);
    }

    private void showMsgDialog(boolean isSuccess, String msg) {
        showMsgDialog(isSuccess, msg, null);
    }

    /**
     * Single-button notice. It is skipped if the activity is already destroyed, because async
     * callbacks call it, and also skipped while the shared fragment is showing.
     */
    private void showMsgDialog(boolean isSuccess, String msg, MsgDialogFragment.OnDialogClick dialogClick) {
        if (isDestroyed()) {
            return;
        }
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);
        // A null handler is replaced by one that does nothing.
        msgDialogFragment.setOnDialogClick(dialogClick != null ? dialogClick : new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        try {
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtil.error(TAG, "show error");
        }
    }

    /**
     * Compresses each Uri with Luban and reports through call once per image. onSuccess passes the
     * source and the compressed file path; onError passes the source and null. ignoreBy(100) sets
     * the size in KB below which Luban leaves a file uncompressed.
     */
    private void getLubanLaunch(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener
            call) {
        Luban.with(context)
                .load(source)
                .ignoreBy(100)
                .setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String source, File compressFile) {
                        LogUtil.info(TAG, "luban onSuccess " + compressFile.getAbsolutePath());
                        // When call is null the result is only logged.
                        if (call != null) {
                            call.onCallback(source, compressFile.getAbsolutePath());
                        }

                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        LogUtil.error(TAG, "luban error = " + e);
                        if (call != null) {
                            call.onCallback(source, null);
                        }
                    }
                }).launch();
    }

    /**
     * Runs two steps in order: uploadPic sends the local file and returns a URL, then editAvatar
     * stores that URL on the profile. After both succeed, updateUserInfo fetches and draws the new
     * avatar; a failure in either step shows the failure message.
     */
    private void editAvatar(String path) {
        viewModel.uploadPic(path, new UserViewModel.IDataCallBack<>() {
            @Override
            public void onSuccess(String data) {
                LogUtil.info(TAG, "url = " + data);

                viewModel.editAvatar(data, new UserViewModel.IDataCallBack<>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        showMsgDialog(true, getString(R.string.ysai_modification_successful));

                        updateUserInfo();
                    }

                    @Override
                    public void onFail() {
                        showMsgDialog(true, getString(R.string.ysai_modification_failed));
                    }
                });
            }

            @Override
            public void onFail() {
                showMsgDialog(true, getString(R.string.ysai_modification_failed));
            }
        });
    }

    /**
     * Confirm-and-cancel prompt shown before the camera permission request. Unlike showTipsDialog,
     * it does not recreate the fragment when null, so it relies on the field still holding an
     * instance.
     */
    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick dialogBack) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(dialogBack);

        try {
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtil.error(TAG, "show error");
        }
    }

    /**
     * Nickname flow: a format check, then a content review, then the save; the name is saved only
     * after the review returns true.
     */
    private void showEditNicknameDialog() {
        if (editDialogFragment.isAdded()) {
            return;
        }
        editDialogFragment.setTitle(getString(R.string.ysai_nickname));
        editDialogFragment.setHintText(getString(R.string.ysai_please_input_nickname));
        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String text) {
                // Accepts 1 to 19 non-whitespace characters. Example: "Alex" passes, "Al ex" fails
                // on the space, and a 20-letter name fails on length.
                if (!StringUtil.isMatch(text, "^\\S{1,19}$")) {
                    showMsgDialog(false, getString(R.string.ysai_please_input_correct_nickname));
                } else {
                    // A true review result leads to the save; a false result and a failed request
                    // both show the illegal-content message.
                    viewModel.textReview(text, new UserViewModel.IDataCallBack<>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            if (data) {
                                viewModel.editNickname(text, new UserViewModel.IDataCallBack<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean data) {
                                        showMsgDialog(true, getString(R.string.ysai_modification_successful));

                                        // The labels are updated locally from the entered text
                                        // rather than by fetching the profile again.
                                        binding.tvNickname.setText(text);
                                        binding.tvNicknameTitle.setText(text);
                                    }

                                    @Override
                                    public void onFail() {
                                        showMsgDialog(false, getString(R.string.ysai_modification_failed));
                                    }
                                });
                            } else {
                                showMsgDialog(false, getString(R.string.ysai_illegal_content));
                            }
                        }

                        @Override
                        public void onFail() {
                            showMsgDialog(false, getString(R.string.ysai_illegal_content));
                        }
                    });
                }
            }
        });
        // Shown after the handler is set, so confirm uses this call's listener.
        editDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showLogoutDialog() {
        // Confirming clears the login through the view model and replaces this screen with
        // LoginActivity; cancel does nothing.
        showTipsDialog(getString(R.string.ysai_logout_tip), new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                viewModel.logout();

                Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                intent.putExtra("is_auto_jump_ai", isAutoJumpAi);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * After the user confirms, deleteUser runs. On success, a notice appears and either of its
     * buttons sends the user to LoginActivity; on failure, a failure notice is shown.
     */
    private void showAccountDeleteDialog() {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_account_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                viewModel.deleteUser(new UserViewModel.IDataCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // Both handlers make the same jump, so however the notice is closed, the
                        // deleted account does not stay on its profile screen.
                        showMsgDialog(true, getString(R.string.ysai_delete_account_success), new MsgDialogFragment.OnDialogClick() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                                intent.putExtra("is_auto_jump_ai", isAutoJumpAi);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onCancel() {
                                Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                                intent.putExtra("is_auto_jump_ai", isAutoJumpAi);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        showMsgDialog(false, getString(R.string.ysai_delete_account_fail));
                    }
                });
            }
        });

        try {
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtil.error(TAG, "show error");
        }
    }

    /**
     * Not shown twice; paired with hidePerHint in the PermissionX result callback.
     */
    private void showPerHint(String msg) {
        if (perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.setTitle(getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(msg);
        perHintDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hidePerHint() {
        // Returns early when the hint was never shown, for example when showPerHint found it
        // already added.
        if (!perHintDialogFragment.isAdded()) {
            return;
        }

        perHintDialogFragment.dismiss();
    }
}
