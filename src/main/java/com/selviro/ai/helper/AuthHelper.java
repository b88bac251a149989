/*
 * Gates a feature behind permissions, connectivity checks and a license check, then starts the SDK
 * once the license is ready. When the feature type is 0, the flow first walks through the
 * notification and record/Bluetooth-connect permission prompts. It then checks network and
 * earphone conditions and asks AuthManager for the license state. Depending on that state, it
 * initializes the SDK through SDKInitManager, sends the user to scan a code, opens a pay page, or
 * offers an extend flow. The success and cancel callbacks are stored in fields and reused by later
 * dialogs and by the scan result handler, so the most recent start call decides who is notified.
 * Every prompt is a dialog fragment kept in a field, so each one can be on screen only once at a
 * time.
 */
package com.selviro.ai.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.king.camera.scan.CameraScan;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.selviro.ai.R;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.data.DeviceInfo;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.DeviceManager;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.AuthPayActivity;
import com.selviro.ai.ui.QRCodeScanActivity;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.ai.util.AppUtil;
import com.selviro.ai.util.BluetoothUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.NetworkUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;

import java.util.List;

/**
 * 授权检查帮助类，集成授权校验、初始化SDK等操作，封装授权弹窗
 */
public class AuthHelper {
    /**
     * Used both as the log tag and as the fragment tag for every dialog this helper shows.
     */
    private static final String TAG = "AiAuthHelper";

    private final FragmentActivity activity;
    /**
     * Registers the scan launcher, while activity hosts the dialogs and the permission requests;
     * the one-argument constructor passes the activity for both.
     */
    private final ActivityResultCaller caller;
    /**
     * Shared by the auth-code, extend, success, failure and network dialogs; each show method
     * returns early while it is added, so while one of them is on screen, a request to show
     * another is dropped.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    /**
     * Kept apart from msgDialogFragment so the device confirmation after a scan has its own
     * isAdded guard.
     */
    private final MsgDialogFragment authConfirmDialogFragment = new MsgDialogFragment();
    private final MsgDialogFragment perMsgDialogFragment = new MsgDialogFragment();
    /**
     * Shown while a system permission request is running and dismissed from that request's result
     * callback.
     */
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    /**
     * Kept so the success dialog's confirm can re-run the check and still deliver the result to
     * the original caller.
     */
    private Runnable mOnSuccessRunnable;
    private IAuthHelperCallback mAuthHelperCallback;
    private ActivityResultLauncher<Intent> authActivityLauncher;
    /**
     * Set only by showExtendAuthDialog; when true, a confirmed scan result goes to
     * startSwitchLicense instead of startCodeAuth.
     */
    private boolean useExtendAuth;
    /**
     * Starts true and is cleared on the first getNotificationPer call, so the notification prompt
     * runs at most once per helper; later flows go straight to the record step.
     */
    private boolean isShowNotifyPerTip = true;

    public AuthHelper(FragmentActivity activity) {
        this(activity, activity);
    }

    /**
     * initLauncher registers an activity result here, and the Activity Result API only allows that
     * before the caller is started, so the helper has to be created early, for example in
     * onCreate.
     */
    public AuthHelper(FragmentActivity activity, ActivityResultCaller caller) {
        this.activity = activity;
        this.caller = caller;
        initLauncher();
    }

