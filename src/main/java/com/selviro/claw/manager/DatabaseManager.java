/*
 * Lazily builds and holds the single Room database, and hands out its schedule and timer DAOs.
 * init only warms the database up by building it on a background single-thread executor. Any
 * getter, called before or after that, goes through the same double-checked lock, so one instance
 * is shared by whichever thread arrives first. The builder chains migrations 1→2 through 4→5, so
 * an older file is upgraded step by step when opened.
 */
package com.selviro.claw.manager;

import androidx.room.Room;

import com.selviro.claw.constant.Constant;
import com.selviro.claw.database.FeatureClawDatabase;
import com.selviro.claw.database.dao.ScheduleDao;
import com.selviro.claw.database.dao.TimerDao;
import com.selviro.claw.utils.ContextUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseManager {
    public static final String TAG = "DatabaseManager";

    private static final class Singleton {
        private static final DatabaseManager instance = new DatabaseManager();
    }

    /**
     * One thread, so repeated init calls queue behind each other instead of building in parallel.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Volatile so a thread that reads a non-null value outside the lock also sees the fully
     * constructed database.
     */
    private volatile FeatureClawDatabase database;

    public static DatabaseManager getInstance() {
        return Singleton.instance;
    }

    private DatabaseManager() {}

    public void init() {
        executorService.execute(this::getDatabase);
    }

    public FeatureClawDatabase getDatabase() {
        // Checked twice: the first check avoids locking once the database exists, and the second
        // stops two threads that passed the first check together from each building a database.
        if (this.database == null) {
            synchronized (DatabaseManager.this) {
                if (this.database == null) {
                    this.database = Room.databaseBuilder(
                                    ContextUtil.getAppContext(),
                                    FeatureClawDatabase.class,
                                    Constant.DATABASE_NAME)
                            .addMigrations(
                                    FeatureClawDatabase.MIGRATION_1_2,
                                    FeatureClawDatabase.MIGRATION_2_3,
                                    FeatureClawDatabase.MIGRATION_3_4,
                                    FeatureClawDatabase.MIGRATION_4_5
                            )
                            .build();
                }
            }
        }

        return this.database;
    }

    public ScheduleDao getScheduleDao() {
        return getDatabase().scheduleDao();
    }

    public TimerDao getTimerDao() {
        return getDatabase().timerDao();
    }

    /**
     * Generic single-method callback for handing back one asynchronous result of type T.
     */
    public interface IDataCallback<T> {
        void onResult(T result);
    }
}
