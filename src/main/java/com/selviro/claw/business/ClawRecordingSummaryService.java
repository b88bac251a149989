/*
 * Asynchronous contract for managing recording summaries and the to-dos attached to them. Every
 * operation reports through a Callback that receives a value and a Throwable error.
 */
package com.selviro.claw.business;

import com.google.gson.JsonObject;
import com.selviro.claw.data.response.ClawRecordingSummary;

import java.util.List;

public interface ClawRecordingSummaryService {

  /**
   * One completion hook is shared by every operation; for the Void operations only the error
   * argument carries information.
   */
  interface Callback<T> {
    void complete(T value, Throwable error);
  }

  void list(Callback<List<ClawRecordingSummary>> callback);

  void detail(String id, Callback<ClawRecordingSummary> callback);

  void fetchTemplates(String lang, Callback<String> callback);

  /**
   * Unlike update, create also takes a requestId, which is passed to the implementation.
   */
  void create(ClawRecordingSummary summary, String requestId, Callback<ClawRecordingSummary> callback);

  void update(ClawRecordingSummary summary, Callback<ClawRecordingSummary> callback);

  void rename(String id, String title, Callback<Void> callback);

  void delete(String id, Callback<Void> callback);

  void retry(String id, Callback<String> callback);

  void regenerate(String id, String templateId, Callback<String> callback);

  /**
   * Content, category code, timezone and trigger rule JSON are passed through as given; the String
   * result is whatever the implementation reports.
   */
  void scheduleTodo(
      String recordingId,
      String todoId,
      String title,
      String content,
      String categoryCode,
      String timezone,
      JsonObject triggerRule,
      Callback<String> callback);

  void deleteTodo(String recordingId, String todoId, Callback<Void> callback);
}
