/*
 * Records how much each feature is used and reports it to a usage endpoint: token counts, single
 * pieces, and durations measured between a start and a stop call. Each record method checks the MS
 * translation setting, builds an entity, queues its insert into a Room database and sends it to
 * the server straight away. When the server answers with an accepted code, the rows are marked
 * uploaded. Database creation, inserts, status updates, pending reads and deletes all run on one
 * shared single-thread executor, so they happen in the order they were submitted. init must come
 * first: until its task has run, saving and uploading both return without doing anything, and the
 * returned quota data is passed on to UserDeviceUsageManager.
 */
package com.selviro.ai.manager;

import androidx.room.Room;

import com.selviro.ai.api.UsageReportApi;
import com.selviro.ai.auth.AuthHub;
import com.selviro.claw.constant.UsageType;
import com.selviro.ai.data.request.UsageReportingRequest;
import com.selviro.ai.data.response.UsageReportingResponse;
import com.selviro.ai.database.FeatureAiDatabase;
import com.selviro.ai.database.entity.UsageRecordEntity;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsageStatisticsManager {

    private static final String TAG = "UsageStatisticsManager";

    // 上传状态
    private static final int UPLOAD_STATUS_PENDING = 0;
    private static final int UPLOAD_STATUS_UPLOADED = 1;

    // 数据库实例
    private FeatureAiDatabase database;

    // 线程池
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    // 特征开始时间映射（特征ID -> 开始时间）
    private final Map<Integer, Long> durationFeatureStartTimeMap = new HashMap<>();

    // 客户端类型
    private static final String CLIENT_TYPE_ANDROID = "6";

    /**
     * Private, so the holder class below is the only place that creates an instance.
     */
    private UsageStatisticsManager() {
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization guarantees this happens only once.
     */
    private static final class SingleTon {
        public static final UsageStatisticsManager instance = new UsageStatisticsManager();
    }

    public static UsageStatisticsManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * 初始化数据库
     */
    public void init() {
        // The database is built on the single-thread executor, so any save or pending-upload task
        // queued after init runs only once the database exists. Tasks queued before init run first
        // and see a null database.
        executorService.execute(() -> {
            database = Room.databaseBuilder(ContextUtil.getAppContext(),
                            FeatureAiDatabase.class, "feature_ai_database")
                    .build();
        });
    }

    /**
     * 记录 Token 数量使用
     *
     * @param featureId   特征ID
     * @param tokenNum    使用的 token 数量
     */
    public void recordToken(int featureId, long tokenNum) {
        // With the setting off, nothing is stored or sent.
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }

        UsageRecordEntity entity = new UsageRecordEntity();
        // The record ID is the current time in milliseconds, an underscore, then a random integer
        // from 0 to 9999.
        entity.setRecordId(System.currentTimeMillis() + "_" + (int) (10000 * Math.random()));
        entity.setFeatureId(String.valueOf(featureId));
        entity.setUsageType(UsageType.TOKEN);
        entity.setValue(tokenNum);
        entity.setUploadStatus(UPLOAD_STATUS_PENDING);
        entity.setCreateTime(System.currentTimeMillis());

        // The insert is queued on the executor, while the upload is built and sent from the
        // calling thread. Both use the same entity object, which the success handler later marks
        // uploaded.
        saveRecord(entity);
        uploadRecord(entity);
    }

    /**
     * 记录件数使用（如拍照）
     * @param featureId 特征ID
     */
    public void recordCount(int featureId) {
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }

        UsageRecordEntity entity = new UsageRecordEntity();
        entity.setRecordId(System.currentTimeMillis() + "_" + (int) (10000 * Math.random()));
        entity.setFeatureId(String.valueOf(featureId));
        entity.setUsageType(UsageType.PIECE);
        // A piece record always counts exactly one.
        entity.setValue(1L);
        entity.setUploadStatus(UPLOAD_STATUS_PENDING);
        entity.setCreateTime(System.currentTimeMillis());

        saveRecord(entity);
        uploadRecord(entity);
    }

    /**
     * 记录时长开始
     *
     * @param featureId 特征ID
     */
    public void recordStartDuration(int featureId) {
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }

        // A second start before a stop is ignored and the first start time is kept, so durations
        // for one feature cannot nest or restart.
        if (durationFeatureStartTimeMap.containsKey(featureId)) {
            LogUtil.warn(TAG, "Feature " + featureId + " already started");
            return;
        }

        durationFeatureStartTimeMap.put(featureId, System.currentTimeMillis());
    }

    /**
     * 记录时长结束
     * @param featureId 特征ID
     */
    public void recordStopDuration(int featureId) {
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }

        // A stop with no matching start creates no record.
        Long startTime = durationFeatureStartTimeMap.get(featureId);
        if (startTime == null) {
            LogUtil.warn(TAG, "Feature " + featureId + " not started");
            return;
        }

        long endTime = System.currentTimeMillis();
        // This is in milliseconds; uploadRecords turns it into whole seconds.
        long duration = endTime - startTime;

        UsageRecordEntity entity = new UsageRecordEntity();
        entity.setRecordId(System.currentTimeMillis() + "_" + (int) (10000 * Math.random()));
        entity.setFeatureId(String.valueOf(featureId));
        entity.setUsageType(UsageType.TIME);
        entity.setValue(duration);
        entity.setStartTime(startTime);
        entity.setEndTime(endTime);
        entity.setUploadStatus(UPLOAD_STATUS_PENDING);
        entity.setCreateTime(System.currentTimeMillis());

        // Removing the start time lets the same feature be started again.
        durationFeatureStartTimeMap.remove(featureId);
        saveRecord(entity);
        uploadRecord(entity);
    }

    /**
     * 保存记录到数据库
     */
    private void saveRecord(UsageRecordEntity entity) {
        // If init's task has not run yet, the record is not stored. uploadRecords also returns
        // early in that case, so the record is lost.
        executorService.execute(() -> {
            if (database != null) {
                database.usageRecordDao().insertRecord(entity);
                LogUtil.debug(TAG, "Record saved: " + entity.getFeatureId());
            }
        });
    }

    /**
     * 上传单条记录
     */
    private void uploadRecord(UsageRecordEntity entity) {
        // List.of makes an immutable one-element list, which uploadRecords only reads.
        uploadRecords(List.of(entity));
    }

    /**
     * 批量上传记录（支持多个 record）
     */
    private void uploadRecords(List<UsageRecordEntity> entities) {
        // Returns without a request while the database is unset; the database is needed later to
        // mark the rows uploaded.
        if (entities.isEmpty() || database == null) {
            return;
        }

        // 获取设备统计信息和client_type
        String clientType = CLIENT_TYPE_ANDROID;
        // Device identifiers are read from AuthHub at send time, so a retried batch carries the
        // values current when it is sent, not when it was recorded.
        String deviceCid = AuthHub.getInstance().getDeviceCid();
        String deviceBid = AuthHub.getInstance().getDeviceBid();
        String devicePid = AuthHub.getInstance().getDevicePid();
        String mac = AuthHub.getInstance().getDeviceId();
        String license = AuthHub.getInstance().getLicense();
        String packageName = ContextUtil.getAppContext().getPackageName();

        // 构建上报请求
        UsageReportingRequest request = new UsageReportingRequest();
        request.setCid(deviceCid);
        request.setBid(deviceBid);
        request.setPid(devicePid);
        request.setMac(mac);
        request.setLicense(license);
        request.setPackage_name(packageName);
        request.setClient_type(Integer.parseInt(clientType));

        // 构建记录列表
        List<UsageReportingRequest.Record> records = new ArrayList<>();
        for (UsageRecordEntity entity : entities) {
            UsageReportingRequest.Record record = new UsageReportingRequest.Record();

            // featureId was stored from an int, so this parse succeeds, and the feature ID goes
            // out as the record type.
            long type = Long.parseLong(entity.getFeatureId());
            record.setRecord_uuid(entity.getRecordId());

            // Only TIME records set start and end times. For token and piece records both fall
            // back to createTime, so start equals end. Times go out as whole seconds: for example,
            // start 10500 ms and end 75900 ms become "10" and "75", and a 65400 ms duration
            // becomes a count of 65.
            long startTime = entity.getStartTime() > 0 ? entity.getStartTime() : entity.getCreateTime();
            long endTime = entity.getEndTime() > 0 ? entity.getEndTime() : entity.getCreateTime();

            record.setStart_time(String.valueOf(startTime / 1000));
            record.setEnd_time(String.valueOf(endTime / 1000));
            record.setCounting_type(entity.getUsageType().getValue());

            long count_value = entity.getValue();
            // TIME 类型需要除以 1000（转换为秒）
            if (entity.getUsageType() == UsageType.TIME) {
                count_value = count_value / 1000;
            }
            record.setCount_value(count_value);
            record.setType(type);
            record.setIs_abnormal_report(0);

            records.add(record);
        }

        request.setRecords(records);

        // 调用上传接口
        UsageReportApi.create().reportUsage(request).enqueue(new Callback<UsageReportingResponse>() {
            @Override
            public void onResponse(Call<UsageReportingResponse> call, Response<UsageReportingResponse> response) {
                // Both an HTTP success and a body are required. Otherwise the rows stay pending
                // and are picked up by checkAndUploadPendingRecords.
                if (response.isSuccessful() && response.body() != null) {
                    UsageReportingResponse res = response.body();
                    int code = res.getCode();

                    // 这些响应码都视为上报成功
                    if (code == 105007 || code == 105008 || code == 105009 || code == 105010 || code == 200) {
                        // 标记所有记录为已上传
                        executorService.execute(() -> {
                            // The status updates go back onto the same executor, which orders them
                            // after the earlier queued insert of these same records.
                            if (database != null) {
                                for (UsageRecordEntity entity : entities) {
                                    entity.setUploadStatus(UPLOAD_STATUS_UPLOADED);
                                    database.usageRecordDao().updateRecord(entity);
                                    LogUtil.info(TAG, "Usage record uploaded successfully: " + entity.getRecordId());
                                }
                            }
                        });

                        // 更新设备使用信息
                        UsageReportingResponse.Data data = res.getData();
                        // The returned quota data replaces the cached entry in
                        // UserDeviceUsageManager for the MAC the server reports.
                        if (data != null) {
                            UserDeviceUsageManager.getInstance().updateDeviceUsageInfo(
                                    data.getDevice().getDeviceId(),
                                    data.getDevice().getMac(),
                                    data.getDevice().getDeviceName(),
                                    data.getUsage().getDurationUsage(),
                                    data.getUsage().getTokenUsage(),
                                    data.getUsage().getPhotoUsage(),
                                    data.getThreshold().getDurationThreshold(),
                                    data.getThreshold().getTokenThreshold(),
                                    data.getThreshold().getPhotoThreshold(),
                                    data.getBilling().getBillingModel(),
                                    data.getBilling().getLicenseExpiresAt()
                            );
                        }
                    } else {
                        // A rejected batch keeps its pending status, so a later
                        // checkAndUploadPendingRecords call sends it again.
                        LogUtil.error(TAG, "Upload failed with code: " + code + ", msg: " + res.getMsg());
                    }
                } else {
                    LogUtil.error(TAG, "Upload response not successful");
                }
            }

            @Override
            public void onFailure(Call<UsageReportingResponse> call, Throwable t) {
                // After a network failure the rows also stay pending.
                LogUtil.error(TAG, "Upload failed: " + t.getMessage());
            }
        });
    }

    /**
     * 检查并上传未上传的记录
     */
    public void checkAndUploadPendingRecords() {
        // Pending rows are read on the executor, then uploadRecords runs on that worker thread.
        // Its success handler queues its updates back onto the same executor, behind this task.
        executorService.execute(() -> {
            if (database == null) return;

            List<UsageRecordEntity> pendingRecords = database.usageRecordDao().getPendingRecords();
            if (!pendingRecords.isEmpty()) {
                LogUtil.info(TAG, "Found " + pendingRecords.size() + " pending records, uploading...");
                // All pending rows go out in one request, so a single accepted response marks the
                // whole batch uploaded.
                uploadRecords(pendingRecords);
            } else {
                LogUtil.debug(TAG, "No pending records to upload");
            }
        });
    }

    /**
     * 清除所有已上传的记录
     */
    public void clearAllRecords() {
        // Queued behind any earlier inserts and status updates, so it sees their results.
        executorService.execute(() -> {
            if (database != null) {
                database.usageRecordDao().deleteUploadedRecords();
                LogUtil.info(TAG, "All uploaded records cleared");
            }
        });
    }
}
