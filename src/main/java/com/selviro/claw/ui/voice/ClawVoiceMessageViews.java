/*
 * Builds the voice conversation rows in code instead of layout files, appending each row to a
 * caller's vertical LinearLayout. user returns the bubble's TextView for the caller to fill.
 * assistant returns an Assistant holder whose reply and card column the caller fills later. cards
 * rebuilds that column from the skill cards, and each card takes its label, detail and time text
 * from categoryLabel, detail and time. A timer card's switch sends the change through TaskToggle
 * and then sets itself to the state the callback reports. Every size is given in dp and converted
 * with the display density.
 */
package com.selviro.claw.ui.voice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessVoiceSession;
import com.selviro.claw.business.ClawVoiceSkillCard;
import com.selviro.claw.manager.SettingsManager;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;

/**
 * Builds the conversation rows in code: the user's words right-aligned in a tinted bubble, the
 * assistant's reply left-aligned under its name, followed by one card per schedule, timer or
 * memory the reply created. A timer card carries a switch that turns the reminder on or off.
 */
final class ClawVoiceMessageViews {

    /** Turns a task on or off; ClawAssistant::setTaskEnabled. */
    interface TaskToggle {
        /**
         * In card, a non-null result is read as the state the server now holds. A null result
         * means the change failed, and message, if not empty, is shown to the user.
         */
        void set(String taskId, boolean enabled, ClawBusinessVoiceSession.TaskCallback callback);
    }

    /**
     * Keeps the views of one assistant row so callers can later fill the reply, refresh the name
     * and swap the cards; root is the whole row.
     */
    static final class Assistant {
        final View root;
        final ImageView avatar;
        final TextView name;
        final TextView reply;
        final LinearLayout cards;

        Assistant(View root, ImageView avatar, TextView name, TextView reply, LinearLayout cards) {
            this.root = root;
            this.avatar = avatar;
            this.name = name;
            this.reply = reply;
            this.cards = cards;
        }
    }

    /**
     * Shared by the user bubble background and the card category text.
     */
    private static final int PRIMARY = Color.rgb(99, 101, 242);

    private ClawVoiceMessageViews() {
    }

