/*
 * Hosts a WebView that loads the URL from the launching intent and shows either the intent's title
 * or the page's title. The base class calls initView, initData and initListener in that order.
 * initView wires the WebView clients, settings, Back key and long press. initData reads the
 * extras, picks the background, records the URL as trustedUri and loads it, and initListener wires
 * the back button. Microphone requests are granted only to an origin matching trustedUri, links
 * with other schemes go to external apps, and long-pressed web images are saved to the gallery
 * after a storage permission check on Android 11 and below.
 */
package com.selviro.claw.ui;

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
import com.selviro.claw.R;
import com.selviro.claw.databinding.ClawActivityWebBinding;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.dialog.MsgDialogFragment;
import com.selviro.claw.ui.dialog.PermissionHintDialogFragment;
import com.selviro.claw.utils.GalleryUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.StringUtil;
import com.selviro.claw.utils.ThemeUtil;
import com.selviro.claw.utils.ToastUtil;

public class WebActivity extends BaseActivity<ClawActivityWebBinding> {
    /**
     * Page titles containing this constant are never copied into the title bar, so the bar keeps
     * its previous text.
     */
    private static final String NOT_TITLE_STR = "ai.vendor.example";
    private static final String SCHEME_HTTP = "http";

    /**
     * Title from the launching intent; when non-empty it takes priority over any page title.
     */
    private String title;
    /**
     * Both flags come from intent extras and are used only to pick the WebView background in
     * initData.
     */
    private boolean isDayAndNight;
    private boolean isTransparentMode;
    /**
     * Parsed from the intent URL just before loading; onPermissionRequest compares request origins
     * against its scheme, host and port. It stays null when no URL arrives, and then no origin
     * matches.
     */
    private Uri trustedUri;

