/*
 * Exercises the daily schedule screen on the default backend, which keeps schedules in the phone's
 * calendar provider registered in setUp. Helpers select a day on the calendar view and wait for
 * that selection. Others fill and submit the add form for 10:00 to 11:00 with a chosen repeat row,
 * open a row's popup menu, and send text through the voice sheet. The tests cover a weekly
 * schedule appearing on its day and a week later but not in between, plus editing and deleting it.
 * Further tests show that timers and schedules stay in separate lists, check the add form's start
 * date, and turn a once schedule into a weekly one. The last two check voice creation in both
 * modes and that each chat reply reaches only its own request.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.calendarview.CalendarView;
import com.selviro.claw.manager.ClawPluginChatWsClient;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.standin.CalendarProviderStandIn;
import com.selviro.claw.ui.ClawDailyScheduleActivity;
import com.selviro.claw.ui.schedule.ClawScheduleFormSheet;
import com.selviro.claw.ui.schedule.ClawScheduleRepeatAdapter;
import com.selviro.claw.ui.schedule.ClawScheduleVoiceSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Schedules on the default VOLCANO backend, kept in the phone's calendar (the provider stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VolcanoScheduleJobsTest {
    /**
     * New for each test. There is no backend switch, so the default backend is used.
     */
    private ClawSession session;

    @Before
    public void setUp() {
        // Registered before signing in, so the app's calendar reads and writes reach this
        // provider.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        session = new ClawSession().signIn("volcano-schedule-user");
        // Both calendar permissions are granted so the screen can read and write events.
        shadowOf(session.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void tearDown() {
        session.close();
    }

    private static String title(RecyclerView list) {
        // Reads only the first row; each check keeps a single schedule in view.
        return ((TextView) ClawSession.row(list, 0).findViewById(R.id.tvScheduleTitle)).getText().toString();
    }

    private static PopupWindow actions(RecyclerView list) {
        // Unlike the timer test's helper, this does not wait: the popup is taken as soon as the
        // click returns.
        ClawSession.row(list, 0).findViewById(R.id.scheduleCard).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void select(CalendarView calendar, LocalDate day) {
        // Jumps the calendar to the day, then waits until its selection reports that day of month.
        calendar.scrollToCalendar(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), false, true);
        ClawSession.await(() -> calendar.getSelectedCalendar().getDay() == day.getDayOfMonth());
    }

    private ClawDailyScheduleActivity open(ClawDestination destination) {
        return ClawSession.open(ClawNavigator.featureIntent(session.app, destination, null), ClawDailyScheduleActivity.class);
    }

    /** Fills the add form for 10:00 to 11:00 on day with the repeat row at repeat, and submits it. */
    private static void add(ClawDailyScheduleActivity page, LocalDate day, String name, int repeat) {
        page.findViewById(R.id.addScheduleCard).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The form's date fields use the yyyy/MM/dd pattern, and the same date fills both start
        // and end.
        String date = day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        ((TextView) form.findViewById(R.id.tvStartDate)).setText(date);
        ((TextView) form.findViewById(R.id.tvEndDate)).setText(date);
        ((TextView) form.findViewById(R.id.tvStartTime)).setText("10:00");
        ((TextView) form.findViewById(R.id.tvEndTime)).setText("11:00");
        ((TextView) form.findViewById(R.id.editScheduleName)).setText(name);
        // Picks the repeat by row index: these tests use 1 for weekly and 3 for once.
        ClawSession.row(form.findViewById(R.id.repeatRecyclerView), repeat).performClick();
        form.findViewById(R.id.btnFormSubmit).performClick();
    }

    @Test
    public void createWeeklyScheduleShowsOnItsDaysThenEditAndDelete() {
        ClawDailyScheduleActivity page = open(ClawDestination.SCHEDULE);
        CalendarView calendar = page.findViewById(R.id.scheduleCalendarView);
        RecyclerView list = page.findViewById(R.id.scheduleRecyclerView);
        // Two days ahead, so the day between and the instance a week later are both in the future.
        LocalDate day = LocalDate.now().plusDays(2);
        // Selected before adding, so the list shows the chosen day's schedules.
        select(calendar, day);

        add(page, day, "Swim", 1); // weekly
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Swim", title(list));

        // The calendar's instances bring it back a week later, and not on the day between.
        select(calendar, day.plusDays(1));
        // The following day holds nothing.
        ClawSession.await(() -> list.getAdapter().getItemCount() == 0);
        select(calendar, day.plusWeeks(1));
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);

        // Edit reopens the form filled from the schedule; only the name changes before the submit.
        actions(list).getContentView().findViewById(R.id.tv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.editScheduleName)).setText("Swim at ten");
        edit.findViewById(R.id.btnFormSubmit).performClick();
        ClawSession.await(() -> "Swim at ten".equals(title(list)));

        // Delete asks for confirmation, and the dialog's button is polled for below.
        actions(list).getContentView().findViewById(R.id.tv_delete).performClick();
        ClawSession.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        ClawSession.await(() -> list.getAdapter().getItemCount() == 0);
        // Going back to the first day also shows nothing, so the whole series was removed and not
        // just one instance.
        select(calendar, day);
        ClawSession.await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aTimerShowsInTheTimerListAndNotAmongSchedules() {
        // Opens the same activity at the timer destination, where the calendar lists timers.
        ClawDailyScheduleActivity timers = open(ClawDestination.TIMER);
        LocalDate day = LocalDate.now().plusDays(1);
        select(timers.findViewById(R.id.scheduleCalendarView), day);
        add(timers, day, "Feed the cat", 3); // once
        RecyclerView list = timers.findViewById(R.id.scheduleRecyclerView);
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Feed the cat", title(list));

        ClawDailyScheduleActivity schedules = open(ClawDestination.SCHEDULE);
        select(schedules.findViewById(R.id.scheduleCalendarView), day);
        add(schedules, day, "Dentist", 3);
        RecyclerView other = schedules.findViewById(R.id.scheduleRecyclerView);
        // Waits for any row, then asserts exactly one, so the timer added earlier on the same day
        // is not listed among the schedules.
        ClawSession.await(() -> other.getAdapter().getItemCount() > 0);
        assertEquals(1, other.getAdapter().getItemCount());
        assertEquals("Dentist", title(other));
    }

    @Test
    public void theAddFormStartsOnTheSelectedDay() {
        ClawDailyScheduleActivity page = open(ClawDestination.SCHEDULE);
        LocalDate day = LocalDate.now().plusDays(3);
        select(page.findViewById(R.id.scheduleCalendarView), day);
        page.findViewById(R.id.addScheduleCard).performClick();
        // Read right after the click: the start date must already be the selected day, in the
        // yyyy/MM/dd pattern.
        assertEquals(day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvStartDate)).getText().toString());
    }

    @Test
    public void editingAOnceScheduleToWeeklyRepeatsIt() {
        ClawDailyScheduleActivity page = open(ClawDestination.SCHEDULE);
        CalendarView calendar = page.findViewById(R.id.scheduleCalendarView);
        RecyclerView list = page.findViewById(R.id.scheduleRecyclerView);
        LocalDate day = LocalDate.now().plusDays(2);
        select(calendar, day);
        add(page, day, "Yoga", 3); // once
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);

        actions(list).getContentView().findViewById(R.id.tv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Switches the edited schedule's repeat to weekly, row 1.
        ClawSession.row(edit.findViewById(R.id.repeatRecyclerView), 1).performClick(); // weekly
        edit.findViewById(R.id.btnFormSubmit).performClick();
        // It shows a week later only if the edit saved the new repeat.
        select(calendar, day.plusWeeks(1));
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Yoga", title(list));
    }

    /** Like ClawSession.await, with the main looper's clock following the real one (the chat queue polls on delays). */
    private static void awaitTicking(java.util.function.BooleanSupplier condition) {
        ClawSession.await(() -> {
            // Each poll advances the main looper by 10 ms before checking, so delayed posts run in
            // time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /** Says text in the schedule voice sheet a long press on the add card opens. */
    private static void say(ClawDailyScheduleActivity page, String text) {
        // A long press, not a tap, opens the voice sheet. Idling the main looper lets the fragment
        // transaction finish, so findFragmentByTag finds the sheet.
        page.findViewById(R.id.addScheduleCard).performLongClick();
        ShadowLooper.idleMainLooper();
        View sheet = page.getSupportFragmentManager().findFragmentByTag(ClawScheduleVoiceSheet.TAG).getView();
        ((TextView) sheet.findViewById(R.id.tvUserText)).setText(text);
        sheet.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void aScheduleSaidByVoiceIsConfirmedInTheFormOrAddedAtOnceByTheMode() {
        ClawDailyScheduleActivity page = open(ClawDestination.SCHEDULE);
        RecyclerView list = page.findViewById(R.id.scheduleRecyclerView);
        // Takes the date one hour from now, so at 23:30 the reminder falls on the next day and
        // that day is selected.
        LocalDate day = LocalDateTime.now().plusHours(1).toLocalDate(); // the reminder skill's hour from now
        select(page.findViewById(R.id.scheduleCalendarView), day);
        // confirm_form, the default: what was heard opens in the add form, and is added once confirmed.
        say(page, "提醒我开会");
        // The form opens after the chat answer arrives, which needs the looper clock to keep
        // ticking.
        awaitTicking(() -> ShadowDialog.getLatestDialog() instanceof ClawScheduleFormSheet);
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("提醒我开会", ((TextView) form.findViewById(R.id.editScheduleName)).getText().toString());
        // Heard without 每天 (every day): the form's repeat is once, not its daily default.
        assertEquals("once", ((ClawScheduleRepeatAdapter) ((RecyclerView) form.findViewById(R.id.repeatRecyclerView)).getAdapter()).getSelectedMode());
        // Nothing is added until the form is submitted.
        assertEquals(0, list.getAdapter().getItemCount());
        form.findViewById(R.id.btnFormSubmit).performClick();
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);

        // Switches to auto_create for a second screen; the finally block resets it to null, so
        // other tests get the default mode.
        FeatureClaw.getInstance().setDailyScheduleVoiceCreateMode("auto_create");
        try {
            ClawDailyScheduleActivity auto = open(ClawDestination.SCHEDULE);
            RecyclerView autoList = auto.findViewById(R.id.scheduleRecyclerView);
            select(auto.findViewById(R.id.scheduleCalendarView), day);
            say(auto, "提醒我喝水");
            // Two rows: the one confirmed above and the one added by voice without a form.
            awaitTicking(() -> autoList.getAdapter().getItemCount() == 2);
            // No new form sheet may open; the earlier form can still be the latest dialog, so that
            // one is allowed.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ClawScheduleFormSheet && ShadowDialog.getLatestDialog() != form);
        } finally {
            FeatureClaw.getInstance().setDailyScheduleVoiceCreateMode(null);
        }
    }

    @Test
    public void aChatSentBeforeTheLastIsAnsweredGetsOnlyItsOwnReply() {
        // A boxed Boolean, so that null can mean the callback has not run yet.
        Boolean[] signedIn = {null};
        // Makes sure an auth session exists before the chat client is used.
        ClawAuthManager.getInstance().ensureSessionWithCode((ok, code) -> signedIn[0] = ok);
        ClawSession.await(() -> signedIn[0] != null);
        ClawPluginChatWsClient chat = ClawPluginChatWsClient.getInstance();
        String[] warm = {null, null};
        // A warm-up chat. The wait ends when its reply's request id matches the id that sendChat
        // returned.
        warm[0] = chat.sendChat("openclaw-party-reminder", "提醒我开会", data -> warm[1] = data.getRequestId());
        awaitTicking(() -> warm[0].equals(warm[1]));

        // The second chat goes out before the first one's reply is read.
        List<String> answered = new ArrayList<>();
        String second;
        // Both sends happen under the client's monitor, so code that locks the client cannot run
        // between them.
        synchronized (chat) {
            chat.sendChat("openclaw-party-reminder", "提醒我喝水", data -> { });
            second = chat.sendChat("openclaw-party-reminder", "提醒我吃药", data -> answered.add(data.getRequestId()));
        }
        // Waits for the second chat's reply, then checks that the list holds only that id. The
        // first chat's reply must not reach the second chat's callback.
        awaitTicking(() -> answered.contains(second));
        assertEquals(Collections.singletonList(second), answered);
    }
}
