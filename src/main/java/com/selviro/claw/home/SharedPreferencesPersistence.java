/*
 * Keeps one SharedPreferences entry per scope that holds the inbox snapshot as Gson JSON. A
 * missing entry reads as an empty string, which Gson turns into null, and a malformed entry also
 * gives null. bind treats both as an empty inbox. save writes with apply, which commits to disk
 * asynchronously.
 */
package com.selviro.claw.home;

import android.content.SharedPreferences;

/** Stores client-scoped inbox snapshots as JSON in SharedPreferences. */
final class SharedPreferencesPersistence implements ClawHomeMessageStore.Persistence {
    final SharedPreferences preferences;

    SharedPreferencesPersistence(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public ClawHomeMessageStore.Snapshot load(String scope) {
        try {
            return ClawHomeMessages.GSON.fromJson(preferences.getString(scope, ""),
                    ClawHomeMessageStore.Snapshot.class);
        } catch (RuntimeException exception) { return null; }
    }

    @Override
    public void save(String scope, ClawHomeMessageStore.Snapshot snapshot) {
        preferences.edit().putString(scope, ClawHomeMessages.GSON.toJson(snapshot)).apply();
    }
}
