/*
 * Runs the account screens of a logged-in user against the vendor server that
 * TestElephantNoseApplication starts, then checks the outcome on that server through
 * ElephantNoseApi, in LoginManager and on screen. Most tests log in a fresh user whose address is
 * made unique with System.nanoTime, so tests sharing one server never reuse an account. Screens
 * are reached the way a user reaches them: open taps a row and builds the activity from the intent
 * it started. message waits for the result dialog, reads tv_msg and dismisses it. The API base URL
 * is static shared state, so tests that point it at a dead server set it back to the vendor server
 * afterwards.
 */
package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.data.LoginResponse;
import com.selviro.elephantnose.data.UserInfoResponse;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.ui.EditEmailActivity;
import com.selviro.elephantnose.ui.EditNickNameActivity;
import com.selviro.elephantnose.ui.EditPhoneActivity;
import com.selviro.elephantnose.ui.RegisterLoginActivity;
import com.selviro.elephantnose.ui.SettingsActivity;
import com.selviro.elephantnose.ui.UserActivity;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.SecretUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import vendorserver.VendorServer;

/**
 * Account jobs of a logged-in user against the stand-in server: a new nickname, phone, email or
 * password is saved on the server, the language changes, the about and privacy pages open, and
 * logging out ends the session and returns to the login screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    @Test
    public void editNicknameIsSavedOnServer() throws Exception {
        HostSession.loginNewUser("nick" + System.nanoTime() + "@example.com", "secret1");
        // restoreSession answers asynchronously; the empty callback ignores the result, and
        // waitFor polls until LoginManager reports the login.
        LoginManager.getInstance().restoreSession(result -> { });
        HostSession.waitFor(() -> LoginManager.getInstance().isLogin());
        FragmentActivity edit = Robolectric.buildActivity(EditNickNameActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_nick_name)).setText("Robin");
        edit.findViewById(R.id.tv_save).performClick();
        // The save answer comes as a dialog fragment, so the test waits for it to be added before
        // tapping its tv_ok.
        HostSession.waitFor(() -> dialog(edit) != null);
        dialog(edit).getDialog().findViewById(R.id.tv_ok).performClick();
        HostSession.idle();
        assertTrue(edit.isFinishing());

        String uid = LoginManager.getInstance().getUserInfo().getUid();
        // execute runs the call synchronously against the server, so this checks the server's
        // record, and the next assertion checks the app's cached copy.
        UserInfoResponse info = ElephantNoseApi.create().getUserInfo(uid).execute().body();
        assertEquals("Robin", info.getData().getUserInfo().getNickName());
        assertEquals("Robin", LoginManager.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void logoutEndsSessionAndOpensLogin() throws Exception {
        HostSession.loginNewUser("out" + System.nanoTime() + "@example.com", "secret1");
        LoginManager.getInstance().restoreSession(result -> { });
        HostSession.waitFor(() -> LoginManager.getInstance().isLogin());
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logging out asks first: the dialog's tv_ok confirms it after the idle has added the
        // dialog.
        settings.findViewById(R.id.ll_logout).performClick();
        HostSession.idle();
        dialog(settings).getDialog().findViewById(R.id.tv_ok).performClick();
        HostSession.idle();

        assertFalse(LoginManager.getInstance().isLogin());
        // The token is cleared to the empty string, not to null.
        assertEquals("", LoginManager.getInstance().getUserToken());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(RegisterLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent must carry FLAG_ACTIVITY_CLEAR_TASK, so the settings screens do not
        // stay in the task beneath it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void languageChangeAppliesAndReachesModules() throws Exception {
        HostSession.loginNewUser("lang" + System.nanoTime() + "@example.com", "secret1");
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row 1 of the wheel is 中文, per chooseLanguage's order.
        chooseLanguage(settings, 1);

        assertEquals("zh", MultiLanguageUtils.getSaveLanguage().getLanguage());
        // The choice must reach the AI module's and Claw's own SettingsManager, not only the
        // host's saved language.
        assertEquals("zh", com.selviro.ai.manager.SettingsManager.getInstance().getLocale().getLanguage());
        assertEquals("zh", com.selviro.claw.manager.SettingsManager.getInstance().getLocale().getLanguage());
        // The open screen is rebuilt, and the host's, the AI module's and Claw's screens show Chinese.
        assertTrue(settings.isDestroyed());
        // A fresh SettingsActivity plays the recreated screen; its configuration must carry the
        // chosen locale.
        FragmentActivity rebuilt = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("zh", rebuilt.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Each title is passed as the failure message, so a title still in English names itself.
        for (String title : screenTitles(rebuilt)) assertTrue(title, chinese(title));

        // Row 2 is English; after it, no title may hold a Han character.
        chooseLanguage(rebuilt, 2);
        FragmentActivity english = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("en", MultiLanguageUtils.getSaveLanguage().getLanguage());
        for (String title : screenTitles(english)) assertFalse(title, chinese(title));
    }

    /** Picks a row of the language wheel (follow system, 中文, English) and confirms it. */
    private static void chooseLanguage(FragmentActivity settings, int row) {
        // The language row opens the wheel picker as a dialog fragment, which the idle adds.
        settings.findViewById(R.id.ll_language_setting).performClick();
        HostSession.idle();
        // dialog returns the first added dialog fragment, so the picker must be the only one
        // showing.
        android.app.Dialog picker = dialog(settings).getDialog();
        ((com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout) picker.findViewById(R.id.wheel_option))
                .getWheelView().setDefaultPosition(row);
        // setDefaultPosition has set the wheel's selection without a scroll gesture; tv_ok
        // confirms it, and the idle runs the switch.
        picker.findViewById(R.id.tv_ok).performClick();
        HostSession.idle();
    }

    /**
     * The titles of the settings screen, of the AI module's settings screen and of Claw's log
     * files screen, which a long press on the settings title opens, and an AI text as the
     * application context gives it.
     */
    private static List<String> screenTitles(FragmentActivity settings) {
        List<String> titles = new ArrayList<>();
        titles.add(((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
        // The AI module's settings screen is built fresh, so it reads the locale in force now.
        android.app.Activity ai = Robolectric.buildActivity(com.selviro.ai.ui.SettingsActivity.class).setup().get();
        titles.add(((TextView) ai.findViewById(com.selviro.ai.R.id.tv_title)).getText().toString());
        // A long press on the settings title starts Claw's log files screen, which
        // HostSession.start builds from the recorded intent.
        settings.findViewById(R.id.tv_title).performLongClick();
        android.app.Activity logs = HostSession.start(shadowOf(settings).getNextStartedActivity());
        titles.add(((TextView) logs.findViewById(com.selviro.claw.R.id.tvPageTitle)).getText().toString());
        // Services and view models read their texts through the application context.
        titles.add(settings.getApplicationContext().getString(com.selviro.ai.R.string.ysai_settings));
        // Four texts: host title, AI title, Claw title and the AI string read through the
        // application context.
        return titles;
    }

    private static boolean chinese(String text) {
        // Code points keep characters outside the basic plane whole; a single Han character
        // anywhere makes the result true, so "AI 设置" counts and "Settings" does not.
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    @Test
    public void editPhoneAndEmailAreSavedOnServer() throws Exception {
        VendorServer server = TestElephantNoseApplication.vendorServer();
        // "139" plus the first eight digits of nanoTime gives eleven digits; a nanoTime of
        // 123456789012345 yields 13912345678.
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        String email = "moved" + System.nanoTime() + "@example.com";
        ActivityController<UserActivity> user = userPage("edit" + System.nanoTime() + "@example.com");

        FragmentActivity edit = open(user.get(), R.id.ll_mobile_number);
        ((EditText) edit.findViewById(R.id.et_user_id)).setText(phone);
        edit.findViewById(R.id.tv_get_code).performClick();
        // The get-code button turning disabled is the sign that the request has gone out, before
        // the code is read from the server.
        HostSession.waitFor(() -> !edit.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) edit.findViewById(R.id.et_verify_code)).setText(server.lastCode("1", phone));
        // The code typed above is the server's record of the last code sent to dial code "1" and
        // this number; the email case below uses an empty dial code.
        edit.findViewById(R.id.bt_change).performClick();
        // message waits for the result dialog and closes it; the edit screen must then be
        // finishing.
        assertEquals(edit.getString(R.string.modification_successful), message(edit));
        assertTrue(edit.isFinishing());

        FragmentActivity editEmail = open(user.get(), R.id.ll_email);
        ((EditText) editEmail.findViewById(R.id.et_user_id)).setText(email);
        editEmail.findViewById(R.id.tv_get_code).performClick();
        HostSession.waitFor(() -> !editEmail.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) editEmail.findViewById(R.id.et_verify_code)).setText(server.lastCode("", email));
        editEmail.findViewById(R.id.bt_change).performClick();
        assertEquals(editEmail.getString(R.string.modification_successful), message(editEmail));

        // Back on the user page, which shows what the server now holds.
        user.pause().resume();
        // The user page reloads after resume asynchronously, so the email is polled for; once it
        // shows, the phone is checked once.
        HostSession.waitFor(() -> email.contentEquals(((TextView) user.get().findViewById(R.id.tv_email_detail)).getText()));
        assertEquals(phone, ((TextView) user.get().findViewById(R.id.tv_mobile_number_detail)).getText().toString());
    }

    /** On the default +1 dial code, a ten-digit number gets its code and becomes the account's phone. */
    @Test
    public void editPhoneTakesTenDigitNumberOnDialCodeOne() throws Exception {
        // "415" plus seven digits of nanoTime makes a ten-digit number, e.g. 4151234567 from a
        // nanoTime starting 1234567.
        String phone = "415" + String.valueOf(System.nanoTime()).substring(0, 7);
        FragmentActivity edit = open(userPage("ten" + System.nanoTime() + "@example.com").get(), R.id.ll_mobile_number);
        // The dial code shown by default is +1, which is why lastCode is read with "1".
        assertEquals("+1", ((TextView) edit.findViewById(R.id.tv_phone_code)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_user_id)).setText(phone);
        edit.findViewById(R.id.tv_get_code).performClick();
        HostSession.waitFor(() -> !edit.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) edit.findViewById(R.id.et_verify_code)).setText(TestElephantNoseApplication.vendorServer().lastCode("1", phone));
        edit.findViewById(R.id.bt_change).performClick();
        assertEquals(edit.getString(R.string.modification_successful), message(edit));
    }

    /** The phone or email screen left while its code request is under way: the failure that comes later shows nothing. */
    @Test
    public void leavingEditScreensWhileCodeIsRequestedKeepsTheAppRunning() throws Exception {
        // A MockWebServer started and then shut down leaves a URL where nothing listens, so every
        // request fails with a connection error.
        okhttp3.mockwebserver.MockWebServer gone = new okhttp3.mockwebserver.MockWebServer();
        gone.start();
        gone.shutdown();
        ElephantNoseApi.setBaseUrl(gone.url("/").toString());
        try {
            for (Class<? extends FragmentActivity> screen : List.of(EditPhoneActivity.class, EditEmailActivity.class)) {
                ActivityController<? extends FragmentActivity> edit = Robolectric.buildActivity(screen).setup();
                ((EditText) edit.get().findViewById(R.id.et_user_id)).setText(screen == EditPhoneActivity.class ? "13900000000" : "gone@example.com");
                // The code request starts, and the screen is torn down at once while the call is
                // still under way.
                edit.get().findViewById(R.id.tv_get_code).performClick();
                edit.pause().stop().destroy();
                // Ten rounds of a 100 ms sleep and an idle give the failing call about a second to
                // post its callback on the main thread; the test passes if nothing throws.
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(100);
                    HostSession.idle();
                }
            }
        } finally {
            // In finally, so the shared base URL goes back to the vendor server even when a step
            // above fails.
            ElephantNoseApi.setBaseUrl(TestElephantNoseApplication.vendorServer().url());
        }
    }

    @Test
    public void editPasswordIsSavedOnServer() throws Exception {
        String email = "pw" + System.nanoTime() + "@example.com";
        ActivityController<UserActivity> user = userPage(email);
        FragmentActivity edit = open(user.get(), R.id.ll_change_password);
        ((EditText) edit.findViewById(R.id.et_user_old_password)).setText("secret1");
        ((EditText) edit.findViewById(R.id.et_user_password)).setText("newpass1");
        ((EditText) edit.findViewById(R.id.et_user_password_again)).setText("newpass1");
        edit.findViewById(R.id.bt_change_password).performClick();
        assertEquals(edit.getString(R.string.modification_successful), message(edit));

        // Logs in straight through the API with the new password passed through genHmacSha1; error
        // code 0 is the success the test expects.
        LoginResponse login = ElephantNoseApi.create().login("1", "1", email,
                SecretUtil.genHmacSha1("newpass1", "YOUR_HMAC_KEY")).execute().body();
        assertEquals(0, login.getErrorCode());
    }

    @Test
    public void editMistakesShowTheirMessages() throws Exception {
        ActivityController<UserActivity> user = userPage("oops" + System.nanoTime() + "@example.com");
        FragmentActivity phone = open(user.get(), R.id.ll_mobile_number);
        ((EditText) phone.findViewById(R.id.et_user_id)).setText("12345");
        phone.findViewById(R.id.tv_get_code).performClick();
        assertEquals(phone.getString(R.string.error_10010), message(phone));
        // Changing without a code typed gives input_verify.
        phone.findViewById(R.id.bt_change).performClick();
        assertEquals(phone.getString(R.string.input_verify), message(phone));

        FragmentActivity email = open(user.get(), R.id.ll_email);
        ((EditText) email.findViewById(R.id.et_user_id)).setText("a@b");
        email.findViewById(R.id.tv_get_code).performClick();
        // "a@b" must fail the email format check.
        assertEquals(email.getString(R.string.email_format_error), message(email));

        FragmentActivity nickname = open(user.get(), R.id.ll_nickname);
        // Both the empty name and a 21-character name must give modification_failed.
        for (String name : new String[]{"", "A name of twenty-one!"}) {
            ((EditText) nickname.findViewById(R.id.et_nick_name)).setText(name);
            nickname.findViewById(R.id.tv_save).performClick();
            assertEquals(nickname.getString(R.string.modification_failed), message(nickname));
        }

        FragmentActivity password = open(user.get(), R.id.ll_change_password);
        // Each row holds old password, new password, repeat and expected message; the second
        // expects three strings joined, for the four-character "new1".
        String[][] cases = {
                {"", "newpass1", "newpass1", password.getString(R.string.input_old_password)},
                {"secret1", "new1", "new1", password.getString(R.string.password) + password.getString(R.string.format_error)
                        + password.getString(R.string.password_format_error)},
                {"secret1", "newpass1", "newpass2", password.getString(R.string.password_inconsistent_tip)},
                {"wrongpw1", "newpass1", "newpass1", password.getString(R.string.error_10004)},
        };
        // The rows run in order on the same screen; message closes each dialog so the next lookup
        // finds the new one.
        for (String[] mistake : cases) {
            ((EditText) password.findViewById(R.id.et_user_old_password)).setText(mistake[0]);
            ((EditText) password.findViewById(R.id.et_user_password)).setText(mistake[1]);
            ((EditText) password.findViewById(R.id.et_user_password_again)).setText(mistake[2]);
            password.findViewById(R.id.bt_change_password).performClick();
            assertEquals(mistake[3], message(password));
        }
    }

    @Test
    public void aboutAndPrivacyPagesOpenFromSettings() throws Exception {
        HostSession.loginNewUser("about" + System.nanoTime() + "@example.com", "secret1");
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        FragmentActivity about = open(settings, R.id.ll_about);
        assertEquals(about.getString(R.string.about_us), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(about.getString(R.string.contact_number_content), ((TextView) about.findViewById(R.id.tv_contact)).getText().toString());
        about.findViewById(R.id.cl_contact).performClick();
        // ACTION_DIAL only opens the dialer; the recorded intent is checked without placing a
        // call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(about).getNextStartedActivity().getAction());

        FragmentActivity web = open(settings, R.id.ll_privacy);
        assertEquals(web.getString(R.string.privacy_policy), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The WebView must have loaded exactly the url extra the screen was started with.
        assertEquals(web.getIntent().getStringExtra("url"),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** A logged-in user on the user page (reached from settings). */
    private static ActivityController<UserActivity> userPage(String email) throws Exception {
        HostSession.loginNewUser(email, "secret1");
        // restoreSession makes LoginManager take up the new login; waitFor polls until it reports
        // it.
        LoginManager.getInstance().restoreSession(result -> { });
        HostSession.waitFor(() -> LoginManager.getInstance().isLogin());
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The user-name row starts UserActivity; its controller is returned so tests can pause and
        // resume the page.
        settings.findViewById(R.id.tv_user_name).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UserActivity.class, next).setup();
    }

    /** Taps a row and opens the screen it starts. */
    private static FragmentActivity open(FragmentActivity from, int row) throws Exception {
        from.findViewById(row).performClick();
        HostSession.idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class comes from the started intent's component, so any row works; FragmentActivity
        // is required because dialog reads the support fragment manager.
        return (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
    }

    private static String message(FragmentActivity activity) {
        // Polls until a dialog fragment is added, since results may come back from the server
        // later.
        HostSession.waitFor(() -> dialog(activity) != null);
        DialogFragment dialog = dialog(activity);
        String text = ((TextView) dialog.getDialog().findViewById(R.id.tv_msg)).getText().toString();
        dialog.getDialog().findViewById(R.id.tv_ok).performClick();
        // The idle runs the dismissal's fragment transaction, so a later call does not read this
        // dialog again.
        HostSession.idle();
        return text;
    }

    @Test
    public void sessionRestoreKeepsOnlyWhatTheServerAccepts() throws Exception {
        LoginManager login = LoginManager.getInstance();
        List<LoginManager.RestoreResult> results = new ArrayList<>();
        // With no session the callback runs at once with LOGIN_REQUIRED, which is why no wait
        // comes before reading results.get(0).
        login.restoreSession(results::add);
        assertEquals(LoginManager.RestoreResult.LOGIN_REQUIRED, results.get(0));

        HostSession.loginNewUser("restore" + System.nanoTime() + "@example.com", "secret1");
        login.restoreSession(results::add);
        // After a login the answer needs the server, so the test waits for the second result.
        HostSession.waitFor(() -> results.size() == 2);
        assertEquals(LoginManager.RestoreResult.VALID, results.get(1));

        // The server unreachable: the session is kept for a later try.
        okhttp3.mockwebserver.MockWebServer gone = new okhttp3.mockwebserver.MockWebServer();
        gone.start();
        gone.shutdown();
        ElephantNoseApi.setBaseUrl(gone.url("/").toString());
        login.restoreSession(results::add);
        HostSession.waitFor(() -> results.size() == 3);
        // The base URL is restored before the asserts, so a failure below still leaves later tests
        // on the vendor server.
        ElephantNoseApi.setBaseUrl(TestElephantNoseApplication.vendorServer().url());
        assertEquals(LoginManager.RestoreResult.UNAVAILABLE, results.get(2));
        // UNAVAILABLE keeps the session for a later try.
        assertTrue(login.isLogin());

        // The server ended the session (logged out elsewhere).
        ElephantNoseApi.create().logout().execute();
        login.restoreSession(results::add);
        HostSession.waitFor(() -> results.size() == 4);
        assertEquals(LoginManager.RestoreResult.LOGIN_REQUIRED, results.get(3));
        // A session the server rejects is cleared, so isLogin turns false.
        assertFalse(login.isLogin());
    }

    /**
     * genHmacSha1 takes the message first and the key second, and returns lowercase hex.
     */
    @Test
    public void passwordsTravelAsHmacSha1() {
        // RFC 2202 test case 2.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                SecretUtil.genHmacSha1("what do ya want for nothing?", "Jefe"));
    }

    /**
     * Returns the first DialogFragment still added to the activity, or null when none is;
     * dismissed ones drop out once their transaction runs.
     */
    private static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) return (DialogFragment) fragment;
        }
        return null;
    }
}
