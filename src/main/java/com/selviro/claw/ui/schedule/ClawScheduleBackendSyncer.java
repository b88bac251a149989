/*
 * Implements the calendar repository's change-syncer callbacks by writing one info log line for
 * each create, update or delete, and does nothing else with the item or snapshot.
 */
package com.selviro.claw.ui.schedule;

import com.selviro.claw.utils.LogUtil;

public class ClawScheduleBackendSyncer implements ClawSystemCalendarRepository.ChangeSyncer {
    private static final String TAG = "ClawScheduleBackendSyncer";

    @Override
    public void onCreated(ClawScheduleItem item) {
        LogUtil.info(TAG, "local schedule created; backend sync not configured");
    }

    @Override
    public void onUpdated(ClawScheduleItem item) {
        LogUtil.info(TAG, "local schedule updated; backend sync not configured");
    }

    @Override
    public void onDeleted(ClawSystemCalendarRepository.ScheduleSnapshot snapshot) {
        LogUtil.info(TAG, "local schedule deleted; backend sync not configured");
    }
}
