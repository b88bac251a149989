/*
 * Exercises the FeatureClawDatabase DAOs on a fresh in-memory Room database for each test. The
 * DAOs cover timer tasks, reminder records, calendar copies and syncs, usage records and
 * schedules. Each test builds entities by hand, writes them through a DAO and reads them back. The
 * reads check ordering, filtering by scope key, replacement of existing rows, and deletion.
 */
package com.selviro.claw.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.selviro.claw.constant.UsageType;
import com.selviro.claw.database.dao.TimerDao;
import com.selviro.claw.database.dao.UsageRecordDao;
import com.selviro.claw.database.entity.CalendarCopyEntity;
import com.selviro.claw.database.entity.CalendarSyncEntity;
import com.selviro.claw.database.entity.ScheduleEntity;
import com.selviro.claw.database.entity.TimerReminderRecordEntity;
import com.selviro.claw.database.entity.TimerTaskEntity;
import com.selviro.claw.database.entity.UsageRecordEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The Room DAOs of the claw database on an in-memory database. */
@RunWith(RobolectricTestRunner.class)
public class FeatureClawDatabaseTest {
    private FeatureClawDatabase db;

    @Before
    public void open() {
        // Opened before and closed after every test, so no rows carry over between tests.
        // allowMainThreadQueries lets the DAOs be called directly on the test thread, where Room
        // otherwise throws.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), FeatureClawDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds a task in scope "s" whose id is set both on the entity and in its definition. The end
     * is one second after the start, and days may be null.
     */
    private static TimerTaskEntity task(String id, long start, List<Integer> days) {
        TimerTaskEntity entity = new TimerTaskEntity();
        entity.scopeKey = "s";
        entity.taskId = id;
        entity.definition.taskId = id;
        entity.definition.title = "drink " + id;
        entity.definition.startAtMillis = start;
        entity.definition.endAtMillis = start + 1000;
        entity.definition.repeatDays = days;
        return entity;
    }

    @Test
    public void timerTasksRoundTripWithRepeatDaysInStartOrder() {
        TimerDao dao = db.timerDao();
        // "b" is inserted first but starts later, so "a" coming back first shows the list is
        // ordered by start, not by insertion.
        dao.putTask(task("b", 2000, Arrays.asList(1, 3, 5)));
        dao.putTask(task("a", 1000, null));
        List<TimerTaskEntity> tasks = dao.tasks("s");
        assertEquals("a", tasks.get(0).taskId);
        // A null repeatDays stays null through storage, while the list for "b" keeps its values
        // and order.
        assertNull(tasks.get(0).definition.repeatDays);
        assertEquals(Arrays.asList(1, 3, 5), dao.task("s", "b").definition.repeatDays);
        assertEquals("drink b", dao.task("s", "b").definition.title);
        // The same task id under another scope key is not found.
        assertNull(dao.task("other", "b"));
    }

    @Test
    public void deletedTimerTaskLeavesTheTaskList() {
        TimerDao dao = db.timerDao();
        dao.putTask(task("a", 1000, null));
        dao.putTask(task("b", 2000, null));
        dao.deleteTask("s", "a");
        assertNull(dao.task("s", "a"));
        assertEquals(1, dao.tasks("s").size());
    }

    @Test
    public void reminderRecordIsInsertedOnceAndCalendarRowsFollowTheirKeys() {
        TimerDao dao = db.timerDao();
        TimerReminderRecordEntity record = new TimerReminderRecordEntity();
        record.scopeKey = "s";
        record.taskId = "t";
        record.triggerAt = 10;
        // The first insert returns a positive row id. The same record again returns -1, the value
        // Room gives when an insert is ignored on conflict.
        assertTrue(dao.insertReminderRecord(record) > 0);
        assertEquals(-1, dao.insertReminderRecord(record));

        CalendarCopyEntity copy = new CalendarCopyEntity();
        copy.scopeKey = "s";
        copy.taskId = "t";
        copy.definition = "v1";
        dao.putCalendarCopy(copy);
        copy.definition = "v2";
        // The second put with the same scope and task replaces the row, leaving one pending copy
        // that holds "v2".
        dao.putCalendarCopy(copy);
        assertEquals("v2", dao.pendingCalendarCopies("s").get(0).definition);
        assertEquals(1, dao.pendingCalendarCopies("s").size());

        CalendarSyncEntity sync = new CalendarSyncEntity();
        sync.scopeKey = "s";
        sync.taskId = "local-1";
        dao.putCalendarSync(sync);
        sync.taskId = "server-9";
        // Acknowledging moves the sync row from the local id "local-1" to the id carried by the
        // entity, "server-9".
        dao.acknowledgeCalendarSync("local-1", sync);
        assertNull(dao.calendarSync("s", "local-1"));
        assertEquals("server-9", dao.calendarSyncs("s").get(0).taskId);

        // The test expects true on the first reset and false on the second.
        assertTrue(dao.resetCalendarInstallation());
        assertFalse(dao.resetCalendarInstallation());
    }

    @Test
    public void usageRecordsArePendingUntilUploadedThenPruned() {
        UsageRecordDao dao = db.usageRecordDao();
        UsageRecordEntity late = new UsageRecordEntity();
        late.setUsageType(UsageType.TOKEN);
        late.setCreateTime(200);
        UsageRecordEntity early = new UsageRecordEntity();
        early.setUsageType(UsageType.TIME);
        early.setCreateTime(100);
        // The later record is inserted first; the pending list still starts with create time 100,
        // so it is ordered by create time.
        long lateId = dao.insertRecord(late);
        dao.insertRecord(early);
        List<UsageRecordEntity> pending = dao.getPendingRecords();
        assertEquals(100, pending.get(0).getCreateTime());
        assertEquals(UsageType.TIME, pending.get(0).getUsageType());

        UsageRecordEntity uploaded = dao.getRecord(lateId);
        // Upload status 1 takes the record out of the pending list; deleteUploadedRecords then
        // removes that row.
        uploaded.setUploadStatus(1);
        dao.updateRecord(uploaded);
        assertEquals(1, dao.getPendingRecords().size());
        dao.deleteUploadedRecords();
        assertNull(dao.getRecord(lateId));
    }

    @Test
    public void schedulesAreListedPerScopeAndScene() {
        ScheduleEntity mine = new ScheduleEntity();
        mine.scopeKey = "u1";
        mine.setId("1");
        mine.setStartAtMillis(5);
        ScheduleEntity other = new ScheduleEntity();
        other.scopeKey = "u2";
        other.setId("2");
        db.scheduleDao().insert(mine);
        db.scheduleDao().insert(other);
        // Only the row in scope "u1" comes back; the "u2" row is excluded.
        List<ScheduleEntity> listed = db.scheduleDao().getAll("u1", "daily_schedule");
        assertEquals(1, listed.size());
        assertEquals("1", listed.get(0).getId());
    }
}
