/*
 * Records feature usage as token counts, single counts or timed durations, but only while
 * reporting is enabled and SettingsManager's isUseMsTranslation is on. Each record is queued for a
 * database insert as pending on a single background thread and is also sent to the server right
 * away. When the server accepts a batch, the same records are marked uploaded on that thread, and
 * the device usage, threshold and billing figures from the reply go to UserDeviceUsageManager.
 * checkAndUploadPendingRecords resends stored pending records, and clearAllRecords removes
 * uploaded ones. init must run first: inserts and uploads are skipped while the database field is
 * still null.
 */
package com.selviro.claw.manager;

import androidx.annotation.NonNull;

import com.selviro.claw.api.UsageReportApi;
import com.selviro.claw.constant.UsageType;
import com.selviro.claw.data.request.UsageReportingRequest;
import com.selviro.claw.data.response.UsageReportingResponse;
import com.selviro.claw.database.FeatureClawDatabase;
import com.selviro.claw.database.entity.UsageRecordEntity;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.LogUtil;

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

    /**
     * Kept as a string and parsed to an int when the request is built.
     */
    private static final String CLIENT_TYPE_ANDROID = "6";
    private static final String TAG = "UsageStatisticsManager";

    private static final int UPLOAD_STATUS_PENDING = 0;
    private static final int UPLOAD_STATUS_UPLOADED = 1;

    /**
     * Written on the executor thread by init and read on caller threads by uploadRecords, which is
     * why it is volatile.
     */
    private volatile FeatureClawDatabase database;

    @NonNull
    private final Map<Integer, Long> durationFeatureStartTimeMap = new HashMap<>();

    /**
     * Static single thread, so the database load, inserts, status updates and pending scans run
     * strictly in submission order. An insert queued by saveRecord therefore runs before the
     * uploaded-status update that the server reply later queues.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private static final class SingleTon {
        public static final UsageStatisticsManager instance = new UsageStatisticsManager();
    }

    private UsageStatisticsManager() {
    }

    public static UsageStatisticsManager getInstance() {
        return SingleTon.instance;
    }


    /**
     * Does nothing while reporting is disabled, so the database stays null and later saves and
     * uploads are skipped even if reporting is enabled afterwards.
     */
    public void init() {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        // The one database instance, opened with every migration; a second Room instance on the
        // same file would fail on a database already at a later version.
        executorService.execute(() -> database = DatabaseManager.getInstance().getDatabase());
    }

    public void recordToken(int featureId, long tokenNum) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }

        UsageRecordEntity record = new UsageRecordEntity();
        // Current milliseconds, an underscore, then a whole number from 0 to 9999; for example, a
        // random draw of 0.12345 gives the suffix 1234.
        record.setRecordId(System.currentTimeMillis() + "_" + ((int) Math.floor(Math.random() * 10000D)));
        record.setFeatureId(featureId);
        record.setUsageType(UsageType.TOKEN);
        record.setValue(tokenNum);
        record.setUploadStatus(UPLOAD_STATUS_PENDING);
        record.setCreateTime(System.currentTimeMillis());

        saveRecord(record);
        uploadRecord(record);
    }

    /**
     * Same flow as recordToken but with a fixed value of 1 per call.
     */
    public void recordCount(int featureId) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }

        UsageRecordEntity record = new UsageRecordEntity();
        record.setRecordId(System.currentTimeMillis() + "_" + ((int) Math.floor(Math.random() * 10000D)));
        record.setFeatureId(featureId);
        record.setUsageType(UsageType.PIECE);
        record.setValue(1);
        record.setUploadStatus(UPLOAD_STATUS_PENDING);
        record.setCreateTime(System.currentTimeMillis());

        saveRecord(record);
        uploadRecord(record);
    }

    public void recordStartDuration(int featureId) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }

        // A second start before a stop is ignored and keeps the first start time, so the duration
        // runs from the earliest start.
        if (durationFeatureStartTimeMap.containsKey(featureId)) {
            LogUtil.warn(TAG, "Feature " + featureId + " already started");
            return;
        }

        durationFeatureStartTimeMap.put(featureId, System.currentTimeMillis());
    }

    public void recordStopDuration(int featureId) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            // With the setting off, the open start is dropped without a record, so a later stop
            // after the setting returns finds nothing and only logs a warning.
            durationFeatureStartTimeMap.remove(featureId);
            return;
        }

        Long startTime = durationFeatureStartTimeMap.get(featureId);
        if (startTime == null) {
            LogUtil.warn(TAG, "Feature " + featureId + " not started");
            return;
        }

        long endTime = System.currentTimeMillis();
        // Kept in milliseconds here; for example, a start at 10000 and a stop at 100500 store
        // 90500, which the upload turns into 90 seconds.
        long duration = endTime - startTime;

        LogUtil.debug(TAG, "Feature " + featureId + " duration: " + duration);

        UsageRecordEntity record = new UsageRecordEntity();
        record.setRecordId(System.currentTimeMillis() + "_" + ((int) Math.floor(Math.random() * 10000D)));
        record.setFeatureId(featureId);
        record.setUsageType(UsageType.TIME);
        record.setValue(duration);
        record.setStartTime(startTime);
        record.setEndTime(endTime);
        record.setUploadStatus(UPLOAD_STATUS_PENDING);
        record.setCreateTime(System.currentTimeMillis());

        // Removed before saving, so the feature can be started again at once, independent of the
        // background insert.
        durationFeatureStartTimeMap.remove(featureId);

        saveRecord(record);
        uploadRecord(record);
    }

    /**
     * Queued on the executor; if the database has not been loaded when the task runs, the record
     * is neither stored nor logged.
     */
    private void saveRecord(UsageRecordEntity record) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        executorService.execute(() -> {
            if (database != null) {
                database.usageRecordDao().insertRecord(record);
                LogUtil.debug(TAG, "Record saved: " + record.getFeatureId());
            }
        });
    }

    /**
     * Wraps one record in an immutable single-element list so that single and batch uploads share
     * one path.
     */
    private void uploadRecord(UsageRecordEntity record) {
        uploadRecords(List.of(record));
    }

    private void uploadRecords(final List<UsageRecordEntity> records) {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        // The database check runs on the caller's thread. A record whose insert is still queued
        // can thus skip upload and stay pending for checkAndUploadPendingRecords.
        if (records.isEmpty() || database == null) return;

        String cid = SettingsManager.getInstance().getDeviceCid();
        String bid = SettingsManager.getInstance().getDeviceBid();
        String pid = SettingsManager.getInstance().getDevicePid();
        String macAddress = AuthManager.getInstance().getDeviceId();
        String license = AuthManager.getInstance().getLicense();

        String packageName = ContextUtil.getAppContext().getPackageName();

        UsageReportingRequest usageReportingRequest = new UsageReportingRequest();
        usageReportingRequest.setCid(cid);
        usageReportingRequest.setBid(bid);
        usageReportingRequest.setPid(pid);
        usageReportingRequest.setMac(macAddress);
        usageReportingRequest.setLicense(license);
        usageReportingRequest.setPackage_name(packageName);
        usageReportingRequest.setClient_type(Integer.parseInt(CLIENT_TYPE_ANDROID));

        List<UsageReportingRequest.Record> usageReportingRequests = new ArrayList<>();
        for (UsageRecordEntity record : records) {
            UsageReportingRequest.Record usageReportingRequestRecord = new UsageReportingRequest.Record();

            long featureId = record.getFeatureId();
            usageReportingRequestRecord.setRecord_uuid(record.getRecordId());
            // Records without a positive start or end time, such as token and count records,
            // report their creation time for both ends.
            long startTimeMs = record.getStartTime() > 0 ? record.getStartTime() : record.getCreateTime();
            long endTimeMs = record.getEndTime() > 0 ? record.getEndTime() : record.getCreateTime();
            // Milliseconds are divided down to whole seconds, for example 1500 becomes "1".
            usageReportingRequestRecord.setStart_time(String.valueOf(startTimeMs / 1000L));
            usageReportingRequestRecord.setEnd_time(String.valueOf(endTimeMs / 1000L));
            usageReportingRequestRecord.setCounting_type(record.getUsageType().getValue());
            long countValue = record.getValue();
            // Only duration values change unit; token and count values are sent as stored.
            if (record.getUsageType() == UsageType.TIME) {
                countValue = countValue / 1000L;
            }
            usageReportingRequestRecord.setCount_value(countValue);
            usageReportingRequestRecord.setType(featureId);
            usageReportingRequestRecord.setIs_abnormal_report(0);

            usageReportingRequests.add(usageReportingRequestRecord);
        }

        usageReportingRequest.setRecords(usageReportingRequests);

        UsageReportApi.create()
                .reportUsage(usageReportingRequest)
                .enqueue(new Callback<UsageReportingResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<UsageReportingResponse> call,
                                           @NonNull Response<UsageReportingResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            UsageReportingResponse responseBody = response.body();
                            int code = responseBody.getCode();

                            // The four listed numeric codes and 200 are all handled as accepted;
                            // any other code is logged and the records stay pending for a later
                            // resend.
                            if (code == 105007 || code == 105008 || code == 105009 || code == 105010 || code == 200) {
                                executorService.execute(() -> {
                                    if (database != null) {
                                        for (UsageRecordEntity record : records) {
                                            record.setUploadStatus(UPLOAD_STATUS_UPLOADED);
                                            database.usageRecordDao().updateRecord(record);
                                            LogUtil.info(TAG, "Usage record uploaded successfully: " + record.getRecordId());
                                        }
                                    }
                                });

                                // Usage figures are forwarded only when the reply carries a data
                                // section; the status update above runs either way.
                                UsageReportingResponse.Data responseBodyData = responseBody.getData();
                                if (responseBodyData != null) {
                                    UserDeviceUsageManager.getInstance().updateDeviceUsageInfo(
                                            responseBodyData.getDevice().getDeviceId(),
                                            responseBodyData.getDevice().getMac(),
                                            responseBodyData.getDevice().getDeviceName(),
                                            responseBodyData.getUsage().getDurationUsage(),
                                            responseBodyData.getUsage().getTokenUsage(),
                                            responseBodyData.getUsage().getPhotoUsage(),
                                            responseBodyData.getThreshold().getDurationThreshold(),
                                            responseBodyData.getThreshold().getTokenThreshold(),
                                            responseBodyData.getThreshold().getPhotoThreshold(),
                                            responseBodyData.getBilling().getBillingModel(),
                                            responseBodyData.getBilling().getLicenseExpiresAt()
                                    );

                                }
                            } else {
                                LogUtil.error(TAG, "Upload failed with code: " + code + ", msg: " + responseBody.getMsg());
                            }
                        } else {
                            LogUtil.error(TAG, "Upload response not successful");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UsageReportingResponse> call,
                                          @NonNull Throwable t) {
                        // Network failures only log, leaving the records pending in the database.
                        LogUtil.error(TAG, "Upload failed: " + t.getMessage());
                    }
                });
    }

    /**
     * The pending query runs on the executor, and the whole result is sent as one request from
     * that thread.
     */
    public void checkAndUploadPendingRecords() {
        if (!UsageReportingConfig.isEnabled()) {
            return;
        }
        executorService.execute(() -> {
            if (database == null) return;

            List<UsageRecordEntity> pendingRecords = database.usageRecordDao().getPendingRecords();

            if (!pendingRecords.isEmpty()) {
                LogUtil.info(TAG, "Found " + pendingRecords.size() + " pending records, uploading...");
                uploadRecords(pendingRecords);
            } else {
                LogUtil.debug(TAG, "No pending records to upload");
            }
        });
    }

    /**
     * Runs without checking the reporting switch and calls deleteUploadedRecords, so records that
     * are still pending are not deleted.
     */
    public void clearAllRecords() {
        executorService.execute(() -> {
            if (database != null) {
                database.usageRecordDao().deleteUploadedRecords();
                LogUtil.info(TAG, "All uploaded records cleared");
            }
        });
    }
}
