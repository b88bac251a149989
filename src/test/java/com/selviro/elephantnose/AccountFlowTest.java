/*
 * Runs the account screens of RegisterLoginActivity end to end against the VendorServer that
 * TestElephantNoseApplication provides, reading verification codes straight from it with lastCode.
 * Every test builds its ids from System.nanoTime(), so registrations on the shared server do not
 * collide across tests. Screens are driven with HostSession.tap and waitFor. Each message is read
 * through message(), which finds the showing MsgDialogFragment nested under the activity's
 * fragments, returns its text and closes it with OK so the next check finds a new one. register
 * and login chain the taps of whole flows, and login also checks that the device list is started.
 */
package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.elephantnose.api.ElephantNoseApi;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.ui.DeviceListActivity;
import com.selviro.elephantnose.ui.RegisterLoginActivity;
import com.selviro.elephantnose.ui.WebActivity;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.SecretUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import vendorserver.VendorServer;

/**
 * The login screens of a new user against the stand-in server: register with an email or (in
 * Chinese, with the area code) a phone, log in, reset a forgotten password, read the agreement
 * pages; each mistake the screens check shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    @Test
    public void registerThenLogin() {
        String email = "user" + System.nanoTime() + "@example.com";
        FragmentActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        register(activity, "1", email, "secret1");
        login(activity, email, "secret1");
        // The logged-in user's name must be the email used to register.
        assertEquals(email, LoginManager.getInstance().getUserInfo().getUserName());
    }

    @Test
    public void registerByPhoneThenLogin() {
        // Set before the activity is built, so the screens come up in zh-CN.
        MultiLanguageUtils.changeLanguage(RuntimeEnvironment.getApplication(), "zh", "CN");
        // 138 followed by the first eight digits of the nanosecond clock gives an eleven-digit
        // number.
        String phone = "138" + String.valueOf(System.nanoTime()).substring(0, 8);
        FragmentActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        register(activity, "86", phone, "secret1");
        // After registration the area code shows with a plus sign.
        assertEquals("+86", ((TextView) activity.findViewById(R.id.tv_phone_code)).getText().toString());
        login(activity, phone, "secret1");
        assertEquals(phone, LoginManager.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        VendorServer server = TestElephantNoseApplication.vendorServer();
        String email = "forgot" + System.nanoTime() + "@example.com";
        // Creates the account through HostSession directly, so only the reset goes through the
        // screens.
        HostSession.registerNewUser(email, "secret1");
        FragmentActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        // On a fresh activity this tap opens the login page rather than submitting.
        HostSession.tap(activity, R.id.bt_login);
        HostSession.tap(activity, R.id.tv_forgot_password);
        // Asking for a code with the id field empty is refused with its own message.
        HostSession.tap(activity, R.id.tv_get_code);
        assertEquals(activity.getString(R.string.please_input_phone_or_email), message(activity));
        ((EditText) activity.findViewById(R.id.et_user_id)).setText(email);
        HostSession.tap(activity, R.id.tv_get_code);
        // The code button turning disabled is the sign that a code was sent; only then can
        // lastCode return it.
        HostSession.waitFor(() -> !activity.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(server.lastCode("", email));
        ((EditText) activity.findViewById(R.id.et_user_password)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.et_user_password_again)).setText("newpass1");
        HostSession.tap(activity, R.id.bt_retrieve_password);
        // message() closes this dialog; the screen is then back at login, which the
        // forgot-password link's presence shows.
        assertEquals(activity.getString(R.string.retrieve_password_success), message(activity));
        assertNotNull("back on the login screen", activity.findViewById(R.id.tv_forgot_password));

        // Logs in through the API directly with the old password passed through
        // SecretUtil.genHmacSha1, and the server must refuse it with WRONG_PASSWORD.
        assertEquals(VendorServer.WRONG_PASSWORD, ElephantNoseApi.create().login("1", "1", email,
                SecretUtil.genHmacSha1("secret1", "YOUR_HMAC_KEY")).execute().body().getErrorCode());
        // The new password must then log in through the screens.
        login(activity, email, "newpass1");
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        // In the consent dialog at the first start, then on the login screen.
        FragmentActivity splash = (FragmentActivity) HostSession.launch();
        // Lets the launched activity's pending main-thread work run so the consent dialog is
        // attached.
        HostSession.idle();
        // The consent dialog is taken to be the first fragment of the launched activity.
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().getFragments().get(0);
        assertLinksOpenPages(splash, consent.getDialog().findViewById(R.id.tv_policy_tip));
        FragmentActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        HostSession.tap(activity, R.id.bt_login);
        // On the login page the agreement line must hold the same two links.
        assertLinksOpenPages(activity, activity.findViewById(R.id.tv_agreement));
    }

    /**
     * Expects exactly two clickable spans, privacy policy then user agreement, and for each checks
     * that clicking starts WebActivity with the matching title and that its WebView loaded the
     * intent's url extra.
     */
    private static void assertLinksOpenPages(FragmentActivity activity, TextView text) {
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {activity.getString(R.string.privacy_policy), activity.getString(R.string.user_agreement)};
        for (int i = 0; i < links.length; i++) {
            // ClickableSpan.onClick is called directly with the text view, as a tap on the link
            // would.
            links[i].onClick(text);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            FragmentActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(page.getStringExtra("url"), shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void mistakesShowTheirMessages() throws Exception {
        String email = "taken" + System.nanoTime() + "@example.com";
        HostSession.registerNewUser(email, "secret1");
        FragmentActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        HostSession.tap(activity, R.id.bt_login);
        // The first tap opens the login page, the second submits it empty, which shows
        // error_10004.
        HostSession.tap(activity, R.id.bt_login);
        assertEquals(activity.getString(R.string.error_10004), message(activity));
        ((EditText) activity.findViewById(R.id.et_user_id)).setText(email);
        ((EditText) activity.findViewById(R.id.et_user_password)).setText("wrong12");
        // With the agreement ticked, the wrong-password attempt goes on to the server.
        activity.findViewById(R.id.cb_agreement).performClick();
        HostSession.tap(activity, R.id.bt_login);
        // The server's answer arrives asynchronously, so the dialog is awaited first; only the
        // message's start is fixed.
        HostSession.waitFor(() -> dialog(activity) != null);
        assertTrue(message(activity).startsWith(activity.getString(R.string.error_10004)));

        // The arrow leaves the login page so the register button can be reached.
        HostSession.tap(activity, R.id.iv_arrow);
        HostSession.tap(activity, R.id.bt_register);
        ((EditText) activity.findViewById(R.id.et_user_id)).setText("not an id");
        activity.findViewById(R.id.cb_agreement).performClick();
        HostSession.tap(activity, R.id.bt_next);
        // The expected text is two strings joined without a space.
        assertEquals(activity.getString(R.string.mobile_number_or_email) + activity.getString(R.string.format_error), message(activity));
        ((EditText) activity.findViewById(R.id.et_user_id)).setText("new" + email);
        // A valid, unused id moves on to the code and password page the cases below fill in.
        HostSession.tap(activity, R.id.bt_next);
        // Each row is code, password, repeated password and the expected message, tried in turn on
        // the same page: the two-digit code 12, the five-character password abc12, then two
        // passwords that differ.
        String[][] cases = {
                {"12", "secret1", "secret1", "Verification code is not valid"},
                {"123456", "abc12", "abc12", activity.getString(R.string.password) + activity.getString(R.string.format_error) + activity.getString(R.string.password_format_error)},
                {"123456", "secret1", "secret2", activity.getString(R.string.password_inconsistent_tip)},
        };
        for (String[] mistake : cases) {
            ((EditText) activity.findViewById(R.id.et_verify_code)).setText(mistake[0]);
            ((EditText) activity.findViewById(R.id.et_user_password)).setText(mistake[1]);
            ((EditText) activity.findViewById(R.id.et_user_password_again)).setText(mistake[2]);
            HostSession.tap(activity, R.id.bt_register);
            assertEquals(mistake[3], message(activity));
        }
        // A code the server never sent.
        ((EditText) activity.findViewById(R.id.et_user_password_again)).setText("secret1");
        HostSession.tap(activity, R.id.bt_register);
        HostSession.waitFor(() -> dialog(activity) != null);
        assertTrue(message(activity).startsWith(activity.getString(R.string.error_10005)));
    }

    /** Registers through the screens: guide, id and agreement, code from the server, password twice. */
    private static void register(FragmentActivity activity, String areaCode, String userId, String password) {
        VendorServer server = TestElephantNoseApplication.vendorServer();
        // From a fresh activity this tap opens the register page.
        HostSession.tap(activity, R.id.bt_register);
        ((EditText) activity.findViewById(R.id.et_user_id)).setText(userId);
        activity.findViewById(R.id.cb_agreement).performClick();
        HostSession.tap(activity, R.id.bt_next);
        // No code has been sent yet, so the page tells of none.
        assertFalse(activity.findViewById(R.id.tv_input_verify_tip).isShown());

        HostSession.tap(activity, R.id.tv_get_code);
        // The disabled code button shows the request went out, so lastCode can be read for this
        // area code and id.
        HostSession.waitFor(() -> !activity.findViewById(R.id.tv_get_code).isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.tv_input_verify_tip)).getText().toString().contains(userId));
        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(server.lastCode(areaCode, userId));
        ((EditText) activity.findViewById(R.id.et_user_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_user_password_again)).setText(password);
        HostSession.tap(activity, R.id.bt_register);
        // Registration ends with the success message, which message() closes.
        assertEquals(activity.getString(R.string.sign_up_success), message(activity));
    }

    /** Logs in on the login screen; the device list follows and the session is kept. */
    private static void login(FragmentActivity activity, String userId, String password) {
        ((EditText) activity.findViewById(R.id.et_user_id)).setText(userId);
        ((EditText) activity.findViewById(R.id.et_user_password)).setText(password);
        activity.findViewById(R.id.cb_agreement).performClick();
        HostSession.tap(activity, R.id.bt_login);
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume it and
        // the next line can take it.
        HostSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLogin());
    }

    /** Waits for the screen's message, reads it and closes it with OK. */
    static String message(FragmentActivity activity) {
        HostSession.waitFor(() -> dialog(activity) != null);
        DialogFragment dialog = dialog(activity);
        String text = ((TextView) dialog.getDialog().findViewById(R.id.tv_msg)).getText().toString();
        // Closing with OK matters: dialog() would otherwise keep finding this same dialog at the
        // next check.
        dialog.getDialog().findViewById(R.id.tv_ok).performClick();
        // Lets the dismissal finish before the caller acts on the screen.
        HostSession.idle();
        return text;
    }

    /**
     * Searches only three levels: the activity's fragments, their child fragments and those
     * children's own children; returns the first MsgDialogFragment still added, or null.
     */
    static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment host : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    if (child instanceof MsgDialogFragment && child.isAdded()) return (DialogFragment) child;
                }
            }
        }
        return null;
    }

    @Test
    public void leavingWhileLoggingInKeepsTheSession() throws Exception {
        String email = "leave" + System.nanoTime() + "@example.com";
        HostSession.registerNewUser(email, "secret1");
        ActivityController<RegisterLoginActivity> controller = Robolectric.buildActivity(RegisterLoginActivity.class).setup();
        FragmentActivity activity = controller.get();
        HostSession.tap(activity, R.id.bt_login);
        ((EditText) activity.findViewById(R.id.et_user_id)).setText(email);
        ((EditText) activity.findViewById(R.id.et_user_password)).setText("secret1");
        activity.findViewById(R.id.cb_agreement).performClick();
        // Advances the main looper's clock by 1100 ms and runs what falls due before the login
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The login is started and the activity is torn down right after, before the server has
        // answered.
        activity.findViewById(R.id.bt_login).performClick();
        // The user leaves the login screen before the server answers.
        controller.pause().stop().destroy();
        // The session must still be stored after the activity is destroyed, under the email used
        // to log in.
        HostSession.waitFor(() -> LoginManager.getInstance().getUserInfo() != null
                && email.equals(LoginManager.getInstance().getUserInfo().getUserName()));
    }
}
