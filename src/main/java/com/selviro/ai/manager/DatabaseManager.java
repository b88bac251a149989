/*
 * Runs all database work for three record types on one background thread and hands results back
 * through callbacks. init queues the Room database build on a single-thread executor. That
 * executor runs tasks one at a time in submission order, so any call made after init sees the
 * built database. Each get, add and remove method queues a DAO call and passes its result to
 * IDataCallback.onResult on that executor thread, not on the caller's thread. The save methods
 * read an entity, change one field and write it back, all inside the same queued task.
 */
package com.selviro.ai.manager;

import androidx.room.Room;

import com.selviro.ai.constant.Constant;
import com.selviro.ai.database.FeatureAiDatabase;
import com.selviro.ai.database.entity.CallTransInfoEntity;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.database.entity.SimulInterpInfoEntity;
import com.selviro.ai.util.ContextUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The only instance comes from getInstance, because the constructor is private.
 */
public class DatabaseManager {
    public static final String TAG = "DatabaseManager";

    private DatabaseManager() {

    }

    /**
     * Holder class: the instance is created once, on the first getInstance call.
     */
    private static final class Singleton {
        private static final DatabaseManager instance = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return DatabaseManager.Singleton.instance;
    }


    /**
     * Assigned by the init task and read by later tasks, all on the executor thread. It is null
     * until the init task has run.
     */
    private FeatureAiDatabase database;
    /**
     * Static and single-threaded, so tasks never overlap. This orders the init build before later
     * work and keeps each save method's read and write together.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();


    public void init() {
        // Building on the executor keeps Room construction off the caller's thread. init returns
        // before the build finishes, and later queries rely on queue order rather than on waiting.
        executorService.execute(() -> {
            database = Room.databaseBuilder(ContextUtil.getAppContext(),
                    FeatureAiDatabase.class, Constant.DATABASE_NAME)
                    .build();
        });
    }


    public void getSimulInterpInfoList(IDataCallback<List<SimulInterpInfoEntity>> callback) {
        executorService.execute(() -> {
            // The list reaches the callback on the executor thread. Callers that touch views must
            // post back to the Android main thread.
            List<SimulInterpInfoEntity> list = database.simulInterpInfoDao().getSimulInterpInfoList();
            callback.onResult(list);
        });
    }

    /**
     * Uses the DAO's descending query; the DAO defines what the ordering is.
     */
    public void getSimulInterpInfoListDesc(IDataCallback<List<SimulInterpInfoEntity>> callback) {
        executorService.execute(() -> {
            List<SimulInterpInfoEntity> list = database.simulInterpInfoDao().getSimulInterpInfoListDesc();
            callback.onResult(list);
        });
    }

    /**
     * Looks up one row by id. Whatever the DAO returns for an unknown id is passed on as is.
     */
    public void getSimulInterpInfo(long id, IDataCallback<SimulInterpInfoEntity> callback) {
        executorService.execute(() -> {
            SimulInterpInfoEntity info = database.simulInterpInfoDao().getSimulInterpInfo(id);
            callback.onResult(info);
        });
    }

    /**
     * The long id returned by the DAO add call is forwarded to the callback.
     */
    public void addSimulInterpInfo(SimulInterpInfoEntity info, IDataCallback<Long> callback) {
        executorService.execute(() -> {
            long id = database.simulInterpInfoDao().addSimulInterpInfo(info);
            callback.onResult(id);
        });
    }

    /**
     * A new entity with only the id set is all the DAO remove call is given.
     */
    public void removeSimulInterpInfo(long id, IDataCallback<Boolean> callback) {
        executorService.execute(() -> {
            SimulInterpInfoEntity info = new SimulInterpInfoEntity();
            info.setId(id);
            database.simulInterpInfoDao().removeSimulInterpInfo(info);
            // Reports true once the DAO call returns. No row count is reported.
            callback.onResult(true);
        });
    }


    public void getRecordInfoList(IDataCallback<List<RecordInfoEntity>> callback) {
        executorService.execute(() -> {
            List<RecordInfoEntity> list = database.recordInfoDao().getRecordInfoList();
            callback.onResult(list);
        });
    }

    public void getRecordInfoListDesc(IDataCallback<List<RecordInfoEntity>> callback) {
        executorService.execute(() -> {
            List<RecordInfoEntity> list = database.recordInfoDao().getRecordInfoListDesc();
            callback.onResult(list);
        });
    }

    public void getRecordInfo(long id, IDataCallback<RecordInfoEntity> callback) {
        executorService.execute(() -> {
            RecordInfoEntity info = database.recordInfoDao().getRecordInfo(id);
            callback.onResult(info);
        });
    }

