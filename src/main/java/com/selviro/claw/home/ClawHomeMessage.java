/*
 * Immutable inbox item with a kind, target id, title, description and event time, plus an
 * aggregate flag and count. The shorter constructors chain to the full one. That constructor
 * rejects a missing id, missing kind or non-positive time, and replaces null fields with empty
 * text or a kind-based default title. valid repeats these checks for instances that skipped the
 * constructor.
 */
package com.selviro.claw.home;

/** One immutable inbox item. */
public final class ClawHomeMessage {
    public final String id;
    public final Kind kind;
    public final String targetId;
    public final String title;
    public final String description;
    public final long occurredAt;
    public final boolean aggregate;
    /**
     * Count carried by aggregate rows; the public constructors always set it to 0.
     */
    public final long aggregateCount;

    public ClawHomeMessage(
            String id, Kind kind, String targetId, String title, String description, long occurredAt) {
        this(id, kind, targetId, title, description, occurredAt, false);
    }

    public ClawHomeMessage(
            String id, Kind kind, String targetId, String title,
            String description, long occurredAt, boolean aggregate) {
        this(id, kind, targetId, title, description, occurredAt, aggregate, 0);
    }

    ClawHomeMessage(
            String id, Kind kind, String targetId, String title,
            String description, long occurredAt, boolean aggregate, long aggregateCount) {
        // occurredAt must be strictly positive, so a zero or negative timestamp throws rather than
        // producing an undated row.
        if (id == null || id.trim().isEmpty() || kind == null || occurredAt <= 0) {
            throw new IllegalArgumentException("Message identity, type and event time are required");
        }
        this.id = id;
        this.kind = kind;
        this.targetId = targetId == null ? "" : targetId;
        // A blank title such as "  " is replaced just like null, e.g. a TIMER message gets the
        // TIMER default.
        this.title = title == null || title.trim().isEmpty() ? defaultTitle(kind) : title;
        this.description = description == null ? "" : description;
        this.occurredAt = occurredAt;
        this.aggregate = aggregate;
        this.aggregateCount = aggregateCount;
    }

    /** Gson can bypass constructor validation when loading client-scoped preferences. */
    public boolean valid() {
        // Also checks the fields the constructor normalises, since an instance built without the
        // constructor may hold null targetId, title or description.
        return id != null && !id.trim().isEmpty() && kind != null && occurredAt > 0
                && targetId != null && title != null && description != null;
    }

    public static String defaultTitle(Kind kind) {
        switch (kind) {
            case MEMORY:
                return "记忆碎片";
            case SCHEDULE:
                return "每日日程";
            case TIMER:
                return "定时任务";
            // RECORDING, the only kind not listed above, takes this branch.
            default:
                return "录音总结";
        }
    }

    public enum Kind {MEMORY, SCHEDULE, TIMER, RECORDING}
}
