/*
 * Mirrors schedule tasks into a local Android calendar through CalendarContract, tagging each
 * event with a marker URI built from the scope and task id so events() can find its own rows
 * again. findCalendar looks the calendar up by account name, type and name, and createCalendar
 * inserts it when absent. Reads turn cursor rows into Event objects whose raw column map later
 * becomes an optimistic-concurrency selection, so write and delete only touch a row whose stored
 * columns still equal what was read. assertUnchanged compares a fresh read against an earlier one
 * the same way. Point tasks, whose start equals their end, are stored with a fixed fifteen-minute
 * span and a flagged marker so read can restore the zero length.
 */
package com.selviro.claw.ui.schedule;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.google.gson.Gson;
import com.selviro.claw.R;
import com.selviro.claw.data.response.ClawScheduleTask;

import java.time.Duration;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ClawCalendarProvider {
    /**
     * 15 × 60 × 1,000 = 900,000 ms; values() adds it to point tasks and read matches it exactly to
     * undo that.
     */
    private static final long POINT_DISPLAY_DURATION_MILLIS = 15 * 60 * 1_000L;
    private static final String POINT_DURATION_PARAMETER = "point";
    private static final String EVENT_TIMESTAMP = "event_time_stamp";
    private static final String[] PROJECTION = {
            Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION,
            Events.DTSTART, Events.DTEND, Events.DURATION, Events.EVENT_TIMEZONE,
            Events.RRULE, Events.RDATE, Events.EXRULE, Events.EXDATE,
            Events.ALL_DAY, Events.ORIGINAL_ID, Events.CUSTOM_APP_URI, Events.CUSTOM_APP_PACKAGE};
    /**
     * The timestamp column is appended after all others, so the indices 0 to 15 that read uses
     * mean the same column in both projections.
     */
    private static final String[] TIMESTAMP_PROJECTION = Arrays.copyOf(PROJECTION, PROJECTION.length + 1);
    static {
        TIMESTAMP_PROJECTION[PROJECTION.length] = EVENT_TIMESTAMP;
    }
    private static final Gson JSON = new Gson();
    private final Context context;
    private final String scope;
    /**
     * Run before each content-resolver access in this class.
     */
    private final Runnable guard;
    /**
     * Task ids whose marker rows events() skips; copied into a new set so later changes to the
     * caller's set do not affect this instance.
     */
    private final Set<String> ignoredIds;
    /**
     * Starts true and turns false after the first query with the timestamp column throws or
     * returns null; from then on every query uses the plain projection.
     */
    private boolean queryEventTimestamp = true;

    ClawCalendarProvider(Context context, String scope, Runnable guard, Set<String> ignoredIds) {
        this.context = context;
        this.scope = scope;
        this.guard = guard;
        this.ignoredIds = new HashSet<>(ignoredIds);
    }

    ClawCalendarProvider(Context context, String scope, Runnable guard) {
        this(context, scope, guard, Collections.emptySet());
    }

    /**
     * The account name carries the scope, so each scope finds and creates its own calendar.
     */
    private String accountName() {
        return "claw_sdk_" + scope;
    }

    private String marker(String taskId, boolean pointDisplayDuration) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("claw-sdk-schedule")
                .authority(scope)
                .appendPath(taskId);
        if (pointDisplayDuration) {
            builder.appendQueryParameter(POINT_DURATION_PARAMETER, "1");
        }
        return builder.build().toString();
    }

    long findCalendar() {
        guard.run();
        try (Cursor cursor = context.getContentResolver().query(
                Calendars.CONTENT_URI,
                new String[]{Calendars._ID},
                Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=? AND " + Calendars.NAME + "=?",
                new String[]{accountName(), CalendarContract.ACCOUNT_TYPE_LOCAL, "ClawSdkSchedules"},
                null)) {
            if (cursor == null) throw new IllegalStateException("Calendar query failed");
            // Returns the first matching calendar id, or -1 when none exists.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        }
    }

    long createCalendar() {
        guard.run();
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, accountName());
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(Calendars.NAME, "ClawSdkSchedules");
        values.put(Calendars.CALENDAR_DISPLAY_NAME, context.getString(R.string.claw_schedule_mirror_calendar_name));
        values.put(Calendars.CALENDAR_COLOR, 0xFF63_65F2);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.OWNER_ACCOUNT, accountName());
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        // CalendarContract only accepts calendar inserts from a sync adapter, so the URI carries
        // caller_is_syncadapter along with the account name and type.
        Uri calendarUri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName())
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri inserted = context.getContentResolver().insert(calendarUri, values);
        if (inserted == null) {
            throw new IllegalStateException(context.getString(R.string.claw_schedule_error_calendar_create_failed));
        }
        // parseId takes the new calendar id from the last segment of the returned URI.
        return ContentUris.parseId(inserted);
    }

    Map<String, Event> events() {
        guard.run();
        Map<String, Event> result = new LinkedHashMap<>();
        // Only rows stamped with this app's package and not flagged deleted are read; the marker
        // check below narrows them to this scope.
        try (Cursor cursor = queryEvents(
                Events.CONTENT_URI,
                Events.CUSTOM_APP_PACKAGE + "=? AND " + Events.DELETED + "=0",
                new String[]{context.getPackageName()})) {
            if (cursor == null) {
                throw new IllegalStateException(
                        context.getString(R.string.claw_schedule_error_calendar_read_failed));
            }
            while (cursor.moveToNext()) {
                // Column 14 is CUSTOM_APP_URI in PROJECTION.
                String markerUri = cursor.getString(14);
                if (markerUri == null) continue;
                Uri uuri = Uri.parse(markerUri);
                // Rows with another scheme or scope, a path that is not exactly one segment, or an
                // ignored task id are skipped without error.
                if (!"claw-sdk-schedule".equals(uuri.getScheme())
                        || !scope.equals(uuri.getAuthority())
                        || uuri.getPathSegments().size() != 1
                        || ignoredIds.contains(uuri.getLastPathSegment())) continue;
                Event event = read(cursor, uuri.getLastPathSegment());
                // Two live rows with the same task id leave no single row to map the task to, so
                // the whole read fails instead of picking one.
                if (result.put(event.task.taskId, event) != null) {
                    throw new IllegalStateException(
                            context.getString(R.string.claw_calendar_sync_duplicate));
                }
            }
        }
        return result;
    }

    void assertUnchanged(String taskId, Event expected) {
        // With no earlier event the check is that the task still has no row, found by a full scan;
        // otherwise the row is re-read by its id. A null expected and a null current both
        // serialize to "null" and pass.
        Event current = expected == null ? events().get(taskId) : eventById(expected.id, taskId);
        // Gson writes id, task, supported and raw but skips the transient hasPointDisplayDuration,
        // so any change in a stored column or in the derived task fails the check.
        if (!JSON.toJson(expected).equals(JSON.toJson(current))) throw changed();
    }

    boolean hasMarker(Event event, String taskId) {
        // A null event, or a row stamped with another package, carries no marker of this app.
        if (event == null || !context.getPackageName().equals(event.raw.get(Events.CUSTOM_APP_PACKAGE))) {
            return false;
        }
        String markerUri = event.raw.get(Events.CUSTOM_APP_URI);
        // Both the plain and the point form of the marker count.
        return marker(taskId, false).equals(markerUri) || marker(taskId, true).equals(markerUri);
    }

    Event eventById(long id, String expectedTaskId) {
        guard.run();
        Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, id);
        // Yields null when the row is missing or flagged deleted; the task id comes from the
        // caller rather than from the row's marker.
        try (Cursor cursor = queryEvents(eventUri, Events.DELETED + "=0", null)) {
            if (cursor == null) {
                throw new IllegalStateException(
                        context.getString(R.string.claw_schedule_error_calendar_read_failed));
            }
            return cursor.moveToFirst() ? read(cursor, expectedTaskId) : null;
        }
    }

    private Cursor queryEvents(Uri uri, String selection, String[] selectionArgs) {
        if (queryEventTimestamp) {
            try {
                Cursor cursor = context.getContentResolver().query(
                        uri, TIMESTAMP_PROJECTION, selection, selectionArgs, null);
                // A null cursor falls through to the flag reset just like a thrown exception, so
                // the provider is not asked for the timestamp column again.
                if (cursor != null) return cursor;
            } catch (IllegalArgumentException | SQLiteException
                     | UnsupportedOperationException ignored) {
            }
            queryEventTimestamp = false;
        }
        return context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, null);
    }

    private Event read(Cursor cursor, String taskId) {
        Event event = new Event();
        // Column 0 is _ID; columns 1 to 15 are copied into raw as strings, with SQL NULL kept as
        // null so selection() can emit IS NULL for them.
        event.id = cursor.getLong(0);
        for (int i = 1; i < PROJECTION.length; i++) {
            event.raw.put(PROJECTION[i], cursor.isNull(i) ? null : cursor.getString(i));
        }
        event.task = new ClawScheduleTask();
        event.task.taskId = taskId;
        // Title and description default to empty strings; a missing DTEND makes the end equal the
        // start, which isPoint then treats as a point task.
        event.task.title = cursor.isNull(2) ? "" : cursor.getString(2);
        event.task.content = cursor.isNull(3) ? "" : cursor.getString(3);
        event.task.startAtMillis = cursor.getLong(4);
        event.task.endAtMillis = cursor.isNull(5) ? event.task.startAtMillis : cursor.getLong(5);
        event.task.timezone = cursor.getString(7);
        event.task.repeatType = "ONCE";
        // getColumnIndex returns -1 when the plain projection was used, which skips the timestamp.
        int timestamp = cursor.getColumnIndex(EVENT_TIMESTAMP);
        if (timestamp >= 0) {
            try {
                // Long.parseLong also throws NumberFormatException on null, so a null timestamp is
                // ignored as well.
                long updatedAt = Long.parseLong(cursor.getString(timestamp));
                // Values below 10^12 are dropped, leaving updatedAtMillis at its default.
                if (updatedAt >= 1_000_000_000_000L) {
                    event.task.updatedAtMillis = updatedAt;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // Only rows with ALL_DAY 0, ORIGINAL_ID null or 0, and empty or null RDATE, EXRULE and
        // EXDATE (columns 9 to 11) stay supported.
        event.supported = cursor.getInt(12) == 0
                && (cursor.isNull(13) || cursor.getLong(13) == 0L);
        for (int f : new int[]{9, 10, 11}) {
            if (!cursor.isNull(f) && !cursor.getString(f).isEmpty()) event.supported = false;
        }
        try {
            // ZoneId.of throws on a null or unknown zone, which the catch below turns into an
            // unsupported event.
            ZoneId.of(event.task.timezone);
            String rrule = cursor.getString(8);
            if (rrule != null && !rrule.isEmpty()) {
                // Only a bare FREQ=DAILY, WEEKLY or MONTHLY rule is accepted, so any extra rule
                // part marks the event unsupported; substring(5) drops "FREQ=", e.g. FREQ=WEEKLY
                // gives WEEKLY.
                if (!rrule.matches("FREQ=(DAILY|WEEKLY|MONTHLY)")) {
                    event.supported = false;
                } else {
                    event.task.repeatType = rrule.substring(5);
                }
                // Recurring rows keep DURATION instead of DTEND, so the end is rebuilt from it;
                // e.g. start 0 and PT3600S give end 3,600,000.
                String duration = cursor.getString(6);
                if (duration == null) {
                    event.supported = false;
                } else {
                    long durationMs = durationMillis(duration);
                    // addExact throws ArithmeticException on overflow, which the catch below
                    // handles.
                    event.task.endAtMillis = Math.addExact(event.task.startAtMillis, durationMs);
                }
            }
            // Point tasks are stored with a fixed display duration; restore the zero-length span.
            event.hasPointDisplayDuration = marker(taskId, true).equals(
                    event.raw.get(Events.CUSTOM_APP_URI))
                    && hasMarker(event, taskId)
                    && event.task.endAtMillis - event.task.startAtMillis
                    == POINT_DISPLAY_DURATION_MILLIS;
            // Example: start 1,000 and stored end 901,000 with the point marker give end 1,000
            // again; a point marker with any other span keeps the stored end.
            if (event.hasPointDisplayDuration) {
                event.task.endAtMillis = event.task.startAtMillis;
            }
        } catch (RuntimeException ignored) {
            // Any parse, zone or overflow failure keeps the event but marks it unsupported instead
            // of failing the whole read.
            event.supported = false;
        }
        return event;
    }

    private static long durationMillis(String duration) {
        // The digits-only form such as P900S is handled here because Duration.parse requires
        // seconds after a T; P900S gives 900,000 ms. Other strings, including the PT900S form that
        // values() writes, go to Duration.parse, and its DateTimeParseException is caught in read.
        if (duration.matches("P[0-9]+S")) {
            long seconds = Long.parseLong(duration.substring(1, duration.length() - 1));
            return Math.multiplyExact(seconds, 1000L);
        }
        return Duration.parse(duration).toMillis();
    }

    static boolean isPoint(ClawScheduleTask task) {
        // A zero-length span marks a point task, which values() writes with the fixed display
        // span.
        return task.startAtMillis == task.endAtMillis;
    }

    private IllegalStateException changed() {
        return new IllegalStateException(context.getString(R.string.claw_calendar_sync_changed));
    }

    // Matches the row only while every stored column still holds the value that was read.
    private String selection(Event event, List<String> args) {
        StringBuilder builder = new StringBuilder(Events._ID + "=? AND " + Events.DELETED + "=0");
        args.add(Long.toString(event.id));
        for (Map.Entry<String, String> item : event.raw.entrySet()) {
            // SQL equality never matches NULL, so null columns need IS NULL; e.g. id 42 with DTEND
            // null gives "_id=? AND deleted=0 AND calendar_id=? … AND dtend IS NULL …" with "42"
            // as the first argument.
            if (item.getValue() == null) {
                builder.append(" AND ").append(item.getKey()).append(" IS NULL");
            } else {
                builder.append(" AND ").append(item.getKey()).append("=?");
                args.add(item.getValue());
            }
        }
        return builder.toString();
    }

    void delete(Event event) throws Exception {
        if (event == null) return;
        guard.run();
        List<String> args = new ArrayList<>();
        String selection = selection(event, args);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(Events.CONTENT_URI)
                .withSelection(selection, args.toArray(new String[0]))
                .withExpectedCount(1)
                .build());
        context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, operations);
    }

    void write(long calendarId, Event previous, ClawScheduleTask task,
               ClawScheduleTask previousTask) throws Exception {
        guard.run();
        ContentValues values = values(task);
        // A reminder is wanted only for tasks that are enabled and not completed.
        boolean reminder = task.enabled && !task.completed;
        // Reminders are rewritten on insert, or on update when previousTask is given and its
        // enabled or completed flag differs; an update with a null previousTask leaves HAS_ALARM
        // and the reminder rows untouched.
        boolean updateReminder = previous == null
                || previousTask != null
                && (previousTask.enabled != task.enabled
                || previousTask.completed != task.completed);
        if (updateReminder) values.put(Events.HAS_ALARM, reminder ? 1 : 0);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (previous == null) {
            values.put(Events.CALENDAR_ID, calendarId);
            operations.add(ContentProviderOperation.newInsert(Events.CONTENT_URI)
                    .withValues(values)
                    .build());
        } else {
            List<String> args = new ArrayList<>();
            // The update only matches while every stored column of previous is unchanged, and the
            // expected count of 1 aborts the batch otherwise.
            String selection = selection(previous, args);
            operations.add(ContentProviderOperation.newUpdate(Events.CONTENT_URI)
                    .withValues(values)
                    .withSelection(selection, args.toArray(new String[0]))
                    .withExpectedCount(1)
                    .build());
        }
        // Existing reminders of the event are removed before one is added, so toggling a task does
        // not pile up reminders.
        if (updateReminder && previous != null) {
            operations.add(ContentProviderOperation.newDelete(CalendarContract.Reminders.CONTENT_URI)
                    .withSelection(CalendarContract.Reminders.EVENT_ID + "=?",
                            new String[]{Long.toString(previous.id)})
                    .build());
        }
        if (updateReminder && reminder) {
            ContentProviderOperation.Builder reminderOp = ContentProviderOperation
                    .newInsert(CalendarContract.Reminders.CONTENT_URI)
                    .withValue(CalendarContract.Reminders.MINUTES, 5)
                    .withValue(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_DEFAULT);
            if (previous == null) {
                // Back-reference index 0 takes the id of the event inserted by the first operation
                // of this batch.
                reminderOp.withValueBackReference(CalendarContract.Reminders.EVENT_ID, 0);
            } else {
                reminderOp.withValue(CalendarContract.Reminders.EVENT_ID, previous.id);
            }
            operations.add(reminderOp.build());
        }
        context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, operations);
    }

    private ContentValues values(ClawScheduleTask task) {
        ContentValues values = new ContentValues();
        boolean point = isPoint(task);
        // Point tasks are stored with end = start + 900,000 ms, which read turns back into end =
        // start.
        long end = point
                ? Math.addExact(task.startAtMillis, POINT_DISPLAY_DURATION_MILLIS)
                : task.endAtMillis;
        values.put(Events.TITLE, task.title);
        values.put(Events.DESCRIPTION, task.content);
        values.put(Events.EVENT_TIMEZONE, task.timezone);
        values.put(Events.DTSTART, task.startAtMillis);
        values.put(Events.CUSTOM_APP_PACKAGE, context.getPackageName());
        values.put(Events.CUSTOM_APP_URI, marker(task.taskId, point));
        // ALL_DAY and the extra recurrence columns are reset on every write so that read's
        // supported checks on those columns pass.
        values.put(Events.ALL_DAY, 0);
        values.putNull(Events.RDATE);
        values.putNull(Events.EXRULE);
        values.putNull(Events.EXDATE);
        // One-off tasks use DTEND, recurring ones use DURATION and RRULE instead; e.g. start 0,
        // end 3,600,000 and WEEKLY give DURATION PT3600S and RRULE FREQ=WEEKLY, with the division
        // dropping any sub-second remainder.
        if ("ONCE".equals(task.repeatType)) {
            values.put(Events.DTEND, end);
            values.putNull(Events.DURATION);
            values.putNull(Events.RRULE);
        } else {
            values.putNull(Events.DTEND);
            values.put(Events.DURATION, "PT" + ((end - task.startAtMillis) / 1_000) + "S");
            values.put(Events.RRULE, "FREQ=" + task.repeatType);
        }
        return values;
    }

    /**
     * One mirrored row: id is its _ID, raw holds columns 1 to 15 as read for the concurrency
     * selection, supported is false when the row uses features the task model cannot hold, and the
     * transient point flag is ignored by the Gson comparison in assertUnchanged.
     */
    static final class Event {
        long id;
        ClawScheduleTask task;
        boolean supported;
        transient boolean hasPointDisplayDuration;
        Map<String, String> raw = new LinkedHashMap<>();
    }
}
