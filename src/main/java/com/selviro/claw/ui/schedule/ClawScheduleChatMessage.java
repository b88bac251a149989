/*
 * Immutable chat entry whose type constant decides how ClawScheduleChatAdapter draws it; the
 * factory methods fix the type, and only assistant messages can carry a schedule item.
 */
package com.selviro.claw.ui.schedule;

public class ClawScheduleChatMessage {
    /**
     * These values also serve as RecyclerView view types through getItemViewType.
     */
    public static final int TYPE_USER_TEXT = 1;
    public static final int TYPE_ASSISTANT_TEXT = 2;
    /**
     * Loading has no branch of its own in the adapter and falls through to the plain centred
     * label.
     */
    public static final int TYPE_LOADING = 3;
    public static final int TYPE_ERROR = 4;

    private final String id;
    private final int type;
    private final String text;
    /**
     * Null for user, loading and error messages; for assistant messages it is whatever the caller
     * passes.
     */
    private final ClawScheduleItem scheduleItem;

    /**
     * The type is not validated, so an unknown value is drawn like a loading message.
     */
    public ClawScheduleChatMessage(String id, int type, String text, ClawScheduleItem scheduleItem) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.scheduleItem = scheduleItem;
    }

    public static ClawScheduleChatMessage user(String id, String text) {
        return new ClawScheduleChatMessage(id, TYPE_USER_TEXT, text, null);
    }

    public static ClawScheduleChatMessage assistant(String id, String text, ClawScheduleItem item) {
        return new ClawScheduleChatMessage(id, TYPE_ASSISTANT_TEXT, text, item);
    }

    public static ClawScheduleChatMessage loading(String id, String text) {
        return new ClawScheduleChatMessage(id, TYPE_LOADING, text, null);
    }

    public static ClawScheduleChatMessage error(String id, String text) {
        return new ClawScheduleChatMessage(id, TYPE_ERROR, text, null);
    }

    public String getId() { return id; }
    public int getType() { return type; }
    public String getText() { return text; }
    public ClawScheduleItem getScheduleItem() { return scheduleItem; }
}
