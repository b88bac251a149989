/*
 * Asynchronous contract for creating, reading, updating and deleting schedule tasks. Its Callback
 * type is also reused by the timer service for its own results.
 */
package com.selviro.claw.business;

import com.selviro.claw.data.response.ClawScheduleTask;

import java.util.List;

public interface ClawScheduleService {

  interface Callback<T> {
    void complete(T value, Throwable error);
  }

  void list(Callback<List<ClawScheduleTask>> callback);

  void detail(String taskId, Callback<ClawScheduleTask> callback);

  void create(ClawScheduleTask task, String sourceMessageId, Callback<ClawScheduleTask> callback);

  void update(ClawScheduleTask task, Callback<ClawScheduleTask> callback);

  void delete(String taskId, Callback<Void> callback);
}
