/*
 * Binds one kind of onboarding option (color swatch, badge or choice card) into a RecyclerView and
 * tracks one selected value. The type given at construction fixes the layout, margins and size of
 * every row, and together with tall it picks the fallback icon group. submitList replaces the
 * options and the selection. A tap on an unselected row updates selectedValue, redraws only the
 * old and new rows, tells the listener and, for speech cards, scrolls the tapped card into view.
 * Icon strings are resolved either to a local drawable, to an image loaded through Glide, or to
 * plain text.
 */
package com.selviro.claw.ui.settings;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.Glide;
import com.selviro.claw.R;
import com.selviro.claw.databinding.ItemClawOnboardingBadgeBinding;
import com.selviro.claw.databinding.ItemClawOnboardingChoiceBinding;
import com.selviro.claw.databinding.ItemClawOnboardingColorBinding;
import com.selviro.claw.ui.onboarding.ClawOnboardingConfig;

import java.util.ArrayList;
import java.util.List;

public class ClawSettingsOptionAdapter extends RecyclerView.Adapter<ClawSettingsOptionAdapter.OptionViewHolder> {
    /**
     * These constants are also the view types; only color and badge have their own layouts, and
     * every other value, speech and voice included, inflates the choice layout.
     */
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_CHOICE = 1;
    public static final int TYPE_BADGE = 2;
    public static final int TYPE_SPEECH = 3;
    public static final int TYPE_VOICE = 4;

    public interface OnOptionClickListener {
        void onOptionSelected(ClawOnboardingConfig.Option option);
    }

    private final int optionType;
    /**
     * Read only by optionGroup, where it chooses the personality or the speech fallback icon group
     * for choice and speech types.
     */
    private final boolean tall;
    private final OnOptionClickListener listener;
    private final List<ClawOnboardingConfig.Option> options = new ArrayList<>();
    /**
     * An empty value means nothing is selected, because indexOf and optionMatches match no row
     * against an empty string.
     */
    private String selectedValue = "";
    /**
     * Affects only TYPE_SPEECH rows: true gives fixed-width side-by-side cards, false gives
     * full-width rows with a 112dp minimum height.
     */
    private boolean speechHorizontal = true;

    public ClawSettingsOptionAdapter(int optionType, boolean tall, OnOptionClickListener listener) {
        this.optionType = optionType;
        this.tall = tall;
        this.listener = listener;
    }

    /**
     * Copies the options into this adapter's own list; a null list leaves it empty and a null
     * selection becomes "" (no row selected).
     */
    public void submitList(List<ClawOnboardingConfig.Option> newOptions, String selectedValueNew) {
        options.clear();
        if (newOptions != null) {
            options.addAll(newOptions);
        }
        selectedValue = selectedValueNew == null ? "" : selectedValueNew;
        notifyDataSetChanged();
    }

