/*
 * Renders the schedule chat as rows whose views are built in code rather than inflated from
 * layouts. Every row is an empty vertical LinearLayout that bind clears and refills according to
 * the message type. User text becomes a right-aligned bubble. Assistant text gets an avatar header
 * with the clock time and assistant name, the reply, and an optional schedule preview card. Error
 * messages and every other type, including loading, become a centred coloured label.
 * submitMessages replaces the whole list and redraws everything.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClawScheduleChatAdapter extends RecyclerView.Adapter<ClawScheduleChatAdapter.ChatViewHolder> {
    private final List<ClawScheduleChatMessage> messages = new ArrayList<>();

    public void submitMessages(List<ClawScheduleChatMessage> value) {
        messages.clear();
        if (value != null) messages.addAll(value);
        notifyDataSetChanged();
    }

    /**
     * Using the message type as the view type keeps holders pooled per type, although every holder
     * starts out identical and is rebuilt in bind.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getType();
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp(context, 8), 0, dp(context, 8));
        // RecyclerView.LayoutParams are needed here because the root is a direct child of the
        // RecyclerView.
        root.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ChatViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Static copy of the holder's dp helper, because onCreateViewHolder has no holder to call; for
     * example, 8dp at density 3 rounds to 24px.
     */
    private static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout root;

        ChatViewHolder(@NonNull View itemView) {
            super(itemView);
            root = (LinearLayout) itemView;
        }

        void bind(ClawScheduleChatMessage message) {
            Context context = root.getContext();
            // A recycled holder still has the previous message's children, so without clearing
            // them rows would stack the old and new content.
            root.removeAllViews();
            if (message.getType() == ClawScheduleChatMessage.TYPE_USER_TEXT) {
                bindUser(context, message.getText());
            } else if (message.getType() == ClawScheduleChatMessage.TYPE_ASSISTANT_TEXT) {
                bindAssistant(context, message.getText(), message.getScheduleItem());
            } else if (message.getType() == ClawScheduleChatMessage.TYPE_ERROR) {
                // Errors get a red label; the final else covers TYPE_LOADING and any unknown type
                // with a blue-violet label.
                bindPlain(context, message.getText(), 0xFFE84D4F);
            } else {
                bindPlain(context, message.getText(), 0xFF6365F2);
            }
        }

        private void bindUser(Context context, String text) {
            LinearLayout row = new LinearLayout(context);
            // The row fills the width and gravity END pushes the wrapped bubble to the right edge.
            row.setGravity(Gravity.END);
            row.setLayoutParams(matchWrap());
            TextView bubble = textView(context, 17, 0xFF2F3036);
            bubble.setText(text);
            // Capping the bubble at 280dp makes long user text wrap instead of spanning the row.
            bubble.setMaxWidth(dp(context, 280));
            bubble.setBackgroundResource(R.drawable.claw_home_card_bg);
            bubble.setPadding(dp(context, 24), dp(context, 16), dp(context, 24), dp(context, 16));
            row.addView(bubble, wrapWrap());
            root.addView(row);
        }

        private void bindAssistant(Context context, String text, ClawScheduleItem item) {
            LinearLayout header = new LinearLayout(context);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setLayoutParams(matchWrap());
            ImageView avatar = new ImageView(context);
            avatar.setImageResource(R.drawable.ic_claw_image3);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            header.addView(avatar, new LinearLayout.LayoutParams(dp(context, 44), dp(context, 44)));
            LinearLayout title = new LinearLayout(context);
            title.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 lets the title column take all the header width left after
            // the 44dp avatar.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            titleParams.setMargins(dp(context, 12), 0, 0, 0);
            TextView time = textView(context, 16, 0xFF6365F2);
            // The time shown is the clock at bind time in 24-hour HH:mm, for example 14:05,
            // because the message itself carries no timestamp.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            time.setText(format.format(new Date()));
            time.setTypeface(null, Typeface.BOLD);
            TextView name = textView(context, 14, 0xFF2F3036);
            name.setText(R.string.claw_schedule_voice_assistant_name);
            title.addView(time);
            title.addView(name);
            header.addView(title, titleParams);
            root.addView(header);

            TextView reply = textView(context, 17, 0xFF2F3036);
            reply.setText(text);
            // Adds 5dp of extra spacing between lines while keeping the spacing multiplier at 1.
            reply.setLineSpacing(dp(context, 5), 1);
            LinearLayout.LayoutParams replyParams = matchWrap();
            replyParams.setMargins(0, dp(context, 18), 0, 0);
            root.addView(reply, replyParams);
            // The preview is added only for assistant messages that carry a schedule item.
            if (item != null) addSchedulePreview(context, item);
        }

        /**
         * Adds a row with a dot, the bold time range and a category tag, and then below it a card
         * with the item's title and note.
         */
        private void addSchedulePreview(Context context, ClawScheduleItem item) {
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lineParams = matchWrap();
            lineParams.setMargins(0, dp(context, 22), 0, 0);

            View dot = new View(context);
            dot.setBackgroundResource(R.drawable.claw_schedule_dot_active);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                    dp(context, 8), dp(context, 8));
            dotParams.setMargins(dp(context, 20), 0, dp(context, 22), 0);
            line.addView(dot, dotParams);
            TextView time = textView(context, 17, 0xFF6365F2);
            time.setText(item.getTimeRange());
            time.setTypeface(null, Typeface.BOLD);
            line.addView(time);
            TextView category = textView(context, 15, 0xFF23A9B5);
            category.setText(item.getCategory());
            category.setGravity(Gravity.CENTER);
            category.setTypeface(null, Typeface.BOLD);
            // Every category uses the same tag drawable and the same fixed text colour, whatever
            // the category is.
            category.setBackgroundResource(R.drawable.claw_schedule_tag_travel);
            LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, dp(context, 30));
            categoryParams.setMargins(dp(context, 18), 0, 0, 0);
            category.setMinWidth(dp(context, 58));
            line.addView(category, categoryParams);
            root.addView(line, lineParams);

            TextView content = textView(context, 16, 0xFF2F3036);
            // The note goes on its own line only when it is non-empty, so title "Flight" with note
            // "Gate 5" gives "Flight\nGate 5", and an empty note gives just "Flight".
            String suffix = TextUtils.isEmpty(item.getNote()) ? "" : "\n" + item.getNote();
            content.setText(item.getTitle() + suffix);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setLineSpacing(dp(context, 5), 1);
            content.setBackgroundResource(R.drawable.claw_home_card_bg);
            content.setPadding(dp(context, 24), 0, dp(context, 24), 0);
            // The card has a fixed height of 112dp with vertically centred text, and a 72dp start
            // margin sets it in from the dot row.
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 112));
            contentParams.setMargins(dp(context, 72), dp(context, 10), 0, 0);
            root.addView(content, contentParams);
        }

        private void bindPlain(Context context, String text, int color) {
            TextView label = textView(context, 16, color);
            label.setGravity(Gravity.CENTER);
            label.setText(text);
            label.setPadding(0, dp(context, 12), 0, dp(context, 12));
            root.addView(label, matchWrap());
        }

        private TextView textView(Context context, int sp, int color) {
            TextView view = new TextView(context);
            // Turning off font padding keeps the text height close to the dp spacing set around
            // it.
            view.setIncludeFontPadding(false);
            view.setTextColor(color);
            // The int is passed to setTextSize(float), which reads it in scaled pixels, so text
            // follows the user's font size setting.
            view.setTextSize(sp);
            return view;
        }

        private LinearLayout.LayoutParams matchWrap() {
            return new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private LinearLayout.LayoutParams wrapWrap() {
            return new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private int dp(Context context, float value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}
