/*
 * Renders the assistant conversation state as a scrolling list of message bubbles, keeping one row
 * per message id and rebinding only what changed. render compares the state with the bound rows,
 * calls beforeLayout to record a scroll anchor, then adds, removes, reorders and updates rows. On
 * the next frame, the pre-draw listener set by beforeLayout either pins the view to the bottom
 * while following is on, or puts the anchor row back at its old on-screen offset. Touch and scroll
 * callbacks decide following, and close stops all of it.
 */
package com.selviro.claw.ui.voice;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAssistantState;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ClawConversationRenderer implements AutoCloseable {

    private final ClawConversationScrollView scroll;
    private final LinearLayout messages;
    private final TextView empty;
    private final Map<Long, Row> rows = new LinkedHashMap<>();
    /**
     * Placeholder bubble with the waiting text, shown while the last message is the user's; the
     * next new assistant row takes it over.
     */
    private ClawVoiceMessageViews.Assistant pendingReply;
    /**
     * Id of the empty assistant message that shows the waiting text, or 0 when there is none.
     */
    private long thinkingMessageId;
    private boolean following = true;
    private boolean touching;
    /**
     * Set around scrolls made by the pre-draw listener so the scroll listener ignores them.
     */
    private boolean scrolling;
    private boolean closed;
    /**
     * First visible row before a layout, and its top relative to scrollY, used to keep the reading
     * position when not following.
     */
    private View anchor;
    private int anchorOffset;
    /**
     * Only one pre-draw listener is queued at a time; while one is queued, the scroll listener
     * leaves following alone when no finger is down.
     */
    private ViewTreeObserver.OnPreDrawListener pending;

    ClawConversationRenderer(ClawConversationScrollView scroll, LinearLayout messages,
                             TextView empty) {
        this.scroll = scroll;
        this.messages = messages;
        this.empty = empty;
        scroll.setGestureListener(ev -> {
            anchor = null;
            // Any touch drops the anchor; a finger down stops following, and lifting resumes it
            // only if the view was left near the bottom.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touching = true;
                following = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touching = false;
                following = atBottom();
            }
        });
        scroll.setOnScrollChangeListener((v, x, y, ox, oy) -> {
            // While no finger is down and no layout is pending, a scroll upward re-checks the
            // bottom, and any other scroll restarts following once it reaches the bottom.
            if (scrolling) return;
            if (touching) following = atBottom();
            else if (pending == null) {
                if (y < oy) following = atBottom();
                else if (atBottom()) following = true;
            }
        });
    }

    /**
     * Within 32dp of the maximum scroll counts as the bottom; at density 2.0 that is 64px, so with
     * maxY 1000 any scrollY from 936 qualifies.
     */
    private boolean atBottom() {
        int maxY = messages.getHeight() - scroll.getHeight() + scroll.getPaddingTop()
                + scroll.getPaddingBottom();
        return maxY - scroll.getScrollY() <= Math.round(32f
                * scroll.getResources().getDisplayMetrics().density);
    }

    /**
     * Must run before render changes the children, so the anchor is measured against the old
     * layout.
     */
    private void beforeLayout() {
        if (pending != null) return;
        anchor = null;
        // The anchor is the first row whose bottom is below the top edge; the offset is negative
        // when the row is partly scrolled off, e.g. top 400 at scrollY 450 gives -50.
        if (!touching) for (Row row : rows.values()) {
            if (row.root.getBottom() > scroll.getScrollY()) {
                anchor = row.root;
                anchorOffset = row.root.getTop() - scroll.getScrollY();
                break;
            }
        }
        pending = () -> {
            ViewTreeObserver observer = scroll.getViewTreeObserver();
            // The listener removes itself, so it runs for the next frame only.
            if (observer.isAlive()) observer.removeOnPreDrawListener(pending);
            pending = null;
            if (!closed && !touching) {
                scrolling = true;
                if (following) {
                    int maxY = Math.max(0, messages.getHeight() - scroll.getHeight()
                            + scroll.getPaddingTop() + scroll.getPaddingBottom());
                    scroll.scrollTo(0, maxY);
                } else if (anchor != null && anchor.getParent() == messages) {
                    scroll.scrollTo(0, anchor.getTop() - anchorOffset);
                }
                scrolling = false;
            }
            anchor = null;
            return true;
        };
        scroll.getViewTreeObserver().addOnPreDrawListener(pending);
    }

    void refreshAssistantIdentity() {
        if (closed) return;
        for (Row row : rows.values()) if (row.assistant != null) {
            ClawVoiceMessageViews.bindIdentity(row.assistant);
        }
        if (pendingReply != null) ClawVoiceMessageViews.bindIdentity(pendingReply);
    }

    void render(ClawAssistantState state) {
        if (closed) return;
        List<ClawAssistantState.Message> current = state.messages;
        ClawAssistantState.Message last = current.isEmpty()
                ? null : current.get(current.size() - 1);
        boolean waiting = state.status == ClawAssistantState.Status.WAITING && !state.playing;
        // After a user message or an empty list, a separate placeholder shows the wait; when the
        // last message is an assistant message that is still empty and not interrupted, its own
        // row shows it instead.
        boolean showWait = waiting && (last == null || last.user);
        long thinkingId = waiting && last != null && !last.user
                && !last.interrupted && last.text.isEmpty() && last.cards.isEmpty()
                ? last.id : 0;
        // Messages are compared by reference, so any new Message object forces an update, and an
        // unchanged state returns without touching views.
        boolean changed = rows.size() != current.size()
                || (pendingReply != null) != showWait || thinkingMessageId != thinkingId;
        for (ClawAssistantState.Message message : current) {
            Row row = rows.get(message.id);
            if (row == null || row.last != message) {
                changed = true;
                break;
            }
        }
        if (!changed) return;

        beforeLayout();
        thinkingMessageId = thinkingId;

        Set<Long> live = new HashSet<>();
        for (ClawAssistantState.Message message : current) {
            live.add(message.id);
        }
        Iterator<Map.Entry<Long, Row>> removed = rows.entrySet().iterator();
        while (removed.hasNext()) {
            Map.Entry<Long, Row> item = removed.next();
            if (!live.contains(item.getKey())) {
                messages.removeView(item.getValue().root);
                removed.remove();
            }
        }
        empty.setVisibility(View.GONE);

        // Rows fill child indices from 1 upward.
        int position = 1;
        for (ClawAssistantState.Message message : current) {
            Row row = rows.get(message.id);
            if (row == null) {
                row = new Row();
                if (message.user) {
                    row.user = ClawVoiceMessageViews.user(messages);
                    row.root = (View) row.user.getParent();
                } else {
                    // Once waiting ends, the placeholder becomes this reply's row, so the same
                    // bubble turns into the answer.
                    if (pendingReply != null && !showWait) {
                        row.assistant = pendingReply;
                        pendingReply = null;
                    } else {
                        row.assistant = ClawVoiceMessageViews.assistant(messages);
                    }
                    row.root = row.assistant.root;
                }
                rows.put(message.id, row);
            }
            // Only a row at the wrong index is moved, so the order matches the state without
            // re-adding every view.
            if (messages.indexOfChild(row.root) != position) {
                messages.removeView(row.root);
                messages.addView(row.root, position);
            }
            position++;

            boolean thinking = !message.user && message.id == thinkingId;
            // Past this point, only fields that differ from the last bound message are rebound.
            if (row.last == message && row.thinking == thinking) continue;
            if (row.user != null) {
                if (row.last == null || !row.last.text.equals(message.text)) {
                    row.user.setText(message.text);
                }
            } else {
                if (row.last == null || !row.last.text.equals(message.text)
                        || row.thinking != thinking) {
                    row.assistant.reply.setText(thinking
                            ? messages.getContext()
                            .getString(R.string.claw_voice_waiting) : message.text);
                    row.assistant.reply.setVisibility(thinking || !message.text.isEmpty()
                            ? View.VISIBLE : View.GONE);
                }
                // Cards are rebuilt only when the list differs by equals; card toggles go to
                // ClawAssistant.setTaskEnabled.
                if (row.last == null || !row.last.cards.equals(message.cards)) {
                    ClawVoiceMessageViews.cards(row.assistant, message.cards,
                            ClawAssistant::setTaskEnabled);
                }
            }
            row.thinking = thinking;
            row.last = message;
        }

        if (showWait) {
            if (pendingReply == null) {
                pendingReply = ClawVoiceMessageViews.assistant(messages);
                pendingReply.reply.setText(R.string.claw_voice_waiting);
                pendingReply.reply.setVisibility(View.VISIBLE);
            }
        } else if (pendingReply != null) {
            messages.removeView(pendingReply.root);
            pendingReply = null;
        }
    }

    @Override
    public void close() {
        // The closed flag also stops a listener that has already fired and any later render; rows
        // are forgotten, but their views stay in the layout.
        closed = true;
        if (pending != null && scroll.getViewTreeObserver().isAlive()) {
            scroll.getViewTreeObserver().removeOnPreDrawListener(pending);
        }
        pending = null;
        scroll.setGestureListener(null);
        scroll.setOnScrollChangeListener(null);
        rows.clear();
        pendingReply = null;
        anchor = null;
    }

    /**
     * Views for one message: only one of assistant and user is set, and last is the message they
     * were bound from.
     */
    private static final class Row {
        View root;
        ClawVoiceMessageViews.Assistant assistant;
        TextView user;
        ClawAssistantState.Message last;
        boolean thinking;
    }
}
