/*
 * Asynchronous contract for timer tasks; it mirrors the schedule service, adds an enabled switch,
 * and delivers results through ClawScheduleService.Callback.
 */
package com.selviro.claw.business;

import com.selviro.claw.data.response.ClawTimerTask;

import java.util.List;

public interface ClawTimerService {
 void list(ClawScheduleService.Callback<List<ClawTimerTask>> callback);
 void detail(String id, ClawScheduleService.Callback<ClawTimerTask> callback);
 void create(ClawTimerTask task, String source, ClawScheduleService.Callback<ClawTimerTask> callback);
 void update(ClawTimerTask task, ClawScheduleService.Callback<ClawTimerTask> callback);
 /**
  * Changes only the enabled flag and reports a task back through the callback.
  */
 void setEnabled(String id, boolean enabled, ClawScheduleService.Callback<ClawTimerTask> callback);
 void delete(String id, ClawScheduleService.Callback<Void> callback);
}
