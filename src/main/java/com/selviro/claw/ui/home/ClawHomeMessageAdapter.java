/*
 * Binds home inbox messages into rows showing a title, a time and a description with its numbers
 * highlighted. Aggregate messages take their title from localized resources, and take their
 * description from them too when the count is positive; single messages show their own text. Each
 * row captures the scope current at bind time and passes it, with the message, to the listener on
 * tap or on the accessibility dismiss action.
 */
package com.selviro.claw.ui.home;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.databinding.ItemClawHomeUpdateBinding;
import com.selviro.claw.home.ClawHomeMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ClawHomeMessageAdapter extends ListAdapter<ClawHomeMessage, ClawHomeMessageAdapter.Holder> {
    interface Listener {
        void open(String scope, ClawHomeMessage message);
        void dismiss(String scope, ClawHomeMessage message);
    }

    /**
     * Matches an integer or decimal, optionally followed by one of several counter words, so "3 条"
     * or "2.5" is coloured as a single span.
     */
    private static final Pattern QUANTITY = Pattern.compile("\\d+(?:\\.\\d+)?(?:\\s*(?:条|项|段|个|次|份))?");
    private final Listener listener;
    private String scope = "";

    ClawHomeMessageAdapter(Listener listener) {
        super(new DiffUtil.ItemCallback<ClawHomeMessage>() {
            @Override
            public boolean areItemsTheSame(ClawHomeMessage old, ClawHomeMessage current) {
                // Identity is the message id. The id, targetId, title and description are
                // dereferenced without null checks, so they must be non-null.
                return old.id.equals(current.id);
            }

            @Override
            public boolean areContentsTheSame(ClawHomeMessage old, ClawHomeMessage current) {
                return old.kind == current.kind
                        && old.aggregate == current.aggregate
                        && old.aggregateCount == current.aggregateCount
                        && old.targetId.equals(current.targetId)
                        && old.title.equals(current.title)
                        && old.description.equals(current.description)
                        && old.occurredAt == current.occurredAt;
            }
        });
        this.listener = listener;
        // Waits to restore a saved scroll position until the list has items, so the position is
        // not spent on an empty list before data arrives.
        setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY);
    }

    /**
     * Takes effect only for rows bound after the call; rows already on screen keep the scope they
     * captured.
     */
    void setScope(String value) { scope = value; }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemClawHomeUpdateBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder, getItem(position));
    }

    // 重置滑动残留状态，填充文字并挂上点击与无障碍删除动作
    void bind(Holder holder, ClawHomeMessage message) {
        holder.itemView.setTranslationX(0f);
        holder.itemView.setAlpha(1f);
        // Stored on the holder so that code holding only the ViewHolder can tell which message and
        // scope the row shows.
        holder.message = message;
        holder.scope = scope;
        // Copied into a local so both lambdas keep this bind's scope even if setScope changes the
        // field later.
        String currentScope = scope;
        Context context = holder.itemView.getContext();
        holder.binding.tvUpdateTitle.setText(localizedTitle(context, message));
        holder.binding.tvUpdateTime.setText(time(message));
        holder.binding.tvUpdateDesc.setText(localizedDescription(context, message));
        holder.itemView.setOnClickListener(view -> listener.open(currentScope, message));
        // Replacing rather than adding leaves a rebound row with one dismiss action for its latest
        // message instead of stacked old ones.
        ViewCompat.replaceAccessibilityAction(holder.itemView,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_DISMISS,
                context.getString(R.string.claw_home_message_delete),
                (view, arguments) -> {
                    listener.dismiss(currentScope, message);
                    return true;
                });
    }

    // 首页日期使用本地短格式
    static String time(ClawHomeMessage message) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe.
        // occurredAt is read as epoch milliseconds in the default time zone.
        return new SimpleDateFormat("yyyy.M.d HH:mm", Locale.getDefault())
                .format(new Date(message.occurredAt));
    }

    // 聚合摘要的标题由当前语言生成；单条事项直接使用消息自带标题
    static String localizedTitle(Context context, ClawHomeMessage message) {
        if (!message.aggregate) return message.title;
        // Any kind not listed here falls through to the recording title.
        switch (message.kind) {
            case SCHEDULE:
                return context.getString(R.string.claw_home_message_title_schedule);
            case TIMER:
                return context.getString(R.string.claw_home_message_title_timer);
            case MEMORY:
                return context.getString(R.string.claw_home_message_title_memory);
            default:
                return context.getString(R.string.claw_home_message_title_recording);
        }
    }

    static CharSequence localizedDescription(Context context, ClawHomeMessage message) {
        String value;
        // An aggregate schedule with aggregateCount 3, for example, gets the schedule string
        // formatted with 3, and that number is then highlighted. A count of 0, or a kind outside
        // the three listed, keeps the message's own description.
        if (message.aggregate && message.aggregateCount > 0) {
            long count = message.aggregateCount;
            switch (message.kind) {
                case SCHEDULE:
                    value = context.getString(R.string.claw_home_message_desc_schedule, count);
                    break;
                case TIMER:
                    value = context.getString(R.string.claw_home_message_desc_timer, count);
                    break;
                case MEMORY:
                    value = context.getString(R.string.claw_home_message_desc_memory, count);
                    break;
                default:
                    value = message.description;
                    break;
            }
        } else {
            value = message.description;
        }
        return description(context, value);
    }

    // 文本中的数量以主题色高亮
    static CharSequence description(Context context, String value) {
        SpannableString text = new SpannableString(value);
        Matcher matcher = QUANTITY.matcher(value);
        // Each match gets its own span object, because setting one span again only moves it.
        // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge.
        while (matcher.find()) {
            text.setSpan(new ForegroundColorSpan(context.getColor(R.color.claw_home_primary)),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    // 绑定时保存该行的消息与收件箱 scope
    static final class Holder extends RecyclerView.ViewHolder {
        final ItemClawHomeUpdateBinding binding;
        ClawHomeMessage message;
        String scope;

        Holder(ItemClawHomeUpdateBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