    /**
     * Returns early when the value is unchanged; otherwise every row is rebound because width,
     * margins and minimum height are computed during each bind.
     */
    public void setSpeechHorizontal(boolean horizontal) {
        if (speechHorizontal == horizontal) {
            return;
        }
        speechHorizontal = horizontal;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewBinding binding = viewType == TYPE_COLOR
                ? ItemClawOnboardingColorBinding.inflate(inflater, parent, false)
                : viewType == TYPE_BADGE
                ? ItemClawOnboardingBadgeBinding.inflate(inflater, parent, false)
                : ItemClawOnboardingChoiceBinding.inflate(inflater, parent, false);
        // The parent passed here is the RecyclerView itself; the holder keeps it so binding can
        // read its width and padding and clicks can scroll it.
        return new OptionViewHolder(binding, (RecyclerView) parent);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        ClawOnboardingConfig.Option option = options.get(position);
        // Selection goes through optionMatches, so a row can count as selected through a badge or
        // fallback-icon match as well as through its plain value.
        boolean selected = optionMatches(option, selectedValue);
        // Runs on every bind because a recycled view may still carry layout params from an earlier
        // orientation or list width.
        applyOptionItemLayout(holder.itemView, holder.recyclerView);

        if (holder.binding instanceof ItemClawOnboardingColorBinding) {
            bindColorItem((ItemClawOnboardingColorBinding) holder.binding, option, selected);
        } else if (holder.binding instanceof ItemClawOnboardingBadgeBinding) {
            bindBadgeItem((ItemClawOnboardingBadgeBinding) holder.binding, option, selected);
        } else if (holder.binding instanceof ItemClawOnboardingChoiceBinding) {
            bindChoiceItem((ItemClawOnboardingChoiceBinding) holder.binding, option, selected);
        }

        // Re-checks against the current selectedValue rather than the bound flag, so a tap on a
        // row that is already selected does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (optionMatches(option, selectedValue)) {
                return;
            }
            String previousSelected = selectedValue;
            selectedValue = option.getValue();
            // Redraws the previously selected row to remove its highlight; notifyChanged skips
            // NO_POSITION when nothing was selected or the old value is no longer in the list.
            notifyChanged(indexOf(previousSelected));
            // Read at click time because the row may have moved since it was bound; NO_POSITION
            // makes both notifyChanged and the scroll skip it.
            int clickedPosition = holder.getBindingAdapterPosition();
            notifyChanged(clickedPosition);
            if (listener != null) {
                listener.onOptionSelected(option);
            }
            if (optionType == TYPE_SPEECH) {
                scrollSpeechItemIntoView(holder.recyclerView, clickedPosition);
            }
        });
    }

    /**
     * Aligns the tapped card's leading edge with the list's leading padding plus the card's
     * margin, but only when the card is not already fully visible.
     */
    private void scrollSpeechItemIntoView(RecyclerView recyclerView, int position) {
        if (recyclerView == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        boolean isHorizontal = linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
        View itemView = linearLayoutManager.findViewByPosition(position);
        if (itemView != null) {
            int start = isHorizontal ? itemView.getLeft() : itemView.getTop();
            int end = isHorizontal ? itemView.getRight() : itemView.getBottom();
            int visibleStart = isHorizontal ? recyclerView.getPaddingLeft() : recyclerView.getPaddingTop();
            int visibleEnd = isHorizontal
                    ? recyclerView.getWidth() - recyclerView.getPaddingRight()
                    : recyclerView.getHeight() - recyclerView.getPaddingBottom();
            // The card lies entirely within the padded viewport, so no scroll is needed.
            if (start >= visibleStart && end <= visibleEnd) {
                return;
            }
        }

        int itemMargin = 0;
        if (itemView != null && itemView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            itemMargin = isHorizontal ? params.leftMargin : params.topMargin;
        }

        // The card is not laid out, so the layout manager scrolls until it appears instead of
        // using a measured offset.
        if (itemView == null) {
            recyclerView.smoothScrollToPosition(position);
            return;
        }

        // Example: padding 16, margin 24 and a card whose left edge is at -100 give a delta of
        // -100 - 40 = -140, which scrolls toward the start until the card's left edge sits at 40.
        int targetOffset = isHorizontal ? recyclerView.getPaddingLeft() + itemMargin : recyclerView.getPaddingTop() + itemMargin;
        int currentOffset = isHorizontal ? itemView.getLeft() : itemView.getTop();
        int delta = currentOffset - targetOffset;
        if (isHorizontal) {
            recyclerView.smoothScrollBy(delta, 0);
        } else {
            recyclerView.smoothScrollBy(0, delta);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position shares one view type, so all rows in one adapter use the same layout.
        return optionType;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public int getSelectedPosition() {
        return indexOf(selectedValue);
    }

    /**
     * Returns the first row that optionMatches accepts, which can be a badge or fallback match as
     * well as an equal value.
     */
    private int indexOf(String value) {
        if (TextUtils.isEmpty(value)) {
            return RecyclerView.NO_POSITION;
        }
        for (int i = 0; i < options.size(); i++) {
            if (optionMatches(options.get(i), value)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private void notifyChanged(int position) {
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    private void applyOptionItemLayout(View itemView, RecyclerView recyclerView) {
        // Side margins: 0dp for color, 8dp for badge, 12dp for the rest; top and bottom margins
        // are 8dp for color and vertical speech rows and 10dp otherwise.
        int horizontalMarginDp = optionType == TYPE_COLOR ? 0 : optionType == TYPE_BADGE ? 8 : 12;
        int verticalMarginDp = optionType == TYPE_SPEECH && !speechHorizontal ? 8 : optionType == TYPE_COLOR ? 8 : 10;
        // Width example for the line below: a 1000px list with 40px side padding at density 2
        // gives (920 × 0.46 = 423) minus 48px of margin, which is 375px; before the list is
        // measured its width is 0, and the result is clamped to 1.
        boolean vertical = optionType == TYPE_SPEECH && !speechHorizontal;
        // Horizontal speech cards take a fixed share of the visible list width.
        int widthPx = optionType == TYPE_SPEECH && speechHorizontal
                ? Math.max(1, (int) ((recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()) * 0.46f) - dp(itemView, horizontalMarginDp * 2))
                : ViewGroup.LayoutParams.MATCH_PARENT;
        // Setting 0 for the other layouts clears a 112dp minimum left on a recycled view from the
        // vertical speech layout.
        itemView.setMinimumHeight(vertical ? dp(itemView, 112) : 0);

        // Color swatches get a fixed 80dp height; the other layouts wrap their content.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                widthPx,
                optionType == TYPE_COLOR ? dp(itemView, 80) : ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(
                dp(itemView, horizontalMarginDp),
                dp(itemView, verticalMarginDp),
                dp(itemView, horizontalMarginDp),
                dp(itemView, verticalMarginDp)
        );
        itemView.setLayoutParams(lp);
    }

    /**
     * The 2dp ring in the primary color is built on every bind but shown only for the selected
     * swatch.
     */
    private void bindColorItem(ItemClawOnboardingColorBinding colorBinding, ClawOnboardingConfig.Option option, boolean selected) {
        FrameLayout root = colorBinding.getRoot();
        root.setBackground(null);

        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.TRANSPARENT);
        ring.setStroke(dp(root, 2), color(root, R.color.claw_onboarding_primary));
        colorBinding.selectionRing.setBackground(ring);
        colorBinding.selectionRing.setVisibility(selected ? View.VISIBLE : View.GONE);
        root.setSelected(selected);

        // Uses the option's own icon with no fallback; without an image reference, the value
        // string is drawn as a colored dot.
        if (isImageIcon(option.getIcon())) {
            colorBinding.iconView.setVisibility(View.VISIBLE);
            colorBinding.colorDot.setVisibility(View.GONE);
            Glide.with(root.getContext())
                    .load(imageModel(root, option.getIcon()))
                    .into(colorBinding.iconView);
        } else {
            colorBinding.iconView.setVisibility(View.GONE);
            colorBinding.colorDot.setVisibility(View.VISIBLE);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // safeColor turns an unparseable value into the fixed default color instead of
            // throwing.
            dot.setColor(safeColor(option.getValue()));
            colorBinding.colorDot.setBackground(dot);
        }
    }

    private void bindChoiceItem(ItemClawOnboardingChoiceBinding choiceBinding, ClawOnboardingConfig.Option option, boolean selected) {
        LinearLayout root = choiceBinding.getRoot();
        // Selected cards get a 3dp primary-color stroke; unselected cards get a 1dp border-color
        // stroke, both with a 24dp radius.
        root.setBackground(selected
                ? strokedCard(root, color(root, R.color.claw_onboarding_primary), dp(root, 3), dp(root, 24))
                : strokedCard(root, color(root, R.color.claw_onboarding_input_border), dp(root, 1), dp(root, 24)));

        bindOptionIcon(root, choiceBinding.iconView, choiceBinding.iconText, option, selected);
        choiceBinding.titleView.setText(option.getTitle());
        choiceBinding.titleView.setTextColor(selected ? color(root, R.color.claw_onboarding_primary) : color(root, R.color.claw_onboarding_option_inactive));
        choiceBinding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, root.getResources().getDimension(R.dimen.claw_settings_text_option));
        choiceBinding.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, root.getResources().getDimension(R.dimen.claw_settings_text_description));
        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) choiceBinding.titleView.getLayoutParams();
        // The 16dp gap above the title is added only when an icon, either the option's own or its
        // fallback, will show.
        titleLayoutParams.setMargins(0, TextUtils.isEmpty(displayIcon(option)) ? 0 : dp(root, 16), 0, 0);
        choiceBinding.titleView.setLayoutParams(titleLayoutParams);

        if (!TextUtils.isEmpty(option.getDescription())) {
            choiceBinding.descriptionView.setVisibility(View.VISIBLE);
            choiceBinding.descriptionView.setText(option.getDescription());
            choiceBinding.descriptionView.setTextColor(selected ? color(root, R.color.claw_onboarding_text_secondary) : color(root, R.color.claw_onboarding_option_inactive));
        } else {
            choiceBinding.descriptionView.setVisibility(View.GONE);
        }
    }

    private void bindBadgeItem(ItemClawOnboardingBadgeBinding badgeBinding, ClawOnboardingConfig.Option option, boolean selected) {
        FrameLayout root = badgeBinding.getRoot();
        // Same stroke rule as choice cards, with a 22dp radius.
        root.setBackground(selected
                ? strokedCard(root, color(root, R.color.claw_onboarding_primary), dp(root, 3), dp(root, 22))
                : strokedCard(root, color(root, R.color.claw_onboarding_input_border), dp(root, 1), dp(root, 22)));

        String icon = displayIcon(option);
        if (isImageIcon(icon)) {
            badgeBinding.iconView.setVisibility(View.VISIBLE);
            badgeBinding.textView.setVisibility(View.GONE);
            loadIcon(root, badgeBinding.iconView, icon, fallbackIcon(option));
        } else {
            badgeBinding.iconView.setVisibility(View.GONE);
            badgeBinding.textView.setVisibility(View.VISIBLE);
            // The text branch shows the option's own icon string, or the title when that is empty,
            // not the fallback icon.
            badgeBinding.textView.setText(TextUtils.isEmpty(option.getIcon()) ? option.getTitle() : option.getIcon());
            badgeBinding.textView.setTextColor(selected ? color(root, R.color.claw_onboarding_primary) : color(root, R.color.claw_onboarding_option_inactive));
        }
    }

    /**
     * Hides both icon views when no icon or fallback exists; otherwise it shows the image view for
     * image references or the text view for any other string.
     */
    private void bindOptionIcon(View root, ImageView iconView, TextView iconText, ClawOnboardingConfig.Option option, boolean selected) {
        String icon = displayIcon(option);
        if (TextUtils.isEmpty(icon)) {
            iconView.setVisibility(View.GONE);
            iconText.setVisibility(View.GONE);
            return;
        }
        if (isImageIcon(icon)) {
            iconView.setVisibility(View.VISIBLE);
            iconText.setVisibility(View.GONE);
            loadIcon(root, iconView, icon, fallbackIcon(option));
        } else {
            iconView.setVisibility(View.GONE);
            iconText.setVisibility(View.VISIBLE);
            iconText.setText(icon);
            iconText.setTextColor(selected ? color(root, R.color.claw_onboarding_primary) : color(root, R.color.claw_onboarding_option_inactive));
        }
    }

    /**
     * Checks in order: an empty value or null option never matches, then the option's badge match,
     * then one special symbol-to-title pair, then equality with the badge-group fallback icon.
     */
    private boolean optionMatches(ClawOnboardingConfig.Option option, String value) {
        String target = value == null ? "" : value;
        if (TextUtils.isEmpty(target) || option == null) {
            return false;
        }
        if (option.matchesBadge(target)) {
            return true;
        }
        if ("\u26a1".equals(target) && "1".equals(option.getTitle())) {
            return true;
        }
        // Always uses the badge group, whatever this adapter's type, and passes the value being
        // tested as the target.
        String fallback = ClawOnboardingConfig.localFallbackIcon(ClawOnboardingConfig.OPTION_GROUP_BADGE, option, target);
        return !TextUtils.isEmpty(fallback) && target.equals(fallback);
    }

    private String displayIcon(ClawOnboardingConfig.Option option) {
        if (option == null) {
            return "";
        }
        String icon = option.getIcon();
        return TextUtils.isEmpty(icon) ? fallbackIcon(option) : icon;
    }

    /**
     * Looks up the fallback in this adapter's own group with an empty target; the group is empty
     * for the color and voice types.
     */
    private String fallbackIcon(ClawOnboardingConfig.Option option) {
        return ClawOnboardingConfig.localFallbackIcon(optionGroup(), option, "");
    }

    private String optionGroup() {
        if (optionType == TYPE_BADGE) {
            return ClawOnboardingConfig.OPTION_GROUP_BADGE;
        }
        if (optionType == TYPE_CHOICE || optionType == TYPE_SPEECH) {
            return tall ? ClawOnboardingConfig.OPTION_GROUP_PERSONALITY : ClawOnboardingConfig.OPTION_GROUP_SPEECH;
        }
        return "";
    }

    private void loadIcon(View host, ImageView imageView, String icon, String fallbackIcon) {
        int localResId = localIconResId(host, icon);
        if (localResId != 0) {
            // Clears any Glide request on this view first, so a load started by an earlier bind
            // cannot replace the local drawable when it finishes.
            Glide.with(host.getContext()).clear(imageView);
            imageView.setImageResource(localResId);
            return;
        }

        // The icon is not a resolvable local drawable, so Glide loads it and falls back to the
        // local fallback drawable when the load fails.
        int fallbackResId = localIconResId(host, fallbackIcon);
        if (fallbackResId != 0) {
            Glide.with(host.getContext())
                    .load(imageModel(host, icon))
                    .error(fallbackResId)
                    .into(imageView);
            return;
        }

        Glide.with(host.getContext())
                .load(imageModel(host, icon))
                .into(imageView);
    }

    /**
     * Only these prefixes count as image references; any other non-empty string is shown as text.
     */
    private boolean isImageIcon(String icon) {
        return !TextUtils.isEmpty(icon)
                && (icon.startsWith("http://")
                || icon.startsWith("https://")
                || icon.startsWith("file://")
                || icon.startsWith("android.resource://")
                || icon.startsWith("res:")
                || icon.startsWith("/"));
    }

    /**
     * A "res:name" icon becomes the drawable id found under that name in this package; if no
     * drawable matches, the raw string is returned for Glide to load.
     */
    private Object imageModel(View host, String icon) {
        if (!TextUtils.isEmpty(icon) && icon.startsWith("res:")) {
            String resourceName = icon.substring("res:".length());
            int resId = host.getResources().getIdentifier(resourceName, "drawable", host.getContext().getPackageName());
            if (resId != 0) {
                return resId;
            }
        }
        return icon;
    }

    /**
     * Returns 0 when the icon lacks the "res:" prefix or no drawable with that name exists, which
     * loadIcon treats as "not local".
     */
    private int localIconResId(View host, String icon) {
        if (TextUtils.isEmpty(icon) || !icon.startsWith("res:")) {
            return 0;
        }
        String resourceName = icon.substring("res:".length());
        return host.getResources().getIdentifier(resourceName, "drawable", host.getContext().getPackageName());
    }

    private GradientDrawable rounded(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Fills with the card color and adds a stroke of the given color and pixel width.
     */
    private GradientDrawable strokedCard(View host, int stroke, int width, int radius) {
        GradientDrawable drawable = rounded(color(host, R.color.claw_onboarding_card), radius);
        drawable.setStroke(width, stroke);
        return drawable;
    }

    /**
     * A value that Color.parseColor rejects gives the fixed default color, so a bad config value
     * cannot break binding.
     */
    private int safeColor(String value) {
        try {
            return Color.parseColor(value);
        } catch (Exception ignored) {
            return Color.parseColor("#5D5FEF");
        }
    }

    private int color(View host, int colorRes) {
        return host.getContext().getColor(colorRes);
    }

    /**
     * Converts dp to pixels with the host's density, rounded to the nearest pixel.
     */
    private int dp(View host, float value) {
        return Math.round(value * host.getResources().getDisplayMetrics().density);
    }

    /**
     * Holds the binding as its base type, so binding picks the item layout with instanceof checks,
     * plus the list that scrolling and width calculations need.
     */
    static class OptionViewHolder extends RecyclerView.ViewHolder {
        private final ViewBinding binding;
        private final RecyclerView recyclerView;

        OptionViewHolder(@NonNull ViewBinding binding, RecyclerView recyclerView) {
            super(binding.getRoot());
            this.binding = binding;
            this.recyclerView = recyclerView;
        }
    }
}
