/*
 * Stores reminder settings per session and task: a set of day numbers, a speech flag, and a
 * synchronize step that takes the task list. The defaults leave speech off, make setSpeechEnabled
 * a no-op and report managedByService as false, so a minimal implementation need only handle days
 * and synchronize. local() returns an adapter that forwards each call to the ClawTimerReminders
 * static methods and reports managedByService as true.
 */
package com.selviro.claw.timer;

import com.selviro.claw.data.response.ClawTimerTask;

import java.util.List;
import java.util.Set;

/** Per-task reminder settings storage. */
public interface ClawTimerReminderStore {
    Set<Integer> days(String sessionId, String taskId);
    void saveDays(String sessionId, String taskId, Set<Integer> days);

    default boolean speechEnabled(String sessionId, String taskId) {
        // An implementation that keeps this default always reports speech as off, and the default
        // setter discards the value, so the two should be overridden together.
        return false;
    }

    default void setSpeechEnabled(String sessionId, String taskId, boolean enabled) {}

    void synchronize(String sessionId, List<ClawTimerTask> tasks);

    default boolean managedByService() {
        return false;
    }

    /**
     * Each call returns a new adapter with no fields of its own, since all state lives behind
     * ClawTimerReminders.
     */
    static ClawTimerReminderStore local() {
        return new ClawTimerReminderStore() {
            @Override
            public Set<Integer> days(String sessionId, String taskId) {
                return ClawTimerReminders.days(sessionId, taskId);
            }

            @Override
            public void saveDays(String sessionId, String taskId, Set<Integer> days) {
                ClawTimerReminders.saveDays(sessionId, taskId, days);
            }

            @Override
            public void synchronize(String sessionId, List<ClawTimerTask> tasks) {
                ClawTimerReminders.synchronize(sessionId, tasks);
            }

            @Override
            public boolean speechEnabled(String sessionId, String taskId) {
                return ClawTimerReminders.speechEnabled(sessionId, taskId);
            }

            @Override
            public void setSpeechEnabled(String sessionId, String taskId, boolean enabled) {
                ClawTimerReminders.setSpeechEnabled(sessionId, taskId, enabled);
            }

            @Override
            public boolean managedByService() {
                // This adapter differs from the interface default here, reporting true instead of
                // false.
                return true;
            }
        };
    }
}
