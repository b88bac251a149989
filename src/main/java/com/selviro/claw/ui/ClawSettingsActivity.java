/*
 * Shows and edits the assistant persona: name, what it calls the user, language, color,
 * personality, speech style, voice and badge. Stored values from SettingsManager seed a shared
 * state object, and a ClawPersonaSettings instance is built from that state. Remote categories
 * then refresh the option lists and the rows are rebound. Row taps open bottom sheets whose
 * confirmed values go to persona.edit; the persona then calls back into renderPersona, which
 * copies its displayed values into the state, rebinds the rows and drives the loading dialog,
 * status text and toasts. Language is the one setting applied straight through FeatureClaw rather
 * than through the persona.
 */
package com.selviro.claw.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawVoiceSessionSettings;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.constant.ClawPersonaPreset;
import com.selviro.claw.constant.ClawPersonaVoice;
import com.selviro.claw.data.request.ClawPluginConfigRequest;
import com.selviro.claw.data.response.ClawConfigCategory;
import com.selviro.claw.databinding.ActivityClawSettingsBinding;
import com.selviro.claw.databinding.DialogClawSettingsInputBinding;
import com.selviro.claw.databinding.DialogClawSettingsOptionsBinding;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.profile.ClawProfileRepository;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.dialog.LoadingDialogFragment;
import com.selviro.claw.ui.mascot.ClawMascotBadgeMark;
import com.selviro.claw.ui.mascot.ClawMascotLoader;
import com.selviro.claw.ui.onboarding.ClawOnboardingAdapter;
import com.selviro.claw.ui.onboarding.ClawOnboardingConfig;
import com.selviro.claw.ui.profile.ClawPersonaSettings;
import com.selviro.claw.ui.profile.ClawProfileClient;
import com.selviro.claw.ui.settings.ClawLanguageSelectSheet;
import com.selviro.claw.ui.settings.ClawSettingsOptionAdapter;
import com.selviro.claw.ui.settings.ClawSettingsSheetHelper;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.MultiLanguageUtil;

import java.util.List;
import java.util.Locale;

public class ClawSettingsActivity extends BaseActivity<ActivityClawSettingsBinding> {

    /**
     * Fallback mascot color, used when the stored color is empty or does not parse.
     */
    private static final String DEFAULT_COLOR = "#5D5FEF";
    /**
     * Fraction of the third vertical speech item left visible below the list's bottom edge.
     */
    private static final float SPEECH_VERTICAL_PEEK_RATIO = 0.35f;
    /**
     * Starting list height for the speech sheet in both orientations; a posted measurement then
     * replaces it.
     */
    private static final int SPEECH_HORIZONTAL_SHEET_HEIGHT_DP = 600;
    /**
     * Fixed list height for the voice options sheet.
     */
    private static final int OPTION_GRID_SHEET_HEIGHT_DP = 180;

    private ClawOnboardingConfig config;
    /**
     * Working copy of every displayed setting. It is seeded from local storage, overwritten by
     * renderPersona and normalized by bindRows, and each sheet opens with its current value
     * preselected.
     */
    private final ClawOnboardingAdapter.State state = new ClawOnboardingAdapter.State();
    private ClawPersonaSettings persona;
    private ClawProfileClient profile;
    private Locale originalLocale;
    private Locale selectedLocale;
    private boolean showingSaveProgress;
    private boolean textSaveInProgress;
    /**
     * Held in a field so that onDestroy removes the very Runnable instance that was registered; a
     * fresh method reference would be a different object.
     */
    private final Runnable personaObserver = this::renderPersona;

    /**
     * Orientation of the speech options list. It lives for the activity's lifetime, so reopening
     * the sheet keeps the last layout the user toggled to.
     */
    private boolean speechOptionsHorizontal = true;

