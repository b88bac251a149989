/*
 * Drives the app from its launcher intent through at most four screens under Robolectric and
 * prints what each one shows. For every activity it advances the main looper, prints the class
 * name and the non-empty texts of the visible view tree, then looks for a dialog held by a
 * DialogFragment. If it finds one, it clicks the first visible TextView whose text equals the
 * agree string and idles again. The next screen is built from the intent the current activity
 * started, and the walk stops when none was started.
 */
package com.selviro.elephantnose;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start example (not part of the test suite): starts the app through its launcher
 * intent under Robolectric, prints what the first screens show, agrees to the consent dialog and
 * prints the screen it leads to. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest's launcher entry, so the walk starts
        // wherever the app really starts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // activity turns null when a screen started nothing, which ends the walk before the fourth
        // screen.
        for (int screen = 0; activity != null && screen < 4; screen++) {
            // idleFor moves the simulated clock five seconds on, so delayed posts (timers, dialogs
            // shown later) run before the texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            System.out.println("== " + activity.getClass().getSimpleName());
            System.out.println("   " + texts(activity.getWindow().getDecorView()));
            Dialog dialog = dialogOf(activity);
            if (dialog != null) {
                List<TextView> views = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), views);
                System.out.println("== dialog: " + texts(dialog.getWindow().getDecorView()));
                // The label is read from resources, so the match follows the current locale rather
                // than a fixed word.
                String agree = app.getString(R.string.agree);
                for (TextView view : views) {
                    // contentEquals compares against any CharSequence, spanned text included; only
                    // the first match is clicked.
                    if (agree.contentEquals(view.getText())) {
                        System.out.println("   tap \"" + agree + "\"");
                        view.performClick();
                        break;
                    }
                }
                // Lets the click's work run (storing state, starting an activity) before the
                // started intent is read below.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            // Only the oldest started intent recorded by the shadow is followed; any others are
            // ignored.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Returns the dialog of the first DialogFragment in the support fragment manager whose
     * getDialog is non-null; plain activities and plain Dialogs yield null.
     */
    private static Dialog dialogOf(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    return ((DialogFragment) fragment).getDialog();
                }
            }
        }
        return null;
    }

    /**
     * Keeps the visible TextViews' texts in depth-first order, dropping empty ones; buttons are
     * TextViews, so their labels appear too.
     */
    private static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        List<String> out = new ArrayList<>();
        for (TextView view : views) {
            if (view.getText().length() > 0) out.add(view.getText().toString());
        }
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, so hidden children
        // of a shown group never count.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
