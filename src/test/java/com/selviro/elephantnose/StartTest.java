/*
 * Checks the first-run path that starts from the launcher intent. The splash shows the policy
 * dialog, and agreeing stores is_checked_agreement as true, starts RegisterLoginActivity and
 * finishes the splash. Refusing finishes the splash and leaves the flag unset. Both tests resolve
 * the launcher class from the manifest, build it, and idle the main looper so the dialog fragment
 * is added before policyDialog looks for it by type.
 */
package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.elephantnose.ui.RegisterLoginActivity;
import com.selviro.elephantnose.ui.dialog.PolicyDialogFragment;
import com.selviro.lib.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: the launcher opens the splash, which asks for the privacy consent; agreeing stores
 * the consent and leads a new user on to the login screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksConsentThenOpensLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails with a clear message when the manifest declares no launcher, before the component
        // is read.
        assertNotNull(launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast is needed because policyDialog reads the support fragment manager of a
        // FragmentActivity.
        FragmentActivity splash = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the posted fragment transaction that adds the consent dialog.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment policy = policyDialog(splash);
        assertNotNull("consent dialog shows", policy);
        Dialog dialog = policy.getDialog();
        TextView tip = dialog.findViewById(R.id.tv_policy_tip);
        // The expected text comes from resources, so the check holds in any locale.
        assertTrue(tip.getText().toString().contains(context.getString(R.string.privacy_policy)));

        dialog.findViewById(R.id.bt_agree).performClick();
        // Advances the clock three seconds so delayed work scheduled by the agree click has run
        // before the results are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The default false means an unset key fails, so only a stored true passes.
        assertTrue(SpUtil.getInstance().getBoolean("is_checked_agreement", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterLoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself once it has started the login screen.
        assertTrue(splash.isFinishing());

        // Built from the recorded intent so any extras the splash put on it carry over.
        FragmentActivity login = Robolectric.buildActivity(RegisterLoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("login guide shows", login.findViewById(R.id.bt_login));
    }

    @Test
    public void refusingConsentCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity splash = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The disagree control is tv_disagree, not a bt_ button like agree.
        policyDialog(splash).getDialog().findViewById(R.id.tv_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // With the default false, both an unset key and a stored false pass; only a stored true
        // fails.
        assertTrue(!SpUtil.getInstance().getBoolean("is_checked_agreement", false));
    }

    /**
     * Returns the first PolicyDialogFragment among the splash's fragments, or null when none is
     * added.
     */
    private static DialogFragment policyDialog(FragmentActivity splash) {
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PolicyDialogFragment) return (DialogFragment) fragment;
        }
        return null;
    }
}
