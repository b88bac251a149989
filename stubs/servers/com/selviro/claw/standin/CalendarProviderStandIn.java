// Stand-in for the phone's calendar provider (CalendarContract), which Robolectric doesn't have:
// one in-memory table per first path segment (calendars, events, reminders, ...). Inserts get the
// next row id, and a query or delete matches a row id in the path and selections of the form
// "col=? AND col=?"; any other selection matches every row. Register it with
// Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY).
// Instances (instances/when/<begin>/<end>) are expanded from the events: DTSTART to DTEND, or
// DTSTART plus DURATION, repeated by RRULE FREQ=DAILY|WEEKLY|MONTHLY[;INTERVAL=n] in the event's
// time zone, keeping the occurrences that overlap the range, in BEGIN order. Changes notify the
// observers of the changed uri, as the provider does.
package com.selviro.claw.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarProviderStandIn extends ContentProvider {
    private final Map<String, Map<Long, ContentValues>> tables = new LinkedHashMap<>();
    /**
     * One id counter serves every table, unlike the platform provider, whose SQLite tables each
     * number their own rows; the first calendar inserted gets 1 and the first event after it gets
     * 2.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private Map<Long, ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), name -> new LinkedHashMap<>());
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Any values are stored as given, whereas the platform provider rejects an event insert
        // that lacks required columns such as dtstart, the calendar id or the event time zone.
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put("_id", id);
        table(uri).put(id, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    /** The rows the uri and selection name. */
    private List<ContentValues> match(Uri uri, String selection, String[] args) {
        List<ContentValues> rows = new ArrayList<>();
        Long id = uri.getPathSegments().size() > 1 ? Long.valueOf(uri.getLastPathSegment()) : null;
        for (ContentValues row : table(uri).values()) {
            if (id != null && !id.equals(row.getAsLong("_id"))) continue;
            if (selection != null && selection.matches("\\w+=\\?( AND \\w+=\\?)*") && args != null) {
                String[] columns = selection.replace("=?", "").split(" AND ");
                boolean all = true;
                for (int i = 0; i < columns.length; i++) all &= args[i].equals(row.getAsString(columns[i]));
                if (!all) continue;
            }
            rows.add(row);
        }
        return rows;
    }

    /** The occurrences of the stored events that overlap [begin, end), by begin. */
    private List<ContentValues> instances(long begin, long end) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues event : tables.getOrDefault("events", new LinkedHashMap<>()).values()) {
            Long start = event.getAsLong("dtstart");
            if (start == null || Integer.valueOf(1).equals(event.getAsInteger("deleted"))) continue;
            Long dtend = event.getAsLong("dtend");
            long length = dtend != null ? dtend - start
                    : event.getAsString("duration") != null ? Duration.parse(event.getAsString("duration")).toMillis() : 0;
            String rule = event.getAsString("rrule");
            String zone = event.getAsString("eventTimezone");
            ZonedDateTime first = Instant.ofEpochMilli(start).atZone(zone == null ? ZoneId.systemDefault() : ZoneId.of(zone));
            ChronoUnit unit = rule == null ? null : ChronoUnit.valueOf(rule.replaceAll(".*FREQ=(\\w+).*", "$1")
                    .replace("DAILY", "DAYS").replace("WEEKLY", "WEEKS").replace("MONTHLY", "MONTHS"));
            long step = rule != null && rule.contains("INTERVAL=") ? Long.parseLong(rule.replaceAll(".*INTERVAL=(\\d+).*", "$1")) : 1;
            for (long n = 0; ; n += step) {
                long at = unit == null ? start : first.plus(n, unit).toInstant().toEpochMilli();
                if (at >= end) break;
                if (unit == ChronoUnit.MONTHS && first.plus(n, unit).getDayOfMonth() != first.getDayOfMonth()) continue;
                if (at + length > begin) {
                    ContentValues row = new ContentValues();
                    row.put("event_id", event.getAsLong("_id"));
                    row.put("begin", at);
                    row.put("end", at + length);
                    rows.add(row);
                }
                if (unit == null) break;
            }
        }
        rows.sort(Comparator.comparingLong(row -> row.getAsLong("begin")));
        return rows;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        List<ContentValues> rows = path.get(0).equals("instances")
                ? instances(Long.parseLong(path.get(2)), Long.parseLong(path.get(3))) : match(uri, selection, args);
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            for (String column : projection) columns.add(column);
        } else {
            for (ContentValues row : rows) columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            List<Object> values = new ArrayList<>();
            for (String column : columns) values.add(row.get(column));
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> rows = match(uri, selection, args);
        for (ContentValues row : rows) row.putAll(values);
        if (!rows.isEmpty()) getContext().getContentResolver().notifyChange(uri, null);
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> rows = match(uri, selection, args);
        for (ContentValues row : rows) table(uri).remove(row.getAsLong("_id"));
        if (!rows.isEmpty()) getContext().getContentResolver().notifyChange(uri, null);
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        // The platform provider returns a MIME type for its calendar and event uris; this stub
        // gives null for every uri.
        return null;
    }
}
