/*
 * Checks that the voice session settings are reached from the assistant's settings only after the
 * backend is switched, and that a speed saved there is what ClawVoiceSessionSettings.read returns.
 * setUp prepares networking and the feature and marks onboarding completed before any screen is
 * built. tearDown reconfigures ClawBusinessManager, whose backend choice is static, so a switch
 * made in one test does not reach others.
 */
package com.selviro.claw.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;

import com.selviro.PhoneRetrofit;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawVoiceSessionSettings;
import com.selviro.claw.business.ClawBusinessBackend;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessOptions;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.ui.ClawSettingsActivity;
import com.selviro.claw.ui.ClawVoiceSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The voice session settings, reached from the assistant's settings on the ALIBABA backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceSettingsJobTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneRetrofit.setUp();
        FeatureClaw.getInstance().init(app);
        SettingsManager.getInstance().setClawOnboardingCompleted(true);
    }

    @After
    public void tearDown() {
        ClawBusinessManager.configure(ClawBusinessBackend.VOLCANO, ClawBusinessOptions.EMPTY);
    }

    @Test
    public void speedSavedFromTheSettingsRowReachesTheSession() {
        // The backend is switched before the settings screen is built, so the voice session row is
        // there to click.
        ClawBusinessManager.configure(ClawBusinessBackend.ALIBABA, ClawBusinessOptions.EMPTY);
        ClawSettingsActivity settings = Robolectric.buildActivity(ClawSettingsActivity.class).setup().get();
        settings.findViewById(R.id.voiceSessionRow).performClick();
        // The click is only recorded as an intent; the voice settings activity is then built from
        // it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ClawVoiceSettingsActivity.class.getName(), next.getComponent().getClassName());
        ClawVoiceSettingsActivity voice = Robolectric.buildActivity(ClawVoiceSettingsActivity.class, next).setup().get();
        // The speed slider runs -500..500 from progress 0.
        ((SeekBar) voice.findViewById(R.id.sessionSpeed)).setProgress(700);
        voice.findViewById(R.id.sessionSave).performClick();
        // Runs what the save posted to the main thread before the stored value is read.
        ShadowLooper.idleMainLooper();
        assertEquals(200, ClawVoiceSessionSettings.read(app).speechRate);
        // Saving also closes the screen.
        assertTrue(voice.isFinishing());
    }

    @Test
    public void voiceSettingsStayOutOfTheDefaultBackend() {
        ClawSettingsActivity settings = Robolectric.buildActivity(ClawSettingsActivity.class).setup().get();
        // Without the switch the row is not shown.
        assertFalse(settings.findViewById(R.id.voiceSessionRow).isShown());
        ClawVoiceSettingsActivity voice = Robolectric.buildActivity(ClawVoiceSettingsActivity.class).setup().get();
        // Opened directly without the switch, the screen finishes itself at once.
        assertTrue(voice.isFinishing());
    }
}
