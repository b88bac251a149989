/*
 * Drives the account screens under Robolectric and checks each result against AiCloudStandIn, the
 * shared server object that records the verification codes it sent and the feedback it received.
 * The helpers build on each other: typeMailedCode asks for a code on screen and copies the
 * server's code back into the field, register uses it to create an account, and logIn fills the
 * login form and returns the screen without waiting. Callers then either wait for that screen to
 * finish on success or read its refusal dialog. Because the server object is shared, each test
 * that registers uses a different address. ShadowKey replaces Key.getServiceKey with one random
 * value for the whole run.
 */
package com.selviro.ai.ui;

import static com.selviro.ai.ui.AiUiTestSupport.await;
import static com.selviro.ai.ui.AiUiTestSupport.awaitDialogMessage;
import static com.selviro.ai.ui.AiUiTestSupport.open;
import static com.selviro.ai.ui.AiUiTestSupport.tap;
import static com.selviro.ai.ui.AiUiTestSupport.tapAfterDebounce;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;
import com.selviro.ai.data.response.ResponseCode;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.standin.AiCloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The AI module's account pages against the AI app server stand-in: register with the mailed
 * code, log in, the user info page, nickname and password changes, retrieving a password, and
 * feedback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selviro.ai"}, shadows = AIAccountTest.ShadowKey.class)
public class AIAccountTest {

    /**
     * The service key lives in the module's native library, which does not run here; this run
     * draws its own value instead (passwords go to the server keyed with it).
     */
    @org.robolectric.annotation.Implements(com.selviro.ai.constant.Key.class)
    public static class ShadowKey {
        /**
         * Drawn once, when the shadow class loads, so every getServiceKey call in the run returns
         * the same value and a password keyed at registration is keyed the same way at login.
         */
        private static final String RUN_VALUE = Long.toHexString(new java.security.SecureRandom().nextLong());

        @org.robolectric.annotation.Implementation
        protected static String getServiceKey() {
            return RUN_VALUE;
        }
    }

