/*
 * Shows the payment and usage pages in a WebView and tracks whether the current page is the home
 * page, which begins with HOME_URL_START. onProgressChanged updates isHome on each progress
 * report; the back key and the title-bar arrow read it, so on the home page they leave the
 * activity instead of stepping back through history. initData reads the title, background mode and
 * URL from intent extras and starts the load; the title callback reads the fixed title field.
 * Microphone access is granted only to an https origin on the home page's host. Long-pressed
 * images are saved as in the other web screen, asking for storage permission first on older
 * releases. When the activity is destroyed, it asks UserDeviceUsageManager to fetch device usage
 * again.
 */
package com.selviro.ai.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.content.res.AppCompatResources;

import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.R;
import com.selviro.ai.databinding.AiActivityWebBinding;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.claw.utils.GalleryUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.util.ToastUtil;

/**
 * 支付计费页面
 *
 */
public class WebMsUsagePayActivity extends BaseActivity<AiActivityWebBinding> {

    /**
     * Serves two roles: its prefix decides isHome, and its parsed host is the only host granted
     * audio capture.
     */
    public static final String HOME_URL_START = "https://pay.vendor.example/pay/#/pages/user/index";

    /**
     * Fixed title from the "title" extra; while it is null or empty, page titles are shown
     * instead.
     */
    private String title;
    private boolean isDayAndNight;
    private boolean isTransparentMode;
    /**
     * Starts true, so before the first progress report both back paths close the activity rather
     * than going back.
     */
    private boolean isHome = true; // 判断是否为首页

    private static final String SCHEME_HTTP = "http";
    /**
     * Page titles containing this text are not shown in the title bar.
     */
    private static final String NOT_TITLE_STR = "web.vendor.example";

