package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selviro.ai.ui.AiUiTestSupport.await;
import static com.selviro.ai.ui.AiUiTestSupport.awaitDialogMessage;
import static com.selviro.ai.ui.AiUiTestSupport.open;
import static com.selviro.ai.ui.AiUiTestSupport.tap;
import static com.selviro.ai.ui.AiUiTestSupport.tapAfterDebounce;
import static com.selviro.ai.ui.AiUiTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.CheckBox;


import com.selviro.ai.R;
import com.selviro.ai.api.OriginalSoundApi;
import com.selviro.ai.api.OriginalSoundService;
import com.selviro.ai.data.response.LoginResponse;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.standin.AiCloudStandIn;
import com.selviro.ai.viewmodel.UserViewModel;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.helper.FeatureAiHelper;
import com.selviro.elephantnose.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Buying a licence for the host's device: behind the licence check (the stand-in licence server
 * refuses), the signed-in user's device activation entry opens the purchase page, which loads the
 * plans from the stand-in server and orders the chosen one through the served WeChat SDK. No
 * payment completes: the order server keeps every order unpaid, so the page reports the failure
 * and the device stays unlicensed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selviro.ai"})
public class AIPurchaseTest {

    private static final String WECHAT = "com.tencent.mm";

    private Application app;
    private AiCloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = AiCloudStandIn.shared();
        AiUiTestSupport.grantPermissionsAndNetwork(app);
    }

    /** A new account signed in by the code the account server sent it. */
    private void signIn(String user) throws Exception {
        OriginalSoundService service = OriginalSoundApi.create();
        service.sendVerifyCode("", user, "1", "en").execute();
        service.registerUser("", user, cloud.getVerifyCode(user), "unused").execute();
        new UserViewModel().loginByVcode("", user, cloud.getVerifyCode(user), new Callback<>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
            }
        });
        await(() -> LoginManager.getInstance().isLogin());
    }

    /**
     * WeChat installed on the phone: the SDK accepts it by WeChat's signing certificate (read from
     * the SDK itself) and finds its pay entry in the app's meta-data.
     */
    private void installWeChat() throws Exception {
        String sdkClass;
        try (InputStream in = WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class")) {
            sdkClass = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Matcher certificate = Pattern.compile("3082[0-9a-f]{1000,}").matcher(sdkClass);
        assertTrue(certificate.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        weChat.signatures = new Signature[]{new Signature(certificate.group())};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = WECHAT;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayEntry");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * From the host's device page: the AI home for the device, the signed-in user's page, and its
     * device activation entry, which the licence server refuses; the purchase page opens instead.
     */
    private AuthPayActivity openPurchasePage(String mac) {
        DeviceInfo device = new DeviceInfo();
        device.setMac(mac);
        device.setProductId(Product.D19.getProductId());
        FeatureAiHelper.openAI(0, device);
        AIHomeActivity home = open(shadowOf(app).getNextStartedActivity(), AIHomeActivity.class);
        home.findViewById(R.id.iv_user_avatar).performClick();
        UserInfoActivity user = open(shadowOf(home).getNextStartedActivity(), UserInfoActivity.class);
        tap(user, R.id.cl_device_activation);
        Intent[] pay = new Intent[1];
        await(() -> (pay[0] = shadowOf(user).getNextStartedActivity()) != null);
        assertEquals(AuthPayActivity.class.getName(), pay[0].getComponent().getClassName());
        assertFalse(AuthManager.getInstance().isAuth());

        AuthPayActivity page = open(pay[0], AuthPayActivity.class);
        // The host named the device by its product; the plans come from the server.
        assertEquals(page.getString(R.string.ysai_device_name_mac_format, Product.D19.getProductName(), mac), text(page, R.id.tv_device_info));
        await(() -> text(page, R.id.tv_price_2).length() > 0);
        return page;
    }

    @Test
    public void purchase_ordersTheChosenPlanByWeChatPay_andTheOrderStaysUnpaid() throws Exception {
        signIn("erin@example.com");
        installWeChat();
        AuthPayActivity page = openPurchasePage("AA:BB:CC:DD:EE:41");
        assertEquals(page.getString(R.string.ysai_years_format, 1), text(page, R.id.tv_price_time_2));
        assertEquals("¥298", text(page, R.id.tv_price_2));
        assertFalse(page.findViewById(R.id.ll_free_trial).isShown());

        // The one-year plan, the agreement accepted, paid by WeChat.
        tap(page, R.id.ll_price_2);
        ((CheckBox) page.findViewById(R.id.cb_user_agree_check)).setChecked(true);
        tap(page, R.id.tv_activate_now);
        Intent[] toWeChat = new Intent[1];
        await(() -> (toWeChat[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WECHAT, toWeChat[0].getComponent().getPackageName());
        Bundle request = toWeChat[0].getExtras();
        String prepayId = request.keySet().stream().map(request::get).filter(v -> String.valueOf(v).startsWith("prepay-"))
                .map(String::valueOf).findFirst().orElse(null);
        assertNotNull(prepayId);
        String orderId = prepayId.substring("prepay-".length());
        assertEquals("3", cloud.getOrderCharge(orderId));

        // WeChat reports the payment to the app's pay entry; the order server still has it unpaid.
        PayResp paid = new PayResp();
        paid.errCode = 0;
        paid.prepayId = prepayId;
        open(WXPayEntryActivity.class).onResp(paid);
        assertEquals(page.getString(R.string.ysai_payment_failed), awaitDialogMessage(page));
        assertFalse(AuthManager.getInstance().isAuth());
    }

    @Test
    public void purchase_withoutWeChat_placesNoOrder() throws Exception {
        signIn("frank@example.com");
        AuthPayActivity page = openPurchasePage("AA:BB:CC:DD:EE:42");
        ((CheckBox) page.findViewById(R.id.cb_user_agree_check)).setChecked(true);
        tap(page, R.id.tv_activate_now);
        assertEquals(page.getString(R.string.ysai_wechat_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void demoVideo_opensTheServersFirstVideoInTheBrowser() throws Exception {
        signIn("hana@example.com");
        AuthPayActivity page = openPurchasePage("AA:BB:CC:DD:EE:44");
        Intent[] browser = new Intent[1];
        await(() -> {
            tapAfterDebounce(page.findViewById(R.id.ll_demo_video));
            return (browser[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // The server's first video, a file it serves.
        HttpURLConnection video = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
        assertEquals(200, video.getResponseCode());
        assertEquals("video/mp4", video.getContentType());
        assertTrue(video.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void leavingThePurchasePage_offersTheDiscountOnce() throws Exception {
        signIn("gina@example.com");
        AuthPayActivity page = openPurchasePage("AA:BB:CC:DD:EE:43");
        tap(page, R.id.iv_back);
        // The first discounted plan is offered, and the page switches to the discounted prices.
        assertEquals(page.getString(R.string.ysai_discount_format, page.getString(R.string.ysai_months_format, 1), "24"),
                awaitDialogMessage(page));
        assertEquals("¥238", text(page, R.id.tv_price_2));
        assertFalse(page.isFinishing());
        tap(page, R.id.iv_back);
        assertTrue(page.isFinishing());
    }
}
