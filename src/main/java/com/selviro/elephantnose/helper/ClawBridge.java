package com.selviro.elephantnose.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.push.ClawPushChannel;
import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.constant.Constant;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.UserInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.push.PushManager;
import com.selviro.elephantnose.ui.ClawEntryActivity;
import com.selviro.elephantnose.ui.RegisterLoginActivity;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.MultiLanguageUtils;

/**
 * Joins the host to the Claw assistant: Claw runs on the host's account (its session is signed by
 * the host server), logs in through the host's login screens, and knows the selected device.
 */
public final class ClawBridge {
    private static final String TAG = "ClawBridge";
    /** Host id under which Claw keeps its auth; fixed for the life of the install. */
    private static final String HOST_ID = "xbz";

    private static boolean initialized;

    private ClawBridge() {
    }

    /**
     * Sets FeatureClaw up once; true when Claw can be used.
     */
    public static synchronized boolean init(Context context) {
        if (initialized) return true;
        if (context == null) return false;
        try {
            FeatureClaw.getInstance()
                    .setHostAuthProvider(HOST_ID, () -> ElephantNoseApi.create().getLoginSign(1))
                    .setClawLoginIntentProvider((ctx, target) -> new Intent(ctx, RegisterLoginActivity.class)
                            .putExtra("xbz_return_to_claw", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    // Claw's pushes come through the host's JPush (XBZPushReceiver).
                    .setPushChannel(ClawPushChannel.JPUSH, "YOUR_JPUSH_APP_KEY");
            FeatureClaw.getInstance().setLocal(MultiLanguageUtils.getSaveLanguage());
            FeatureClaw.getInstance().init(context.getApplicationContext());
            initialized = true;
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "init failed: " + e);
            return false;
        }
        // A session that is still being restored reaches Claw through LoginManager.setUserInfo.
        if (LoginManager.getInstance().isLogin()) {
            syncSession();
        }
        configureDevice();
        return true;
    }

    /**
     * Hands the selected device to Claw: its id, model and whether it is connected.
     */
    public static void configureDevice() {
        if (!initialized) return;
        DeviceInfo device = DeviceManager.getInstance().getCurrentDeviceInfo();
        if (device == null) return;
        FeatureClaw.getInstance().setDeviceId(device.getMac());
        Product product = Product.getProductById(device.getProductId());
        if (product != null) {
            FeatureClaw.getInstance().setDeviceModel(String.valueOf(Constant.COMPANY_ID),
                    String.valueOf(Constant.BRAND_ID), String.valueOf(product.getProductId()));
        }
        FeatureClaw.getInstance().setTimerDeviceConnected(XbzReminderRuntime.isSelectedDeviceConnected());
    }

    /**
     * Claw follows the host session: the logged-in user, or none.
     */
    public static void syncSession() {
        if (!initialized) return;
        LoginManager login = LoginManager.getInstance();
        UserInfo user = login.getUserInfo();
        if (!login.isLogin() || user == null || user.getUid() == null) {
            FeatureClaw.getInstance().clearHostSession();
            return;
        }
        com.selviro.claw.data.response.UserInfo clawUser = new com.selviro.claw.data.response.UserInfo();
        clawUser.setUid(user.getUid());
        clawUser.setUserName(user.getUserName());
        clawUser.setNickName(user.getNickName());
        clawUser.setEmail(user.getEmail());
        clawUser.setPhone(user.getPhone());
        clawUser.setIconUrl(user.getIconUrl());
        FeatureClaw.getInstance().setHostUser(clawUser);
    }

    public static void logAuthState(String stage) {
        LogUtil.info(TAG, "auth state: " + stage + ", login=" + LoginManager.getInstance().isLogin());
    }

    /**
     * The way into Claw after a login that Claw asked for; a push the login interrupted goes on.
     */
    public static Intent entryIntent(Context context, Intent hostIntent) {
        Intent intent = new Intent(context, ClawEntryActivity.class);
        if (hostIntent != null && hostIntent.hasExtra(ClawEntryActivity.EXTRA_CLAW_PUSH)) {
            intent.putExtra(ClawEntryActivity.EXTRA_CLAW_PUSH, hostIntent.getStringExtra(ClawEntryActivity.EXTRA_CLAW_PUSH));
        }
        return intent;
    }

    /**
     * The reminder settings need Claw and a logged-in account.
     */
    public static boolean prepareReminderSettings(Activity activity) {
        if (!init(activity) || !LoginManager.getInstance().isLogin()) return false;
        syncSession();
        return ClawAuthManager.getInstance().hasAccount();
    }

    /**
     * Reminders are pushed to this phone: its push registration must be current.
     */
    public static void prepareReminderPushIdentity() {
        if (!initialized) return;
        PushManager.syncRegistration(ContextUtil.getAppContext());
    }
}
