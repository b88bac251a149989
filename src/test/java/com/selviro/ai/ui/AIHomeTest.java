/*
 * Robolectric tests that drive the AI module from its entry point through to each screen it can
 * open. Before each test the setup grants permissions and network, sets the module up itself
 * unless the runtime application is ElephantNoseApplication, and fixes one device id. Tests open
 * activities, click views, then poll with await or awaitIdle until a dialog message, a started
 * intent or a view visibility appears, and compare it with resource strings. FeatureAi,
 * LoginManager and SpUtil are singletons shared across tests, so tests that sign in, show DeepSeek
 * or cache a licence undo that in finally blocks.
 */
package com.selviro.ai.ui;

import static com.selviro.ai.ui.AiUiTestSupport.await;
import static com.selviro.ai.ui.AiUiTestSupport.awaitIdle;
import static com.selviro.ai.ui.AiUiTestSupport.open;
import static com.selviro.ai.ui.AiUiTestSupport.tapAfterDebounce;
import static com.selviro.ai.ui.AiUiTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.selviro.PhoneRetrofit;
import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;
import com.selviro.ai.data.response.ResponseCode;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.standin.AiCloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The AI module as the host enters it: FeatureAi opens the AI home; its entries stay behind the
 * licence check (the stand-in licence server refuses), and each screen behind it opens with its
 * layout and texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selviro.ai"})
public class AIHomeTest {

