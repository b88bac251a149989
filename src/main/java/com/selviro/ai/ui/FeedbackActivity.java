/*
 * Lets the user send feedback made of a required description, a contact that must be an email or
 * phone number, and an optional image. The image is uploaded as soon as it is picked, and its
 * server path is kept for later. Submitting runs three network steps in a fixed order. First the
 * description goes through a text review, then today's log files are zipped and uploaded, and last
 * the feedback is posted with the image path and any log URLs. The fields imageFile, imageUrl and
 * online_docs carry state between these steps, and one loading dialog stays up across the whole
 * submit chain.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.selviro.ai.R;
import com.selviro.ai.api.OriginalSoundApi;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.TextReviewData;
import com.selviro.ai.data.response.UploadFileResponse;
import com.selviro.ai.data.response.UploadImageResponse;
import com.selviro.ai.databinding.AiActivityFeedbackBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.FileUtil;
import com.selviro.ai.util.GetFilePathFromUri;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.blankj.RegexUtils;
import com.selviro.ai.util.blankj.ThreadUtils;
import com.selviro.ai.util.blankj.TimeUtils;
import com.selviro.ai.util.blankj.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FeedbackActivity extends BaseActivity<AiActivityFeedbackBinding> {

    /**
     * Local copy of the picked image, set only after its upload succeeds. A null value makes a tap
     * on the image open the picker, and any other value opens the viewer.
     */
    private File imageFile;
    /**
     * Server path returned by the image upload. It is set together with imageFile and cleared to
     * an empty string when the image is removed.
     */
    private String imageUrl;
    /**
     * URLs of uploaded log archives. uploadLogFile clears and refills this list, and submitInner
     * reads it once the log step has called back.
     */
    private List<String> online_docs = new ArrayList<>();
    /**
     * Single dialog instances reused for every show. Their isAdded checks stop a second show while
     * one is already on screen.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    @Override
    protected AiActivityFeedbackBinding getViewBinding() {
        return AiActivityFeedbackBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        binding.tvSubmit.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                submit();
            }
        });
        binding.ivImage.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // A null imageFile means no image is attached yet, so the tap picks one instead of
                // previewing.
                if (imageFile == null) {
                    selectImage();
                } else {
                    openImage();
                }
            }
        });
        binding.ivDelete.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Passing null resets the thumbnail and the delete button, and also clears
                // imageUrl, so a removed image is not sent with the feedback.
                updateImageFile(null);
            }
        });

        binding.editDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 300, for example "(12/300)" after 12
                // characters. The field is re-validated on every change.
                binding.tvDescCount.setText(String.format("(%s/300)", s.length()));
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        binding.editContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-validating on contact edits keeps the submit button in step with both fields,
                // not only the description.
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Enables submit only when the description is non-empty and the contact is non-empty and
     * passes at least one of the four RegexUtils checks. For example, description "hi" with
     * contact "abc" stays disabled, because "abc" matches none of the checks. The text colour
     * switches along with the enabled state.
     */
    private void checkInput() {
        String email = binding.editContact.getText().toString();
        boolean isFilled = !TextUtils.isEmpty(binding.editDescription.getText().toString()) && !TextUtils.isEmpty(email);
        if (isFilled && (RegexUtils.isEmail(email) || RegexUtils.isTel(email) ||
                RegexUtils.isMobileExact(email) || RegexUtils.isMobileSimple(email))) {
            binding.tvSubmit.setEnabled(true);
            binding.tvSubmit.setTextColor(getColor(R.color.ai_light_text_color));
        } else {
            binding.tvSubmit.setEnabled(false);
            binding.tvSubmit.setTextColor(getColor(R.color.ai_hint_text_color));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 图片选择结果处理
    private final ActivityResultLauncher<String> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri == null) {
                        return;
                    }
                    // The content URI is turned into a file path because the upload builds its
                    // request body from a File. An empty path shows the upload error instead of
                    // uploading.
                    String fileAbsolutePath = GetFilePathFromUri.getFileAbsolutePath(FeedbackActivity.this, uri);
                    if (!StringUtil.isNullOrEmpty(fileAbsolutePath)) {
                        uploadImageFile(fileAbsolutePath);
                    } else {
                        LogUtil.error(TAG, "Failed to get image path from URI");
                        showErrorDialog(getString(R.string.ysai_upload_error));
                    }
                }
            });

    private void selectImage() {
        // Asks for any image MIME type. The chosen URI arrives in the imagePickerLauncher callback
        // above.
        imagePickerLauncher.launch("image/*");
    }

    private void openImage() {
        // Hands the local file to the viewer as a file URI under the extra key "uri", not as the
        // uploaded server path.
        Uri uri = Uri.fromFile(imageFile);
        Intent intent = new Intent(this, ImageBrowseActivity.class);
        intent.putExtra("uri", uri);
        startActivity(intent);
    }

    /**
     * Uploads the picked file as a multipart part named "image". The attachment state changes only
     * when the response has errorCode 0 and a non-empty data path. Every other outcome, including
     * a null body or a network failure, leaves the previous state and shows the upload error. The
     * loading dialog is hidden in both callbacks.
     */
    private void uploadImageFile(String path) {
        showLoadingDialog();
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        OriginalSoundApi.create().uploadPic(body).enqueue(new Callback<UploadImageResponse>() {
            @Override
            public void onResponse(Call<UploadImageResponse> call, Response<UploadImageResponse> response) {
                hideLoadingDialog();
                final UploadImageResponse body = response.body();
                LogUtil.info(TAG, "uploadPic " + response);
                if (body == null) {
                    showErrorDialog(getString(R.string.ysai_upload_error));
                    return;
                }
                if (body.getErrorCode() == 0) {
                    final UploadImageResponse.Data data = body.getData();
                    if (data != null && !StringUtil.isNullOrEmpty(data.getPath())) {
                        // imageUrl is assigned here, before updateImageFile, because
                        // updateImageFile sets imageUrl only on its null branch.
                        imageFile = new File(path);
                        imageUrl = data.getPath();
                        updateImageFile(imageFile);
                        return;
                    }
                }
                showErrorDialog(getString(R.string.ysai_upload_error));
            }

            @Override
            public void onFailure(Call<UploadImageResponse> call, Throwable throwable) {
                hideLoadingDialog();
                LogUtil.error(TAG, "uploadImageFile error " + throwable.getMessage());
                showErrorDialog(getString(R.string.ysai_upload_error));
            }
        });
    }

    /**
     * Zips today's logs on a background thread, uploads the archive, and collects its URL into
     * online_docs. Every path through onSuccess and the upload callbacks reports true. A missing,
     * oversized or failed log upload therefore never stops the feedback from being sent.
     */
    private void uploadLogFile(OnResultCallback<Boolean> callback) {
        online_docs.clear();
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() {
                List<File> logFiles = LogUtil.getLogFiles();
                List<File> filesToUpload = new ArrayList<>();

                // 过滤出需要上传的日志文件（只上传当天的，且不包含远程命名的）
                for (File file : logFiles) {
                    // Keeps only files last modified today whose names do not contain "remote".
                    if (TimeUtils.isToday(file.lastModified())) {
                        if (!file.getName().contains("remote")) { // 过滤掉远程命名文件
                            filesToUpload.add(file);
                        }
                    }
                }
                if (filesToUpload.isEmpty()) {
                    return null;
                }
                LogUtil.debug(TAG, "准备上传日志 " + filesToUpload.size() + " " + filesToUpload);
                // 压缩前限制日志文件总大小
                List<File> fileToZip = new ArrayList<>();
                long currentSize = 0;
                // Adds files in list order until the running total passes 15 MB, which is 15728640
                // bytes. For example, with files of 10 MB, 4 MB and 3 MB, the first two are taken
                // (14 MB), and the third would make 17 MB, so the loop stops. If the first file
                // alone is over the limit, nothing is taken.
                for (File file : filesToUpload) {
                    currentSize += file.length();
                    if (currentSize > 15 * 1024 * 1024) { // 超过15MB停止添加
                        LogUtil.warn(TAG, "日志文件总大小超过限制，只上传部分文件");
                        break;
                    }
                    fileToZip.add(file);
                }

                if (fileToZip.isEmpty()) {
                    LogUtil.warn(TAG, "没有可上传的日志文件（可能文件过大）");
                    return null;
                }

                String todayDate = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"));
                String zipFileName = "YS-Log-" + todayDate + ".zip";
                // The archive goes next to the first candidate log, with today's date in its name.
                // The same name is reused for every submit on the same day.
                final String zipFilePath = filesToUpload.get(0).getParent() + File.separator + zipFileName;

                // On false the zip is never attempted and the step returns null, which is treated
                // as nothing to upload.
                boolean fileCreated = FileUtil.createFileByDeleteOldFile(zipFilePath);
                if (fileCreated) {
                    try {
                        // A false result or an IOException deletes the partial archive and returns
                        // null, so no broken zip is left behind or uploaded.
                        boolean zipSuccess = ZipUtils.zipFiles(fileToZip, new File(zipFilePath));

                        if (zipSuccess) {
                            return zipFilePath;
                        } else {
                            LogUtil.error(TAG, "日志压缩失败 " + zipFilePath);
                            FileUtil.delete(zipFilePath);
                            return null;
                        }
                    } catch (IOException e) {
                        LogUtil.error(TAG, "日志压缩异常 " + zipFilePath + e);
                        FileUtil.delete(zipFilePath);
                        return null;
                    }
                } else {
                    LogUtil.error(TAG, "创建压缩文件失败 " + zipFilePath);
                    return null;
                }
            }

            @Override
            public void onSuccess(String result) {
                // A null result covers both the case with no logs and a failed zip. Both are
                // reported as true so that submitInner goes on without log URLs.
                if (result == null || TextUtils.isEmpty(result)) {
                    // 没有日志文件要上传或压缩失败，回调成功
                    callback.onResult(true);
                    return;
                }

                File zipFile = new File(result);

                // 检查文件大小
                long fileSize = zipFile.length();
                // Second cap, applied to the compressed archive, at 20 MB or 20971520 bytes. An
                // archive over it is deleted and skipped rather than uploaded.
                if (fileSize > 20 * 1024 * 1024) {
                    LogUtil.warn(TAG, "日志文件过大，跳过上传 " + result +
                            " size: " + fileSize / 1024 / 1024 + "MB");
                    deleteTempZipFile(result);
                    callback.onResult(true);
                    return;
                }

                LogUtil.debug(TAG, "准备上传日志文件，大小: " + fileSize / 1024 + "KB");
                // 创建请求体
                RequestBody requestFile = RequestBody.create(
                        MediaType.parse("application/zip"),
                        zipFile
                );

                // Sent as a part named "file" with type application/zip, through the
                // createForFileUpload client rather than the one used for images and feedback.
                MultipartBody.Part body = MultipartBody.Part.createFormData(
                        "file",
                        zipFile.getName(),
                        requestFile
                );

                // 上传到服务器
                OriginalSoundApi.createForFileUpload().uploadFile(body).enqueue(new Callback<UploadFileResponse>() {
                    @Override
                    public void onResponse(Call<UploadFileResponse> call, Response<UploadFileResponse> response) {
                        UploadFileResponse body = response.body();
                        if (body != null && body.getErrorCode() == 0) {
                            final UploadFileResponse.Data data = body.getData();
                            if (data != null && !StringUtil.isNullOrEmpty(data.getUrl())) {
                                LogUtil.debug(TAG, "日志压缩包上传成功 " + data.getUrl());
                                // The URL is added only when errorCode is 0 and the URL is
                                // non-empty. Other responses are logged and add nothing.
                                online_docs.add(data.getUrl());
                            } else {
                                LogUtil.error(TAG, "日志压缩包上传失败，返回数据为空 " + result);
                            }
                        } else {
                            LogUtil.error(TAG, "日志压缩包上传失败 " + result + " response: " + body);
                        }

                        // 删除临时文件
                        deleteTempZipFile(result);
                        callback.onResult(true);
                    }

                    @Override
                    public void onFailure(Call<UploadFileResponse> call, Throwable throwable) {
                        LogUtil.error(TAG, "日志压缩包上传异常 " + result + " " + throwable.getMessage());
                        // 删除临时文件
                        deleteTempZipFile(result);
                        callback.onResult(true);
                    }
                });
            }
        });
    }

    // 辅助方法：删除临时zip文件
    private void deleteTempZipFile(final String result) {
        // Runs the deletion on a background thread so that file I/O stays off the thread that
        // called it.
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                FileUtil.delete(result);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                LogUtil.debug(TAG, "日志上传完成，临时文件已删除");
            }
        });
    }

    /**
     * Stores the file and syncs the UI to it. Null clears any Glide load, restores the add icon,
     * hides the delete button and empties imageUrl. Non-null loads the file with rounded corners
     * of radius 15.
     */
    private void updateImageFile(File file) {
        this.imageFile = file;
        if (imageFile == null) {
            binding.ivDelete.setVisibility(View.GONE);
            Glide.with(this).clear(binding.ivImage);
            binding.ivImage.setImageResource(R.drawable.ai_ic_add);
            imageUrl = "";
        } else {
            binding.ivDelete.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageFile)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(15))).into(binding.ivImage);
        }
    }

    /**
     * Reads both fields at tap time, so later edits do not change what is sent. The loading dialog
     * shown here stays up through review, log upload and the feedback post, and is hidden only in
     * their final callbacks or on rejection.
     */
    private void submit() {
        final String description = binding.editDescription.getText().toString();
        final String contact_information = binding.editContact.getText().toString();

        // Text Review
        showLoadingDialog();
        OriginalSoundApi.create().textReview(description).enqueue(new Callback<CommonResponse<TextReviewData>>() {
            @Override
            public void onResponse(Call<CommonResponse<TextReviewData>> call, Response<CommonResponse<TextReviewData>> response) {
                // Only a successful response with errorCode 0, non-null data and isThrough() false
                // blocks the submit. An HTTP error, a non-zero errorCode or missing data all count
                // as passed.
                boolean through;
                if (response.isSuccessful() && response.body() != null) {
                    final CommonResponse<TextReviewData> commonResponse = response.body();
                    if (commonResponse.getErrorCode() == 0 && commonResponse.getData() != null) {
                        final TextReviewData data = commonResponse.getData();
                        through = data.isThrough();
                    } else {
                        through = true;
                    }
                } else {
                    through = true;
                }

                if (through) {
                    submitInner(description, contact_information);
                } else {
                    // A rejection ends the chain here, so the dialog must be hidden here.
                    // Otherwise it would stay up, since it is not cancelable.
                    hideLoadingDialog();
                    showErrorDialog(getString(R.string.ysai_illegal_content));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<TextReviewData>> call, Throwable throwable) {
                // A failed review request is also treated as passed, so network trouble on the
                // review step does not prevent feedback.
                submitInner(description, contact_information);
            }
        });
    }

    private void submitInner(String description, String contact_information) {
        // Starts the log step from the UI thread. The feedback post is built only inside its
        // callback, so online_docs is complete by the time it is read.
        runOnUiThread(() -> uploadLogFile(new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                // A null or empty imageUrl is sent as an empty string. online_docs may be empty if
                // no log archive was uploaded.
                OriginalSoundApi.create().submitFeedback(StringUtil.isNullOrEmpty(imageUrl) ? "" : imageUrl,
                        "4", "", description, contact_information, online_docs).
                        enqueue(new Callback<CommonResponse<JsonObject>>() {
                            @Override
                            public void onResponse(Call<CommonResponse<JsonObject>> call, Response<CommonResponse<JsonObject>> response) {
                                hideLoadingDialog();
                                final CommonResponse<JsonObject> body = response.body();
                                if (body == null) {
                                    showErrorDialog(getString(R.string.ysai_upload_error));
                                    return;
                                }
                                // errorCode 0 shows the success dialog, and 1002 shows the
                                // please-log-in message. Any other code, or a null body, gets the
                                // generic upload error.
                                if (body.getErrorCode() == 0) {
                                    showSuccessDialog();
                                } else if (body.getErrorCode() == 1002) {
                                    showErrorDialog(getString(R.string.ysai_please_log_in));
                                } else {
                                    showErrorDialog(getString(R.string.ysai_upload_error));
                                }
                            }

                            @Override
                            public void onFailure(Call<CommonResponse<JsonObject>> call, Throwable throwable) {
                                hideLoadingDialog();
                                LogUtil.error(TAG, "submitFeedback error " + throwable);
                                showErrorDialog(getString(R.string.ysai_upload_error));
                            }
                        });
            }
        }));
    }

    /**
     * Returns early if the dialog is already added, which avoids a duplicate fragment. The dialog
     * is non-cancelable so the user cannot dismiss it mid-request, and showNow runs on the UI
     * thread.
     */
    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) {
            return;
        }
        loadingDialogFragment.setCancelable(false);
        runOnUiThread(() -> loadingDialogFragment.showNow(getSupportFragmentManager(), TAG));
    }

    private void hideLoadingDialog() {
        // Any exception thrown by dismiss is caught and logged, so a hide call never crashes a
        // network callback.
        runOnUiThread(() -> {
            try {
                loadingDialogFragment.dismiss();
            } catch (Exception e) {
                LogUtil.error(TAG, e.getMessage());
            }
        });
    }

    /**
     * Shares msgDialogFragment with the error dialog, so if either one is already showing, this
     * call is dropped. Confirming closes the activity once the feedback has been accepted.
     */
    private void showSuccessDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_successfully_submit));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Same guard as the success dialog: an error raised while another message is on screen is not
     * shown. Both click handlers are empty, so confirming leaves the user on the form.
     */
    private void showErrorDialog(String tips) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(tips);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    // 回调接口
    private interface OnResultCallback<T> {
        void onResult(T result);
    }
}
