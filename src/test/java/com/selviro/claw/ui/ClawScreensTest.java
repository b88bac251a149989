/*
 * Drives each assistant screen in Robolectric the way a user reaches it. enter() builds
 * ClawEntryActivity and pops the intent it starts, open() checks that intent's target and builds
 * that activity, and next() pops each further intent after a click. home() marks onboarding done
 * first so the entry routes to ClawHomeActivity, and openCard() lays out the Home feature list so
 * a card can be clicked by position. The helpers idle the main looper before reading, because
 * starts and page changes are posted to it. tearDown sets the business backend back to VOLCANO
 * with empty options after each test.
 */
package com.selviro.claw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.ClawEntryActivity;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessBackend;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessOptions;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.ui.recording_summary.ClawLocalRecordingStore;
import com.selviro.claw.ui.voice.ClawVoiceConversationSheet;
import com.selviro.claw.utils.PcmToWavUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each screen of the assistant, opened the way a user reaches it: from ClawEntryActivity through
 * onboarding and Home, and on from the Home cards and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ClawScreensTest {

    /**
     * The Robolectric application; activities started by the screens are recorded on its shadow,
     * which is where next() reads them.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // FeatureClaw is initialised against the application before each test, ahead of any
        // activity being built.
        FeatureClaw.getInstance().init(app);
    }

    @After
    public void tearDown() {
        // The timer test switches the backend to ALIBABA; resetting it here keeps that choice from
        // reaching the next test.
        ClawBusinessManager.configure(ClawBusinessBackend.VOLCANO, ClawBusinessOptions.EMPTY);
    }

    /** Starts the entry and returns the intent it hands on. */
    private Intent enter() {
        // setup() takes the entry through create, start and resume; the routing intent it starts
        // is then taken by next().
        Robolectric.buildActivity(ClawEntryActivity.class).setup();
        return next();
    }

    private Intent next() {
        // Idling first runs any start posted to the main looper, so the intent is queued before it
        // is read; getNextStartedActivity removes it, so each intent is read only once.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // Comparing class names before building makes a wrong route fail with both names in the
        // message, instead of building the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles again so that work the new screen posts during setup has run before the test reads
        // its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private ClawHomeActivity home() {
        // With onboarding marked done the entry routes to Home; without it, as in
        // newUserIsLedThroughOnboarding, it routes to ClawOnboardingActivity.
        SettingsManager.getInstance().setClawOnboardingCompleted(true);
        return open(enter(), ClawHomeActivity.class);
    }

    private static String text(Activity activity, int id) {
        // Fails with ClassCastException if the view is not a TextView, and with
        // NullPointerException if the id is not on the screen.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the Home feature card at position (schedule, timer, memory, recording, skills). */
    private Intent openCard(ClawHomeActivity home, int position) {
        RecyclerView features = home.findViewById(R.id.featureRecyclerView);
        // A RecyclerView creates view holders only during layout, so the list is measured 1080 px
        // wide with an unspecified height, leaving no viewport height to cut cards off before they
        // are looked up by position.
        features.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        features.layout(0, 0, 1080, features.getMeasuredHeight());
        // A null holder means the position was never laid out; the assertion turns that into a
        // clear failure before the click.
        RecyclerView.ViewHolder card = features.findViewHolderForAdapterPosition(position);
        assertNotNull(card);
        card.itemView.performClick();
        return next();
    }

    @Test
    public void newUserIsLedThroughOnboarding() {
        // No onboarding flag is set here, so the entry sends a new user to onboarding, and its
        // button shows the start label.
        ClawOnboardingActivity onboarding = open(enter(), ClawOnboardingActivity.class);
        assertEquals(app.getString(R.string.claw_onboarding_btn_start), text(onboarding, R.id.tvNext));
        androidx.viewpager2.widget.ViewPager2 pager = onboarding.findViewById(R.id.viewPager);
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child; going through
        // it gives each page's views by adapter position.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // The welcome page says what the assistant is, not its texts' names.
        View welcome = pages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Welcome to Claw", ((TextView) welcome.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("An AI assistant that lives in your earphones",
                ((TextView) welcome.findViewById(R.id.tvSubtitle1)).getText().toString());
        // One click on the welcome page moves the pager to page 1, where the assistant's name is
        // entered.
        onboarding.findViewById(R.id.tvNext).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        // The assistant's name is required before the next page.
        ((TextView) pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.editText)).setText("");
        onboarding.findViewById(R.id.tvNext).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedLoginOpensTheLoginScreen() {
        SettingsManager.getInstance().setClawOnboardingCompleted(true);
        // The user module and forced login are both switched on so the entry routes to a login
        // screen; the finally block switches them off again so later tests reach Home.
        FeatureClaw.getInstance().enableUserModule(true).setForceLogin(true);
        try {
            // The host app hands Claw its own login screen (ClawBridge).
            assertEquals("com.selviro.elephantnose.ui.RegisterLoginActivity", enter().getComponent().getClassName());
        } finally {
            FeatureClaw.getInstance().setForceLogin(false).enableUserModule(false);
        }
    }

    @Test
    public void homeShowsTheFiveFeatureCards() {
        ClawHomeActivity home = home();
        RecyclerView features = home.findViewById(R.id.featureRecyclerView);
        // Five cards in the order schedule, timer, memory, recording, skills; openCard relies on
        // these positions 0 to 4.
        assertEquals(5, features.getAdapter().getItemCount());
        assertFalse(text(home, R.id.tvGreeting).isEmpty());
    }

    @Test
    public void settingsOpenFromHome() {
        ClawHomeActivity home = home();
        // Home has two routes to settings: the settings icon opens the general SettingsActivity,
        // and the greeting opens the assistant's own ClawSettingsActivity, which shows the stored
        // assistant name.
        home.findViewById(R.id.ivSettings).performClick();
        SettingsActivity general = open(next(), SettingsActivity.class);
        assertEquals(app.getString(R.string.claw_general_settings_title), text(general, R.id.tvPageTitle));

        home.findViewById(R.id.tvGreeting).performClick();
        ClawSettingsActivity persona = open(next(), ClawSettingsActivity.class);
        assertEquals(SettingsManager.getInstance().getClawName(persona), text(persona, R.id.tvNameValue));
    }

    @Test
    public void logFilesOpenFromAssistantSettings() {
        ClawHomeActivity home = home();
        home.findViewById(R.id.tvGreeting).performClick();
        ClawSettingsActivity persona = open(next(), ClawSettingsActivity.class);
        // The log export row on the assistant settings screen starts the log file list.
        persona.findViewById(R.id.logExportRow).performClick();
        ClawLogFilesActivity logs = open(next(), ClawLogFilesActivity.class);
        assertEquals(app.getString(R.string.claw_logs_title), text(logs, R.id.tvPageTitle));
    }

    @Test
    public void scheduleCardOpensTheCalendar() {
        ClawDailyScheduleActivity schedule = open(openCard(home(), 0), ClawDailyScheduleActivity.class);
        com.selviro.claw.calendarview.CalendarView calendar = schedule.findViewById(R.id.scheduleCalendarView);
        java.time.LocalDate today = java.time.LocalDate.now();
        // Only the day of the month is compared, so a week that crosses a month still checks out;
        // for example, Jan 28 plus one week is Feb 4, compared as 4.
        assertEquals(today.getDayOfMonth(), calendar.getSelectedCalendar().getDay());
        // Paging to the next week selects the same weekday seven days later.
        calendar.scrollToNext();
        assertEquals(today.plusWeeks(1).getDayOfMonth(), calendar.getSelectedCalendar().getDay());
    }

    @Test
    public void timerCardOpensTheTimerList() {
        // The timer list is opened on the ALIBABA backend, which tearDown resets afterwards.
        ClawBusinessManager.configure(ClawBusinessBackend.ALIBABA, ClawBusinessOptions.EMPTY);
        ClawTimerTaskActivity timers = open(openCard(home(), 1), ClawTimerTaskActivity.class);
        assertEquals(app.getString(R.string.claw_timer_page_title), text(timers, R.id.tvPageTitle));
        // isShown is true only if the add card and every one of its parents are visible.
        assertTrue(timers.findViewById(R.id.addTimerCard).isShown());
    }

    @Test
    public void memoryCardOpensMemories() {
        ClawMemoryCardActivity memories = open(openCard(home(), 2), ClawMemoryCardActivity.class);
        assertNotNull(memories.findViewById(R.id.rv_list));
    }

    @Test
    public void recordingCardListsRecordingsAndOpensOne() throws IOException {
        ClawLocalRecordingStore store = new ClawLocalRecordingStore(app);
        File pcm = new File(app.getCacheDir(), "take.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // 64000 zero bytes of 16-bit mono PCM at 16000 Hz: 16000 samples times 2 bytes is
            // 32000 bytes a second, so the take lasts 2 s, which is why duration_ms is expected to
            // be 2000 below.
            out.write(new byte[32000 * 2]);
        }
        // The WAV is written into the store's own directory and then registered, so it is the
        // single row the recording list shows.
        File wav = new File(store.dir(), "take.wav");
        assertTrue(PcmToWavUtil.convertAudioFiles(pcm.getPath(), wav.getPath(), 16000, (short) 1));
        store.register(wav);

        ClawRecordingSummaryActivity list = open(openCard(home(), 3), ClawRecordingSummaryActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_list);
        // Measured and laid out so that the single row has a view holder whose detail button can
        // be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sbDetail).performClick();
        Intent detail = next();
        // The detail intent carries the absolute WAV path under file_path and the duration under
        // duration_ms.
        assertEquals(wav.getAbsolutePath(), detail.getStringExtra("file_path"));
        assertEquals(2000L, detail.getLongExtra("duration_ms", 0));
        ClawRecordingSummaryDetailActivity page = open(detail, ClawRecordingSummaryDetailActivity.class);
        assertFalse(text(page, R.id.tv_detail_title).isEmpty());
    }

    @Test
    public void skillsCardOpensTheSquareAndADetail() {
        ClawSkillsSquareListActivity square = open(openCard(home(), 4), ClawSkillsSquareListActivity.class);
        assertNotNull(square.findViewById(R.id.rv_list_tab));
        // The detail page is opened with an intent built here that carries a skill id, rather than
        // by tapping a row of the square.
        Intent detail = new Intent(square, ClawSkillsSquareDetailsActivity.class)
                .putExtra(ClawSkillsSquareDetailsActivity.EXTRA_SKILLS_ID, "skill-1");
        ClawSkillsSquareDetailsActivity page = open(detail, ClawSkillsSquareDetailsActivity.class);
        assertNotNull(page.findViewById(R.id.sll_enter));
    }

    @Test
    public void voiceButtonOpensTheConversationSheet() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ClawHomeActivity home = home();
        home.findViewById(R.id.btnVoiceConversation).performClick();
        ShadowLooper.idleMainLooper();
        // The sheet is a child fragment of the fragment in fragmentClaw, not of the activity, so
        // it is looked up in that fragment's child manager; if several match, the loop keeps the
        // last one.
        Fragment homeFragment = home.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentClaw);
        ClawVoiceConversationSheet sheet = null;
        for (Fragment child : homeFragment.getChildFragmentManager().getFragments()) {
            if (child instanceof ClawVoiceConversationSheet) sheet = (ClawVoiceConversationSheet) child;
        }
        assertNotNull(sheet);
        assertNotNull(sheet.getView());
        // The close button's content description is the label accessibility services read out for
        // it.
        assertEquals("End", sheet.getView().findViewById(R.id.btnClose).getContentDescription().toString());
    }
}
