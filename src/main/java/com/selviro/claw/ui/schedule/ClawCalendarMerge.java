/*
 * Decides how to sync one schedule task from a common base, the local copy and the remote copy,
 * producing a single action plus the task to store. plan first handles missing sides, a remote
 * version below the base, and cases where one side equals the other or the base. Otherwise it
 * merges three field groups, title, content and time, taking each side's changes where only one
 * side changed; groups that both sides changed differently go to the newer updatedAtMillis, or
 * yield CONFLICT when either timestamp is missing or they are equal. skipExpired separately tells
 * callers to skip completed or already started one-time tasks.
 */
package com.selviro.claw.ui.schedule;

import com.selviro.claw.data.response.ClawScheduleTask;

import java.util.Objects;

final class ClawCalendarMerge {
    enum Action { SAVE, DELETE_LOCAL, DELETE_REMOTE, FORGET, CONFLICT }

    static final class Plan {
        final Action action;
        final ClawScheduleTask task;
        /**
         * True when at least one field group changed on both sides and was settled by comparing
         * updatedAtMillis.
         */
        final boolean resolvedByTimestamp;
        Plan(Action action, ClawScheduleTask task) { this(action, task, false); }
        Plan(Action action, ClawScheduleTask task, boolean resolvedByTimestamp) {
            this.action = action; this.task = task; this.resolvedByTimestamp = resolvedByTimestamp;
        }
    }

    static boolean same(ClawScheduleTask first, ClawScheduleTask second) {
        // Two nulls count as the same; one null never matches a task.
        if (first == null || second == null) return first == second;
        // Null title or content equals an empty string; version, state and category are ignored
        // here.
        return text(first.title).equals(text(second.title))
                && text(first.content).equals(text(second.content)) && sameTime(first, second);
    }

    /** Same content and also the same version, state and category. */
    static boolean sameRemote(ClawScheduleTask first, ClawScheduleTask second) {
        // When first is null, same has already required second to be null too.
        return same(first, second) && (first == null || first.version == second.version
                && first.enabled == second.enabled && first.completed == second.completed
                && Objects.equals(first.categoryCode, second.categoryCode));
    }

    static boolean expired(ClawScheduleTask task, long now) {
        // A task is expired when completed, or when it repeats "ONCE" and its start is at or
        // before now.
        return task != null && (task.completed
                || "ONCE".equals(task.repeatType) && task.startAtMillis <= now);
    }

    static boolean skipExpired(ClawScheduleTask base, ClawScheduleTask local,
            ClawScheduleTask remote, long now) {
        // With no remote copy, either an expired base or an expired local copy means skip.
        if (remote == null) return expired(base, now) || expired(local, now);
        // A terminal cloud state is authoritative: never reactivate or edit it.
        if (expired(remote, now)) return true;
        // Skip an expired local copy unless it was edited.
        return expired(local, now) && sameRemote(local, base);
    }

    static Plan plan(ClawScheduleTask base, ClawScheduleTask local, ClawScheduleTask remote) {
        if (base == null) {
            // Neither base nor remote exists: nothing to do when local is also gone, otherwise
            // CONFLICT with no task.
            if (remote == null) return result(local == null ? Action.FORGET : Action.CONFLICT, null);
            // A new remote task is saved unless a different local copy exists.
            return result(local == null || same(local, remote) ? Action.SAVE : Action.CONFLICT,
                    remote);
        }
        if (remote == null) {
            if (local == null) return result(Action.FORGET, null);
            // Remote deleted: local is deleted too if unedited since base, otherwise CONFLICT.
            return result(same(local, base) ? Action.DELETE_LOCAL : Action.CONFLICT, null);
        }
        // A lower cloud version is stale or ambiguous.
        if (remote.version < base.version) return result(Action.CONFLICT, remote);
        // Local deleted: the remote copy is deleted only if it still equals the base in content,
        // version, state and category.
        if (local == null) return result(sameRemote(base, remote) ? Action.DELETE_REMOTE : Action.CONFLICT, remote);
        if (same(local, remote)) return result(Action.SAVE, remote);
        // Local unchanged since base, so the remote copy wins as it is.
        if (same(local, base)) return result(Action.SAVE, remote);
        // Local edits do not reopen a completed cloud row.
        if (remote.completed) return result(Action.CONFLICT, remote);

        boolean titleConflict = conflicts(base.title, local.title, remote.title);
        boolean contentConflict = conflicts(base.content, local.content, remote.content);
        // A time conflict needs local, remote and base to all differ pairwise, as conflicts does
        // for text.
        boolean timeConflict = !sameTime(base, local) && !sameTime(remote, base)
                && !sameTime(local, remote);
        boolean anyConflict = titleConflict || contentConflict || timeConflict;
        boolean resolvedByTimestamp = false;
        if (anyConflict) {
            // Local 2000 against remote 1500 resolves by timestamp; null or equal timestamps
            // cannot pick a winner.
            if (local.updatedAtMillis == null || remote.updatedAtMillis == null
                    || local.updatedAtMillis.equals(remote.updatedAtMillis)) {
                return result(Action.CONFLICT, remote);
            }
            resolvedByTimestamp = true;
        }

        // Conflicting fields take the newer side; other local edits are kept.
        ClawScheduleTask merged = remote.copy();
        if (!text(base.title).equals(text(local.title)) && (!titleConflict
                || local.updatedAtMillis > remote.updatedAtMillis)) merged.title = local.title;
        if (!text(base.content).equals(text(local.content)) && (!contentConflict
                || local.updatedAtMillis > remote.updatedAtMillis)) merged.content = local.content;
        // The four time fields move together, so start, end, timezone and repeat never mix sides.
        if (!sameTime(base, local) && (!timeConflict
                || local.updatedAtMillis > remote.updatedAtMillis)) {
            merged.startAtMillis = local.startAtMillis;
            merged.endAtMillis = local.endAtMillis;
            merged.timezone = local.timezone;
            merged.repeatType = local.repeatType;
        }
        return new Plan(Action.SAVE, merged, resolvedByTimestamp);
    }

    private static boolean conflicts(String base, String local, String remote) {
        // True only when base, local and remote texts all differ pairwise, with null read as
        // empty.
        return !text(base).equals(text(local)) && !text(base).equals(text(remote))
                && !text(local).equals(text(remote));
    }

    private static boolean sameTime(ClawScheduleTask first, ClawScheduleTask second) {
        // Start, end, timezone and repeat type are compared as one group.
        return first.startAtMillis == second.startAtMillis
                && first.endAtMillis == second.endAtMillis
                && Objects.equals(first.timezone, second.timezone)
                && Objects.equals(first.repeatType, second.repeatType);
    }

    private static String text(String value) { return value == null ? "" : value; }
    private static Plan result(Action action, ClawScheduleTask task) {
        return new Plan(action, task == null ? null : task.copy());
    }
}