    /**
     * A single fragment instance shared by show and hide; its isAdded state is what keeps it from
     * being shown twice.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports only on a fresh start, so recreating after a configuration change does not
        // report the visit again.
        if (savedInstanceState == null && !isFinishing()) {
            DataReportManager.getInstance().reportClawProfile();
        }
    }

    @Override
    protected ActivityClawSettingsBinding getViewBinding() {
        return ActivityClawSettingsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // The title view comes from the shared page header, so it is looked up by id rather than
        // through the binding.
        TextView title = binding.getRoot().findViewById(R.id.tvPageTitle);
        title.setText(ClawOnboardingConfig.namedText(
                this,
                R.string.claw_settings_page_title,
                R.string.claw_onboarding_default_product_name
        ));
    }

    @Override
    protected void initData() {
        profile = new ClawProfileClient(this, this);
        // config must exist before bindLocalState and buildConfigRequest, because both resolve
        // values against it.
        config = ClawOnboardingConfig.defaults(this, FeatureClaw.getInstance().getClawMascotConfig());
        selectedLocale = MultiLanguageUtil.getLanguageSetting();
        // Both locales start equal, so saveLanguage does nothing until the user picks a different
        // language.
        originalLocale = selectedLocale;

        bindLocalState();
        // The persona is seeded from the locally stored state, so it has values to display before
        // any remote data arrives.
        persona = ClawPersonaSettings.forAccount(this, buildConfigRequest());
        persona.observe(personaObserver);

        // Runs last because its callbacks use both persona and config.
        loadRemoteConfig();
    }

    @Override
    protected void initListener() {
        binding.logExportRow.setOnClickListener(v -> FeatureClaw.getInstance().openLogFiles(this));
        // The voice session settings exist only for the Alibaba business.
        binding.voiceSessionRow.setVisibility(ClawBusinessManager.isAlibaba() ? View.VISIBLE : View.GONE);
        // Tapping the row opens the voice session settings screen.
        binding.voiceSessionRow.setOnClickListener(v -> startActivity(new android.content.Intent(this, ClawVoiceSettingsActivity.class)));
        // A long press on the title also opens the log files, the same action as the log export
        // row.
        binding.getRoot().findViewById(R.id.tvPageTitle).setOnLongClickListener(v -> {
            FeatureClaw.getInstance().openLogFiles(this);
            return true;
        });
        binding.getRoot().findViewById(R.id.ivPageBack).setOnClickListener(v -> finish());
        // The status label acts as a retry button only while a save failure is present.
        binding.personaSaveStatus.setOnClickListener(v -> {
            if (persona.failure() != null) {
                persona.retry();
            }
        });
        binding.nameRow.setOnClickListener(v -> showInputSheet(
                getString(R.string.claw_settings_sheet_title_name),
                state.clawName,
                getString(R.string.claw_settings_input_hint_name),
                value -> persona.edit(ClawPersonaSettings.Field.NAME, value, "text_changed")
        ));
        binding.callNameRow.setOnClickListener(v -> showInputSheet(
                getString(R.string.claw_settings_sheet_title_call_name),
                state.userCallName,
                getString(R.string.claw_settings_input_hint_call_name),
                value -> persona.edit(ClawPersonaSettings.Field.CALL_NAME, value, "text_changed")
        ));
        binding.languageRow.setOnClickListener(v -> {
            ClawLanguageSelectSheet languageSheet = new ClawLanguageSelectSheet(this);
            // The picked locale is shown on the row first; saveLanguage then applies it only if it
            // differs from the last applied locale.
            languageSheet.show(selectedLocale, locale -> {
                selectedLocale = locale;
                bindRows();
                saveLanguage();
            });
        });
        // Colors use three grid columns, personality and voice two, badges four; the speech sheet
        // sets its own linear layout and ignores the span count.
        binding.colorRow.setOnClickListener(v -> showOptionSheet(
                getString(R.string.claw_settings_sheet_title_color),
                config.getColors(),
                state.clawColor,
                ClawSettingsOptionAdapter.TYPE_COLOR,
                false,
                3,
                selected -> editOption(ClawPersonaSettings.Field.COLOR, selected, config.getColors())
        ));
        binding.personalityRow.setOnClickListener(v -> showOptionSheet(
                getString(R.string.claw_settings_sheet_title_personality),
                config.getPersonalities(),
                state.personality,
                ClawSettingsOptionAdapter.TYPE_CHOICE,
                true,
                2,
                selected -> editOption(ClawPersonaSettings.Field.PERSONALITY, selected, config.getPersonalities())
        ));
        binding.speechRow.setOnClickListener(v -> showOptionSheet(
                getString(R.string.claw_settings_sheet_title_speech),
                config.getSpeechStyles(),
                state.speechStyle,
                ClawSettingsOptionAdapter.TYPE_SPEECH,
                false,
                2,
                selected -> editOption(ClawPersonaSettings.Field.SPEECH_STYLE, selected, config.getSpeechStyles())
        ));
        binding.personaVoiceRow.setOnClickListener(v -> showOptionSheet(
                getString(R.string.claw_settings_sheet_title_voice),
                config.getVoices(),
                state.voice,
                ClawSettingsOptionAdapter.TYPE_VOICE,
                false,
                2,
                selected -> persona.edit(ClawPersonaSettings.Field.VOICE, selected, "")
        ));
        binding.badgeRow.setOnClickListener(v -> showOptionSheet(
                getString(R.string.claw_settings_sheet_title_badge),
                config.getBadges(),
                state.badge,
                ClawSettingsOptionAdapter.TYPE_BADGE,
                false,
                4,
                selected -> editOption(ClawPersonaSettings.Field.BADGE, selected, config.getBadges())
        ));
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        // persona is assigned in initData, so it may still be null here.
        if (persona != null) {
            persona.removeObserver(personaObserver);
        }
        super.onDestroy();
    }

    private void bindLocalState() {
        SettingsManager settingsManager = SettingsManager.getInstance();
        // Reads the stored values; the color goes through config, so an unknown or empty stored
        // color becomes one the current config can show.
        state.clawName = settingsManager.getClawName(this);
        state.userCallName = settingsManager.getClawUserCallName();
        state.clawColor = config.resolveMascotColor(settingsManager.getClawColor());
        state.personality = settingsManager.getClawPersonality();
        state.speechStyle = settingsManager.getClawSpeechStyle();
        // The stored voice is mapped through ClawVoiceSessionSettings before it is kept.
        state.voice = ClawVoiceSessionSettings.personaVoice(this, settingsManager.getClawPersonaVoice());
        state.badge = settingsManager.getClawBadge();
    }

    private void bindRows() {
        // Re-resolves the color on every bind, because remote categories can replace the palette
        // after the state was set.
        state.clawColor = config.resolveMascotColor(state.clawColor);
        ClawMascotLoader.load(
                binding.mascotView,
                config.getMascotConfig(),
                state.clawColor,
                R.drawable.ic_claw_image3
        );
        ClawMascotBadgeMark.bind(binding.mascotBadgeView, config, state.badge);
        // Empty name values show defaults on the row only; the state itself stays empty.
        binding.tvNameValue.setText(valueOrDefault(state.clawName, FeatureClaw.getInstance().getClawDefaultName(this)));
        binding.tvCallNameValue.setText(valueOrDefault(state.userCallName, "主人"));
        binding.tvLanguageValue.setText(ClawLanguageSelectSheet.displayName(this, selectedLocale));
        // Personality and speech style are normalized against the current presets and written back
        // into the state, so the sheets preselect the normalized value.
        state.personality = config.personaValue(ClawPersonaPreset.Group.PERSONALITY, state.personality);
        state.speechStyle = config.personaValue(ClawPersonaPreset.Group.SPEECH, state.speechStyle);
        binding.tvPersonalityValue.setText(config.personaTitle(ClawPersonaPreset.Group.PERSONALITY, state.personality));
        binding.tvSpeechValue.setText(config.personaTitle(ClawPersonaPreset.Group.SPEECH, state.speechStyle));
        // Falls back to the raw voice value as the label when no option matches.
        binding.tvPersonaVoiceValue.setText(selectedTitle(config.getVoices(), state.voice));
        bindColorDot();
        bindBadgePreview();
    }

    private void bindColorDot() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // An empty color uses DEFAULT_COLOR here, and safeColor covers a non-empty value that
        // fails to parse.
        drawable.setColor(safeColor(valueOrDefault(state.clawColor, DEFAULT_COLOR)));
        binding.colorDot.setBackground(drawable);
    }

    private void bindBadgePreview() {
        // Picks an image or a text badge. With a matching option its icon is used, or the local
        // fallback icon when that icon is empty; with no match the raw badge value is used. A
        // non-image result is then swapped for the fallback, so text is shown only when the
        // fallback is not an image either.
        ClawOnboardingConfig.Option option = selectedOption(config.getBadges(), state.badge);
        String fallbackIcon = ClawOnboardingConfig.localFallbackIcon(ClawOnboardingConfig.OPTION_GROUP_BADGE, option, state.badge);
        // Example: badge "res:ic_star" with no matching option gives icon "res:ic_star", which
        // passes isImageIcon and is loaded as an image.
        String icon = option == null ? state.badge : valueOrDefault(option.getIcon(), fallbackIcon);
        if (!isImageIcon(icon)) {
            icon = fallbackIcon;
        }
        if (isImageIcon(icon)) {
            binding.badgeIconView.setVisibility(View.VISIBLE);
            binding.badgeTextView.setVisibility(View.GONE);
            loadIcon(binding.badgeIconView, icon, fallbackIcon);
            return;
        }
        binding.badgeIconView.setVisibility(View.GONE);
        binding.badgeTextView.setVisibility(View.VISIBLE);
        // Text priority: the raw badge without an option, the option title when its icon is empty,
        // else the option icon itself; an empty result shows a fixed glyph.
        String text = option == null ? state.badge : (TextUtils.isEmpty(option.getIcon()) ? option.getTitle() : option.getIcon());
        binding.badgeTextView.setText(TextUtils.isEmpty(text) ? "⚡" : text);
    }

    private void showInputSheet(String title, String initialValue, String hint, OnTextConfirmedListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.Theme_ClawSettings_BottomSheet);
        DialogClawSettingsInputBinding sheetBinding = DialogClawSettingsInputBinding.inflate(getLayoutInflater());
        dialog.setContentView(sheetBinding.getRoot());
        dialog.setCanceledOnTouchOutside(true);

        sheetBinding.sheetHeader.tvSheetTitle.setText(title);
        sheetBinding.editValue.setHint(hint);
        // Prefills the current value and puts the cursor at the end, so typing appends.
        sheetBinding.editValue.setText(valueOrDefault(initialValue, ""));
        sheetBinding.editValue.setSelection(sheetBinding.editValue.getText().length());
        bindInputClearButton(sheetBinding.editValue, sheetBinding.btnClear);
        sheetBinding.btnCancel.setOnClickListener(v -> dialog.dismiss());
        sheetBinding.btnConfirm.setOnClickListener(v -> {
            String value = sheetBinding.editValue.getText().toString().trim();
            // Whitespace-only input is trimmed to empty and rejected; the sheet stays open for
            // correction.
            if (TextUtils.isEmpty(value)) {
                Toast.makeText(this, R.string.claw_settings_toast_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            listener.onConfirmed(value);
            dialog.dismiss();
        });
        // Focus and the soft keyboard are requested in the callback handed to the sheet helper
        // rather than right away.
        ClawSettingsSheetHelper.configureWrapContent(dialog, sheetBinding.getRoot(), () -> {
            sheetBinding.editValue.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(sheetBinding.editValue, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    private void bindInputClearButton(EditText editText, View clearButton) {
        // Called once up front so the button already matches the prefilled text before any edit.
        updateInputClearButton(editText, clearButton);
        // Clearing fires the watcher below, which hides the button again.
        clearButton.setOnClickListener(v -> editText.setText(""));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateInputClearButton(editText, clearButton);
            }
        });
    }

    /**
     * While the clear button is visible the right padding grows to 46dp to leave room for it, and
     * it drops back to 18dp when the field is empty.
     */
    private void updateInputClearButton(EditText editText, View clearButton) {
        boolean visible = editText.getText().length() > 0;
        clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        editText.setPadding(
                editText.getPaddingLeft(),
                editText.getPaddingTop(),
                dp(visible ? 46f : 18f),
                editText.getPaddingBottom()
        );
    }

