/*
 * Reads a code from the camera, from a picked photo or from typed text, and returns it as the
 * CameraScan.SCAN_RESULT extra with RESULT_OK. Each path stores the text in authText, then calls
 * callbackResult and finish. onDestroy calls callbackResult again, so a result is set even when
 * the page is closed without scanning; authText is then null. Camera analysis pauses while the
 * manual-input dialog is open and resumes when that dialog is cancelled or its input is rejected.
 * The activity registers with ActivityManager in onCreate and removes itself in onDestroy.
 */
package com.selviro.claw.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.Result;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.CameraScan;
import com.king.camera.scan.analyze.Analyzer;
import com.king.zxing.BarcodeCameraScanActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import com.king.zxing.util.CodeUtils;
import com.selviro.claw.R;
import com.selviro.claw.manager.ActivityManager;
import com.selviro.claw.ui.dialog.EditDialogFragment;
import com.selviro.claw.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Display QR code scanning interface
 */
public class QRCodeScanActivity extends BarcodeCameraScanActivity {
    private static final String TAG = "QRCodeScanActivity";
    private String authText;

    /**
     * Needs at least three non-empty parts separated by commas: a,b,c passes, while a,b and a,,c
     * fail. Because .+ also matches commas, more parts pass too, such as a,b,c,d.
     */
    private static final String LICENSE_REGEX = "^.+,.+,.+$";

    /**
     * Single worker thread that decodes a picked photo; onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final EditDialogFragment editDialogFragment = new EditDialogFragment();
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    public void initUI() {
        super.initUI();
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_photo_pick).setOnClickListener(v -> startPickPhoto());
        findViewById(R.id.tv_manual_input).setOnClickListener(v -> showManualInputDialog());
    }

    @Override
    public void initCameraScan(@NonNull CameraScan<Result> cameraScan) {
        super.initCameraScan(cameraScan);
        // Enable sound after scanning
        cameraScan.setPlayBeep(true);
    }

    @Override
    public Analyzer<Result> createAnalyzer() {
        // Initialization Using Custom Decoding Configurations DecodeConfig
        DecodeConfig config = new DecodeConfig();
        // Decodes only inside a centred analysis area sized at 0.8 of the preview, with no offset,
        // instead of the whole frame.
        config.setHints(DecodeFormatManager.DEFAULT_HINTS)
                .setFullAreaScan(false)
                .setAreaRectRatio(0.8f)
                .setAreaRectVerticalOffset(0)
                .setAreaRectHorizontalOffset(0);
        return new MultiFormatAnalyzer(config);
    }

    @Override
    public int getLayoutId() {
        return R.layout.claw_activity_auth;
    }

    @Override
    public void onScanResultCallback(@NonNull AnalyzeResult<Result> result) {
        // Stops analysis first, so no further frames produce a result while the page finishes.
        getCameraScan().setAnalyzeImage(false);
        authText = result.getResult().getText();
        callbackResult();
        finish();
    }

    @Override
    protected void onDestroy() {
        callbackResult();
        executor.shutdown();
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

    /**
     * Each call replaces the pending result. It only sets the result, which is delivered when the
     * page finishes.
     */
    private void callbackResult() {
        LogUtil.debug(TAG, "scanResult = " + authText);
        Intent intent = new Intent();
        intent.putExtra(CameraScan.SCAN_RESULT, authText);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_PHOTO) {
                parsePhoto(data);
            }
        }
    }

    /**
     * Request code for the photo picker; onActivityResult acts only on this code.
     */
    public static final int REQUEST_CODE_PHOTO = 2;

    private void startPickPhoto() {
        Intent innerIntent = new Intent(Intent.ACTION_PICK);
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent, REQUEST_CODE_PHOTO);
    }

    /**
     * The bitmap is loaded on the calling thread, and only the decoding runs on the executor.
     * Whatever parseQRCode returns becomes the result. If loading throws, the page stays open.
     */
    private void parsePhoto(@NonNull Intent data) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            asyncThread(() -> {
                authText = CodeUtils.parseQRCode(bitmap);
                callbackResult();
                finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void asyncThread(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Does nothing if the dialog is already open. Otherwise it sets up and shows the dialog and
     * pauses camera analysis until the user confirms or cancels.
     */
    private void showManualInputDialog() {
        if (editDialogFragment.isAdded()) return;
        editDialogFragment.setTitle(getString(R.string.ysclaw_manual_input));
        editDialogFragment.setHintText(getString(R.string.ysclaw_please_input_active_code));
        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm(String result) {
                if (result != null) {
                    // A full-width comma is replaced with an ASCII comma before matching, so input
                    // typed with a Chinese keyboard layout is accepted.
                    result = result.replace("，", ",");
                }
                if (!StringUtil.isMatch(result, LICENSE_REGEX)) {
                    // Rejected input shows a message, resumes scanning and keeps the page open.
                    showMsgDialog(getString(R.string.ysclaw_license_format_error));
                    getCameraScan().setAnalyzeImage(true);
                    return;
                }
                authText = result;
                callbackResult();
                finish();
            }

            @Override
            public void onCancel() {
                getCameraScan().setAnalyzeImage(true);
            }
        });
        editDialogFragment.show(getSupportFragmentManager(), TAG);
        getCameraScan().setAnalyzeImage(false);
    }

    private void showMsgDialog(String errorMsg) {
        // Reuses one dialog and drops the message if it is already showing.
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysclaw_tip));
        msgDialogFragment.setMsg(errorMsg);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