    // Reassigned in setUp before every test, so each test works against the application
    // Robolectric built for it.
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AiUiTestSupport.grantPermissionsAndNetwork(app);
        // Which branch runs depends on the Application class Robolectric built;
        // callScreens_openWithTheHostsEarphone forces a plain Application, so it always takes this
        // branch.
        if (!(app instanceof com.selviro.elephantnose.ElephantNoseApplication)) {
            // A plain Application: the module is set up here as the host app's start does.
            PhoneRetrofit.setUp();
            AiCloudStandIn.shared();
            FeatureAi.getInstance().init(app);
        }
        // Runs on both branches, so every test sees this device id; recordCardHome expects it in
        // tv_device_name and the DeepSeek entry test caches its licence under it.
        FeatureAi.getInstance().setDeviceId("AA:BB:CC:DD:EE:01").setForceUseEarphone(false);
    }

    @Test
    public void startAIHome_opensTheHomeWithItsEntries() {
        FeatureAi.getInstance().startAIHome();
        // The application's started-activity queue is read, so the assertion holds only if
        // startAIHome starts the home through the application context.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AIHomeActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is reused so the home gets whatever extras FeatureAi put in it;
        // setup() runs create, start and resume so the views are laid out and isShown can be true.
        AIHomeActivity home = Robolectric.buildActivity(AIHomeActivity.class, intent).setup().get();
        assertTrue(home.findViewById(R.id.bt_mt).isShown());
        assertEquals(home.getString(R.string.ysai_machine_translation), text(home, R.id.bt_mt));
        assertEquals(home.getString(R.string.ysai_simultaneous_interpretation), text(home, R.id.bt_si));
    }

    @Test
    public void homeEntry_withoutLicence_asksForTheActivationCodeInstead() throws Exception {
        AIHomeActivity home = open(AIHomeActivity.class);
        home.findViewById(R.id.bt_mt).performClick();
        // A one-element array lets the lambda hand the message out, since a captured local must be
        // effectively final.
        String[] message = new String[1];
        // The assignment inside the condition keeps the last value read, so the message compared
        // below is the one that ended the wait.
        await(() -> (message[0] = shownDialogMessage(home)) != null);
        assertEquals(home.getString(R.string.ysai_auth_code_tip), message[0]);
        Intent next;
        // Drains every intent the home started; an empty queue passes, but any start of
        // MachineTranslationActivity fails, so the refusal must block navigation and not only show
        // the dialog.
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertNotEquals(MachineTranslationActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /**
     * The message of the dialog shown over the activity, null when none is.
     */
    private static String shownDialogMessage(androidx.fragment.app.FragmentActivity activity) {
        // Only fragments in the support fragment manager are checked; the first DialogFragment
        // whose dialog holds tv_msg wins.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof androidx.fragment.app.DialogFragment) {
                android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) fragment).getDialog();
                // getDialog can be null before the dialog is built or after it is gone, and a
                // dialog without tv_msg is skipped instead of failing the cast.
                View msg = dialog == null ? null : dialog.findViewById(R.id.tv_msg);
                if (msg != null) {
                    return ((TextView) msg).getText().toString();
                }
            }
        }
        return null;
    }

    @Test
    public void discoverTab_showsTheFeaturesTheHostEnabled() {
        // Set before the home is opened so it reads the flag while building its tabs.
        FeatureAi.getInstance().setShowDiscovery(true);
        AIHomeActivity home = open(AIHomeActivity.class);
        home.findViewById(R.id.tv_tab_discover).performClick();
        // Runs the work the tab click posted to the main thread before any visibility is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(home.findViewById(R.id.ll_role_chat).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.ll_call_translation).getVisibility());
        // isShown is mapped to VISIBLE or GONE, so this only asserts bt_mt is not shown, whether
        // it is gone, invisible or under a hidden parent.
        assertEquals(View.GONE, home.findViewById(R.id.bt_mt).isShown() ? View.VISIBLE : View.GONE);
    }

    @Test
    public void translationScreens_open() {
        assertTrue(open(MachineTranslationActivity.class).findViewById(R.id.tv_language_in).isShown());
        assertTrue(open(ConvTranslationActivity.class).findViewById(R.id.tv_language_a).isShown());
        assertTrue(open(VoiceTranslationActivity.class).findViewById(R.id.ll_talk).isShown());
        assertTrue(open(SimulInterpActivity.class).findViewById(R.id.iv_record_start).isShown());
        assertTrue(open(FreeTalkActivity.class).findViewById(R.id.iv_free_talk).isShown());
    }

    @Test
    public void aiChat_opensWithItsTitle() {
        AIChatActivity activity = open(AIChatActivity.class);
        assertEquals(activity.getString(R.string.ysai_ai_chat), text(activity, R.id.tv_title));
    }

    @Test
    public void recordList_withoutRecordings_showsNoRecord() throws Exception {
        RecordListActivity activity = open(RecordListActivity.class);
        awaitIdle(() -> activity.findViewById(R.id.ll_no_record).getVisibility() == View.VISIBLE);
        // Checked again after the wait, so the test fails if the wait returned without the
        // placeholder showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_record).getVisibility());
    }

    @Test
    public void settingsAndAbout_open() {
        SettingsActivity settings = open(SettingsActivity.class);
        assertTrue(settings.findViewById(R.id.ll_voice_speed).isShown());
        AboutActivity about = open(AboutActivity.class);
        // The expected name is the application's own label, so the check follows whatever label
        // the manifest gives.
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(), text(about, R.id.tv_app_name));
    }

    @Test
    public void login_unknownAccount_showsTheServersAnswer() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_user_id)).setText("nobody@example.com");
        ((TextView) login.findViewById(R.id.et_password)).setText("secret12");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_user_agree_check)).setChecked(true);
        tapAfterDebounce(login.findViewById(R.id.tv_login));
        // The expected text comes from ResponseCode for USER_ERROR, resolved against the login
        // activity, so it follows the app's wording for that code.
        String expected = ResponseCode.getCodeString(login, ResponseCode.USER_ERROR);
        String[] message = new String[1];
        awaitIdle(() -> (message[0] = shownDialogMessage(login)) != null);
        assertEquals(expected, message[0]);
        // The error answer must leave the user signed out.
        assertTrue(!com.selviro.ai.manager.LoginManager.getInstance().isLogin());
    }

    @Test
    public void discoverScreens_open() {
        assertTrue(open(VideoTranslationActivity.class).findViewById(R.id.stv_start_translate).isShown());
        DeepSeekSelectActivity select = open(DeepSeekSelectActivity.class);
        // At open the select screen shows the forest meow role's name first.
        assertEquals(select.getString(R.string.ysai_ds_role_forest_meow), text(select, R.id.tv_role_name));
        assertTrue(open(DeepSeekChatActivity.class).findViewById(R.id.rv_conv).isShown());
        assertTrue(open(AIImageUnderstandingActivity.class).findViewById(R.id.iv_more_opt).isShown());
    }

    @Test
    public void recordCardHome_showsTheDeviceAndOpensTheCardRecordings() throws Exception {
        AIHomeRecordCardActivity home = open(AIHomeRecordCardActivity.class);
        // The device name shown is the id set in setUp.
        assertEquals("AA:BB:CC:DD:EE:01", text(home, R.id.tv_device_name));
        CardRecordListActivity list = open(CardRecordListActivity.class);
        assertTrue(list.findViewById(R.id.iv_record_start).isShown());
    }

    @Test
    public void accountScreens_open() {
        assertTrue(open(RegisterActivity.class).findViewById(R.id.tv_register).isShown());
        assertTrue(open(RetrievePasswordActivity.class).findViewById(R.id.tv_retrieve_password).isShown());
        assertTrue(open(EditPasswordActivity.class).findViewById(R.id.tv_retrieve_password).isShown());
        EditPhoneActivity editPhone = open(EditPhoneActivity.class);
        assertEquals(editPhone.getString(R.string.ysai_phone), text(editPhone, R.id.tv_title));
        assertTrue(open(AuthDeviceListActivity.class).findViewById(R.id.rv_content).isShown());
        assertTrue(open(FeedbackActivity.class).findViewById(R.id.tv_submit).isShown());
        assertTrue(open(UserInfoActivity.class).findViewById(R.id.ll_nickname).isShown());
    }

    // The plain Application makes setUp initialise the module here.
    @Test
    @Config(application = Application.class) // the bridge under test, not the one the host app registers
    public void callScreens_openWithTheHostsEarphone() {
        // The host hands over its earphone's call audio link; no call is going on.
        com.selviro.ai.AiOpenInterface.getInstance().setCallTransDeviceImpl(new com.selviro.ai.openinterface.ICallTransDevice() {
            @Override
            public com.selviro.ai.data.TransDeviceConfig getTransDeviceConfig() {
                // Reports only device type 2; every other method does nothing or returns false, so
                // no call audio is sent and isCalling reports no call.
                return new com.selviro.ai.data.TransDeviceConfig().setDeviceType(2);
            }

            @Override
            public void setDeviceCmdListener(IDeviceCmd iDeviceCmd) {
            }

            @Override
            public void startCallTrans() {
            }

            @Override
            public void stopCallTrans() {
            }

            @Override
            public void setCallTransMode(int mode) {
            }

            @Override
            public void setStateListener(IDataCallback<com.selviro.ai.data.StateInfo> listener) {
            }

            @Override
            public void setCallDataListener(IDataCallback<byte[]> listener) {
            }

            @Override
            public boolean sendCallData(byte[] audioData, int type) {
                return false;
            }

            @Override
            public boolean isCalling() {
                return false;
            }

            @Override
            public void uiEnter() {
            }

            @Override
            public void uiExit() {
            }

            @Override
            public void onClean() {
            }
        });
        assertTrue(open(CallTranslationActivity.class).findViewById(R.id.iv_record_start).isShown());
        assertTrue(open(CallRecordActivity.class).findViewById(R.id.pcm_visualizer).isShown());
        // No call was saved: the transcript list shows its placeholder once the database answers.
        CallTransInfoListActivity transcripts = open(CallTransInfoListActivity.class);
        awaitIdle(() -> transcripts.findViewById(R.id.ll_no_record).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, transcripts.findViewById(R.id.ll_no_record).getVisibility());
    }

    @Test
    public void startAIHomeAgain_homeSetsItselfUpAgainOnResume() {
        // The host may change settings and call startAIHome again on the open home.
        org.robolectric.android.controller.ActivityController<AIHomeActivity> controller =
                Robolectric.buildActivity(AIHomeActivity.class, new Intent(app, AIHomeActivity.class)).setup();
        // Changed after the home is built, so the check below shows the home reads FeatureAi again
        // on resume rather than only at creation.
        FeatureAi.getInstance().setShowDeepSeek(false);
        // Pause, new intent, resume is the order in which an open activity receives a second start
        // intent.
        controller.pause().newIntent(new Intent(app, AIHomeActivity.class)).resume();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().findViewById(R.id.bt_ct).isShown());
        // bt_ct still shown and ll_ai_deepseek gone shows the home rebuilt its entries from the
        // changed setting.
        assertEquals(View.GONE, controller.get().findViewById(R.id.ll_ai_deepseek).getVisibility());
    }

    @Test
    public void deepSeekUrl_carriesAUserNameWithPlusAmpersandSpaceAndHashWhole() {
        com.selviro.ai.data.response.UserInfo user = new com.selviro.ai.data.response.UserInfo();
        // Each of plus, ampersand, space and hash changes a link parameter if left unencoded; for
        // example, an unencoded ampersand would make userIdOf split it off and return "ann+lee".
        user.setUserName("ann+lee&co #1");
        LoginManager.getInstance().setUserInfo(user);
        LoginManager.getInstance().setLogin(true);
        // The finally block signs the user out again so later tests in the same process start
        // signed out; the user info itself stays set.
        try {
            assertEquals("ann+lee&co #1", userIdOf(FeatureAi.getInstance().getDeepSeekUrl(null)));
        } finally {
            LoginManager.getInstance().setLogin(false);
        }
    }

    @Test
    public void deepSeekEntry_opensThePageWithTheWholeUserName() {
        // Caches an activated licence for the setUp device id, so the DeepSeek entry passes the
        // licence check instead of asking for an activation code.
        AiUiTestSupport.cacheActivatedLicence("AA:BB:CC:DD:EE:01", "LIC-HOME");
        com.selviro.ai.data.response.UserInfo user = new com.selviro.ai.data.response.UserInfo();
        user.setUserName("ann+lee&co #1");
        LoginManager.getInstance().setUserInfo(user);
        LoginManager.getInstance().setLogin(true);
        FeatureAi.getInstance().setShowDeepSeek(true);
        try {
            AIHomeActivity home = open(AIHomeActivity.class);
            home.findViewById(R.id.ll_ai_deepseek).performClick();
            Intent[] page = new Intent[1];
            // The page is opened by an intent whose link travels in the "url" extra, read below.
            await(() -> (page[0] = shadowOf(home).getNextStartedActivity()) != null);
            assertEquals("ann+lee&co #1", userIdOf(page[0].getStringExtra("url")));
        } finally {
            FeatureAi.getInstance().setShowDeepSeek(false);
            LoginManager.getInstance().setLogin(false);
            // Writes an empty licence list under the same device id, so later tests meet the
            // licence check again.
            com.selviro.ai.util.SpUtil.getInstance().putString(com.selviro.ai.constant.SpConstant.getLicenseSpList("AA:BB:CC:DD:EE:01"), "");
        }
    }

    /** The userId parameter of a DeepSeek page link, decoded as the page reads its query. */
    private static String userIdOf(String url) {
        // The parameters sit in the link's fragment after the hash, not its query; the encoded
        // form is split first so only real separators cut it, and each value is decoded
        // afterwards.
        for (String part : Uri.parse(url).getEncodedFragment().split("&")) {
            if (part.startsWith("userId=")) {
                return Uri.decode(part.substring("userId=".length()));
            }
        }
        // No userId parameter gives null, which fails the equality checks that use this helper.
        return null;
    }
}
