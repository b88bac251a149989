/*
 * Scan screen that returns an activation text to the caller, taken from the live camera, from a
 * gallery photo decoded on a background thread, or from a manual entry dialog. Every path stores
 * the text in authText, calls callbackResult to set RESULT_OK with it under
 * CameraScan.SCAN_RESULT, and then finishes. onDestroy calls callbackResult again, so a result is
 * set even when the user backs out, and authText may then be null. Camera analysis is paused while
 * the manual dialog is open and resumed on cancel or on invalid input.
 */
package com.selviro.ai.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.google.zxing.Result;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.CameraScan;
import com.king.camera.scan.analyze.Analyzer;
import com.king.zxing.BarcodeCameraScanActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import com.king.zxing.util.CodeUtils;
import com.selviro.ai.R;
import com.selviro.ai.ui.dialog.EditDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRCodeScanActivity extends BarcodeCameraScanActivity {

    private static final String TAG = "QRCodeScanActivity";

    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_PHOTO = 0x02;

    /**
     * A single thread runs photo decoding in order, away from the main thread; it is shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String authText;

    private final EditDialogFragment editDialogFragment = new EditDialogFragment();

    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    /**
     * Needs at least three non-empty parts split by commas: "a,b,c" matches and "a,b" fails;
     * because ".+" also matches commas, "a,b,c,d" matches too.
     */
    private static final String LICENSE_REGEX = "^.+,.+,.+$";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }


    @Override
    public void initUI() {
        super.initUI();
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.tv_photo_pick).setOnClickListener(v -> {
            startPickPhoto();
        });

        findViewById(R.id.tv_manual_input).setOnClickListener(v -> {
            showManualInputDialog();
        });
    }

    @Override
    public void initCameraScan(CameraScan<Result> cameraScan) {
        super.initCameraScan(cameraScan);
        // 是否播放扫码音效
        cameraScan.setPlayBeep(true);
    }

    @Override
    public Analyzer<Result> createAnalyzer() {

        DecodeConfig decodeConfig = new DecodeConfig();
        // Only a centred area of ratio 0.8 is analysed, not the full frame.
        decodeConfig.setHints(DecodeFormatManager.DEFAULT_HINTS)  //设置要解析的码制
                .setFullAreaScan(false)
                .setAreaRectRatio(0.8f)
                .setAreaRectVerticalOffset(0)
                .setAreaRectHorizontalOffset(0);
        return new MultiFormatAnalyzer(decodeConfig);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ai_activity_auth;
    }

    @Override
    public void onScanResultCallback(AnalyzeResult<Result> result) {
        // Analysis is stopped first so that no second result arrives before finish takes effect.
        getCameraScan().setAnalyzeImage(false);
        Result scanResult = result.getResult();
        authText = scanResult.getText();
        callbackResult();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Sets the result again on every exit path, including back presses, where authText is
        // still null.
        callbackResult();
        executor.shutdown();
        super.onDestroy();
    }

    private void callbackResult() {

        LogUtil.debug(TAG, "scanResult = " + authText);
        Intent intent = new Intent();
        intent.putExtra(CameraScan.SCAN_RESULT, authText);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_PHOTO) {
                parsePhoto(data);
            }
        }
    }

    private void startPickPhoto() {
        Intent innerIntent = new Intent(Intent.ACTION_PICK); // 调用android的图库
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent, REQUEST_CODE_PHOTO);
    }

    private void parsePhoto(Intent data) {
        try {
            // The bitmap is loaded on the calling thread and only decoding runs on the executor; a
            // load failure is only printed and the screen stays open.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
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

    private void showManualInputDialog() {
        if (editDialogFragment.isAdded()) {
            return;
        }

        editDialogFragment.setTitle(getString(R.string.ysai_manual_input));
        editDialogFragment.setHintText(getString(R.string.ysai_please_input_active_code));

        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm(String text) {

                //把中文逗号转换成英文逗号
                if (text != null) {
                    // A full-width comma is turned into an ASCII comma so that input from a CJK
                    // keyboard can match LICENSE_REGEX; a null text skips this step.
                    text = text.replace("，", ",");
                }

                if (!StringUtil.isMatch(text, LICENSE_REGEX)) {
                    showMsgDialog(getString(R.string.ysai_license_format_error));
                    getCameraScan().setAnalyzeImage(true);
                    return;
                }

                authText = text;

                callbackResult();
                finish();
            }

            @Override
            public void onCancel() {
                getCameraScan().setAnalyzeImage(true);
            }
        });


        editDialogFragment.show(getSupportFragmentManager(), TAG);

        // Analysis pauses while the dialog is open, so a camera hit cannot finish the screen
        // behind it.
        getCameraScan().setAnalyzeImage(false);

    }

    private void showMsgDialog(String msg) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        // An information-only dialog with no cancel button; a second call while it is showing is
        // ignored.
        msgDialogFragment.setShowCancel(false);

        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }


}