    // Used to resolve expected message strings, including the server refusal text from
    // ResponseCode.
    private Application app;
    // Read by the tests to fetch the code sent to an address and the feedback the server stored.
    private AiCloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The test app started the module on the stand-in clouds.
        cloud = AiCloudStandIn.shared();
        FeatureAi.getInstance().setDeviceId("AA:BB:CC:DD:EE:21").setForceUseEarphone(false);
    }

    // Sets the text directly, with no focus or key events, so any text watcher sees one change
    // carrying the whole string.
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Asks for a code on the screen and types the one the server sent to the account. */
    private void typeMailedCode(FragmentActivity activity, String user) {
        type(activity, R.id.tv_user_id, user);
        // The tap only sends the request, and the reply arrives asynchronously, so the next line
        // polls the server until it holds a code for this address.
        tap(activity, R.id.tv_get_vcode);
        await(() -> cloud.getVerifyCode(user) != null);
        // The success dialog must be the one shown before the code is typed, which confirms the
        // screen handled the server's reply.
        assertEquals(activity.getString(R.string.ysai_get_vcode_success), awaitDialogMessage(activity));
        // Closes the success dialog so it is no longer among the shown fragments when the caller
        // waits for the next dialog.
        dismissDialogs(activity);
        // Fetches the code again because the wait above only returns a boolean.
        type(activity, R.id.tv_vcode, cloud.getVerifyCode(user));
    }

    private static void dismissDialogs(FragmentActivity activity) {
        // Every DialogFragment is closed, not just the newest, since any of them could still be
        // showing.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        // dismissAllowingStateLoss only posts the fragment transaction, so the main looper is run
        // to carry out the removal before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    // Opens RegisterActivity directly. The mailed code, both password fields and the agreement box
    // are filled before the tap, and the registration must end with the success dialog.
    private void register(String user, String password) {
        RegisterActivity register = open(RegisterActivity.class);
        typeMailedCode(register, user);
        type(register, R.id.tv_password, password);
        type(register, R.id.tv_password_again, password);
        ((android.widget.CheckBox) register.findViewById(R.id.cb_user_agree_check)).setChecked(true);
        tap(register, R.id.tv_register);
        assertEquals(register.getString(R.string.ysai_register_success), awaitDialogMessage(register));
    }

    /** The login screen closes once logged in (isLogin may still hold from an earlier test). */
    private LoginActivity logIn(String user, String password) {
        // Returns as soon as the tap is made. Callers wait on isFinishing for a successful login,
        // or on awaitDialogMessage for a refusal.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_user_id, user);
        type(login, R.id.et_password, password);
        ((android.widget.CheckBox) login.findViewById(R.id.cb_user_agree_check)).setChecked(true);
        tap(login, R.id.tv_login);
        return login;
    }

    @Test
    public void register_thenLogIn_userInfoShowsTheAccount() {
        LoginActivity entry = open(LoginActivity.class);
        // The tap only starts an intent, so Robolectric records it instead of opening the screen;
        // the next line checks which screen it targets.
        tap(entry, R.id.tv_register);
        assertEquals(RegisterActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        register("alice@example.com", "secret12");
        // The method reference runs logIn once, right here, and binds that screen. await then
        // polls isFinishing on that same instance.
        await(logIn("alice@example.com", "secret12")::isFinishing);

        UserInfoActivity info = open(UserInfoActivity.class);
        // The expected nickname is the registered address's part before the @.
        await(() -> "alice".contentEquals(((TextView) info.findViewById(R.id.tv_nickname)).getText()));
    }

    @Test
    public void retrievePassword_theNewPasswordLogsIn() {
        register("bob@example.com", "first123");
        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class);
        typeMailedCode(retrieve, "bob@example.com");
        type(retrieve, R.id.tv_password, "second12");
        type(retrieve, R.id.tv_password_again, "second12");
        tap(retrieve, R.id.tv_retrieve_password);
        // The dialog's text is not checked; waiting for it makes sure the password change was
        // answered before the logins below.
        awaitDialogMessage(retrieve);

        // The old password is refused now, the new one logs in.
        String refused = awaitDialogMessage(logIn("bob@example.com", "first123"));
        // The expected text comes from ResponseCode, so it follows the app's resources for a
        // PASSWORD_ERROR reply.
        assertEquals(ResponseCode.getCodeString(app, ResponseCode.PASSWORD_ERROR), refused);
        await(logIn("bob@example.com", "second12")::isFinishing);
    }

    @Test
    public void retrievePassword_getCodeStaysOffWhileCountingDown() {
        register("erin@example.com", "first123");
        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class);
        typeMailedCode(retrieve, "erin@example.com");
        // Checked straight after a code was sent, while the countdown still runs.
        assertFalse(retrieve.findViewById(R.id.tv_get_vcode).isEnabled());
    }

    @Test
    public void userInfo_newNicknameIsKeptByTheServer() {
        register("carol@example.com", "secret12");
        await(logIn("carol@example.com", "secret12")::isFinishing);

        UserInfoActivity info = open(UserInfoActivity.class);
        tap(info, R.id.ll_nickname);
        // The edit dialog is found by type among the activity's fragments; get() throws if the
        // nickname tap showed none.
        DialogFragment edit = (DialogFragment) info.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.selviro.ai.ui.dialog.EditDialogFragment).findFirst().get();
        ((TextView) edit.getDialog().findViewById(R.id.et_input)).setText("Wanderer");
        edit.getDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(info.getString(R.string.ysai_modification_successful), awaitDialogMessage(info));

        // The next visit refreshes the account from the server, which kept the new name.
        LoginManager.getInstance().getUserInfo().setNickName("stale");
        // The returned screen is not kept; only the user info cached in LoginManager is checked
        // below.
        open(UserInfoActivity.class);
        await(() -> "Wanderer".equals(LoginManager.getInstance().getUserInfo().getNickName()));
    }

    @Test
    public void feedback_isSentOnlyWhenLoggedIn() {
        FeedbackActivity anonymous = open(FeedbackActivity.class);
        type(anonymous, R.id.edit_description, "The translation stops after a minute");
        type(anonymous, R.id.edit_contact, "dave@example.com");
        tap(anonymous, R.id.tv_submit);
        // With no login at this point, the submit must end at the log-in prompt.
        assertEquals(anonymous.getString(R.string.ysai_please_log_in), awaitDialogMessage(anonymous));
        // The refused submit must not have reached the server.
        assertTrue(cloud.getFeedback().isEmpty());

        register("dave@example.com", "secret12");
        await(logIn("dave@example.com", "secret12")::isFinishing);
        FeedbackActivity feedback = open(FeedbackActivity.class);
        type(feedback, R.id.edit_description, "The translation stops after a minute");
        type(feedback, R.id.edit_contact, "dave@example.com");
        tap(feedback, R.id.tv_submit);
        await(() -> !cloud.getFeedback().isEmpty());
        // The server stores the description and the contact joined by " / ".
        assertEquals("The translation stops after a minute / dave@example.com", cloud.getFeedback().get(0));
    }

    @Test
    public void logIn_checksAccountThenPasswordThenAgreementBeforeAsking() {
        // Each row holds the account, the password, the agreement box state as a string, and the
        // expected message. Each row breaks one check while the earlier checks pass: a malformed
        // address, a 10-digit number, then a valid 11-digit number with a short password or one
        // containing a space, then all valid but the box left unchecked. The message shown
        // therefore shows which check ran first.
        String[][] cases = {
                {"alice@example", "secret12", "true", app.getString(R.string.ysai_phone_or_email_format_error)},
                {"1380013800", "secret12", "true", app.getString(R.string.ysai_phone_or_email_format_error)},
                {"13800138000", "short", "true", app.getString(R.string.ysai_password_format_error)},
                {"13800138000", "has space", "true", app.getString(R.string.ysai_password_format_error)},
                {"13800138000", "secret12", "false", app.getString(R.string.ysai_agree_policy_tip)},
        };
        for (String[] c : cases) {
            // A fresh login screen for each row, so no dialog or field is left over from the row
            // before.
            LoginActivity login = open(LoginActivity.class);
            type(login, R.id.et_user_id, c[0]);
            type(login, R.id.et_password, c[1]);
            ((android.widget.CheckBox) login.findViewById(R.id.cb_user_agree_check)).setChecked(Boolean.parseBoolean(c[2]));
            tap(login, R.id.tv_login);
            // The account and password are in the failure message to name the row that failed.
            assertEquals(c[0] + " / " + c[1], c[3], awaitDialogMessage(login));
        }
    }
}
