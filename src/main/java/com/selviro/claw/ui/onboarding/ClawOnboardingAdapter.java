/*
 * Runs an eight-page onboarding pager inside a RecyclerView, where each position is one page and
 * each bind draws from the current config and the shared State. Pages 0, 1, 2 and 7 have their own
 * layouts. Pages 3 to 6 share one options layout whose titles, section views and nested option
 * lists are reset and refilled per page. Each option list gets a fresh OptionGridAdapter that
 * tracks its own selection and reports edits and taps through Listener. Nothing here writes to
 * State, so new values appear only when pages are bound again, for example through submit. Mascot
 * loading waits on setMascotReady.
 */
package com.selviro.claw.ui.onboarding;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.Glide;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.constant.ClawPersonaPreset;
import com.selviro.claw.databinding.ItemClawOnboardingBadgeBinding;
import com.selviro.claw.databinding.ItemClawOnboardingChoiceBinding;
import com.selviro.claw.databinding.ItemClawOnboardingColorBinding;
import com.selviro.claw.databinding.ItemClawOnboardingInputBinding;
import com.selviro.claw.databinding.ItemClawOnboardingOptionsBinding;
import com.selviro.claw.databinding.ItemClawOnboardingSummaryBinding;
import com.selviro.claw.databinding.ItemClawOnboardingSummaryRowBinding;
import com.selviro.claw.databinding.ItemClawOnboardingWelcomeBinding;
import com.selviro.claw.ui.customview.ClawFloatingMascotView;
import com.selviro.claw.ui.mascot.ClawMascotBadgeMark;
import com.selviro.claw.ui.mascot.ClawMascotLoader;

import java.util.List;

/**
 * 初始化向导的分页适配器，每个位置一页。
 * 
 * 页面：welcome / name / call / color / personality / speech / badge / summary。
 */
public class ClawOnboardingAdapter extends RecyclerView.Adapter<ClawOnboardingAdapter.PageViewHolder> {

    /**
     * 分页索引，从 0 到 PAGE_COUNT - 1。
     */
    public static final int PAGE_WELCOME = 0;

    /**
     * PAGE_NAME and PAGE_CALL_NAME share the input layout but keep distinct view types, because
     * getItemViewType returns the position itself for them.
     */
    public static final int PAGE_NAME = 1;

    public static final int PAGE_CALL_NAME = 2;

    /**
     * Pages PAGE_COLOR through PAGE_BADGE all report PAGE_COLOR as their view type, so their
     * holders are interchangeable and bindOptions tells them apart by position.
     */
    public static final int PAGE_COLOR = 3;

    public static final int PAGE_PERSONALITY = 4;

    public static final int PAGE_SPEECH_STYLE = 5;

    public static final int PAGE_BADGE = 6;

    public static final int PAGE_SUMMARY = 7;

    /**
     * getItemCount returns this fixed value, so a new page also needs a mapping in getItemViewType
     * and a branch in the matching binder.
     */
    public static final int PAGE_COUNT = 8;

    /**
     * These are the item view types of the nested option adapter. Only COLOR and BADGE have their
     * own item layouts; CHOICE, PREFERENCE and SPEECH all inflate the choice card.
     */
    private static final int OPTION_TYPE_COLOR = 0;

    private static final int OPTION_TYPE_CHOICE = 1;

    private static final int OPTION_TYPE_BADGE = 2;

    private static final int OPTION_TYPE_PREFERENCE = 3;

    /**
     * SPEECH is the only type laid out as a horizontal list, and its items are sized to a share of
     * the row width instead of grid columns.
     */
    private static final int OPTION_TYPE_SPEECH = 4;

    /**
     * These shadow settings are handed to setShadowSpec on every mascot bind, with the offset
     * given in dp.
     */
    private static final float SHADOW_OFFSET_DP = 1f;

    private static final float MASCOT_SHADOW_WIDTH_RATIO = 0.50f;

    private static final float MASCOT_SHADOW_HEIGHT_RATIO = 0.18f;

    /**
     * 接收用户在各页的输入与选择。
     */
    public interface Listener {

        /**
         * Both text callbacks receive the trimmed text after every edit, including an empty string
         * when the field is cleared.
         */
        void onNameChanged(String clawName);

        void onCallNameChanged(String userCallName);

        /**
         * Option callbacks fire only when a tap changes the selection within that list, and they
         * carry the option's value, not its title.
         */
        void onColorSelected(String color);

        void onPersonalitySelected(String personality);

        void onSpeechStyleSelected(String speechStyle);

        /**
         * The empty default lets implementations skip this callback; only the voice list on the
         * speech-style page calls it.
         */
        default void onVoiceSelected(String voice) {
        }

        void onBadgeSelected(String badge);
    }

    /**
     * 保存向导中用户输入与选择的值。
     */
    public static class State {

        /** 用户为助理选择的名称 */
        public String clawName = FeatureClaw.getInstance().getClawDefaultName();

        /** 用户希望助手对其的称呼 */
        public String userCallName = "主人";

        /** 所选吉祥物颜色（十六进制）。 */
        public String clawColor = "#5D5FEF";

        /** 所选性格预设，默认 HARDCORE。 */
        public String personality = ClawPersonaPreset.HARDCORE.key;

        /** 所选说话风格预设，默认 CONCISE。 */
        public String speechStyle = ClawPersonaPreset.CONCISE.key;

        /**
         * This is the default voice key. The summary shows the matching voice option's title, or
         * this raw key when no option matches.
         */
        public String voice = "longanling_v3";

        /** 所选徽章（表情或图标）。 */
        public String badge = "⚡";
    }

