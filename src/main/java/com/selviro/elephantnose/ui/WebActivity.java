/*
 * Shows a web page in a WebView, using the title and URL passed as intent extras, and lets the
 * user save images by long-pressing them. Links whose scheme contains "http" load in place, while
 * other schemes are handed to the system as view intents. A long-press on an image either
 * downloads it directly or, on API 30 and below without write-storage permission, first asks
 * through a shared message dialog and then requests the permission. The back key walks the WebView
 * history before the activity handles it, and the WebView is destroyed with the activity.
 */
package com.selviro.elephantnose.ui;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.ActivityWebBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.util.DownloadAndAddToGallery;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.PermissionsUtil;
import com.selviro.lib.util.StringUtil;
import com.selviro.lib.util.ToastUtil;

/**
 * 展示网页
 */
public class WebActivity extends BaseActivity<ActivityWebBinding> {
    /**
     * Matched with contains rather than equality, so both "http" and "https" schemes count as web
     * links.
     */
    private static final String SCHEME_HTTP = "http";
    /**
     * One dialog instance is reused for every permission prompt; showPermissionDialog will not
     * show it again while it is already added.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    @Override
    protected ActivityWebBinding getViewBinding() {
        // Registers this activity under TAG before the layout is inflated; the permission request
        // in the long-press handler uses the same TAG for its result.
        PermissionsUtil.registerResultCallback(TAG, this);
        return ActivityWebBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.webView.setWebChromeClient(new WebChromeClient());
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String scheme = url.getScheme();
                // Web links go to super, which lets the WebView load the page itself.
                if (scheme != null && scheme.contains(SCHEME_HTTP)) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                // Any other scheme, such as tel: or mailto:, goes to whichever app handles
                // ACTION_VIEW; if no app can, startActivity throws and the error is only printed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true keeps the WebView from loading a non-web scheme itself, whether
                // or not the intent started.
                return true;
            }
        });
        WebSettings webSettings = binding.webView.getSettings();
        // Pages are always fetched fresh, with JavaScript and DOM storage on; file access is
        // allowed, but pages loaded from file URLs may not read other files or reach other
        // origins.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Consumes only the back key-down when there is history to go back to; otherwise false
        // lets the activity handle back and finish.
        binding.webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && binding.webView.canGoBack()) {
                binding.webView.goBack();
                return true;
            }
            return false;
        });
        binding.webView.setOnLongClickListener(v -> {
            WebView.HitTestResult result = binding.webView.getHitTestResult();
            // Only images, plain or inside a link, are handled; for these getExtra holds the image
            // URL.
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // 获取图片的链接
                String url = result.getExtra();
                LogUtil.info(TAG, "url " + url);
                // 在这里处理长按图片事件
                // 申请写文件权限
                if(!PermissionsUtil.checkPermission(this, WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){
                    // The prompt appears only when write permission is missing and the device runs
                    // API 30 or lower; in every other case the download starts at once.
                    showPermissionDialog(getString(R.string.storage_permission_write_prompt), new MsgDialogFragment.OnDialogClick() {
                        @Override
                        public void onConfirm() {
                            // The download starts only after the permission is granted; denying it
                            // or cancelling the dialog does nothing.
                            PermissionsUtil.requestPermission(TAG, new String[]{WRITE_EXTERNAL_STORAGE}, new PermissionsUtil.IRequestCallback() {
                                @Override
                                public void onSuccess() {
                                    downloadImage(url);
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }else{
                    downloadImage(url);
                }
                // True consumes the long press on images so no other long-click handling runs;
                // other hit types return false.
                return true;
            }
            return false;
        });
    }

    private void downloadImage(String url){
        // Only success is shown to the user; a failed download is just logged.
        DownloadAndAddToGallery.downloadImageAndAddToGallery(this, url, (isSuccess, file) -> {
            LogUtil.info(TAG, "onDownloadFinished isSuccess " + isSuccess);

            if (isSuccess) {
                ToastUtil.showToast(this, getString(R.string.image_save_success_tip));
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The title view keeps its layout text unless a non-empty title extra is given.
        String title = intent.getStringExtra("title");
        if (!StringUtil.isNullOrEmpty(title)) {
            binding.tvTitle.setText(title);
        }
        String url = intent.getStringExtra("url");
        // With no url extra the WebView stays blank.
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }
        binding.webView.loadUrl(url);
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v->{
            finish();
        });
    }

    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick listener) {
        // Guards against adding the same fragment twice when the user long-presses another image
        // while the prompt is open.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.tips));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(listener);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the WebView releases its resources once the activity is
        // gone.
        binding.webView.destroy();
    }
}