    private void showOptionSheet(String title,
                                 List<ClawOnboardingConfig.Option> options,
                                 String initialValue,
                                 int type,
                                 boolean showDescription,
                                 int spanCount,
                                 OnValueSelectedListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.Theme_ClawSettings_BottomSheet);
        DialogClawSettingsOptionsBinding sheetBinding = DialogClawSettingsOptionsBinding.inflate(getLayoutInflater());
        dialog.setContentView(sheetBinding.getRoot());
        dialog.setCanceledOnTouchOutside(true);

        boolean speechLayout = type == ClawSettingsOptionAdapter.TYPE_SPEECH;
        boolean voiceOptions = type == ClawSettingsOptionAdapter.TYPE_VOICE;

        sheetBinding.sheetHeader.tvSheetTitle.setText(title);
        // A one-element array lets the adapter's click lambda change the pending choice, since
        // captured locals must be effectively final.
        String[] selectedHolder = new String[]{initialValue};
        ClawSettingsOptionAdapter adapter = new ClawSettingsOptionAdapter(type, showDescription, option ->
                selectedHolder[0] = option.getValue());

        sheetBinding.btnCancel.setOnClickListener(v -> dialog.dismiss());
        sheetBinding.btnConfirm.setOnClickListener(v -> {
            // The listener fires only when the choice differs from the value the sheet opened
            // with; closing with the same value sends no edit.
            if (!TextUtils.equals(initialValue, selectedHolder[0])) {
                listener.onSelected(selectedHolder[0]);
            }
            dialog.dismiss();
        });
        // Grid sheets get their manager here; the speech sheet gets a LinearLayoutManager in
        // configureSpeechOptionsLayout.
        if (!speechLayout) {
            sheetBinding.optionRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        }
        sheetBinding.optionRecyclerView.setAdapter(adapter);
        // With no item animator, a selection change redraws at once instead of animating.
        sheetBinding.optionRecyclerView.setItemAnimator(null);
        // Passing the initial value lets the adapter compute the selected position that is used
        // just below.
        adapter.submitList(options, initialValue);
        if (speechLayout) {
            sheetBinding.speechLayoutToggle.setVisibility(View.VISIBLE);
            configureSpeechOptionsLayout(dialog, sheetBinding, adapter);
            sheetBinding.speechLayoutToggle.setOnClickListener(v -> {
                speechOptionsHorizontal = !speechOptionsHorizontal;
                configureSpeechOptionsLayout(dialog, sheetBinding, adapter);
            });
        }
        if (adapter.getSelectedPosition() != RecyclerView.NO_POSITION) {
            sheetBinding.optionRecyclerView.scrollToPosition(adapter.getSelectedPosition());
        }
        // The voice list gets a fixed height with zero weight, so the list scrolls inside that
        // height instead of filling the sheet.
        if (voiceOptions) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sheetBinding.optionRecyclerView.getLayoutParams();
            params.height = dp(OPTION_GRID_SHEET_HEIGHT_DP);
            params.weight = 0f;
            sheetBinding.optionRecyclerView.setLayoutParams(params);
        }
        // Three sizing paths: speech prepares a collapsed measure and sizes itself after posted
        // layout, voice and the grids both use a wrap-content expanded height, and only the grids
        // also wrap the list and hide the spacer.
        if (speechLayout) {
            ClawSettingsSheetHelper.configureWrapContent(dialog, sheetBinding.getRoot(), () ->
                    ClawSettingsSheetHelper.prepareCollapsedForMeasure(dialog, sheetBinding.getRoot()));
        } else if (voiceOptions) {
            ClawSettingsSheetHelper.configureWrapContent(dialog, sheetBinding.getRoot(), () ->
                    ClawSettingsSheetHelper.updateExpandedHeight(
                            dialog,
                            sheetBinding.getRoot(),
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    ));
        } else {
            configureOptionSheetWrapContent(dialog, sheetBinding);
        }
        dialog.show();
    }

    private void configureOptionSheetWrapContent(BottomSheetDialog dialog,
                                                 DialogClawSettingsOptionsBinding sheetBinding) {
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) sheetBinding.optionRecyclerView.getLayoutParams();
        // Zero weight together with wrap content makes the list exactly as tall as its rows, so
        // the sheet hugs the grid.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.weight = 0;
        sheetBinding.optionRecyclerView.setLayoutParams(params);
        sheetBinding.optionsSpacer.setVisibility(View.GONE);
        ClawSettingsSheetHelper.configureWrapContent(dialog, sheetBinding.getRoot(), () ->
                ClawSettingsSheetHelper.updateExpandedHeight(
                        dialog,
                        sheetBinding.getRoot(),
                        FrameLayout.LayoutParams.WRAP_CONTENT
                ));
    }

    /**
     * Used both when the speech sheet opens and on every toggle. A temporary 600dp height lets the
     * new layout manager lay out real items, and a posted pass then measures them and sets the
     * final height.
     */
    private void configureSpeechOptionsLayout(BottomSheetDialog dialog,
                                              DialogClawSettingsOptionsBinding sheetBinding,
                                              ClawSettingsOptionAdapter adapter) {
        boolean horizontal = speechOptionsHorizontal;
        // On a toggle the sheet is already showing, so it is collapsed before the new orientation
        // is measured.
        if (dialog.isShowing()) {
            ClawSettingsSheetHelper.prepareCollapsedForMeasure(dialog, sheetBinding.getRoot());
        }
        // Vertical gesture isolation is turned on only for the vertical list.
        sheetBinding.optionRecyclerView.setIsolateVerticalGestures(!horizontal);
        sheetBinding.optionRecyclerView.setNestedScrollingEnabled(false);
        sheetBinding.optionRecyclerView.setLayoutManager(new LinearLayoutManager(
                this,
                horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL,
                false
        ));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sheetBinding.optionRecyclerView.getLayoutParams();
        params.height = dp(SPEECH_HORIZONTAL_SHEET_HEIGHT_DP);
        params.weight = 0f;
        sheetBinding.optionRecyclerView.setLayoutParams(params);
        // The sizing runs in a post so it sees children laid out by the new layout manager. The
        // order matters: resize first, then scroll to the selection, then update the sheet height.
        if (horizontal) {
            sheetBinding.optionRecyclerView.post(() -> {
                fitHorizontalSpeechHeight(sheetBinding.optionRecyclerView);
                scrollSpeechSelectedIntoView(sheetBinding.optionRecyclerView, adapter);
                expandSpeechSheetAfterMeasure(dialog, sheetBinding);
            });
        } else {
            sheetBinding.optionRecyclerView.post(() -> {
                adjustVerticalSpeechPeek(sheetBinding.optionRecyclerView);
                scrollSpeechSelectedIntoView(sheetBinding.optionRecyclerView, adapter);
                expandSpeechSheetAfterMeasure(dialog, sheetBinding);
            });
        }
        sheetBinding.optionsSpacer.setVisibility(View.GONE);
        adapter.setSpeechHorizontal(horizontal);
        // The toggle icon and its description name the layout a tap switches to, not the current
        // one.
        sheetBinding.speechLayoutToggle.setImageResource(horizontal
                ? R.drawable.ic_claw_speech_layout_vertical
                : R.drawable.ic_claw_speech_layout_horizontal);
        sheetBinding.speechLayoutToggle.setContentDescription(
                getString(horizontal
                        ? R.string.claw_speech_layout_switch_vertical
                        : R.string.claw_speech_layout_switch_horizontal));
    }

    /**
     * With more than two items the list is cut through the third item so a partial row hints at
     * scrolling. Example: third item top at 240px and height 100px gives 240 + 35 = 275px.
     */
    private void adjustVerticalSpeechPeek(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Two or fewer items all fit, so the list just wraps them.
        if ((adapter == null ? 0 : adapter.getItemCount()) <= 2) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(params);
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        View peekItem = ((LinearLayoutManager) layoutManager).findViewByPosition(2);
        // If the third item is not laid out yet, the list keeps its current height.
        if (peekItem == null || peekItem.getHeight() <= 0) {
            return;
        }

        int targetHeight = peekItem.getTop()
                + (int) (peekItem.getHeight() * SPEECH_VERTICAL_PEEK_RATIO);
        if (targetHeight > 0 && params.height != targetHeight) {
            params.height = targetHeight;
            recyclerView.setLayoutParams(params);
        }
    }

    /**
     * Sizes the horizontal list to its tallest laid-out child, plus that child's vertical margins
     * and the list's padding. Example: child heights 120 and 150px, the tallest with 8px top and
     * bottom margins, padding 12px top and bottom gives 150 + 16 + 24 = 190px.
     */
    private void fitHorizontalSpeechHeight(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int maxItemHeight = 0;
        int verticalMargins = 0;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // Only a strictly taller child updates the max, so the margins always come from the
            // tallest child.
            if (child == null || child.getHeight() <= maxItemHeight) {
                continue;
            }
            maxItemHeight = child.getHeight();
            if (child.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams childParams =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                verticalMargins = childParams.topMargin + childParams.bottomMargin;
            }
        }
        // No measured children means nothing was laid out yet, so the height is left unchanged.
        if (maxItemHeight <= 0) {
            return;
        }

        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        int targetHeight = maxItemHeight
                + verticalMargins
                + recyclerView.getPaddingTop()
                + recyclerView.getPaddingBottom();
        if (targetHeight > 0 && params.height != targetHeight) {
            params.height = targetHeight;
            recyclerView.setLayoutParams(params);
        }
    }

    private void scrollSpeechSelectedIntoView(RecyclerView recyclerView,
                                              ClawSettingsOptionAdapter adapter) {
        if (adapter == null) {
            return;
        }
        int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager)
                    .scrollToPositionWithOffset(selectedPosition, 0);
            return;
        }
        recyclerView.scrollToPosition(selectedPosition);
    }

    private void updateSpeechOptionsHeight(BottomSheetDialog dialog,
                                           DialogClawSettingsOptionsBinding sheetBinding) {
        ClawSettingsSheetHelper.updateExpandedHeight(
                dialog,
                sheetBinding.getRoot(),
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    }

    private void expandSpeechSheetAfterMeasure(BottomSheetDialog dialog,
                                               DialogClawSettingsOptionsBinding sheetBinding) {
        // Two nested posts wait for the relayout caused by the new list height to finish before
        // the sheet is measured; a dismissed sheet is skipped.
        sheetBinding.getRoot().post(() -> sheetBinding.getRoot().post(() -> {
            if (dialog.isShowing()) {
                updateSpeechOptionsHeight(dialog, sheetBinding);
            }
        }));
    }

    private void loadRemoteConfig() {
        // On failure the rows keep the local defaults, and the user sees an error toast with its
        // code.
        profile.categories(categories -> applyRemoteConfig(categories, "repository"), failure -> {
            LogUtil.warn(
                    TAG,
                    "getConfigCategories unavailable: " + failure.kind + ", code=" + ClawErrorText.displayCode(failure)
            );
            Toast.makeText(this,
                    ClawErrorText.withCode(this, getString(R.string.claw_onboarding_error_load_categories), failure),
                    Toast.LENGTH_SHORT).show();
        });
    }

    private void applyRemoteConfig(List<ClawConfigCategory> categories, String source) {
        // The callback thread is not fixed here, so config changes and view updates are moved to
        // the main thread.
        runOnUiThread(() -> {
            config.applyCategories(categories, ClawBusinessManager.isAlibaba());
            // The persona gets the new personality and speech presets before the rows are rebound
            // and normalized against them.
            persona.setPersonaOptions(config.getPersonalities(), config.getSpeechStyles());
            bindRows();
            LogUtil.info(TAG, "applyRemoteConfig source=" + source
                    + ", color=" + config.getColors().size()
                    + ", personality=" + config.getPersonalities().size()
                    + ", speechStyle=" + config.getSpeechStyles().size()
                    + ", badge=" + config.getBadges().size());
        });
    }

    private void editOption(ClawPersonaSettings.Field field,
                            String value,
                            List<ClawOnboardingConfig.Option> options) {
        ClawOnboardingConfig.Option option = selectedOption(options, value);
        // Only personality and speech style are converted to request values; every other field
        // sends the selected value unchanged.
        ClawPersonaPreset.Group group = field == ClawPersonaSettings.Field.PERSONALITY
                ? ClawPersonaPreset.Group.PERSONALITY
                : field == ClawPersonaSettings.Field.SPEECH_STYLE ? ClawPersonaPreset.Group.SPEECH : null;
        String requestValue = group == null ? value : config.personaRequestValue(
                group,
                value,
                ClawBusinessManager.isAlibaba()
        );
        // The matched option's report code goes with the edit, or an empty string when nothing
        // matches.
        persona.edit(field, requestValue, option == null ? "" : option.getReportCode());
    }

    private void renderPersona() {
        // Copies what the persona currently displays into the state and rebinds every row. The
        // loading dialog appears only while a text edit is saving; option edits show just the
        // status label.
        ClawPluginConfigRequest displayed = persona.displayed();
        state.clawName = displayed.getClawName();
        state.userCallName = displayed.getName();
        state.clawColor = displayed.getColor();
        state.personality = displayed.getPersonality();
        state.speechStyle = displayed.getWayOfSpeaking();
        state.voice = ClawPersonaVoice.orDefault(displayed.getVoice());
        // The icon is normalized before it is stored as the badge, so badge lookups see a
        // normalized value.
        state.badge = ClawOnboardingConfig.normalizeIcon(displayed.getIcon());
        bindRows();

        ClawProfileRepository.Failure failure = persona.failure();
        boolean saving = persona.isSaving();
        boolean showProgress = saving && persona.hasPendingTextEdit();
        if (showProgress) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
            // textSaveInProgress is the dialog state from the previous render, so the error toast
            // appears once, when a text save ends with a failure.
            if (textSaveInProgress && failure != null && isVisible && !isFinishing()) {
                Toast.makeText(this, ClawErrorText.format(this, failure), Toast.LENGTH_SHORT).show();
            }
        }
        textSaveInProgress = showProgress;

        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift as
        // saves start and finish.
        binding.personaSaveStatus.setVisibility(saving || failure != null ? View.VISIBLE : View.INVISIBLE);
        binding.personaSaveStatus.setEnabled(failure != null);
        binding.personaSaveStatus.setText(failure == null
                ? getString(R.string.claw_timer_saving)
                : getString(
                        R.string.claw_settings_save_failed_retry,
                        ClawErrorText.format(this, failure)
                ));
        // A saved toast appears on the move from saving to not saving with no failure, again
        // judged against the previous render.
        if (showingSaveProgress && !saving && failure == null && isVisible) {
            Toast.makeText(this, R.string.claw_settings_toast_saved, Toast.LENGTH_SHORT).show();
        }
        showingSaveProgress = saving;
    }

    private void showLoadingDialog() {
        if (isFinishing() || isDestroyed() || loadingDialogFragment.isAdded()) {
            return;
        }
        // Not cancelable, so the user cannot dismiss it while a text save is running.
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hideLoadingDialog() {
        if (!loadingDialogFragment.isAdded()) {
            return;
        }
        // Dismissing while allowing state loss lets this run after state is saved, for example
        // from onDestroy.
        loadingDialogFragment.dismissAllowingStateLoss();
    }

    private void saveLanguage() {
        // Only language and country are compared, so picking the already applied locale does
        // nothing.
        if (sameLocale(originalLocale, selectedLocale)) {
            return;
        }
        FeatureClaw.getInstance().setLocal(selectedLocale);
        // Advancing the baseline stops a repeat of the same choice from applying and toasting
        // again.
        originalLocale = selectedLocale;
        Toast.makeText(this, R.string.claw_settings_toast_saved, Toast.LENGTH_SHORT).show();
    }

    private ClawPluginConfigRequest buildConfigRequest() {
        boolean alibaba = ClawBusinessManager.isAlibaba();
        // Empty strings replace missing values; personality and speech style go through
        // personaRequestValue like option edits do.
        ClawPluginConfigRequest request = new ClawPluginConfigRequest(
                valueOrDefault(state.userCallName, ""),
                valueOrDefault(state.clawColor, ""),
                config.personaRequestValue(ClawPersonaPreset.Group.PERSONALITY, state.personality, alibaba),
                valueOrDefault(state.badge, ""),
                valueOrDefault(state.clawName, ""),
                config.personaRequestValue(ClawPersonaPreset.Group.SPEECH, state.speechStyle, alibaba)
        );
        // The voice is not a constructor argument, so it is set separately.
        request.setVoice(state.voice);
        return request;
    }

    private String selectedTitle(List<ClawOnboardingConfig.Option> options, String value) {
        ClawOnboardingConfig.Option selected = selectedOption(options, value);
        return selected == null ? valueOrDefault(value, "") : selected.getTitle();
    }

    /**
     * Returns the first option that optionMatches accepts, or null for a null list or no match.
     */
    private ClawOnboardingConfig.Option selectedOption(List<ClawOnboardingConfig.Option> options, String value) {
        if (options != null) {
            for (ClawOnboardingConfig.Option option : options) {
                if (optionMatches(option, value)) {
                    return option;
                }
            }
        }
        return null;
    }

    private boolean optionMatches(ClawOnboardingConfig.Option option, String value) {
        String currentValue = valueOrDefault(value, "");
        // An empty value never matches any option.
        if (TextUtils.isEmpty(currentValue) || option == null) {
            return false;
        }
        if (option.matchesBadge(currentValue)) {
            return true;
        }
        // A special case pairs the fixed fallback glyph with an option whose title is "1".
        if ("⚡".equals(currentValue) && "1".equals(option.getTitle())) {
            return true;
        }
        // Also matches when the value equals the option's local fallback icon.
        String fallbackIcon = ClawOnboardingConfig.localFallbackIcon(ClawOnboardingConfig.OPTION_GROUP_BADGE, option, currentValue);
        return !TextUtils.isEmpty(fallbackIcon) && currentValue.equals(fallbackIcon);
    }

    private boolean isImageIcon(String icon) {
        // Treats URLs, file and resource URIs, "res:" names and absolute paths as images; anything
        // else, such as an emoji, is drawn as text.
        return !TextUtils.isEmpty(icon) && (icon.startsWith("http://")
                || icon.startsWith("https://")
                || icon.startsWith("file://")
                || icon.startsWith("android.resource://")
                || icon.startsWith("res:")
                || icon.startsWith("/"));
    }

    private Object imageModel(ImageView imageView, String icon) {
        // A "res:" name that resolves becomes a drawable id for Glide; an unknown name is passed
        // on as the raw string.
        if (!TextUtils.isEmpty(icon) && icon.startsWith("res:")) {
            String resourceName = icon.substring("res:".length());
            int resId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
            if (resId != 0) {
                return resId;
            }
        }
        return icon;
    }

    private void loadIcon(ImageView imageView, String icon, String fallbackIcon) {
        // A resolvable local drawable is set directly, and any pending Glide request on the view
        // is cleared first so it cannot overwrite the drawable later.
        int localResId = localIconResId(icon);
        if (localResId != 0) {
            Glide.with(this).clear(imageView);
            imageView.setImageResource(localResId);
            return;
        }
        int fallbackResId = localIconResId(fallbackIcon);
        // For remote or file icons, a local fallback drawable is shown if Glide fails to load the
        // image.
        if (fallbackResId != 0) {
            Glide.with(this)
                    .load(imageModel(imageView, icon))
                    .error(fallbackResId)
                    .into(imageView);
            return;
        }
        Glide.with(this).load(imageModel(imageView, icon)).into(imageView);
    }

    private int localIconResId(String icon) {
        // getIdentifier returns 0 for an unknown name, so 0 means there is no local drawable;
        // non-"res:" icons also return 0.
        if (!TextUtils.isEmpty(icon) && icon.startsWith("res:")) {
            String resourceName = icon.substring("res:".length());
            return getResources().getIdentifier(resourceName, "drawable", getPackageName());
        }
        return 0;
    }

    private int safeColor(String color) {
        // Any parse error, for example for "#GG0000", yields the default color instead of
        // throwing.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.parseColor(DEFAULT_COLOR);
        }
    }

    private boolean sameLocale(Locale first, Locale second) {
        // A null locale counts as empty language and country, so two null locales are equal;
        // variant and script are ignored. Example: "en_US" and "en_GB" differ, while two "en_US"
        // locales match.
        String firstLanguage = first == null ? "" : valueOrDefault(first.getLanguage(), "");
        String firstCountry = first == null ? "" : valueOrDefault(first.getCountry(), "");
        String secondLanguage = second == null ? "" : valueOrDefault(second.getLanguage(), "");
        String secondCountry = second == null ? "" : valueOrDefault(second.getCountry(), "");
        return firstLanguage.equals(secondLanguage) && firstCountry.equals(secondCountry);
    }

    private String valueOrDefault(String value, String defaultValue) {
        // Null and empty strings both take the default.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. Example: 18dp at density 2.75 gives 49.5, which rounds to
        // 50px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Receives the trimmed, non-empty text from the input sheet's confirm button.
     */
    private interface OnTextConfirmedListener {
        void onConfirmed(String value);
    }

    /**
     * Receives the chosen option value, only when it differs from the value the sheet opened with.
     */
    private interface OnValueSelectedListener {
        void onSelected(String value);
    }
}