    /**
     * Reused for each prompt; showPermissionDialog ignores calls while it is already added.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();

    @Override
    protected AiActivityWebBinding getViewBinding() {
        return AiActivityWebBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The parameter shadows the field, hence the qualified name; an intent title is
                // never replaced.
                if (!title.contains(NOT_TITLE_STR) && StringUtil.isNullOrEmpty(WebMsUsagePayActivity.this.title)) {
                    binding.tvTitle.setText(title);
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                String[] resources = request.getResources();
                for (String resource : resources) {
                    Uri origin = request.getOrigin();
                    // Unlike a check against the launch URL, this needs an https scheme and the
                    // host of HOME_URL_START, whatever URL was loaded. For example, an http origin
                    // on that host is refused, and so is an https origin on any other host.
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) && origin != null
                            && "https".equals(origin.getScheme())
                            && Uri.parse(HOME_URL_START).getHost().equals(origin.getHost())) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                        // Returns on the first audio match; other resources in the same request
                        // are then neither granted nor passed to super.
                        return;
                    }
                }
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Returns early when the view has no URL yet, leaving isHome as it was.
                String url = view.getUrl();
                if (StringUtil.isNullOrEmpty(url)) {
                    return;
                }
                LogUtil.debug(TAG, "onProgressChanged: " + newProgress + " " + url);
                // Recomputed on every progress step, so redirects and in-page navigation update it
                // as the URL changes. A URL that extends the prefix, for example with a query
                // string, still counts as home; any other path does not.
                isHome = url.startsWith(HOME_URL_START);
            }
        });
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri requestUrl = request.getUrl();
                String requestUrlScheme = requestUrl.getScheme();
                // Schemes without "http" in their text open in another app and are never loaded
                // here; an intent no app can handle is only printed.
                if (requestUrlScheme == null || !requestUrlScheme.contains(SCHEME_HTTP)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, requestUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
        });
        WebSettings webSettings = binding.webView.getSettings();
        // No cache, so every visit to a payment page fetches fresh content from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // File URLs may load but cannot read other files or reach other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        webSettings.setMediaPlaybackRequiresUserGesture(false); // 允许播放 web 音频
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 兼容模式：拦截混合脚本

        binding.webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // On the home page the key is not consumed even if history exists, so the
                    // activity handles back instead of returning to earlier pages.
                    if (binding.webView.canGoBack() && !isHome) {
                        binding.webView.goBack();
                        return true;
                    }
                }
            }
            return false;
        });
        // Only image hits with an http or https URL are handled and consumed; every other hit
        // returns false.
        binding.webView.setOnLongClickListener(v -> {
            WebView.HitTestResult hitTestResult = binding.webView.getHitTestResult();
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                String url = hitTestResult.getExtra();
                if (!StringUtil.isNullOrEmpty(url)) {
                    if (url.startsWith(SCHEME_HTTP)) {
                        LogUtil.info(TAG, "url " + url);
                        // Above Android 11 the download runs without checking or requesting
                        // WRITE_EXTERNAL_STORAGE.
                        if (PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            downloadImage(url);
                        } else {
                            // The confirm dialog leads to the hint and the system request; the
                            // hint is hidden on any result, and only a full grant downloads.
                            showPermissionDialog(getString(R.string.ysai_storage_permission_write_prompt), new MsgDialogFragment.OnDialogClick() {
                                @Override
                                public void onConfirm() {
                                    showPerHint(getString(R.string.ysai_storage_permission_write_prompt));
                                    PermissionX.init(WebMsUsagePayActivity.this)
                                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .request((allGranted, grantedList, deniedList) -> {
                                                hidePerHint();
                                                if (allGranted) {
                                                    downloadImage(url);
                                                }
                                            });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * A toast confirms success; failure is only logged.
     */
    private void downloadImage(String url) {
        GalleryUtil.downloadImageAndAddToGallery(WebMsUsagePayActivity.this, url, (isSuccess, file) -> {
            LogUtil.info(TAG, "onDownloadFinished isSuccess " + isSuccess);
            if (isSuccess) {
                ToastUtil.showToast(WebMsUsagePayActivity.this, getString(R.string.ysai_image_save_success_tip));
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        isDayAndNight = intent.getBooleanExtra("is_day_and_night", false);
        isTransparentMode = intent.getBooleanExtra("is_transparent_mode", false);
        // The title is applied even when the URL extra is missing and loading is skipped.
        if (!StringUtil.isNullOrEmpty(title)) {
            binding.tvTitle.setText(title);
        }

        String url = intent.getStringExtra("url");
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }
        LogUtil.debug(TAG, "URL = " + url);
        // Transparent mode shows the default drawable behind a clear WebView; otherwise the
        // container has no background and the WebView is black or white.
        if (isTransparentMode) {
            binding.clWebView.setBackground(AppCompatResources.getDrawable(this, R.drawable.ai_bg_default));
            binding.webView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            binding.clWebView.setBackground(null);
            if (isDayAndNight) {
                binding.webView.setBackgroundColor(ThemeUtil.isDarkMode(WebMsUsagePayActivity.this) ? Color.BLACK : Color.WHITE);
            } else {
                binding.webView.setBackgroundColor(Color.WHITE);
            }
        }
        binding.webView.loadUrl(url);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> {
            // Same rule as the back key: the arrow closes the activity on the home page or when
            // there is no history.
            if (binding.webView.canGoBack() && !isHome) {
                binding.webView.goBack();
            } else {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Loads an empty document and clears history before detaching and destroying the view; the
        // cast assumes its parent is a ViewGroup.
        binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        binding.webView.clearHistory();
        ((ViewGroup) binding.webView.getParent()).removeView(binding.webView);
        binding.webView.destroy();
        // Runs after the WebView is destroyed and before super.onDestroy, so usage data is fetched
        // again each time this page closes.
        UserDeviceUsageManager.getInstance().fetchDeviceUsage();
        super.onDestroy();
    }

    /**
     * Skipped while the dialog is showing; otherwise it is set up with no icon, a cancel button
     * and the given message.
     */
    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick click) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(click);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Does nothing if the hint is already added, so a second request never shows two hints.
     */
    private void showPerHint(String msg) {
        if (perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.setTitle(getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(msg);
        perHintDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Safe to call from the permission callback even when the hint is not showing, since it
     * returns early.
     */
    private void hidePerHint() {
        if (!perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.dismiss();
    }
}
