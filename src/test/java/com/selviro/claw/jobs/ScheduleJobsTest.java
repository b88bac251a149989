/*
 * Exercises the daily schedule page on the ALIBABA backend through its calendar, list, form dialog
 * and row action menu. It covers a weekly schedule's create, recurrence, edit and delete; the
 * 20-schedule limit; a task created outside the page appearing in the open list; and calendar
 * mirroring with a conflict dialog. Tasks are also created and read directly through
 * ClawBusinessManager.rpc, so the page's list and the backend are checked against each other.
 * Nearly every step waits on an adapter count, a text or a dialog, because results arrive
 * asynchronously. The mirror test reaches into ClawSdkCalendarMirror's static fields by
 * reflection.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessSchedules;
import com.selviro.claw.calendarview.CalendarView;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.ui.ClawDailyScheduleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Schedules on ALIBABA against the gateway stand-in: create by form with a repeat rule, browse, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleJobsTest {
    private ClawSession session;

    @Before
    public void setUp() {
        session = new ClawSession().signIn("schedule-user").alibaba();
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Title text of the schedule row at position.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) ClawSession.row(list, position).findViewById(R.id.tvScheduleTitle)).getText().toString();
    }

    /**
     * Last popup window Robolectric recorded for the application. actions compares it by identity
     * to tell a new menu from an old one.
     */
    private static PopupWindow latest() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the row's action menu once the page accepts actions again (not while it reloads). */
    private static View actions(RecyclerView list) {
        // Remembering the previous popup lets the wait accept only a newly opened menu. The click
        // is repeated inside the wait because a click made while the page reloads opens nothing.
        PopupWindow before = latest();
        ClawSession.await(() -> {
            ClawSession.row(list, 0).findViewById(R.id.scheduleCard).performClick();
            return latest() != before && latest().isShowing();
        });
        return latest().getContentView();
    }

    /**
     * Moves the calendar to day, then waits until the selected entry's day of month matches day.
     */
    private static void select(CalendarView calendar, LocalDate day) {
        calendar.scrollToCalendar(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), false, true);
        ClawSession.await(() -> calendar.getSelectedCalendar().getDay() == day.getDayOfMonth());
    }

    @Test
    public void createWeeklyScheduleBrowseEditAndDelete() {
        ClawDailyScheduleActivity page = ClawSession.open(
                ClawNavigator.featureIntent(session.app, ClawDestination.SCHEDULE, null), ClawDailyScheduleActivity.class);
        CalendarView calendar = page.findViewById(R.id.scheduleCalendarView);
        RecyclerView list = page.findViewById(R.id.scheduleRecyclerView);
        // One day after today; the same date is written into the form in yyyy/MM/dd form.
        LocalDate day = LocalDate.now().plusDays(1);
        select(calendar, day);

        page.findViewById(R.id.addScheduleCard).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        String date = day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        ((TextView) form.findViewById(R.id.tvStartDate)).setText(date);
        ((TextView) form.findViewById(R.id.tvEndDate)).setText(date); // late in the day the default end is on the next day
        ((TextView) form.findViewById(R.id.tvStartTime)).setText("10:00");
        ((TextView) form.findViewById(R.id.tvEndTime)).setText("09:00");
        ((TextView) form.findViewById(R.id.editScheduleName)).setText("Dentist");
        // End 09:00 before start 10:00 is refused. The error shows inside the form, which stays
        // open and is corrected in place.
        form.findViewById(R.id.btnFormSubmit).performClick();
        assertTrue(ClawSession.shows(form.getWindow().getDecorView(), page.getString(R.string.claw_schedule_error_end_before_start)));
        ((TextView) form.findViewById(R.id.tvEndTime)).setText("11:00");
        // Row 1 of the repeat options; the WEEKLY check on the stored task below confirms which
        // rule it is.
        ClawSession.row(form.findViewById(R.id.repeatRecyclerView), 1).performClick(); // weekly
        form.findViewById(R.id.btnFormSubmit).performClick();
        // The new schedule shows as the only row on the selected day.
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Dentist", title(list, 0));

        // The weekly rule brings it back a week later, and not on the day between.
        select(calendar, day.plusDays(1));
        // The wait for 0 is a real check because the count was 1 before the calendar moved.
        ClawSession.await(() -> list.getAdapter().getItemCount() == 0);
        select(calendar, day.plusWeeks(1));
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);
        // Reads the backend's task list directly; it must name the WEEKLY rule. String.valueOf
        // turns a null payload into "null", so the wait still ends.
        String[] stored = {null};
        ClawBusinessManager.rpc("rpcFetchTaskList", "{\"task_type\":\"SCHEDULE\"}", (data, error) -> stored[0] = String.valueOf(data));
        ClawSession.await(() -> stored[0] != null);
        assertTrue(stored[0], stored[0].contains("WEEKLY"));

        // Edit opens a second form dialog; the wait for a dialog other than the create form keeps
        // the test from filling the old one.
        actions(list).findViewById(R.id.tv_edit).performClick();
        ClawSession.await(() -> ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().isShowing());
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.editScheduleName)).setText("Dentist at ten");
        edit.findViewById(R.id.btnFormSubmit).performClick();
        ClawSession.await(() -> "Dentist at ten".equals(title(list, 0)));

        // Delete asks for confirmation in a dialog; its confirm button is awaited before being
        // clicked.
        actions(list).findViewById(R.id.tv_delete).performClick();
        ClawSession.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        ClawSession.await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theTwentyFirstScheduleIsRefusedWithTheLimitMessage() {
        // Creates 20 schedules directly through RPC, each of which must succeed, to reach the
        // limit before the page opens.
        for (int i = 0; i < 20; i++) {
            String[] reply = {null};
            ClawBusinessManager.rpc("rpcCreateTask", "{\"_requestBody\":{\"taskType\":\"SCHEDULE\",\"title\":\"s" + i + "\"}}",
                    (data, error) -> reply[0] = error == null ? "ok" : String.valueOf(error));
            ClawSession.await(() -> reply[0] != null);
            assertEquals("ok", reply[0]);
        }
        ClawDailyScheduleActivity page = ClawSession.open(
                ClawNavigator.featureIntent(session.app, ClawDestination.SCHEDULE, null), ClawDailyScheduleActivity.class);
        select(page.findViewById(R.id.scheduleCalendarView), LocalDate.now().plusDays(1));
        page.findViewById(R.id.addScheduleCard).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.tvStartDate)).setText(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        ((TextView) form.findViewById(R.id.editScheduleName)).setText("One too many");
        form.findViewById(R.id.btnFormSubmit).performClick();
        // The limit text is formatted with 20. It may show in the form or on the page, so both
        // view trees are searched. The form must still be open afterwards.
        String limit = page.getString(R.string.claw_task_limit_reached, 20);
        ClawSession.await(() -> ClawSession.shows(form.getWindow().getDecorView(), limit)
                || ClawSession.shows(page.getWindow().getDecorView(), limit));
        assertTrue(form.isShowing());
    }

    @Test
    public void aScheduleCreatedByVoiceShowsInTheOpenList() {
        ClawDailyScheduleActivity page = ClawSession.open(
                ClawNavigator.featureIntent(session.app, ClawDestination.SCHEDULE, null), ClawDailyScheduleActivity.class);
        RecyclerView list = page.findViewById(R.id.scheduleRecyclerView);
        LocalDate day = LocalDate.now().plusDays(1);
        select(page.findViewById(R.id.scheduleCalendarView), day);
        // The assistant's backend stores the task; the voice session then reports its id.
        String rule = "{\"kind\":\"RECUR\",\"startAt\":\"" + day + "T10:00:00\",\"endAt\":\"" + day
                + "T11:00:00\",\"repeatType\":\"ONCE\"}";
        // The rule is a one-off RECUR from 10:00 to 11:00 on the selected day in the device's time
        // zone. The taskId from the reply is kept for the next step.
        String[] id = {null};
        ClawBusinessManager.rpc("rpcCreateTask", "{\"_requestBody\":{\"taskType\":\"SCHEDULE\",\"title\":\"Call mum\","
                + "\"timezone\":\"" + java.time.ZoneId.systemDefault().getId() + "\",\"triggerRule\":" + rule + "}}",
                (data, error) -> id[0] = com.google.gson.JsonParser.parseString(String.valueOf(data))
                        .getAsJsonObject().get("taskId").getAsString());
        ClawSession.await(() -> id[0] != null);
        // Passing the id to createdFromVoice must make the open list show the task without the
        // test reloading the page.
        ClawBusinessSchedules.createdFromVoice(id[0]);
        ClawSession.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Call mum", title(list, 0));
    }

    /** The calendar event's title, once the mirror has written the task there. */
    private static String eventTitle() {
        // Title of the first event in the calendar provider, or null when the query returns no
        // cursor or no rows.
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                android.provider.CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    ? cursor.getString(cursor.getColumnIndexOrThrow(android.provider.CalendarContract.Events.TITLE)) : null;
        }
    }

    /**
     * ClawSession.await that keeps waiting when the test (main) thread's interrupt flag was left set
     * (seen under load during the mirror's passes), which would end await's sleeps at once.
     */
    private static void awaitSync(java.util.function.BooleanSupplier condition) {
        ClawSession.await(() -> {
            // Thread.interrupted both reads and clears the flag; its result is ignored.
            Thread.interrupted();
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits until the mirror has no pass running or on its way: its thread has drained and no sync
     * shows. A pass between the test's two edits would merge them without a conflict.
     */
    private static void awaitMirrorIdle(ClawDailyScheduleActivity page) throws Exception {
        // Reads the mirror's private static IO executor by reflection.
        java.lang.reflect.Field io = com.selviro.claw.ui.schedule.ClawSdkCalendarMirror.class.getDeclaredField("IO");
        io.setAccessible(true);
        java.util.concurrent.ExecutorService thread = (java.util.concurrent.ExecutorService) io.get(null);
        TextView status = page.findViewById(R.id.sdkCalendarSyncStatus);
        String busy = page.getString(R.string.claw_calendar_sync_busy);
        awaitSync(() -> {
            try {
                // Submitting an empty task and waiting on it returns once the work queued ahead of
                // it on the mirror's thread has run.
                thread.submit(() -> { }).get();
            } catch (Exception e) {
                // A failed submit or get counts as not idle, so the wait polls again.
                return false;
            }
            // Drains main-thread work posted by that pass. Idle means the status no longer shows
            // the busy text.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            return !busy.contentEquals(status.getText());
        });
    }

    /** Both copies change the title; the conflict dialog shows, and its choice decides which copy stays. */
    private void conflict(org.robolectric.android.controller.ActivityController<ClawDailyScheduleActivity> controller,
                          String local, String cloud, int choice) throws Exception {
        ClawDailyScheduleActivity page = controller.get();
        // Waiting for idle first keeps a sync pass from running between the local edit and the
        // cloud edit below.
        awaitMirrorIdle(page);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.CalendarContract.Events.TITLE, local);
        // With no selection, the update renames every event in the calendar provider.
        session.app.getContentResolver().update(android.provider.CalendarContract.Events.CONTENT_URI, values, null, null);
        String[] id = {null};
        // Takes the first schedule's taskId from the backend list; this test has created a single
        // schedule.
        ClawBusinessManager.rpc("rpcFetchTaskList", "{\"task_type\":\"SCHEDULE\"}", (data, error) -> id[0] = com.google.gson.JsonParser
                .parseString(String.valueOf(data)).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("taskId").getAsString());
        awaitSync(() -> id[0] != null);
        String[] updated = {null};
        // Renames the same task on the backend. The callback ignores the result and only signals
        // that the call completed.
        ClawBusinessManager.rpc("rpcUpdateTask", "{\"_requestBody\":{\"taskId\":\"" + id[0] + "\",\"title\":\"" + cloud + "\"}}",
                (data, error) -> updated[0] = "done");
        awaitSync(() -> updated[0] != null);
        controller.pause().resume(); // back on the page: a sync pass
        // The status text formatted with 1 means one conflict was found; clicking the status opens
        // the conflict dialog.
        String shown = page.getString(R.string.claw_calendar_sync_conflicts, 1);
        awaitSync(() -> shown.contentEquals(((TextView) page.findViewById(R.id.sdkCalendarSyncStatus)).getText()));
        page.findViewById(R.id.sdkCalendarSyncStatus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is recognised by its keep-local button, and the chosen button must have a
        // label before it is clicked.
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.keepLocal) != null);
        assertTrue(((TextView) dialog.findViewById(choice)).getText().length() > 0);
        dialog.findViewById(choice).performClick();
    }

    @Test
    public void calendarConflictDialogKeepsTheChosenCopy() throws Exception {
        // Registers a calendar provider class under CalendarContract's authority and grants
        // calendar permissions, so the mirror can read and write events.
        org.robolectric.Robolectric.setupContentProvider(com.selviro.claw.standin.CalendarProviderStandIn.class,
                android.provider.CalendarContract.AUTHORITY);
        shadowOf(session.app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        // The static app field is cleared by reflection so that initialize takes this test's
        // application.
        java.lang.reflect.Field app = com.selviro.claw.ui.schedule.ClawSdkCalendarMirror.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null); // the mirror keeps the first application of the test run
        com.selviro.claw.ui.schedule.ClawSdkCalendarMirror.initialize(session.app);
        // Built with a controller rather than ClawSession.open, so that conflict can pause and
        // resume the page.
        org.robolectric.android.controller.ActivityController<ClawDailyScheduleActivity> controller = org.robolectric.Robolectric
                .buildActivity(ClawDailyScheduleActivity.class, ClawNavigator.featureIntent(session.app, ClawDestination.SCHEDULE, null)).setup();
        ClawDailyScheduleActivity page = controller.get();
        ((android.widget.CompoundButton) page.findViewById(R.id.sdkCalendarMirrorSwitch)).setChecked(true);
        // With the mirror switched on, a schedule created through the form must show up as a
        // calendar event with the same title.
        LocalDate day = LocalDate.now().plusDays(1);
        select(page.findViewById(R.id.scheduleCalendarView), day);
        page.findViewById(R.id.addScheduleCard).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.editScheduleName)).setText("Dentist");
        form.findViewById(R.id.btnFormSubmit).performClick();
        awaitSync(() -> "Dentist".equals(eventTitle()));

        // First conflict: keeping the remote copy writes the cloud title into the calendar event.
        conflict(controller, "Dentist (phone)", "Dentist (cloud)", R.id.keepRemote);
        awaitSync(() -> "Dentist (cloud)".equals(eventTitle()));
        // Second conflict: keeping the local copy sends the phone's title back. Pausing and
        // resuming inside the wait reloads the list until the row shows that title, and the event
        // keeps it too.
        conflict(controller, "Dentist at ten", "Dentist at nine", R.id.keepLocal);
        RecyclerView list = page.findViewById(R.id.scheduleRecyclerView);
        awaitSync(() -> {
            controller.pause().resume();
            return "Dentist at ten".equals(title(list, 0));
        });
        assertEquals("Dentist at ten", eventTitle());
    }
}