    private void initLauncher() {
        // The contract passes the scanner intent through unchanged and returns the
        // CameraScan.SCAN_RESULT extra only for RESULT_OK with a non-null intent; every other
        // outcome yields null.
        authActivityLauncher = caller.registerForActivityResult(new ActivityResultContract<Intent, String>() {
            @Override
            public Intent createIntent(@NonNull Context context, Intent input) {
                return input;
            }

            @Override
            public String parseResult(int resultCode, @Nullable Intent intent) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    return intent.getStringExtra(CameraScan.SCAN_RESULT);
                }
                return null;
            }
        }, (text) -> {
            // A null or empty result, such as a backed-out scan, shows the generic failure text
            // and reports onCancel.
            if (StringUtil.isNullOrEmpty(text)) {
                showAuthFailDialog();
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
                return;
            }
            // Before the scanned text is sent, the user must confirm which device it will be
            // applied to.
            showAuthDeviceConfirmDialog(new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    showLoadingDialog();
                    // Passing shows the success dialog, whose confirm runs the whole check again
                    // so that SDK init follows. A failure shows the code and message, and the
                    // caller hears onCancel only when that dialog is dismissed.
                    AuthManager.IAuthCallback authCallback = new AuthManager.IAuthCallback() {
                        @Override
                        public void onPass() {
                            hideLoadingDialog();
                            showAuthSuccessDialog();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            hideLoadingDialog();
                            showAuthFailDialog(code, msg);
                        }
                    };
                    if (useExtendAuth) {
                        AuthManager.getInstance().startSwitchLicense(text, authCallback);
                    } else {
                        AuthManager.getInstance().startCodeAuth(text, authCallback);
                    }
                }

                @Override
                public void onCancel() {
                    if (mAuthHelperCallback != null) {
                        mAuthHelperCallback.onCancel();
                    }
                }
            });
        });
    }

    /**
     * 开始授权流程
     */
    public void startWithAuth(Runnable onSuccess) {
        startWithAuth(onSuccess, null);
    }

    /**
     * 开始授权流程
     */
    public void startWithAuth(Runnable onSuccess, IAuthHelperCallback callback) {
        // These fields are overwritten on each call, so the dialogs of an earlier flow that are
        // still open will report to this call's callbacks.
        mOnSuccessRunnable = onSuccess;
        mAuthHelperCallback = callback;
        // When the feature type is 0, permissions come first and conditions are checked only
        // afterwards. For example, denying the record permission leads to onEnd and onCancel, with
        // no network check or license check.
        if (AuthManager.getInstance().getFeatureType() == 0) { // 讯飞SDK功能需先申请通知和录音权限
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    // Runs after permissions succeed, so the network dialog or earphone toast
                    // never appears over a permission prompt.
                    if (isConditionNotReady()) { // 检测条件
                        if (mAuthHelperCallback != null) {
                            mAuthHelperCallback.onCancel();
                        }
                        return;
                    }
                    checkAuthAndInit(() -> {
                        if (mOnSuccessRunnable != null) {
                            mOnSuccessRunnable.run();
                        }
                        if (mAuthHelperCallback != null) {
                            mAuthHelperCallback.onSuccess();
                        }
                    });
                }

                @Override
                public void onEnd() {
                    if (mAuthHelperCallback != null) {
                        mAuthHelperCallback.onCancel();
                    }
                }
            });
        } else {
            // Other feature types skip the permission steps and go straight to the condition
            // checks.
            if (isConditionNotReady()) { // 检测条件
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
                return;
            }
            checkAuthAndInit(() -> {
                if (mOnSuccessRunnable != null) {
                    mOnSuccessRunnable.run();
                }
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onSuccess();
                }
            });
        }
    }

    /**
     * 检查授权，授权就绪后初始化SDK，否则按情况提示扫码授权、付费或续期
     */
    public void checkAuthAndInit(Runnable onSuccess, IAuthHelperCallback callback) {
        // Unlike startWithAuth, this skips the permissions and isConditionNotReady, but it still
        // stores the callbacks so the scan, success and failure dialogs report to them.
        mOnSuccessRunnable = onSuccess;
        mAuthHelperCallback = callback;
        checkAuthAndInit(()->{
            if (onSuccess != null) {
                onSuccess.run();
            }
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    /**
     * 检查授权，授权就绪后初始化SDK，否则按情况提示扫码授权、付费或续期
     */
    public void checkAuthAndInit() {
        // Passes no success callback, so a ready license only hides the loading dialog; later
        // dialogs still report to whatever the fields hold from an earlier call.
        checkAuthAndInit(null);
    }

    /**
     * The loading dialog is shown first. Every branch except onAuthReady hides it before
     * prompting, and onAuthReady leaves it up until initKDXFSDK finishes.
     */
    private void checkAuthAndInit(ICheckAuthCallback callback) {
        showLoadingDialog();
        AuthManager.getInstance().checkLicenseAndAuth(new AuthManager.IAuthFlowCallback() {
            @Override
            public void onAuthReady() {
                initKDXFSDK(callback);
            }

            @Override
            public void onNeedAuthCode() {
                hideLoadingDialog();
                showAuthCodeDialog();
            }

            @Override
            public void onNeedPayIfly() {
                hideLoadingDialog();
                jumpAuthPayActivity();
            }

            @Override
            public void onNeedPayMs() {
                hideLoadingDialog();
                // Opens the usage pay page through UsagePayPageHelper with the host activity.
                UsagePayPageHelper.jumpUsagePayPage(activity);
            }

            @Override
            public void onNeedExtend() {
                hideLoadingDialog();
                showExtendAuthDialog();
            }

            @Override
            public void onAuthFail(int code, String msg) {
                hideLoadingDialog();
                showAuthFailDialog(code, msg);
            }
        });
    }

    /**
     * When the feature type is not 0, there is no SDK to start, so success is reported at once.
     * Otherwise the platform is refreshed before initSDK, and the loading dialog stays up until
     * init reports back.
     */
    private void initKDXFSDK(ICheckAuthCallback callback) {
        if (AuthManager.getInstance().getFeatureType() != 0) {
            hideLoadingDialog();
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // 更新平台
        SettingsManager.getInstance().refreshAiPlatform();
        // 初始化讯飞 (the SDK reports on its worker thread; the callers go on with UI work)
        SDKInitManager.getInstance().initSDK(() -> activity.runOnUiThread(() -> {
            hideLoadingDialog();
            // 授权成功后，调用一次
            UserDeviceUsageManager.getInstance().fetchDeviceUsageLimit();
            if (callback != null) {
                callback.onSuccess();
            }
        }));
    }

    /**
     * Returns true to block the flow and shows why. The network is checked first, so a device that
     * is offline and has no earphone sees only the network dialog. The earphone rule applies only
     * to feature type 0 with forced earphone mode.
     */
    private boolean isConditionNotReady() {
        if (!NetworkUtil.isNetworkConnected(activity)) {
            showConnectNetTipDialog();
            return true;
        }
        // 检测是否强制耳机模式
        if (AuthManager.getInstance().getFeatureType() == 0 && SettingsManager.getInstance().isForceUseEarphone() && !AudioSourceManager.getInstance().isConnected()) {
            ToastUtil.showToast(activity, activity.getString(R.string.ysai_use_earphone_tip));
            return true;
        }
        return false;
    }

    /**
     * Both outcomes of the notification step continue to the record step after a 100 ms delay on
     * the main thread, so a notification denial never stops the flow. Only the record step decides
     * between onGranted and onEnd.
     */
    private void getPer(IPerCallback callback) {
        getNotificationPer(new IPerCallback() {
            @Override
            public void onGranted() {
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> getRecordPer(callback), 100L);
            }

            @Override
            public void onEnd() {
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> getRecordPer(callback), 100L);
            }
        });
    }

    /**
     * Above API level R (30), BLUETOOTH_CONNECT is required as well as RECORD_AUDIO. For example,
     * on API 30 only RECORD_AUDIO is requested, and on API 31 both are.
     */
    private void getRecordPer(IPerCallback callback) {
        boolean needBleConnectPermission;
        List<String> permissions;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            needBleConnectPermission = true;
            permissions = List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            needBleConnectPermission = false;
            permissions = List.of(Manifest.permission.RECORD_AUDIO);
        }
        // 检测录音权限
        if (PermissionX.isGranted(activity, Manifest.permission.RECORD_AUDIO) && (!needBleConnectPermission || PermissionX.isGranted(activity, Manifest.permission.BLUETOOTH_CONNECT))) {
            callback.onGranted();
            return;
        }

        // 显示语音助手权限弹窗
        showPermissionDialog(activity.getString(R.string.ysai_voice_assistant_permission_prompt), new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                showPerHint(activity.getString(R.string.ysai_voice_assistant_permission_prompt));
                // For permissions PermissionX forwards to settings, the app settings screen is
                // opened directly; the request result still decides between onGranted and onEnd.
                PermissionX.init(activity).permissions(permissions).onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                        AppUtil.jumpToAppSettings(activity);
                    }
                }).request((allGranted, grantedList, deniedList) -> {
                    hidePerHint();
                    // All listed permissions must be granted. Granting RECORD_AUDIO while denying
                    // BLUETOOTH_CONNECT still ends with onEnd.
                    if (allGranted) {
                        callback.onGranted();
                    } else {
                        callback.onEnd();
                    }
                });
            }

            @Override
            public void onCancel() {
                callback.onEnd();
            }
        });
    }

    /**
     * Notification permission is asked for only at API TIRAMISU (33) and above. Below that, and on
     * every call after the first, the step ends with onEnd.
     */
    private void getNotificationPer(IPerCallback callback) {
        if (!isShowNotifyPerTip) {
            callback.onEnd();
            return;
        }
        isShowNotifyPerTip = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 检测通知权限
            if (PermissionX.isGranted(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                // An already-granted notification permission goes on without any dialog.
                callback.onGranted();
                return;
            }

            // 显示通知权限弹窗
            showPermissionDialog(activity.getString(R.string.ysai_ai_open_notification_tip2), new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    showPerHint(activity.getString(R.string.ysai_ai_open_notification_tip2));
                    PermissionX.init(activity).permissions(Manifest.permission.POST_NOTIFICATIONS).request((allGranted, grantedList, deniedList) -> {
                        hidePerHint();
                        if (allGranted) {
                            callback.onGranted();
                        } else {
                            // On denial the app settings screen opens, and the flow continues
                            // with onEnd to the record-permission step.
                            AppUtil.jumpToAppSettings(activity);
                            callback.onEnd();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    callback.onEnd();
                }
            });
        } else {
            callback.onEnd();
        }
    }

    /**
     * Returns early while the permission dialog is already added, which keeps the earlier click
     * handler and ignores the new one. The dialog has no icon and shows both buttons.
     */
    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (perMsgDialogFragment.isAdded()) {
            return;
        }
        perMsgDialogFragment.setIconResId(0);
        perMsgDialogFragment.setShowCancel(true);
        perMsgDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        perMsgDialogFragment.setMsg(msg);
        perMsgDialogFragment.setOnDialogClick(onDialogClick);
        perMsgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Displays the same text as the preceding explanation dialog while the system request is on
     * screen; it is skipped if already shown.
     */
    private void showPerHint(String msg) {
        if (perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.setTitle(activity.getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(msg);
        perHintDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * The isAdded check lets every permission result call this whether or not the hint was shown.
     */
    private void hidePerHint() {
        if (!perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.dismiss();
    }

    /**
     * Not cancelable, so the user must either scan or press cancel, and cancel reports onCancel to
     * the stored callback.
     */
    private void showAuthCodeDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_feature_not_enabled));
        msgDialogFragment.setMsg(activity.getString(R.string.ysai_auth_code_tip));
        msgDialogFragment.setConfirmText(activity.getString(R.string.ysai_scanning));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                checkAndJumpQRCodeScan();
            }

            @Override
            public void onCancel() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }
        });
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * The scan intent is built up front. With the camera granted, it launches at once; otherwise
     * the explanation and permission request come first, and a denial reports onCancel. The scan
     * result is handled by the launcher set up in initLauncher.
     */
    private void checkAndJumpQRCodeScan() {
        Intent intent = new Intent(activity, QRCodeScanActivity.class);
        if (!PermissionX.isGranted(activity, Manifest.permission.CAMERA)) {
            showPermissionDialog(activity.getString(R.string.ysai_camera_permission_prompt), new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    showPerHint(activity.getString(R.string.ysai_camera_permission_prompt));
                    PermissionX.init(activity).permissions(Manifest.permission.CAMERA).request((allGranted, grantedList, deniedList) -> {
                        hidePerHint();
                        if (allGranted) {
                            authActivityLauncher.launch(intent);
                        } else {
                            if (mAuthHelperCallback != null) {
                                mAuthHelperCallback.onCancel();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    if (mAuthHelperCallback != null) {
                        mAuthHelperCallback.onCancel();
                    }
                }
            });
        } else {
            authActivityLauncher.launch(intent);
        }
    }

    private void showExtendAuthDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // Set only after the isAdded guard passes, so the switch-license path is selected only
        // when this dialog is actually shown.
        useExtendAuth = true;
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_feature_not_enabled));
        msgDialogFragment.setMsg(activity.getString(R.string.ysai_auth_code_tip));
        msgDialogFragment.setConfirmText(activity.getString(R.string.ysai_scanning));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                checkAndJumpQRCodeScan();
            }

            @Override
            public void onCancel() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }
        });
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Without a login, a toast is shown and the flow is cancelled. With a login, AuthPayActivity
     * is opened with the device's name, id, bid and pid from AuthHub. The flow then reports
     * onCancel immediately, because nothing here waits for the pay screen's result.
     */
    private void jumpAuthPayActivity() {
        if (!LoginManager.getInstance().isLogin()) {
            ToastUtil.showToast(activity, activity.getString(R.string.ysai_please_log_in));
            if (mAuthHelperCallback != null) {
                mAuthHelperCallback.onCancel();
            }
        } else {
            Intent intent = new Intent(activity, AuthPayActivity.class);
            intent.putExtra("device_name", AuthHub.getInstance().getDeviceName());
            intent.putExtra("device_mac", AuthHub.getInstance().getDeviceId());
            intent.putExtra("device_bid", AuthHub.getInstance().getDeviceBid());
            intent.putExtra("device_pid", AuthHub.getInstance().getDevicePid());
            activity.startActivity(intent);

            if (mAuthHelperCallback != null) {
                mAuthHelperCallback.onCancel();
            }
        }
    }

    /**
     * A missing current device yields empty mac and name, which makes the three-argument overload
     * fall back to AuthHub's device id.
     */
    private void showAuthDeviceConfirmDialog(MsgDialogFragment.OnDialogClick onDialogClick) {
        DeviceInfo currentDeviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
        String mac = "";
        String deviceName = "";
        if (currentDeviceInfo != null) {
            mac = currentDeviceInfo.getMac();
            deviceName = currentDeviceInfo.getDeviceName();
        }
        showAuthDeviceConfirmDialog(mac, deviceName, onDialogClick);
    }

    private void showAuthDeviceConfirmDialog(String mac, String deviceName, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (authConfirmDialogFragment.isAdded()) {
            return;
        }
        authConfirmDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        // If either mac or name is empty, the message uses AuthHub's device id and the Bluetooth
        // name resolved for that id; otherwise it uses the current device's name and mac.
        authConfirmDialogFragment.setMsg((StringUtil.isNullOrEmpty(mac) || StringUtil.isNullOrEmpty(deviceName)) ? activity.getString(R.string.ysai_auth_device_confirm_tip, BluetoothUtil.getBluetoothDeviceName(AuthHub.getInstance().getDeviceId()), AuthHub.getInstance().getDeviceId()) : activity.getString(R.string.ysai_auth_device_confirm_tip, deviceName, mac));
        authConfirmDialogFragment.setOnDialogClick(onDialogClick);
        authConfirmDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Cancelable with a single confirm button. Confirm re-runs checkAuthAndInit with the stored
     * callbacks, so the newly applied license now reaches SDK init and onSuccess, while dismissing
     * it reports onCancel.
     */
    private void showAuthSuccessDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(true);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(activity.getString(R.string.ysai_auth_success));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                checkAuthAndInit(() -> {
                    if (mOnSuccessRunnable != null) {
                        mOnSuccessRunnable.run();
                    }
                    if (mAuthHelperCallback != null) {
                        mAuthHelperCallback.onSuccess();
                    }
                });
            }

            @Override
            public void onCancel() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }
        });
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    private void showAuthFailDialog() {
        showAuthFailDialog(activity.getString(R.string.ysai_auth_fail));
    }

    private void showAuthFailDialog(int code, String text) {
        // Builds the failure text, the code in full-width parentheses, a newline, and then the
        // message. For example, code 1001 with "expired" gives the failure text, then "（1001）", a
        // new line, and "expired".
        showAuthFailDialog(activity.getString(R.string.ysai_auth_fail) + "（" + code + "）" + "\n" + text);
    }

    /**
     * Not cancelable and shows one button; both the button and any cancel path report onCancel.
     */
    private void showAuthFailDialog(String text) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(text);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }

            @Override
            public void onCancel() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }
        });
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) {
            return;
        }
        loadingDialogFragment.setCancelable(false);
        // FragmentManager throws IllegalStateException when a dialog is shown after the activity
        // has saved its state; the error is logged and swallowed so the auth callbacks still run.
        try {
            loadingDialogFragment.show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "showLoadingDialog error");
        }
    }

    /**
     * Has no isAdded check because several branches call it whether or not the dialog was shown;
     * the dismiss error is logged and swallowed like the show error.
     */
    private void hideLoadingDialog() {
        try {
            loadingDialogFragment.dismiss();
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "hideLoadingDialog error");
        }
    }

    /**
     * Shown by isConditionNotReady when the device is offline; it is not cancelable and has a
     * single button.
     */
    private void showConnectNetTipDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(activity.getString(R.string.ysai_connect_tip));
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * onSuccess follows a ready license and, for feature type 0, a finished SDK init. onCancel
     * covers denied permissions, failed conditions, failed auth, and dismissed dialogs.
     */
    public interface IAuthHelperCallback {
        void onSuccess();

        void onCancel();
    }

    /**
     * onEnd means the step finished without a grant, whether the user denied it, cancelled it, or
     * it was skipped.
     */
    private interface IPerCallback {
        void onGranted();

        void onEnd();
    }

    /**
     * Internal success hook that the public entry points wrap to run the stored runnable and then
     * the stored callback.
     */
    private interface ICheckAuthCallback {
        void onSuccess();
    }
}
