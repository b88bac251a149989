/*
 * Checks that the assistant profile entered in the UI reaches both the local settings and the
 * plugin server's stored config, on the default backend (setUp makes no alibaba() call). One test
 * walks the onboarding pager page by page: it names the assistant and the user, picks a colour and
 * a personality, finishes, and expects home next. The other test renames the assistant from the
 * settings page. setUp clears the onboarding-completed flag; the settings test sets it again
 * before opening its page.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.selviro.claw.ClawEntryActivity;
import com.selviro.claw.R;
import com.selviro.claw.constant.ClawPersonaPreset;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.ui.ClawHomeActivity;
import com.selviro.claw.ui.ClawOnboardingActivity;
import com.selviro.claw.ui.ClawSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The assistant profile on the default VOLCANO backend: onboarding and the persona settings reach the plugin server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileJobsTest {
    private ClawSession session;

    @Before
    public void setUp() {
        session = new ClawSession().signIn("onboard-user");
        // Cleared so that the entry activity's next screen is onboarding, as the first test
        // expects.
        SettingsManager.getInstance().setClawOnboardingCompleted(false);
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Waits until the pager has settled on position before reading that page's view. It reaches
     * into ViewPager2's internal RecyclerView, which is its first child. Looking up too early
     * could find no view holder for the position.
     */
    private static View page(ClawOnboardingActivity onboarding, int position) {
        ViewPager2 pager = onboarding.findViewById(R.id.viewPager);
        ClawSession.await(() -> pager.getCurrentItem() == position);
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks Next, then drains the main looper so the page change and any posted work finish
     * before the next lookup.
     */
    private static void next(ClawOnboardingActivity onboarding) {
        onboarding.findViewById(R.id.tvNext).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onboardingSavesTheAssistantProfileAndOpensHome() {
        Robolectric.buildActivity(ClawEntryActivity.class).setup();
        ClawOnboardingActivity onboarding = ClawSession.open(session.next(), ClawOnboardingActivity.class);
        // Next starts disabled and is clicked only once it becomes enabled.
        ClawSession.await(() -> onboarding.findViewById(R.id.tvNext).isEnabled());
        next(onboarding);
        ((TextView) page(onboarding, 1).findViewById(R.id.editText)).setText("Nova");
        next(onboarding);
        ((TextView) page(onboarding, 2).findViewById(R.id.editText)).setText("Sam");
        next(onboarding);
        RecyclerView colours = page(onboarding, 3).findViewById(R.id.optionRecyclerView);
        // Row 1 is the second option in each list: the second colour here, the second personality
        // further down.
        ClawSession.row(colours, 1).performClick();
        next(onboarding);
        RecyclerView personalities = page(onboarding, 4).findViewById(R.id.optionRecyclerView);
        ClawSession.row(personalities, 1).performClick();
        // Steps 4 to 6 are three clicks through pages that need no input, ending on the last page,
        // 7.
        for (int step = 4; step < 7; step++) next(onboarding);
        page(onboarding, 7);
        // On the last page Next is again awaited before the final click, which finishes
        // onboarding.
        ClawSession.await(() -> onboarding.findViewById(R.id.tvNext).isEnabled());
        next(onboarding);
        // The asserts run only once the onboarding activity is finishing.
        ClawSession.await(onboarding::isFinishing);

        SettingsManager settings = SettingsManager.getInstance();
        assertEquals("Nova", settings.getClawName(onboarding));
        assertEquals("Sam", settings.getClawUserCallName());
        // The server config is stored under third_wechat_ followed by the signed-in user id.
        JsonObject saved = session.plugin.configOf("third_wechat_onboard-user");
        assertEquals("Nova", saved.get("claw_name").getAsString());
        assertEquals("Sam", saved.get("name").getAsString());
        // The colour is compared with whatever settings chose, so the test does not depend on the
        // order of the colour list.
        assertEquals(settings.getClawColor(), saved.get("color").getAsString());
        // The second personality, sent by its title as VOLCANO expects.
        assertEquals(ClawPersonaPreset.GENTLE.key, settings.getClawPersonality());
        assertEquals(ClawPersonaPreset.GENTLE.legacyTitle, saved.get("personality").getAsString());
        // The screen started after onboarding must be home.
        assertEquals(ClawHomeActivity.class.getName(), session.next().getComponent().getClassName());
    }

    @Test
    public void personaSettingsRenameTheAssistantOnTheServer() {
        // Marked complete so the settings page opens as it would for a user who has finished
        // onboarding.
        SettingsManager.getInstance().setClawOnboardingCompleted(true);
        ClawSettingsActivity settings = ClawSession.open(new Intent(session.app, ClawSettingsActivity.class), ClawSettingsActivity.class);
        settings.findViewById(R.id.nameRow).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.editValue)).setText("  ");
        // A name of only spaces counts as empty: the toast shows and the sheet stays open, so it
        // is filled in again below.
        sheet.findViewById(R.id.btnConfirm).performClick();
        assertEquals(settings.getString(R.string.claw_settings_toast_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) sheet.findViewById(R.id.editValue)).setText("Orion");
        sheet.findViewById(R.id.btnConfirm).performClick();
        // Waits for the server config to exist and carry the new name, then for the settings row
        // to display it.
        ClawSession.await(() -> session.plugin.configOf("third_wechat_onboard-user") != null
                && "Orion".equals(session.plugin.configOf("third_wechat_onboard-user").get("claw_name").getAsString()));
        ClawSession.await(() -> "Orion".equals(((TextView) settings.findViewById(R.id.tvNameValue)).getText().toString()));
    }
}
