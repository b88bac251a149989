/*
 * Drives Claw's login, register and password-reset activities under Robolectric against
 * ClawPluginServerStandIn, typing into fields and clicking buttons, then reading the message
 * dialog each click produces. Each test starts from the login screen; register() is shared, so
 * reset and login work on an account first created through the real register screen. Navigation is
 * followed through the shadow application's started intents, and server replies are awaited by
 * alternately idling the main looper and sleeping.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.PhoneRetrofit;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.standin.ClawPluginServerStandIn;
import com.selviro.claw.ui.ClawHomeActivity;
import com.selviro.claw.ui.LoginActivity;
import com.selviro.claw.ui.RegisterActivity;
import com.selviro.claw.ui.RetrievePasswordActivity;
import com.selviro.claw.ui.dialog.MsgDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account jobs from the Claw entry under forced login, against the plugin server stand-in:
 * register, reset the password and log in, each with the mistakes the screens check for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // Claw's own account screens, set up by the test
public class AccountJobsTest {

    private Application app;
    private ClawPluginServerStandIn server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneRetrofit.setUp();
        server = ClawPluginServerStandIn.install();
        FeatureClaw.getInstance().init(app);
        // The assistant on its own, with its built-in login rather than a host's.
        FeatureClaw.getInstance().setClawLoginIntentProvider(null);
        FeatureClaw.getInstance().enableUserModule(true).setForceLogin(true);
        SettingsManager.getInstance().setClawOnboardingCompleted(true);
    }

    /**
     * Logs out and turns forced login and the user module back off so one test's account and flags
     * do not carry into the next.
     */
    @After
    public void tearDown() {
        LoginManager.getInstance().logout();
        FeatureClaw.getInstance().setForceLogin(false).enableUserModule(false);
    }

    private LoginActivity loginScreen() {
        // The host now brings its own login; the assistant's built-in one is opened as it would be.
        return open(new Intent(app, LoginActivity.class).putExtra("is_auto_jump_ai", true), LoginActivity.class);
    }

    /**
     * Idles the main looper so any pending activity start runs, then takes the next intent the
     * shadow application recorded; fails if nothing was started.
     */
    private Intent next() {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checking the target class first makes a wrong navigation fail here with both class
        // names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks and returns the message of the dialog that answers, waiting for the server. */
    private static String click(FragmentActivity activity, int id) {
        // Past the get-code button's one-second debounce.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
        // Up to 300 rounds with 20 ms sleeps, about six seconds, looking for a MsgDialogFragment
        // whose dialog is showing.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof MsgDialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null) {
                    String message = ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                    ShadowLooper.idleMainLooper();
                    return message;
                }
            }
            sleep();
        }
        // Names the clicked view's resource entry so a timeout shows which button got no answer.
        throw new AssertionError("no message after clicking " + activity.getResources().getResourceEntryName(id));
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Registers the account through the register screen and returns the screen's last message. */
    private void register(LoginActivity login, String account, String password) {
        // The login activity stays usable afterwards; callers type into it again once registration
        // is done.
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = open(next(), RegisterActivity.class);
        ((CheckBox) register.findViewById(R.id.cb_user_agree_check)).setChecked(true);
        type(register, R.id.tv_user_id, account);
        assertEquals(app.getString(R.string.claw_register_vcode_success), click(register, R.id.tv_get_vcode));
        // With code and passwords empty the code message comes first, so the code is checked
        // before the password.
        assertEquals(app.getString(R.string.claw_register_please_input_vcode), click(register, R.id.tv_register));
        // Types a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(register, R.id.tv_vcode, "000000".equals(server.codeSentTo(account)) ? "111111" : "000000");
        type(register, R.id.tv_password, "abc");
        assertEquals(app.getString(R.string.claw_register_password_format_error), click(register, R.id.tv_register));
        type(register, R.id.tv_password, password);
        type(register, R.id.tv_password_again, password + "x");
        assertEquals(app.getString(R.string.claw_register_password_inconsistency), click(register, R.id.tv_register));
        type(register, R.id.tv_password_again, password);
        String wrongCode = click(register, R.id.tv_register);
        assertTrue(wrongCode, wrongCode.contains(String.valueOf(ClawPluginServerStandIn.WRONG_CODE)));
        type(register, R.id.tv_vcode, server.codeSentTo(account));
        assertEquals(app.getString(R.string.ysclaw_register_success), click(register, R.id.tv_register));
    }

    @Test
    public void registerChecksEachFieldAndCreatesTheAccount() {
        LoginActivity login = loginScreen();
        register(login, "reg@example.com", "secret1");
        // The new account can log in; a wrong password is refused by the server.
        type(login, R.id.tv_user_id, "reg@example.com");
        type(login, R.id.tv_password, "secret2");
        ((CheckBox) login.findViewById(R.id.cb_user_agree_check)).setChecked(true);
        String refused = click(login, R.id.tv_login);
        assertTrue(refused, refused.contains(String.valueOf(ClawPluginServerStandIn.WRONG_PASSWORD)));
    }

    @Test
    public void resetPasswordChecksEachFieldAndChangesIt() {
        LoginActivity login = loginScreen();
        register(login, "reset@example.com", "before1");
        // The forgotten-password link starts RetrievePasswordActivity, checked by open().
        login.findViewById(R.id.tv_forget_password).performClick();
        RetrievePasswordActivity reset = open(next(), RetrievePasswordActivity.class);
        type(reset, R.id.tv_user_id, "reset@example.com");
        assertEquals(app.getString(R.string.claw_retrieve_vcode_success), click(reset, R.id.tv_get_vcode));
        type(reset, R.id.tv_password, "after12");
        type(reset, R.id.tv_password_again, "after13");
        // No code is typed yet the mismatch message comes, so this screen checks the password pair
        // before the code, the reverse of registration.
        assertEquals(app.getString(R.string.claw_retrieve_password_inconsistency), click(reset, R.id.tv_retrieve_password));
        type(reset, R.id.tv_password_again, "after12");
        assertEquals(app.getString(R.string.claw_retrieve_vcode_format_error), click(reset, R.id.tv_retrieve_password));
        // Same as in register(): a code that cannot match the sent one.
        type(reset, R.id.tv_vcode, "000000".equals(server.codeSentTo("reset@example.com")) ? "111111" : "000000");
        String wrongCode = click(reset, R.id.tv_retrieve_password);
        assertTrue(wrongCode, wrongCode.contains(String.valueOf(ClawPluginServerStandIn.WRONG_CODE)));
        type(reset, R.id.tv_vcode, server.codeSentTo("reset@example.com"));
        assertEquals(app.getString(R.string.ysclaw_retrieve_password_success), click(reset, R.id.tv_retrieve_password));
    }

    @Test
    public void loginReachesHomeWithAPluginSession() {
        LoginActivity login = loginScreen();
        // An empty form is answered with the email prompt; a value without email form gets the
        // format error.
        String empty = click(login, R.id.tv_login);
        assertEquals(app.getString(R.string.ysclaw_please_input_email), empty);
        type(login, R.id.tv_user_id, "not-an-account");
        assertEquals(app.getString(R.string.ysclaw_email_format_error), click(login, R.id.tv_login));
        register(login, "login@example.com", "secret1");
        type(login, R.id.tv_user_id, "login@example.com");
        type(login, R.id.tv_password, "secret1");
        ((CheckBox) login.findViewById(R.id.cb_user_agree_check)).setChecked(true);
        // Clears intents started earlier by register() so next() returns the one started by this
        // login.
        shadowOf(app).clearNextStartedActivities();
        login.findViewById(R.id.tv_login).performClick();
        // No dialog is expected on success, so the loop waits up to 300 rounds for the login
        // screen to finish.
        for (int i = 0; i < 300 && !login.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        assertTrue(login.isFinishing());
        // Success means home opened, the manager reports a login, and the plugin token is not
        // empty.
        assertEquals(ClawHomeActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLogin());
        assertFalse(LoginManager.getInstance().getClawPluginToken().isEmpty());
    }
}
