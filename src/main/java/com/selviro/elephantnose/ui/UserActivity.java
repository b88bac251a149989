/*
 * Account page that shows the user's profile, changes the avatar, links to the screens that edit
 * each field, and deletes the account. Each resume first shows the session's cached user info and
 * then asks the view model for fresh data. An avatar comes either from the photo picker or from a
 * camera preview. It is written to a cache file, uploaded, and the returned path is saved as the
 * new avatar before the page reloads. A single MsgDialogFragment serves both the deletion prompt
 * and error messages.
 */
package com.selviro.elephantnose.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.data.UserInfo;
import com.selviro.elephantnose.databinding.ActivityUserBinding;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.PermissionsUtil;
import com.selviro.lib.util.StringUtil;
import com.selviro.lib.util.ThemeUtil;
import com.selviro.lib.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Account page: avatar, nickname, mobile number, email, password and account deletion.
 */
public class UserActivity extends BaseActivity<ActivityUserBinding> {
    private UserViewModel viewModel;
    /**
     * This instance is shared by showDeleteDialog and showMsg. While it is added, later calls to
     * either method are dropped.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private ActivityResultLauncher<Void> takePicture;

    @Override
    protected ActivityUserBinding getViewBinding() {
        ThemeUtil.setStatusBarTransparent(getWindow());
        // registerForActivityResult throws if the activity is already started, so both launchers
        // are registered in this setup hook and not in a click handler.
        PermissionsUtil.registerResultCallback(TAG, this);
        // PickVisualMedia returns a Uri and TakePicturePreview returns a Bitmap; each is null when
        // the user backs out. Method references choose the matching uploadAvatar overload by type.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::uploadAvatar);
        takePicture = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::uploadAvatar);
        return ActivityUserBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached info fills the page at once and the remote result overwrites it. If the
        // request fails, the cached values stay.
        showUserInfo(LoginManager.getInstance().getUserInfo());
        viewModel.getUserInfo(new UserViewModel.IDataCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                showUserInfo(data);
            }

            @Override
            public void onFail() {
            }
        });
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> finish());
        binding.ivUser.setOnClickListener(v -> showChoosePhotoDialog());
        binding.llNickname.setOnClickListener(v -> startActivity(new Intent(this, EditNickNameActivity.class)));
        binding.llMobileNumber.setOnClickListener(v -> startActivity(new Intent(this, EditPhoneActivity.class)));
        binding.llEmail.setOnClickListener(v -> startActivity(new Intent(this, EditEmailActivity.class)));
        binding.llChangePassword.setOnClickListener(v -> startActivity(new Intent(this, EditPasswordActivity.class)));
        binding.llAccountDeletion.setOnClickListener(v -> showDeleteDialog());
    }

    private void showUserInfo(UserInfo userInfo) {
        if (userInfo == null || binding == null) return;
        // An empty nickname falls back to the user name.
        binding.tvNicknameDetail.setText(StringUtil.isNullOrEmpty(userInfo.getNickName()) ? userInfo.getUserName() : userInfo.getNickName());
        binding.tvMobileNumberDetail.setText(userInfo.getPhone());
        binding.tvEmailDetail.setText(userInfo.getEmail());
        // Without an icon URL the default icon is set explicitly, so an earlier avatar is not left
        // showing.
        if (!StringUtil.isNullOrEmpty(userInfo.getIconUrl())) {
            Glide.with(this).load(userInfo.getIconUrl()).placeholder(R.drawable.ic_user).into(binding.ivUser);
        } else {
            binding.ivUser.setImageResource(R.drawable.ic_user);
        }
    }

    private void showChoosePhotoDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_choose_photo);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.findViewById(R.id.tv_photo).setOnClickListener(v -> {
            dialog.dismiss();
            // If the camera is already allowed, the capture starts at once. Otherwise the request
            // starts it only on grant and shows a toast on denial.
            if (PermissionsUtil.checkPermission(this, Manifest.permission.CAMERA)) {
                // TakePicturePreview takes no input, so null is passed.
                takePicture.launch(null);
                return;
            }
            PermissionsUtil.requestPermission(TAG, new String[]{Manifest.permission.CAMERA}, new PermissionsUtil.IRequestCallback() {
                @Override
                public void onSuccess() {
                    takePicture.launch(null);
                }

                @Override
                public void onFailed() {
                    ToastUtil.showToast(UserActivity.this, getString(R.string.camera_permission_prompt));
                }
            });
        });
        dialog.findViewById(R.id.tv_choose_photo).setOnClickListener(v -> {
            dialog.dismiss();
            // ImageOnly limits the picker to images.
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void uploadAvatar(Uri uri) {
        if (uri == null) return;
        // Every upload uses the same cache file name, so each copy overwrites the last one.
        File file = new File(getCacheDir(), "avatar.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null. The method then returns without copying or
            // uploading.
            if (in == null) return;
            // The copy runs in 8 KiB chunks until read returns -1, and only len bytes are written
            // because the last chunk is usually partial.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // A failed copy is only logged; nothing is uploaded and the user sees no message.
            LogUtil.error(TAG, "copy avatar error = " + e.getMessage());
            return;
        }
        uploadAvatar(file);
    }

    private void uploadAvatar(Bitmap bitmap) {
        if (bitmap == null) return;
        File file = new File(getCacheDir(), "avatar.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The image is saved as JPEG at quality 90 on the 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.error(TAG, "save avatar error = " + e.getMessage());
            return;
        }
        uploadAvatar(file);
    }

    /**
     * The picture is uploaded first; the address the server keeps it under becomes the avatar.
     */
    private void uploadAvatar(File file) {
        // The steps are chained: the path returned by a successful upload feeds editAvatar. A
        // failure at either step shows the same modification_failed message.
        viewModel.uploadPic(file.getAbsolutePath(), new UserViewModel.IDataCallBack<String>() {
            @Override
            public void onSuccess(String path) {
                viewModel.editAvatar(path, new UserViewModel.IDataCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // Running onResume again reloads the cached and remote user info, so the
                        // new avatar appears.
                        onResume();
                    }

                    @Override
                    public void onFail() {
                        showMsg(getString(R.string.modification_failed));
                    }
                });
            }

            @Override
            public void onFail() {
                showMsg(getString(R.string.modification_failed));
            }
        });
    }

    private void showDeleteDialog() {
        // Nothing happens while the shared dialog is already added or while isVisible is false.
        if (msgDialogFragment.isAdded() || !isVisible) return;
        msgDialogFragment.setIconResId(R.drawable.ic_warning);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setMsg(getString(R.string.account_deletion_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                viewModel.deleteUser(new UserViewModel.IDataCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // The account is gone: the session ends and the login screens replace
                        // every open screen.
                        LoginManager.getInstance().logout();
                        Intent intent = new Intent(UserActivity.this, RegisterLoginActivity.class);
                        // CLEAR_TASK, which needs NEW_TASK, removes this activity and every other
                        // activity in the task, so back cannot return to the deleted account.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail() {
                        showMsg(getString(R.string.delete_failed));
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showMsg(String msg) {
        if (msgDialogFragment.isAdded() || !isVisible) return;
        msgDialogFragment.setIconResId(R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(msg);
        // The listener is cleared so a confirm handler left from showDeleteDialog cannot run
        // account deletion from an error message's button.
        msgDialogFragment.setOnDialogClick(null);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
