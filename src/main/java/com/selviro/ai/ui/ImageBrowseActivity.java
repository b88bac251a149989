/*
 * Shows one image passed in the "uri" intent extra under a transparent status bar, and copies it
 * to the gallery when the save icon is tapped. On API 30 and below without write-storage
 * permission, saving first shows a confirmation dialog and then a hint dialog while the system
 * permission request runs; the hint is hidden on the result and the image is saved only if the
 * permission was granted. In every other case the save happens at once.
 */
package com.selviro.ai.ui;

import android.Manifest;
import android.net.Uri;
import android.os.Build;

import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.R;
import com.selviro.ai.databinding.AiActivityImageBrowseBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.claw.utils.GalleryUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.util.ToastUtil;

import java.io.File;

public class ImageBrowseActivity extends BaseActivity<AiActivityImageBrowseBinding> {
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();
    /**
     * Set from the intent in initData and read by both save paths.
     */
    private Uri imageUri;

    @Override
    protected AiActivityImageBrowseBinding getViewBinding() {
        return AiActivityImageBrowseBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {

        // 设置透明状态栏
        ThemeUtil.setStatusBarTransparent(getWindow());
        ThemeUtil.setStatusBarLightMode(getWindow(), false);
    }

    @Override
    protected void initData() {
        // The image comes only from the "uri" Parcelable extra; without it the activity is
        // finished.
        Uri uri = getIntent().getParcelableExtra("uri");
        if (uri != null) {
            imageUri = uri;
        } else {
            finish();
        }

        binding.photoView.setImageURI(imageUri);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());

        binding.ivSave.setOnClickListener(v -> {
            // The permission is requested only when it is not granted and the device runs API 30
            // (R) or lower; newer versions go straight to saving.
            if (!PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                showPermissionDialog(getString(R.string.ysai_storage_permission_write_prompt), new MsgDialogFragment.OnDialogClick() {
                    @Override
                    public void onConfirm() {
                        // The hint dialog stays up while the system prompt is shown and is
                        // dismissed in the result callback.
                        showPerHint(getString(R.string.ysai_storage_permission_write_prompt));
                        PermissionX.init(ImageBrowseActivity.this)
                                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .request((allGranted, grantedList, deniedList) -> {
                                    hidePerHint();
                                    if (allGranted) {
                                        saveImage(imageUri);
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            saveImage(imageUri);
        });
    }

    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick dialogClick) {
        if (msgDialogFragment.isAdded())return;
        // Icon id 0 and a visible cancel button are set on every show, since the same instance
        // carries any earlier settings.
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(dialogClick);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void saveImage(Uri imageUri) {
        // The uri's path is used directly as a file path; a null or empty path returns without
        // saving or a toast.
        String path = imageUri.getPath();
        if (StringUtil.isNullOrEmpty(path))return;

        GalleryUtil.addImageToGallery(this, new File(path));
        ToastUtil.showToast(this,getString(R.string.ysai_image_save_success_tip));
    }

    private void showPerHint(String msg) {
        if (perHintDialogFragment.isAdded())return;
        perHintDialogFragment.setTitle(getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(msg);
        perHintDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hidePerHint() {
        // Dismisses only when added, so a result arriving after the hint has closed does nothing.
        if (!perHintDialogFragment.isAdded())return;
        perHintDialogFragment.dismiss();
    }
}
