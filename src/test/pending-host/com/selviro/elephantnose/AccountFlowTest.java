package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.ui.DeviceListActivity;
import com.selviro.elephantnose.ui.RegisterLoginActivity;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import vendorserver.VendorServer;

/**
 * A new user registers with an email (verify code from the server, password twice), then logs
 * in and reaches the device list; the session is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    @Test
    public void registerThenLogin() {
        VendorServer server = TestElephantNoseApplication.vendorServer();
        String email = "user" + System.nanoTime() + "@example.com";
        FragmentActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        HostSession.idle();

        activity.findViewById(R.id.bt_register).performClick();
        HostSession.idle();
        ((EditText) activity.findViewById(R.id.et_user_id)).setText(email);
        activity.findViewById(R.id.cb_agreement).performClick();
        activity.findViewById(R.id.bt_next).performClick();
        HostSession.idle();

        HostSession.tap(activity, R.id.tv_get_code);
        HostSession.waitFor(() -> server.lastCode("1", email) != null);
        HostSession.waitFor(() -> !activity.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(server.lastCode("1", email));
        ((EditText) activity.findViewById(R.id.et_user_password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.et_user_password_again)).setText("secret1");
        HostSession.tap(activity, R.id.bt_register);
        HostSession.waitFor(() -> dialog(activity) != null);
        dialog(activity).getDialog().findViewById(R.id.tv_ok).performClick();
        HostSession.idle();

        ((EditText) activity.findViewById(R.id.et_user_id)).setText(email);
        ((EditText) activity.findViewById(R.id.et_user_password)).setText("secret1");
        activity.findViewById(R.id.cb_agreement).performClick();
        HostSession.tap(activity, R.id.bt_login);
        HostSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLogin());
        assertEquals(email, LoginManager.getInstance().getUserInfo().getUserName());
    }

    @Test
    public void mismatchedPasswordsAreRefused() {
        FragmentActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        HostSession.idle();
        activity.findViewById(R.id.bt_register).performClick();
        HostSession.idle();
        ((EditText) activity.findViewById(R.id.et_user_id)).setText("someone@example.com");
        activity.findViewById(R.id.cb_agreement).performClick();
        activity.findViewById(R.id.bt_next).performClick();
        HostSession.idle();
        ((EditText) activity.findViewById(R.id.et_verify_code)).setText("123456");
        ((EditText) activity.findViewById(R.id.et_user_password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.et_user_password_again)).setText("secret2");
        HostSession.tap(activity, R.id.bt_register);
        TextView msg = dialog(activity).getDialog().findViewById(R.id.tv_msg);
        assertEquals(activity.getString(R.string.password_inconsistent_tip), msg.getText().toString());
    }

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
}
