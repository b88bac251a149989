/*
 * Per-scope sync bookkeeping in timer_sync_state: one row per scope_key with host, environment,
 * tenant, account and channel strings, a request revision and the last full sync time.
 */
package com.selviro.claw.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "timer_sync_state")
public class TimerSyncStateEntity {
    @PrimaryKey @NonNull @ColumnInfo(name = "scope_key") public String scopeKey = "";
    @NonNull public String host = "";
    @NonNull public String environment = "";
    @NonNull public String tenant = "";
    @NonNull public String account = "";
    @NonNull public String channel = "";
    @ColumnInfo(name = "request_revision") public long requestRevision;
    @ColumnInfo(name = "last_full_sync_at") public long lastFullSyncAt;
    /**
     * Starts true both here and through the schema default 1 set in MIGRATION_2_3.
     */
    @ColumnInfo(name = "needs_reconcile", defaultValue = "1") public boolean needsReconcile = true;
}