    /**
     * One instance of each dialog is reused, so the isAdded checks below keep a repeated call from
     * showing it twice.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();

    @Override
    protected ClawActivityWebBinding getViewBinding() {
        return ClawActivityWebBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // 设置WebChromeClient
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String documentTitle) {
                super.onReceivedTitle(view, documentTitle);
                // The page title is shown only if it lacks NOT_TITLE_STR and no intent title was
                // set.
                if (!documentTitle.contains(NOT_TITLE_STR)) {
                    // 如果没有需要设置的标题与documentTitle
                    if (StringUtil.isNullOrEmpty(title)) {
                        binding.tvTitle.setText(documentTitle);
                    }
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                String[] resources = request.getResources();
                // Scans the requested resources for audio capture. If it is found and the origin
                // matches, only audio capture is granted, even when other resources were asked for
                // too. Every other request goes to the default handler, which denies it.
                for (String resource : resources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) && isTrustedOrigin(request.getOrigin())) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                        return;
                    }
                }
                super.onPermissionRequest(request);
            }
        });

        // 设置WebViewClient
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                // Schemes containing "http" (so both http and https) load inside the WebView as
                // usual; any other scheme is handed to an external app through ACTION_VIEW.
                if (scheme != null && scheme.contains(SCHEME_HTTP)) {
                    return super.shouldOverrideUrlLoading(webView, request);
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true keeps the WebView from trying to load the non-http URL itself.
                return true;
            }
        });

        // 配置WebSettings
        WebSettings webSettings = binding.webView.getSettings();
        // Pages always come from the network rather than the cache. JavaScript and DOM storage are
        // on, file URLs can't reach other files or origins, and http content is blocked inside
        // https pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        // Fixed at 100 so the system font size doesn't rescale page text.
        webSettings.setTextZoom(100);
        // Lets page media start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 设置 OnKeyListener
        binding.webView.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Back is consumed, and only while there is history; otherwise
            // false lets the activity handle Back and close.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack();
                    return true;
                }
            }
            return false;
        });

        // 设置 OnLongClickListener
        binding.webView.setOnLongClickListener(v -> {
            final WebView.HitTestResult hitTestResult = binding.webView.getHitTestResult();
            // Long press acts only on images and linked images whose URL starts with "http"; other
            // targets return false so default long-press handling goes on.
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                    || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                final String url = hitTestResult.getExtra();
                if (!StringUtil.isNullOrEmpty(url) && url.startsWith(SCHEME_HTTP)) {
                    LogUtil.info(TAG, "url " + url);
                    boolean isGranted = PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Permission is asked for only when missing and the device runs Android 11 (R)
                    // or lower; on newer versions the download starts directly.
                    if (!isGranted && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                        showPermissionDialog(getString(R.string.ysclaw_storage_permission_write_prompt), new MsgDialogFragment.OnDialogClick() {
                            @Override
                            public void onConfirm() {
                                showPerHint(getString(R.string.ysclaw_storage_permission_write_prompt));
                                // The hint stays up while the system permission prompt is open and
                                // is removed in the callback; the download runs only if the
                                // permission was granted.
                                PermissionX.init(WebActivity.this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request((allGranted, grantedList, deniedList) -> {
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
                    } else {
                        downloadImage(url);
                    }

                    // Consumes the long press even while the permission dialog is still waiting
                    // for an answer.
                    return true;
                }
            }
            return false;
        });
    }

    private void downloadImage(String url) {
        // Only success is shown to the user; a failed download is just logged.
        GalleryUtil.downloadImageAndAddToGallery(this, url, (isSuccess, imagePath) -> {
            LogUtil.info(TAG, "onDownloadFinished isSuccess " + isSuccess);
            if (isSuccess) {
                ToastUtil.showToast(this,
                        getString(R.string.ysclaw_image_save_success_tip));
            }
        });
    }

    private boolean isTrustedOrigin(Uri origin) {
        // Origins match only when scheme and host agree ignoring case and the ports are equal. A
        // URL with no port gives -1, so it matches an origin on the same host without a port but
        // not one on port 8443.
        return trustedUri != null && origin != null
                && trustedUri.getScheme() != null && trustedUri.getScheme().equalsIgnoreCase(origin.getScheme())
                && trustedUri.getHost() != null && trustedUri.getHost().equalsIgnoreCase(origin.getHost())
                && trustedUri.getPort() == origin.getPort();
    }

    @Override
    protected void initData() {
        final Intent intent = getIntent();
        // Extras missing from the intent give a null title and false for both flags.
        title = intent.getStringExtra("title");
        isDayAndNight = intent.getBooleanExtra("is_day_and_night", false);
        isTransparentMode = intent.getBooleanExtra("is_transparent_mode", false);
        if (!StringUtil.isNullOrEmpty(title)) {
            binding.tvTitle.setText(title);
        }
        final String url = intent.getStringExtra("url");
        if (StringUtil.isNullOrEmpty(url)) {
            // Without a URL nothing loads and trustedUri stays null, so no microphone request is
            // granted.
            return;
        }
        LogUtil.debug(TAG, "URL = " + url);

        // 设置背景
        if (isTransparentMode) {
            binding.clWebView.setBackground(AppCompatResources.getDrawable(this, R.drawable.claw_bg_default));
            binding.webView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            binding.clWebView.setBackground(null);
            if (isDayAndNight) {
                binding.webView.setBackgroundColor(ThemeUtil.isDarkMode(this) ? Color.BLACK : Color.WHITE);
            } else {
                binding.webView.setBackgroundColor(Color.WHITE);
            }
        }

        // Set before loadUrl so the origin is known before the page can ask for the microphone.
        trustedUri = Uri.parse(url);
        binding.webView.loadUrl(url);
    }

    @Override
    protected void initListener() {
        // 设置OnClickListener
        binding.ivBack.setOnClickListener(v -> {
            // Same rule as the Back key: step back through page history first, and close only when
            // none is left.
            if (binding.webView.canGoBack()) {
                binding.webView.goBack();
            } else {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Blanks the page and history, then detaches the WebView from its parent before destroy(),
        // and only after that lets the base class run its onDestroy.
        binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        binding.webView.clearHistory();
        ((ViewGroup) binding.webView.getParent()).removeView(binding.webView);
        binding.webView.destroy();
        super.onDestroy();
    }

    /**
     * 显示权限提示弹窗
     */
    private void showPermissionDialog(String message, MsgDialogFragment.OnDialogClick l) {
        // Returns early if the reused dialog is already added. Otherwise it resets the dialog to a
        // titled message with cancel and no icon, then shows it under TAG.
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysclaw_tip));
        msgDialogFragment.setMsg(message);
        msgDialogFragment.setOnDialogClick(l);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示权限提示
     */
    private void showPerHint(String message) {
        // Same isAdded guard as the message dialog, so repeated calls show at most one hint.
        if (perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.setTitle(getString(R.string.ysclaw_permission_hint));
        perHintDialogFragment.setMsg(message);
        perHintDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 隐藏权限提示
     */
    private void hidePerHint() {
        // Dismissing only when added makes the call harmless if the hint never appeared.
        if (!perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.dismiss();
    }
}