    /** Appends a user row and returns its text view; the row is the text view's parent. */
    static TextView user(LinearLayout parent) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.END);
        // The 48dp start padding, together with END gravity, keeps the right-aligned bubble clear
        // of the left edge; the assistant row mirrors this on its right side.
        row.setPadding(dp(context, 48), dp(context, 6), 0, dp(context, 6));
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(Color.WHITE);
        // rounded builds a new drawable on each call, so no two views share background state.
        text.setBackground(rounded(context, PRIMARY));
        text.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
        row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /** Appends an assistant row: name line, reply text (hidden until set) and a card column. */
    static Assistant assistant(LinearLayout parent) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, dp(context, 6), dp(context, 48), dp(context, 6));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView avatar = new ImageView(context);
        avatar.setImageResource(R.drawable.ic_claw_image1);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(avatar, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        name.setTextColor(Color.rgb(115, 115, 131));
        name.setPadding(dp(context, 6), 0, 0, 0);
        header.addView(name);
        row.addView(header);

        TextView reply = new TextView(context);
        reply.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        reply.setTextColor(Color.rgb(31, 32, 51));
        reply.setBackground(rounded(context, Color.WHITE));
        reply.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
        // Nothing in this class makes the reply visible again; the caller must show it when it
        // sets the text.
        reply.setVisibility(View.GONE);
        LinearLayout.LayoutParams replyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        replyParams.topMargin = dp(context, 4);
        row.addView(reply, replyParams);

        LinearLayout cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        row.addView(cards, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Assistant assistant = new Assistant(row, avatar, name, reply, cards);
        // Called once here so a new row shows the current name; it can be called again after a
        // rename to refresh an existing row.
        bindIdentity(assistant);
        return assistant;
    }

    /** Shows the assistant's current name (set in onboarding or settings). */
    static void bindIdentity(Assistant assistant) {
        Context context = assistant.root.getContext();
        String name = SettingsManager.getInstance().getClawName(context);
        // A null or empty stored name falls back to the default assistant name resource.
        assistant.name.setText(TextUtils.isEmpty(name)
                ? context.getString(R.string.claw_voice_assistant_name) : name);
    }

    /** Replaces the row's cards with one card per item. */
    static void cards(Assistant assistant, List<ClawVoiceSkillCard> items, TaskToggle toggle) {
        // Clearing first makes repeated calls replace the cards instead of stacking them; a null
        // list leaves the column empty.
        assistant.cards.removeAllViews();
        if (items == null) {
            return;
        }
        for (ClawVoiceSkillCard card : items) {
            assistant.cards.addView(card(assistant.cards.getContext(), card, toggle));
        }
    }

    private static View card(Context context, ClawVoiceSkillCard card, TaskToggle toggle) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(rounded(context, Color.rgb(240, 240, 252)));
        int padding = dp(context, 12);
        box.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, 8);
        // The params are set on the box itself because cards adds it without params, and the 8dp
        // top margin must survive that.
        box.setLayoutParams(params);

        TextView category = new TextView(context);
        category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        category.setTextColor(PRIMARY);
        category.setText(categoryLabel(context, card));
        box.addView(category);

        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.rgb(31, 32, 51));
        // Only a memory card with an empty title gets the fallback title; other kinds show their
        // title as given, even if it is empty.
        title.setText(card.kind == ClawVoiceSkillCard.Kind.MEMORY && TextUtils.isEmpty(card.title)
                ? context.getString(R.string.claw_voice_card_memory_title) : card.title);
        box.addView(title);

        String detail = detail(context, card);
        if (!TextUtils.isEmpty(detail)) {
            TextView detailView = new TextView(context);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            detailView.setTextColor(Color.rgb(115, 115, 131));
            detailView.setText(detail);
            box.addView(detailView);
        }

        // A null enabled value means the state is unknown, so no switch is shown; the check also
        // prevents a NullPointerException when unboxing in setChecked.
        if (card.kind == ClawVoiceSkillCard.Kind.TIMER && card.enabled != null) {
            SwitchCompat enabled = new SwitchCompat(context);
            enabled.setText(R.string.claw_voice_card_timer_toggle);
            enabled.setChecked(card.enabled);
            enabled.setOnCheckedChangeListener((view, checked) -> {
                // A change made below to put the switch back is not sent again.
                if (Boolean.TRUE.equals(view.getTag())) {
                    return;
                }
                // Disabled until the answer arrives, so the user cannot send a second change while
                // one is pending.
                view.setEnabled(false);
                // The answer is posted to the view's thread because the callback may arrive on
                // another thread, and the switch may only be touched on the UI thread.
                toggle.set(card.id, checked, (result, message) -> view.post(() -> {
                    view.setEnabled(true);
                    // The server's answer wins; without one the switch goes back.
                    boolean actual = result != null ? result : !checked;
                    if (view.isChecked() != actual) {
                        view.setTag(Boolean.TRUE);
                        view.setChecked(actual);
                        view.setTag(null);
                    }
                    // The toast appears only on failure, and only when a message came back; a
                    // successful answer shows nothing.
                    if (result == null && !TextUtils.isEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }));
            });
            box.addView(enabled);
        }
        return box;
    }

    private static String categoryLabel(Context context, ClawVoiceSkillCard card) {
        // Lowercasing with Locale.ROOT lets "Birthday" or "BIRTHDAY" match, and avoids
        // locale-specific case rules such as Turkish dotted and dotless i.
        String category = card.category == null ? "" : card.category.toLowerCase(Locale.ROOT);
        switch (category) {
            case "birthday": return context.getString(R.string.claw_voice_card_category_birthday);
            case "gathering": return context.getString(R.string.claw_voice_card_category_gathering);
            case "health": return context.getString(R.string.claw_voice_card_category_health);
            case "object": return context.getString(R.string.claw_voice_card_category_object);
            case "parking": return context.getString(R.string.claw_voice_card_category_parking);
            case "sedentary": return context.getString(R.string.claw_voice_card_category_sedentary);
            case "travel": return context.getString(R.string.claw_voice_card_category_travel);
            case "work": return context.getString(R.string.claw_voice_card_category_work);
            default: break;
        }
        // Any category not listed above falls back to a label chosen by kind; any kind other than
        // timer or memory gets the schedule label.
        switch (card.kind) {
            case TIMER: return context.getString(R.string.claw_voice_card_category_timer);
            case MEMORY: return context.getString(R.string.claw_voice_card_category_memory);
            default: return context.getString(R.string.claw_voice_card_category_schedule);
        }
    }

    private static String detail(Context context, ClawVoiceSkillCard card) {
        // A memory's content is returned as is and may be null; the caller's TextUtils.isEmpty
        // check then drops the detail line.
        if (card.kind == ClawVoiceSkillCard.Kind.MEMORY) {
            return card.content;
        }
        // An interval of zero or less is not shown as a repeat, and the timer falls through to its
        // start and end times like a schedule.
        if (card.kind == ClawVoiceSkillCard.Kind.TIMER && card.intervalValue > 0) {
            String unit;
            // Unit matching ignores case and accepts singular or plural; a null or unknown unit
            // counts as minutes. Example: intervalValue 2 with "hours" becomes "HOURS" and is
            // formatted with the hour unit and the number 2.
            switch (card.intervalUnit == null ? "" : card.intervalUnit.toUpperCase(Locale.ROOT)) {
                case "HOUR": case "HOURS": unit = context.getString(R.string.claw_voice_card_unit_hour); break;
                case "DAY": case "DAYS": unit = context.getString(R.string.claw_voice_card_unit_day); break;
                default: unit = context.getString(R.string.claw_voice_card_unit_minute); break;
            }
            return context.getString(R.string.claw_voice_card_timer_repeat, card.intervalValue, unit);
        }
        String start = time(context, card.startAt, card.timezone);
        String end = time(context, card.endAt, card.timezone);
        // The formatted strings are compared, not the instants, so two times that format the same
        // are shown once. A missing end shows the start alone.
        if (TextUtils.isEmpty(end) || end.equals(start)) {
            return start;
        }
        return start + " - " + end;
    }

    /** ISO date-times shown in the device zone; a bare date shows the date only; anything else as given. */
    private static String time(Context context, String value, String timezone) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        DateTimeFormatter dateTime = DateTimeFormatter.ofPattern(
                context.getString(R.string.claw_voice_card_pattern_datetime), Locale.getDefault());
        try {
            // Values that carry an offset or Z are shown at the same instant in the device's zone.
            return OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.systemDefault()).format(dateTime);
        } catch (DateTimeParseException ignored) {
        }
        try {
            // Replacing the space with T lets a "date time" string separated by a space parse as
            // well as standard ISO form. This form has no offset.
            LocalDateTime local = LocalDateTime.parse(value.replace(' ', 'T'));
            if (!TextUtils.isEmpty(timezone)) {
                try {
                    // An unknown or malformed zone id throws a runtime exception, which is caught
                    // here so the time is shown unconverted instead.
                    return local.atZone(ZoneId.of(timezone)).withZoneSameInstant(ZoneId.systemDefault()).format(dateTime);
                } catch (RuntimeException ignored) {
                }
            }
            // With no usable zone, the wall-clock time is shown exactly as sent.
            return local.format(dateTime);
        } catch (DateTimeParseException ignored) {
        }
        try {
            // Reached only when the value has no time part at all; it is then formatted with the
            // date-only pattern.
            return java.time.LocalDate.parse(value).format(DateTimeFormatter.ofPattern(
                    context.getString(R.string.claw_voice_card_pattern_date), Locale.getDefault()));
        } catch (DateTimeParseException ignored) {
        }
        // Text that matches none of the three forms is shown raw rather than dropped.
        return value;
    }

    private static GradientDrawable rounded(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, 12));
        return drawable;
    }

    private static int dp(Context context, float value) {
        // Rounds to the nearest pixel; for example, 12dp at density 2.75 gives 33px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