    public void addRecordInfo(RecordInfoEntity info, IDataCallback<Long> callback) {
        executorService.execute(() -> {
            long id = database.recordInfoDao().addRecordInfo(info);
            callback.onResult(id);
        });
    }

    public void removeRecordInfo(long id, IDataCallback<Boolean> callback) {
        executorService.execute(() -> {
            RecordInfoEntity info = new RecordInfoEntity();
            info.setId(id);
            database.recordInfoDao().removeRecordInfo(info);
            callback.onResult(true);
        });
    }

    public void saveRecordInfoName(long id, String name) {
        // The callback runs inside getRecordInfo's task on the executor thread. The write
        // therefore happens in that same task, and no other queued operation runs between the read
        // and the write.
        getRecordInfo(id, new IDataCallback<RecordInfoEntity>() {
            @Override
            public void onResult(RecordInfoEntity info) {
                info.setTitle(name);
                // Writes back through the same add method. Callers of this save get no callback
                // when the write completes.
                database.recordInfoDao().addRecordInfo(info);
            }

        });
    }

    public void saveRecordInfoOriginal(long id, String original) {
        // Same read-then-write pattern as saveRecordInfoName, changing only the text data.
        getRecordInfo(id, new IDataCallback<RecordInfoEntity>() {
            @Override
            public void onResult(RecordInfoEntity info) {
                info.setTextData(original);
                database.recordInfoDao().addRecordInfo(info);
            }

        });
    }

    public void saveRecordInfoSummary(long id, String summary) {
        // Same pattern, changing only the summary data.
        getRecordInfo(id, new IDataCallback<RecordInfoEntity>() {
            @Override
            public void onResult(RecordInfoEntity info) {
                info.setSummaryData(summary);
                database.recordInfoDao().addRecordInfo(info);
            }

        });
    }

    public void saveRecordInfoMind(long id, String mind) {
        // Same pattern, changing only the mind-map data.
        getRecordInfo(id, new IDataCallback<RecordInfoEntity>() {
            @Override
            public void onResult(RecordInfoEntity info) {
                info.setMindMapData(mind);
                database.recordInfoDao().addRecordInfo(info);
            }

        });
    }


    /**
     * Call records are offered only as the descending list.
     */
    public void getCallTransInfoListDesc(IDataCallback<List<CallTransInfoEntity>> callback) {
        executorService.execute(() -> {
            List<CallTransInfoEntity> list = database.callTransInfoDao().getCallTransInfoListDesc();
            callback.onResult(list);
        });

    }

    public void getCallTransInfo(long id, IDataCallback<CallTransInfoEntity> callback) {
        executorService.execute(() -> {
            CallTransInfoEntity entity = database.callTransInfoDao().getCallTransInfo(id);
            callback.onResult(entity);
        });
    }

    public void addCallTransInfo(CallTransInfoEntity entity, IDataCallback<Long> callback) {
        executorService.execute(() -> {
            long id = database.callTransInfoDao().addCallTransInfo(entity);
            callback.onResult(id);
        });
    }

    public void removeCallTransInfo(long id, IDataCallback<Boolean> callback) {
        executorService.execute(() -> {
            CallTransInfoEntity entity = new CallTransInfoEntity();
            entity.setId(id);
            database.callTransInfoDao().removeCallTransInfo(entity);
            callback.onResult(true);
        });
    }

    public void saveCallTransInfoName(long id, String name) {
        // Read-then-write on the executor thread, setting only the call record's title.
        getCallTransInfo(id, new DatabaseManager.IDataCallback<CallTransInfoEntity>() {
            @Override
            public void onResult(CallTransInfoEntity info) {
                info.setTitle(name);
                database.callTransInfoDao().addCallTransInfo(info);
            }

        });
    }

    public void saveCallTransInfoSummary(long id, String summary) {
        // Same pattern, changing only the summary.
        getCallTransInfo(id, new DatabaseManager.IDataCallback<CallTransInfoEntity>() {
            @Override
            public void onResult(CallTransInfoEntity info) {
                info.setSummaryData(summary);
                database.callTransInfoDao().addCallTransInfo(info);
            }

        });
    }

    public void saveCallTransInfoMindMap(long id, String mindMap) {
        // Same pattern, changing only the mind-map data.
        getCallTransInfo(id, new DatabaseManager.IDataCallback<CallTransInfoEntity>() {
            @Override
            public void onResult(CallTransInfoEntity info) {
                info.setMindMapData(mindMap);
                database.callTransInfoDao().addCallTransInfo(info);
            }

        });
    }


    /**
     * Receives the query result, the id from an add, or true after a remove, always on the
     * executor thread.
     */
    public interface IDataCallback<T> {
        void onResult(T data);
    }


}
