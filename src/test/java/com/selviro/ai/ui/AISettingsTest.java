/*
 * Drives the settings screen one row at a time. Each test taps a row, turns the picker's wheel to
 * a named entry and confirms. It then checks both the text the row shows and the value other code
 * reads afterwards: night mode, app locale, stored theme, read-aloud speed or region.
 */
package com.selviro.ai.ui;

import static com.selviro.ai.ui.AiUiTestSupport.open;
import static com.selviro.ai.ui.AiUiTestSupport.tapAfterDebounce;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;
import com.selviro.ai.constant.Key;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.dialog.PickerDialogFragment;
import com.selviro.ai.util.MultiLanguageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The AI settings page: theme, app language, the speaking speed of read-aloud replies and the
 * Microsoft server node, each picked on its wheel and applied where the module reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selviro.ai"})
public class AISettingsTest {

    private Application app;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device id and earphone setting are set before the screen is opened, so it starts
        // with them.
        FeatureAi.getInstance().setDeviceId("AA:BB:CC:DD:EE:41").setForceUseEarphone(false);
        settings = open(SettingsActivity.class);
    }

    /** Taps a settings row and picks the named entry on the wheel it opens. */
    private void pick(int rowId, String entry) {
        // The row ignores taps within a second of the last one, so the looper clock is moved past
        // that window before tapping.
        tapAfterDebounce(settings.findViewById(rowId));
        ShadowLooper.idleMainLooper();
        // The picker is found by type among the fragments, and get() throws if the tap opened
        // none.
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PickerDialogFragment).findFirst().get();
        NumberPicker wheel = picker.getDialog().findViewById(R.id.np_option);
        // The wheel's value is the entry's index among its displayed values, so the entry must
        // match one of them exactly, as the string resource spells it.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(entry));
        picker.getDialog().findViewById(R.id.tv_ok).performClick();
        // This runs what the confirm posted, so the row text and stored setting are updated before
        // the test reads them.
        ShadowLooper.idleMainLooper();
    }

    private String shown(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void theme_darkIsAppliedAndKept() {
        pick(R.id.ll_theme_select, app.getString(R.string.ysai_theme_mode_dark));
        assertEquals(app.getString(R.string.ysai_theme_mode_dark), shown(R.id.tv_theme));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The dark choice is stored as theme mode 2.
        assertEquals(2, SettingsManager.getInstance().getThemeMode());
    }

    @Test
    public void language_simplifiedChineseBecomesTheAppLanguage() {
        pick(R.id.ll_language_select, app.getString(R.string.ysai_language_select_chinese_simplified));
        assertEquals(java.util.Locale.SIMPLIFIED_CHINESE, MultiLanguageUtil.getAppLocale(app));
        // Chat replies are now read aloud and listened for in Chinese.
        assertEquals(true, MultiLanguageUtil.isChinese(app));
    }

    @Test
    public void voiceSpeed_fastIsShownAndUsedForReadingAloud() {
        pick(R.id.ll_voice_speed, app.getString(R.string.ysai_fast));
        assertEquals(app.getString(R.string.ysai_fast), shown(R.id.tv_tts_speed));
        // The fast entry is kept as a speech speed of 70.
        assertEquals(70, SettingsManager.getInstance().getTtsSpeed());
    }

    @Test
    public void msServerNode_westEuropeSelectsItsRegion() {
        pick(R.id.ll_ms_server_node, app.getString(R.string.ysai_ms_server_node_west_eu));
        assertEquals(app.getString(R.string.ysai_ms_server_node_west_eu), shown(R.id.tv_ms_server_node));
        assertEquals("westeurope", Key.getAzureRegion());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void msServerNode_autoFollowsTheCountry() {
        // With the configuration's locale set to Japanese in Japan, the automatic choice is
        // expected to resolve to the eastasia region.
        pick(R.id.ll_ms_server_node, app.getString(R.string.ysai_auto));
        assertEquals("eastasia", Key.getAzureRegion());
    }
}