    /**
     * Replaced by submit and read at bind time for option lists, the mascot config and summary
     * titles.
     */
    private ClawOnboardingConfig config;

    /**
     * Held by reference and only read in this adapter; its current values are what each bind
     * draws.
     */
    private State state;

    private final Listener listener;

    /**
     * Starts true, so the mascot loads on the first bind unless setMascotReady(false) is called
     * before it.
     */
    private boolean mascotReady = true;

    /**
     * The listener is fixed for the adapter's lifetime, while config and state can be swapped
     * later through submit.
     */
    public ClawOnboardingAdapter(ClawOnboardingConfig config, State state, Listener listener) {
        this.config = config;
        this.state = state;
        this.listener = listener;
    }

    /** 替换配置与状态并整体刷新。 */
    public void submit(ClawOnboardingConfig config, State state) {
        this.config = config;
        this.state = state;
        // Redraws all eight pages, since any of them may show values taken from config or state.
        notifyDataSetChanged();
    }

    /** 控制吉祥物是否加载显示；未就绪时吉祥物保持不可见。 */
    public void setMascotReady(boolean ready) {
        // Only stores the flag. Pages that are already bound keep their mascot visibility until
        // they are bound again.
        this.mascotReady = ready;
    }

    /**
     * 按页面类型创建对应的视图绑定。
     */
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewBinding binding;
        // viewType is the value from getItemViewType, so PAGE_COLOR stands for every options page
        // and falls through to the else branch.
        if (viewType == PAGE_WELCOME) {
            binding = ItemClawOnboardingWelcomeBinding.inflate(inflater, parent, false);
        } else if (viewType == PAGE_NAME || viewType == PAGE_CALL_NAME) {
            binding = ItemClawOnboardingInputBinding.inflate(inflater, parent, false);
        } else if (viewType == PAGE_SUMMARY) {
            binding = ItemClawOnboardingSummaryBinding.inflate(inflater, parent, false);
        } else {
            binding = ItemClawOnboardingOptionsBinding.inflate(inflater, parent, false);
        }
        // Replaces the size declared in the layout XML so that each page fills the whole pager in
        // both directions.
        binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return new PageViewHolder(binding);
    }

    /**
     * 用最新信息重新渲染页面
     */
    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // Dispatch is by binding class. The input and options binders also take the position,
        // because one layout serves several pages.
        if (holder.binding instanceof ItemClawOnboardingWelcomeBinding) {
            bindWelcome((ItemClawOnboardingWelcomeBinding) holder.binding);
        } else if (holder.binding instanceof ItemClawOnboardingInputBinding) {
            bindInput((ItemClawOnboardingInputBinding) holder.binding, position);
        } else if (holder.binding instanceof ItemClawOnboardingSummaryBinding) {
            bindSummary((ItemClawOnboardingSummaryBinding) holder.binding);
        } else if (holder.binding instanceof ItemClawOnboardingOptionsBinding) {
            bindOptions((ItemClawOnboardingOptionsBinding) holder.binding, position);
        }
    }

    private void bindWelcome(ItemClawOnboardingWelcomeBinding binding) {
        // The last argument is the shadow size in dp, widened to float by the five-argument
        // bindMascot.
        bindMascot(binding.mascotView, R.drawable.ic_claw_image1, MASCOT_SHADOW_WIDTH_RATIO, MASCOT_SHADOW_HEIGHT_RATIO,30);
        binding.tvTitle.setText(ClawOnboardingConfig.namedText(binding.getRoot().getContext(), R.string.claw_onboarding_welcome_title));
        binding.tvSubtitle1.setText(R.string.claw_onboarding_subtitle_audio);
        binding.tvSubtitle2.setText(R.string.claw_onboarding_subtitle_companion);
    }

    private void bindInput(ItemClawOnboardingInputBinding binding, int page) {
        // Any position other than PAGE_NAME is treated as the call-name page, since only positions
        // 1 and 2 inflate this layout.
        if (page == PAGE_NAME) {
            bindMascot(binding.mascotView, R.drawable.ic_claw_image1, MASCOT_SHADOW_WIDTH_RATIO, MASCOT_SHADOW_HEIGHT_RATIO,30);
            binding.tvTitle.setText(ClawOnboardingConfig.namedText(binding.getRoot().getContext(), R.string.claw_onboarding_name_title));
            binding.tvSubtitle1.setText(R.string.claw_onboarding_subtitle_earbuds);
            binding.tvSubtitle2.setText(R.string.claw_onboarding_subtitle_daily);
            // The hint is resolved to a string here because bindEditText takes plain text.
            bindEditText(
                    binding,
                    state.clawName,
                    binding.getRoot().getContext().getString(R.string.claw_onboarding_hint_assistant_name),
                    clawName -> listener.onNameChanged(clawName)
            );
        } else {
            bindMascot(binding.mascotView, R.drawable.ic_claw_image1, MASCOT_SHADOW_WIDTH_RATIO, MASCOT_SHADOW_HEIGHT_RATIO,30);
            binding.tvTitle.setText(ClawOnboardingConfig.namedText(binding.getRoot().getContext(), R.string.claw_onboarding_call_name_title));
            binding.tvSubtitle1.setText(R.string.claw_onboarding_subtitle_call_remember);
            binding.tvSubtitle2.setText(R.string.claw_onboarding_subtitle_call_warmth);
            bindEditText(
                    binding,
                    state.userCallName,
                    binding.getRoot().getContext().getString(R.string.claw_onboarding_hint_call_name),
                    userCallName -> listener.onCallNameChanged(userCallName)
            );
        }
    }

    private void bindMascot(ClawFloatingMascotView mascotView, int fallbackRes,
                            float shadowWidthRatio, float shadowHeightRatio) {
        bindMascot(mascotView, fallbackRes, shadowWidthRatio, shadowHeightRatio, 30f);
    }

    private void bindMascot(ClawFloatingMascotView mascotView, int fallbackRes,
                            float shadowWidthRatio, float shadowHeightRatio,
                            float shadowSizeDp) {
        // mascotReady 之前吉祥物保持 INVISIBLE（占位，布局不塌）。
        mascotView.setVisibility(mascotReady ? View.VISIBLE : View.INVISIBLE);
        // When the mascot is not ready nothing is loaded, so a page bound early shows the mascot
        // only after it is bound again with mascotReady true.
        if (!mascotReady) {
            return;
        }
        // Loads with the mascot config and the currently chosen colour, using the drawable as
        // fallback, so a new colour shows only after a rebind.
        ClawMascotLoader.load(mascotView, config.getMascotConfig(), state.clawColor, fallbackRes);
        mascotView.setShadowSpec(shadowWidthRatio, shadowHeightRatio, SHADOW_OFFSET_DP, shadowSizeDp);
    }

    private void bindEditText(ItemClawOnboardingInputBinding binding, String value, String hint, TextChangedAction action) {
        // The tag holds the watcher added by this EditText's previous bind. Removing it first
        // keeps the setText below from firing the old callback and sending the stored value back
        // through the listener.
        TextWatcher oldWatcher = (TextWatcher) binding.editText.getTag();
        if (oldWatcher != null) {
            binding.editText.removeTextChangedListener(oldWatcher);
        }
        // Sets VISIBLE or GONE from the old text, then the next line hides the button anyway; the
        // focus listener and the watcher below decide its later state.
        updateClearButton(binding.editText, binding.btnClear);
        binding.btnClear.setVisibility(View.INVISIBLE);
        // Draws the unfocused card look: 22dp corners and a stroke from dpFromRadius, which gives
        // 2 px of stroke for every 22 px of radius.
        binding.editText.setBackground(inputBackground(binding.getRoot(), false, dp(binding.getRoot(), 22)));
        binding.editText.setHint(hint);
        // The value is set before the new watcher is attached, so restoring the saved text does
        // not report a change.
        binding.editText.setText(value);
        // Puts the cursor after the restored text.
        binding.editText.setSelection(binding.editText.getText().length());
        SimpleWatcher watcher = new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateClearButton(binding.editText, binding.btnClear);
                // Trims before reporting, so typing "  abc " sends "abc" and a blank field sends
                // "".
                action.onChanged(editable.toString().trim());
            }
        };
        // Saved so that the next bind can detach it; otherwise each rebind would stack another
        // watcher on the same field.
        binding.editText.setTag(watcher);
        binding.editText.addTextChangedListener(watcher);
        // Focus alone decides visibility here, so the clear button stays visible while the field
        // is focused, even when it is empty.
        binding.editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                binding.btnClear.setVisibility(View.VISIBLE);
            } else {
                binding.btnClear.setVisibility(View.INVISIBLE);
            }
        });
        // Clearing goes through setText, so the watcher fires and the listener receives "".
        binding.btnClear.setOnClickListener(v -> binding.editText.setText(""));
    }

    private void updateClearButton(EditText editText, View clearButton) {
        // Uses GONE rather than INVISIBLE, so the button gives up its space when the text is
        // empty.
        clearButton.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void bindOptions(ItemClawOnboardingOptionsBinding binding, int page) {
        // The mascot is bound on every options page, but its frame is shown only on the colour and
        // badge pages.
        bindMascot(binding.mascotView, R.drawable.ic_claw_image1, MASCOT_SHADOW_WIDTH_RATIO, MASCOT_SHADOW_HEIGHT_RATIO,30);
        boolean showMascot = page == PAGE_COLOR || page == PAGE_BADGE;
        binding.mascotFrame.setVisibility(showMascot ? View.VISIBLE : View.GONE);
        if (page == PAGE_BADGE) {
            // Only the badge page shows the badge mark; other pages hide it because this view is
            // reused across pages 3 to 6.
            ClawMascotBadgeMark.bind(binding.badgeMarkView, config, state.badge);
        } else {
            binding.badgeMarkView.setVisibility(View.GONE);
        }
        ScrollView root = binding.getRoot();
        // The 24dp side paddings add up to the 48dp that availableWidth subtracts from the screen
        // width when the list has no width yet.
        binding.content.setPadding(dp(root, 24), dp(root, 48), dp(root, 24), dp(root, 20));
        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) binding.tvTitle.getLayoutParams();
        // Reset on every bind because this holder may last have been used for another options
        // page.
        titleParams.topMargin = 0;
        binding.tvTitle.setLayoutParams(titleParams);
        // Section views start hidden and the option list gets a 46dp top margin; only the
        // speech-style page turns the extras back on and tightens the margin to 18dp.
        binding.sectionTitleView.setVisibility(View.GONE);
        binding.voiceSectionTitle.setVisibility(View.GONE);
        binding.voiceRecyclerView.setVisibility(View.GONE);
        setOptionRecyclerTopMargin(binding, 46);

        if (page == PAGE_COLOR) {
            binding.tvTitle.setText(ClawOnboardingConfig.namedText(binding.getRoot().getContext(), R.string.claw_onboarding_color_title));
            binding.tvSubtitle.setText(R.string.claw_onboarding_subtitle_color);
            // Colour swatches are shown in three columns and matched to the selection by hex
            // value.
            bindOptionRecycler(binding.optionRecyclerView, config.getColors(), state.clawColor, 3,
                    OPTION_TYPE_COLOR, false, option -> listener.onColorSelected(option.getValue()));
        } else if (page == PAGE_PERSONALITY) {
            binding.tvTitle.setText(ClawOnboardingConfig.namedText(binding.getRoot().getContext(), R.string.claw_onboarding_personality_title));
            binding.tvSubtitle.setText(R.string.claw_onboarding_subtitle_personality);
            // Personality cards are shown in two columns.
            bindOptionRecycler(binding.optionRecyclerView, config.getPersonalities(), state.personality, 2,
                    OPTION_TYPE_CHOICE, true, option -> listener.onPersonalitySelected(option.getValue()));
        } else if (page == PAGE_SPEECH_STYLE) {
            // This page carries two lists: voices in a two-column grid, and speech styles in a
            // horizontal row below the section title.
            binding.tvTitle.setText(R.string.claw_onboarding_preferences_title);
            binding.tvSubtitle.setText(R.string.claw_onboarding_preferences_subtitle);
            binding.voiceSectionTitle.setVisibility(View.VISIBLE);
            binding.voiceRecyclerView.setVisibility(View.VISIBLE);
            // Voices use OPTION_TYPE_PREFERENCE, which still lays out as a grid, because only
            // OPTION_TYPE_SPEECH switches to a horizontal list.
            bindOptionRecycler(binding.voiceRecyclerView, config.getVoices(), state.voice, 2,
                    OPTION_TYPE_PREFERENCE, false, option -> listener.onVoiceSelected(option.getValue()));
            binding.sectionTitleView.setVisibility(View.VISIBLE);
            binding.sectionTitleView.setText(R.string.claw_onboarding_speech_section);
            setOptionRecyclerTopMargin(binding, 18);
            bindOptionRecycler(binding.optionRecyclerView, config.getSpeechStyles(), state.speechStyle, 2,
                    OPTION_TYPE_SPEECH, false, option -> listener.onSpeechStyleSelected(option.getValue()));
        } else if (page == PAGE_BADGE) {
            binding.tvTitle.setText(R.string.claw_onboarding_badge_title);
            binding.tvSubtitle.setText(ClawOnboardingConfig.namedText(binding.getRoot().getContext(), R.string.claw_onboarding_badge_subtitle));
            // Badges are shown in four columns, and applyOptionItemLayout derives each tile's
            // height from the column width.
            bindOptionRecycler(binding.optionRecyclerView, config.getBadges(), state.badge, 4,
                    OPTION_TYPE_BADGE, false, option -> listener.onBadgeSelected(option.getValue()));
        }
    }

    private void bindOptionRecycler(RecyclerView recyclerView, List<ClawOnboardingConfig.Option> options,
                                    String selectedValue, int spanCount, int optionType, boolean topAlign,
                                    OptionClickListener listener) {
        boolean horizontal = optionType == OPTION_TYPE_SPEECH;
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // WRAP_CONTENT lets the nested list size itself to its rows inside the scrolling page.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        recyclerView.setLayoutParams(params);
        // A new layout manager and adapter are created on every bind, so the list always starts
        // from the selection passed in.
        recyclerView.setLayoutManager(horizontal
                ? new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false)
                : new GridLayoutManager(recyclerView.getContext(), spanCount));
        // With no item animator, the full refresh after a tap swaps selection styles without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(new OptionGridAdapter(recyclerView, options, selectedValue, spanCount, optionType, topAlign, listener));
        // A horizontal list jumps to the first option whose value equals the selection; for
        // example, a fourth-place style scrolls to index 3. Nothing happens if no option matches.
        if (horizontal) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getValue().equals(selectedValue)) {
                    recyclerView.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    private void setOptionRecyclerTopMargin(ItemClawOnboardingOptionsBinding binding, int topMarginDp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.optionRecyclerView.getLayoutParams();
        // The margin is given in dp and converted to pixels for the current density.
        params.topMargin = dp(binding.getRoot(), topMarginDp);
        binding.optionRecyclerView.setLayoutParams(params);
    }

    private void bindSummary(ItemClawOnboardingSummaryBinding binding) {
        bindMascot(binding.mascotView, R.drawable.ic_claw_image1, MASCOT_SHADOW_WIDTH_RATIO, MASCOT_SHADOW_HEIGHT_RATIO,30);
        ClawMascotBadgeMark.bind(binding.badgeMarkView, config, state.badge);
        // The title formats the chosen name into the string resource.
        binding.tvTitle.setText(binding.getRoot().getContext().getString(R.string.claw_onboarding_summary_title, state.clawName));
        binding.tvSubtitle1.setText(R.string.claw_onboarding_summary_subtitle_1);
        binding.tvSubtitle2.setText(R.string.claw_onboarding_summary_subtitle_2);
        // Rows are added on every bind, so the card is emptied first to avoid duplicate rows.
        binding.summaryCard.removeAllViews();
        binding.summaryCard.setBackground(rounded(color(binding.getRoot(), R.color.claw_onboarding_card), dp(binding.getRoot(), 26)));
        binding.summaryCard.addView(summaryRow(binding.getRoot(), binding.getRoot().getContext().getString(R.string.claw_onboarding_summary_label_name), state.clawName, null));
        binding.summaryCard.addView(divider(binding.getRoot()));
        binding.summaryCard.addView(summaryRow(binding.getRoot(), binding.getRoot().getContext().getString(R.string.claw_onboarding_summary_label_call_name), state.userCallName, null));
        binding.summaryCard.addView(divider(binding.getRoot()));
        // An empty text plus a colour value makes summaryRow show a colour dot instead of text.
        binding.summaryCard.addView(summaryRow(binding.getRoot(), binding.getRoot().getContext().getString(R.string.claw_onboarding_summary_label_color), "", state.clawColor));
        binding.summaryCard.addView(divider(binding.getRoot()));
        binding.summaryCard.addView(summaryRow(binding.getRoot(), binding.getRoot().getContext().getString(R.string.claw_onboarding_summary_label_personality),
                config.personaTitle(ClawPersonaPreset.Group.PERSONALITY, state.personality), null));
        binding.summaryCard.addView(divider(binding.getRoot()));
        binding.summaryCard.addView(summaryRow(binding.getRoot(), binding.getRoot().getContext().getString(R.string.claw_onboarding_summary_label_voice),
                selectedTitle(config.getVoices(), state.voice), null));
        binding.summaryCard.addView(divider(binding.getRoot()));
        binding.summaryCard.addView(summaryRow(binding.getRoot(), binding.getRoot().getContext().getString(R.string.claw_onboarding_summary_label_speech),
                config.personaTitle(ClawPersonaPreset.Group.SPEECH, state.speechStyle), null));
        binding.summaryCard.addView(divider(binding.getRoot()));
        // selectedOption returns null when no badge option matches, and summaryBadgeRow then shows
        // state.badge as it is.
        binding.summaryCard.addView(summaryBadgeRow(binding.getRoot(), binding.getRoot().getContext().getString(R.string.claw_onboarding_summary_label_badge),
                selectedOption(config.getBadges(), state.badge)));
    }

    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1, 2 and 7 use their own index as the view type. Positions 3 to 6 all
        // return PAGE_COLOR, so they share one options layout and can reuse each other's holders.
        if (position == PAGE_WELCOME || position == PAGE_NAME || position == PAGE_CALL_NAME
                || position == PAGE_SUMMARY) {
            return position;
        }
        return PAGE_COLOR;
    }

    private boolean isImageIcon(String icon) {
        // An icon counts as an image only with one of these URL, resource or absolute-path
        // prefixes; anything else, such as the default "⚡", is drawn as text.
        return !TextUtils.isEmpty(icon) && (icon.startsWith("http://")
                || icon.startsWith("https://")
                || icon.startsWith("file://")
                || icon.startsWith("android.resource://")
                || icon.startsWith("res:")
                || icon.startsWith("/"));
    }

    /** "res:" 前缀按 drawable 资源名解析，找不到时原样交给 Glide。 */
    private Object imageModel(View root, String icon) {
        if (!TextUtils.isEmpty(icon) && icon.startsWith("res:")) {
            String name = icon.substring("res:".length());
            // For "res:ic_star" this looks up a drawable named ic_star in the app package;
            // getIdentifier returns 0 when there is none.
            int resId = root.getResources().getIdentifier(name, "drawable",
                    root.getContext().getPackageName());
            if (resId != 0) {
                return resId;
            }
        }
        // Unresolved "res:" strings and all other icons are passed to Glide unchanged.
        return icon;
    }

    private void loadIcon(View root, ImageView target, String icon) {
        Object model = imageModel(root, icon);
        if (model instanceof Integer) {
            // Clearing first cancels any Glide load still pending on this recycled view, so that
            // load cannot replace the resource set next.
            Glide.with(root.getContext()).clear(target);
            target.setImageResource((Integer) model);
        } else {
            Glide.with(root.getContext()).load(model).into(target);
        }
    }

    private void bindOptionIcon(View root, ImageView iconView, TextView textView, String icon, boolean selected) {
        // An empty icon hides both views, and bindChoiceItem then also drops the title's top
        // margin.
        if (TextUtils.isEmpty(icon)) {
            iconView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            return;
        }
        if (isImageIcon(icon)) {
            iconView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            loadIcon(root, iconView, icon);
        } else {
            iconView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(icon);
            // Text icons take the same selected or inactive colour as the title.
            textView.setTextColor(selected ? color(root, R.color.claw_onboarding_primary) : color(root, R.color.claw_onboarding_option_inactive));
        }
    }

    /**
     * Holds the page binding as the base ViewBinding type; onBindViewHolder recovers the concrete
     * type with instanceof.
     */
    static class PageViewHolder extends RecyclerView.ViewHolder {

        private final ViewBinding binding;

        PageViewHolder(@NonNull ViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Receives the trimmed text after each edit.
     */
    private interface TextChangedAction {

        void onChanged(String value);
    }

    private interface OptionClickListener {

        void onClick(ClawOnboardingConfig.Option option);
    }

    /**
     * Drives one nested option list. It keeps its own copy of the selected value, restyles every
     * item after a tap, and sizes items from the list width resolved by availableWidth.
     */
    private class OptionGridAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        private final RecyclerView recyclerView;

        private final List<ClawOnboardingConfig.Option> options;

        /**
         * Starts as the value from State and then follows taps in this list only.
         */
        private String selectedValue;

        private final int spanCount;

        private final int optionType;

        private final boolean topAlign;

        private final OptionClickListener optionClickListener;

        /**
         * Cached usable width in pixels, which stays 0 until the first item is laid out.
         */
        private int resolvedAvailable;

        OptionGridAdapter(RecyclerView recyclerView, List<ClawOnboardingConfig.Option> options,
                          String selectedValue, int spanCount, int optionType,
                          boolean topAlign, OptionClickListener optionClickListener) {
            this.recyclerView = recyclerView;
            this.options = options;
            this.selectedValue = selectedValue;
            this.spanCount = spanCount;
            this.optionType = optionType;
            this.topAlign = topAlign;
            this.optionClickListener = optionClickListener;
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewBinding binding;
            if (viewType == OPTION_TYPE_COLOR) {
                binding = ItemClawOnboardingColorBinding.inflate(inflater, parent, false);
            } else if (viewType == OPTION_TYPE_BADGE) {
                binding = ItemClawOnboardingBadgeBinding.inflate(inflater, parent, false);
            } else {
                binding = ItemClawOnboardingChoiceBinding.inflate(inflater, parent, false);
            }
            // parent is the RecyclerView hosting this list, and the holder keeps it for width
            // measurement.
            return new OptionViewHolder(binding, (RecyclerView) parent);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            ClawOnboardingConfig.Option option = options.get(position);
            // Selection is matched by value, so two options with equal values would both look
            // selected.
            boolean selected = option.getValue().equals(selectedValue);
            holder.itemView.setSelected(selected);
            // Layout params are rebuilt on each bind because the available width can change after
            // the first layout pass.
            applyOptionItemLayout(holder.itemView, holder.recyclerView);

            if (holder.binding instanceof ItemClawOnboardingColorBinding) {
                bindColorItem((ItemClawOnboardingColorBinding) holder.binding, option, selected);
            } else if (holder.binding instanceof ItemClawOnboardingBadgeBinding) {
                bindBadgeItem((ItemClawOnboardingBadgeBinding) holder.binding, option, selected);
            } else if (holder.binding instanceof ItemClawOnboardingChoiceBinding) {
                bindChoiceItem((ItemClawOnboardingChoiceBinding) holder.binding, option, selected);
            }

            holder.itemView.setOnClickListener(v -> {
                // A tap on the option that is already selected does nothing, so the listener never
                // receives a repeat.
                if (!option.getValue().equals(selectedValue)) {
                    // Read before the refresh; this is the tapped item's position in this list.
                    int oldPosition = holder.getAdapterPosition();
                    selectedValue = option.getValue();
                    // A full refresh restyles both the old and the new selection.
                    notifyDataSetChanged();
                    optionClickListener.onClick(option);
                    if (optionType == OPTION_TYPE_SPEECH) {
                        // Only the horizontal speech row scrolls the tapped card fully into view.
                        smoothScrollSpeechIntoView(oldPosition);
                    }
                }
            });
        }

        /**
         * Scrolls only when the item is off screen or clipped, and returns early for NO_POSITION
         * or a non-linear layout manager.
         */
        private void smoothScrollSpeechIntoView(int position) {
            if (position == RecyclerView.NO_POSITION
                    || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            View itemView = layoutManager.findViewByPosition(position);
            int paddingStart = recyclerView.getPaddingLeft();
            int paddingEnd = recyclerView.getWidth() - recyclerView.getPaddingRight();
            // For example, with 48px side padding in a 1080px list, an item spanning 60 to 500 is
            // fully visible and no scroll starts. An item spanning 900 to 1300 passes the 1032
            // limit, so it triggers the scroll, as does an item whose view is not found.
            if (itemView != null && itemView.getLeft() >= paddingStart && itemView.getRight() <= paddingEnd) {
                return;
            }
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected int getHorizontalSnapPreference() {
                    // SNAP_TO_START lines the tapped item's left edge up with the list's start
                    // padding.
                    return SNAP_TO_START;
                }
            };
            scroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(scroller);
        }

        @Override
        public int getItemViewType(int position) {
            // Every item in one list shares the list's option type, which onCreateViewHolder uses
            // to pick the item layout.
            return optionType;
        }

        @Override
        public int getItemCount() {
            // A null option list shows as empty.
            return options == null ? 0 : options.size();
        }

        private int availableWidth(View root, RecyclerView recyclerView) {
            int recyclerWidth = recyclerView.getWidth() - recyclerView.getPaddingLeft()
                    - recyclerView.getPaddingRight();
            int fallbackWidth = root.getResources().getDisplayMetrics().widthPixels - dp(root, 48);
            // The first call takes the measured width, or the screen width less 48dp if the list
            // is not laid out yet. Later calls switch to a measured width only when it differs by
            // more than 8dp. For example, at density 3 (where 8dp is 24px), a cached 900px against
            // a measured 915px keeps 900.
            if (resolvedAvailable <= 0) {
                if (recyclerWidth > 0) {
                    resolvedAvailable = recyclerWidth;
                } else {
                    resolvedAvailable = fallbackWidth;
                }
            } else if (recyclerWidth > 0 && Math.abs(recyclerWidth - resolvedAvailable) > dp(root, 8)) {
                resolvedAvailable = recyclerWidth;
            }
            return resolvedAvailable;
        }

        private void applyOptionItemLayout(View itemView, RecyclerView recyclerView) {
            // Colour swatches use 8dp vertical gaps and no side margins; all other types use 10dp
            // gaps and 8dp side margins.
            int gap = optionType == OPTION_TYPE_COLOR ? 8 : 10;
            int margin = optionType == OPTION_TYPE_COLOR ? 0 : 8;
            int horizontalPadding = dp(itemView, margin * 2);
            int available = availableWidth(itemView, recyclerView);
            int width;
            int height;
            if (optionType == OPTION_TYPE_COLOR) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = dp(itemView, 80);
            } else if (optionType == OPTION_TYPE_BADGE) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                // For example, a 1000px width with 4 columns at density 3 gives 250 − 48 = 202px
                // of height, with 56dp (168px) as the minimum.
                height = Math.max(dp(itemView, 56), available / spanCount - horizontalPadding);
            } else if (optionType == OPTION_TYPE_SPEECH) {
                // Speech cards take 46% of the width less their side margins, for example 460 − 48
                // = 412px of 1000px. With margins each card spans 460px, so two fit and the next
                // one is cut off. Math.max keeps the width at least 1.
                width = Math.max(1, (int) (available * 0.46f) - horizontalPadding);
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // New params are built on every bind and replace whatever the item layout declared.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, height);
            params.setMargins(
                    dp(itemView, margin),
                    dp(itemView, gap),
                    dp(itemView, margin),
                    dp(itemView, gap)
            );
            itemView.setLayoutParams(params);
        }

        private void bindColorItem(ItemClawOnboardingColorBinding binding, ClawOnboardingConfig.Option option, boolean selected) {
            FrameLayout root = binding.getRoot();
            root.setBackground(null);
            GradientDrawable selectionBackground = new GradientDrawable();
            selectionBackground.setShape(GradientDrawable.OVAL);
            selectionBackground.setColor(Color.TRANSPARENT);
            // The ring is a 2dp primary-coloured outline on a transparent oval, shown only when
            // the swatch is selected.
            selectionBackground.setStroke(dp(root, 2), color(root, R.color.claw_onboarding_primary));
            binding.selectionRing.setBackground(selectionBackground);
            binding.selectionRing.setVisibility(selected ? View.VISIBLE : View.GONE);
            // The hex value doubles as the accessibility description, since swatches have no text.
            root.setContentDescription(option.getValue());
            // An image icon replaces the colour dot.
            if (isImageIcon(option.getIcon())) {
                binding.iconView.setVisibility(View.VISIBLE);
                binding.colorDot.setVisibility(View.GONE);
                loadIcon(root, binding.iconView, option.getIcon());
                return;
            }
            binding.iconView.setVisibility(View.GONE);
            binding.colorDot.setVisibility(View.VISIBLE);
            GradientDrawable colorBackground = new GradientDrawable();
            colorBackground.setShape(GradientDrawable.OVAL);
            // Invalid hex values fall back to the default colour through safeColor.
            colorBackground.setColor(safeColor(option.getValue()));
            binding.colorDot.setBackground(colorBackground);
        }

        private void bindChoiceItem(ItemClawOnboardingChoiceBinding binding, ClawOnboardingConfig.Option option, boolean selected) {
            LinearLayout root = binding.getRoot();
            GradientDrawable bg;
            if (selected) {
                // Selected cards get a 3dp primary stroke and others a 1dp border stroke, both
                // with 24dp corners.
                bg = strokedCard(root, color(root, R.color.claw_onboarding_primary), dp(root, 3), dp(root, 24));
            } else {
                bg = strokedCard(root, color(root, R.color.claw_onboarding_input_border), dp(root, 1), dp(root, 24));
            }
            root.setBackground(bg);
            bindOptionIcon(root, binding.iconView, binding.iconText, option.getIcon(), selected);
            binding.titleView.setText(option.getTitle());
            binding.titleView.setTextColor(selected ? color(root, R.color.claw_onboarding_primary)
                    : color(root, R.color.claw_onboarding_option_inactive));
            // The size is read in pixels from the dimension resource and applied as pixels, so it
            // is not scaled twice.
            binding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    root.getResources().getDimension(R.dimen.claw_onboarding_text_option));
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) binding.titleView.getLayoutParams();
            // The title sits 16dp below the icon, or flush to the top when there is no icon.
            titleParams.setMargins(0, TextUtils.isEmpty(option.getIcon()) ? 0 : dp(root, 16), 0, 0);
            binding.titleView.setLayoutParams(titleParams);
            if (!TextUtils.isEmpty(option.getDescription())) {
                binding.descriptionView.setVisibility(View.VISIBLE);
                binding.descriptionView.setText(option.getDescription());
                binding.descriptionView.setTextColor(selected ? color(root, R.color.claw_onboarding_text_secondary)
                        : color(root, R.color.claw_home_text_secondary));
            } else {
                binding.descriptionView.setVisibility(View.GONE);
            }
        }

        private void bindBadgeItem(ItemClawOnboardingBadgeBinding binding, ClawOnboardingConfig.Option option, boolean selected) {
            FrameLayout root = binding.getRoot();
            GradientDrawable bg;
            // Selected badges get a 3dp stroke, while unselected ones get only the card fill; both
            // use 22dp corners.
            if (selected) {
                bg = strokedCard(root, color(root, R.color.claw_onboarding_primary), dp(root, 3), dp(root, 22));
            } else {
                bg = rounded(color(root, R.color.claw_onboarding_card), dp(root, 22));
            }
            root.setBackground(bg);
            if (isImageIcon(option.getIcon())) {
                binding.iconView.setVisibility(View.VISIBLE);
                binding.textView.setVisibility(View.GONE);
                loadIcon(root, binding.iconView, option.getIcon());
                return;
            }
            binding.iconView.setVisibility(View.GONE);
            binding.textView.setVisibility(View.VISIBLE);
            // Text badges show the icon string, or the title when the icon is empty.
            binding.textView.setText(TextUtils.isEmpty(option.getIcon()) ? option.getTitle() : option.getIcon());
            binding.textView.setTextColor(selected ? color(root, R.color.claw_onboarding_primary) : color(root, R.color.claw_onboarding_option_inactive));
        }
    }

    /**
     * Also keeps the list it belongs to, which applyOptionItemLayout measures.
     */
    private static class OptionViewHolder extends RecyclerView.ViewHolder {

        private final ViewBinding binding;

        private final RecyclerView recyclerView;

        OptionViewHolder(@NonNull ViewBinding binding, RecyclerView recyclerView) {
            super(binding.getRoot());
            this.binding = binding;
            this.recyclerView = recyclerView;
        }
    }

    /**
     * A non-null colorValue shows a colour dot and ignores value; otherwise value is shown as
     * text.
     */
    private View summaryRow(View root, String label, String value, String colorValue) {
        // Inflated without a parent, so the summary card's addView supplies default layout params.
        ItemClawOnboardingSummaryRowBinding binding = ItemClawOnboardingSummaryRowBinding.inflate(LayoutInflater.from(root.getContext()));
        binding.labelView.setText(label);
        if (colorValue != null) {
            binding.valueView.setVisibility(View.GONE);
            binding.colorDot.setVisibility(View.VISIBLE);
            binding.badgePreview.setVisibility(View.GONE);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(safeColor(colorValue));
            binding.colorDot.setBackground(background);
        } else {
            binding.valueView.setVisibility(View.VISIBLE);
            binding.colorDot.setVisibility(View.GONE);
            binding.badgePreview.setVisibility(View.GONE);
            binding.valueView.setText(value);
        }
        return binding.getRoot();
    }

    private View summaryBadgeRow(View root, String label, ClawOnboardingConfig.Option option) {
        ItemClawOnboardingSummaryRowBinding binding = ItemClawOnboardingSummaryRowBinding.inflate(LayoutInflater.from(root.getContext()));
        binding.labelView.setText(label);
        binding.valueView.setVisibility(View.GONE);
        binding.colorDot.setVisibility(View.GONE);
        binding.badgePreview.setVisibility(View.VISIBLE);
        binding.badgePreview.setBackground(rounded(color(root, R.color.claw_onboarding_card), dp(root, 22)));
        // With no matching option, the raw badge string is used and may still load as an image if
        // it has an image prefix.
        String icon = option == null ? state.badge : option.getIcon();
        if (isImageIcon(icon)) {
            binding.badgeIconView.setVisibility(View.VISIBLE);
            binding.badgeTextView.setVisibility(View.GONE);
            loadIcon(root, binding.badgeIconView, icon);
        } else {
            binding.badgeIconView.setVisibility(View.GONE);
            binding.badgeTextView.setVisibility(View.VISIBLE);
            String value = option == null ? state.badge
                    : (TextUtils.isEmpty(option.getIcon()) ? option.getTitle() : option.getIcon());
            binding.badgeTextView.setText(value);
        }
        return binding.getRoot();
    }

    /**
     * Builds a 1dp full-width line that is placed between summary rows.
     */
    private View divider(View root) {
        View divider = new View(root.getContext());
        divider.setBackgroundColor(color(root, R.color.claw_onboarding_divider));
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(root, 1)));
        return divider;
    }

    /**
     * Falls back to the raw value when no option matches, so an unknown voice key is still
     * printed.
     */
    private String selectedTitle(List<ClawOnboardingConfig.Option> options, String value) {
        ClawOnboardingConfig.Option option = selectedOption(options, value);
        return option == null ? value : option.getTitle();
    }

    /**
     * Returns the first option whose value equals value, or null for a null list or no match.
     */
    private ClawOnboardingConfig.Option selectedOption(List<ClawOnboardingConfig.Option> options, String value) {
        if (options == null) {
            return null;
        }
        for (ClawOnboardingConfig.Option option : options) {
            if (option.getValue().equals(value)) {
                return option;
            }
        }
        return null;
    }

    /**
     * The stroke width scales with the corner radius through dpFromRadius.
     */
    private GradientDrawable inputBackground(View view, boolean focused, int radius) {
        GradientDrawable bg = rounded(color(view, R.color.claw_onboarding_card), radius);
        bg.setStroke(dpFromRadius(radius, 2), focused ? color(view, R.color.claw_onboarding_primary) : color(view, R.color.claw_onboarding_input_border));
        return bg;
    }

    /**
     * radius is in pixels.
     */
    private GradientDrawable rounded(int color, int radius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(radius);
        return bg;
    }

    private GradientDrawable strokedCard(View view, int strokeColor, int strokeWidth, int radius) {
        GradientDrawable bg = rounded(color(view, R.color.claw_onboarding_card), radius);
        bg.setStroke(strokeWidth, strokeColor);
        return bg;
    }

    /**
     * Color.parseColor throws on malformed input such as "blue1". Any exception returns the
     * default swatch colour, the same one State starts with.
     */
    private int safeColor(String colorValue) {
        try {
            return Color.parseColor(colorValue);
        } catch (Exception ignored) {
            return Color.parseColor("#5D5FEF");
        }
    }

    private int color(View view, int colorRes) {
        // Resolves the colour against the view's context.
        return view.getContext().getColor(colorRes);
    }

    /**
     * Rounds to the nearest pixel; for example, 1dp at density 2.625 gives 3.125, which the cast
     * turns into 3.
     */
    private int dp(View view, float value) {
        float density = view.getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    /**
     * Scales a width to the radius, using 22 as the base: a radius of 66px and a value of 2 give
     * 6px, and the result is at least 1.
     */
    private int dpFromRadius(int radius, float value) {
        return Math.max(1, Math.round(radius * value / 22f));
    }

    /**
     * The empty before and on callbacks let subclasses implement only afterTextChanged.
     */
    private static abstract class SimpleWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
