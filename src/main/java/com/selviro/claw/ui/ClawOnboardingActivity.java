/*
 * Runs a multi-page onboarding wizard in a ViewPager2 where the user sets a name, a call name, a
 * color, a personality, a speech style, a voice and a badge, and then reviews a summary page. One
 * ClawOnboardingDraft holds the choices and is shared with the adapter, whose listener writes user
 * edits into it. The draft is seeded from SettingsManager, then from the saved-instance draft,
 * then by state.restore from the remote member profile. The category and member loads run at the
 * same time, and both must finish before the last page can submit. A successful save, or an
 * allowed local fallback, stores the settings locally and opens the entry intent.
 */
package com.selviro.claw.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawVoiceSessionSettings;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.constant.ClawPersonaPreset;
import com.selviro.claw.constant.ClawPersonaVoice;
import com.selviro.claw.data.request.ClawPluginConfigRequest;
import com.selviro.claw.data.response.ClawConfigCategory;
import com.selviro.claw.databinding.ActivityClawOnboardingBinding;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.profile.ClawProfileRepository;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.onboarding.ClawOnboardingAdapter;
import com.selviro.claw.ui.onboarding.ClawOnboardingConfig;
import com.selviro.claw.ui.onboarding.ClawOnboardingDraft;
import com.selviro.claw.ui.profile.ClawProfileClient;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.ThemeUtil;

import java.util.List;

public class ClawOnboardingActivity extends BaseActivity<ActivityClawOnboardingBinding> {

    /**
     * Bundle keys under which the current page and the draft's edits survive activity recreation.
     */
    private static final String SAVED_PAGE = "claw.onboarding.page";
    private static final String SAVED_DRAFT = "claw.onboarding.draft";
    /**
     * Serves as both the number of indicator dots and the index of the summary page, so the pager
     * has INDICATOR_COUNT + 1 pages, numbered 0 to 7.
     */
    private static final int INDICATOR_COUNT = 7;

    private final ClawOnboardingDraft state = new ClawOnboardingDraft();
    private ClawOnboardingConfig config;
    private ClawOnboardingAdapter adapter;
    /**
     * Holds the restored draft from onCreate until initData applies it, and is then cleared.
     */
    private Bundle restoredDraft;
    private int currentPage = 0;
    /**
     * Both loading flags start true and are cleared by either the success or the failure callback
     * of their load.
     */
    private boolean loadingCategories = true;
    private boolean loadingProfile = true;
    /**
     * Set while a rejected forward page change is being undone, so onPageSelected ignores the page
     * change that the undo causes.
     */
    private boolean revertingPage;
    private boolean autoWakeUp;
    /**
     * While true, navigation is blocked and late load callbacks skip applying their data.
     */
    private boolean submittingConfig;
    private ClawProfileClient profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so currentPage and restoredDraft are already set if the base
        // setup reaches initData during that call.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(SAVED_PAGE, 0);
            restoredDraft = savedInstanceState.getBundle(SAVED_DRAFT);
        }
        super.onCreate(savedInstanceState);
        ThemeUtil.setStatusBarLightMode(getWindow(), true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_PAGE, currentPage);
        outState.putBundle(SAVED_DRAFT, state.saveEdits());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) ThemeUtil.setStatusBarLightMode(getWindow(), true);
    }

    @Override
    protected ActivityClawOnboardingBinding getViewBinding() {
        return ActivityClawOnboardingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Only a first value; initData replaces it with the name stored in settings.
        state.clawName = FeatureClaw.getInstance().getClawDefaultName(this);
        config = ClawOnboardingConfig.defaults(this, FeatureClaw.getInstance().getClawMascotConfig());
        adapter = new ClawOnboardingAdapter(config, state, onboardingListener);
        binding.viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        binding.viewPager.setOffscreenPageLimit(1);
        // Dims and shrinks pages by their distance from the center, capped at one page; at
        // position 0 alpha is 1 and scale is 1, at 0.5 alpha is 0.86 and scale is 0.98, and at 1
        // or beyond alpha is 0.72 and scale is 0.96.
        binding.viewPager.setPageTransformer((page, position) -> {
            float distance = Math.abs(position);
            page.setAlpha(0.72f + 0.28f * (1f - Math.min(1f, distance)));
            page.setScaleY(0.96f + 0.04f * (1f - Math.min(1f, distance)));
        });
        binding.viewPager.setAdapter(adapter);
        // Swiping is off, so pages change only through the Previous, Next and Back handlers.
        binding.viewPager.setUserInputEnabled(false);
        binding.tvNext.setBackground(rounded(color(R.color.claw_onboarding_primary), dp(22)));
    }

    @Override
    protected void initData() {
        profile = new ClawProfileClient(this, this);
        SettingsManager settings = SettingsManager.getInstance();
        autoWakeUp = getIntent().getBooleanExtra("is_auto_wake_up", false);
        state.clawName = settings.getClawName(this);
        String callName = settings.getClawUserCallName();
        // A stored "\u4e3b\u4eba" is replaced by the localized default call name
        state.userCallName = TextUtils.isEmpty(callName) || "\u4e3b\u4eba".equals(callName)
                ? localizedDefaultCallName() : callName;
        // The stored color is mapped onto the config's mascot colors before it is shown.
        state.clawColor = config.resolveMascotColor(settings.getClawColor());
        state.personality = settings.getClawPersonality();
        state.speechStyle = settings.getClawSpeechStyle();
        state.voice = ClawVoiceSessionSettings.personaVoice(this, settings.getClawPersonaVoice());
        state.badge = settings.getClawBadge();
        // Applied after the settings values, so edits made before recreation win over the stored
        // ones.
        state.restoreEdits(restoredDraft);
        restoredDraft = null;
        // Maps personality and speech style onto config values, with HARDCORE and CONCISE as
        // defaults when a value is empty.
        resolvePersonaSelections();
        // With no mascot config the mascot is ready at once; otherwise it waits for the member
        // load or a color choice.
        adapter.setMascotReady(config.getMascotConfig() == null);
        adapter.submit(config, state);
        // Restores the saved page without animation.
        binding.viewPager.setCurrentItem(currentPage, false);
        renderBottomBar();
        // Renders again on a later main-thread pass, after the pager has applied the restored
        // page.
        binding.getRoot().post(this::renderBottomBar);
        // Both loads start together, and their callbacks may arrive in either order.
        loadRemoteConfig();
        loadExistingPersona();
    }

    @Override
    protected void initListener() {
        binding.tvPrevious.setOnClickListener(v -> goPrevious());
        binding.tvNext.setOnClickListener(v -> goNext());
        binding.ivBack.setOnClickListener(v -> finish());
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) {
                if (revertingPage) return;
                // Only forward moves are validated, and backward moves are always accepted; for
                // example, moving forward from the name page with an empty name posts a jump back
                // to currentPage and leaves currentPage unchanged.
                if (position > currentPage && !validateCurrentPage()) {
                    revertingPage = true;
                    // Posted so the pager is not changed again from inside its own selection
                    // callback.
                    binding.viewPager.post(() -> {
                        binding.viewPager.setCurrentItem(currentPage, true);
                        revertingPage = false;
                    });
                    return;
                }
                currentPage = position;
                renderBottomBar();
            }
        });
    }

    private void loadRemoteConfig() {
        profile.categories(list -> {
            // The flag is cleared even during a submit, but the categories are not applied then,
            // so the options do not change during the save.
            loadingCategories = false;
            if (submittingConfig) return;
            applyRemoteConfig(list);
            renderBottomBar();
        }, failure -> {
            loadingCategories = false;
            // On failure the default config stays in use.
            showConfigLoadFailure(R.string.claw_onboarding_error_load_categories,
                    "getConfigCategories", failure);
            renderBottomBar();
        });
    }

    private void loadExistingPersona() {
        profile.member(member -> {
            loadingProfile = false;
            if (submittingConfig) return;
            state.restore(member);
            resolvePersonaSelections();
            // The color is resolved again because restore may bring a color that is not among the
            // mascot colors.
            state.clawColor = config.resolveMascotColor(state.clawColor);
            adapter.setMascotReady(true);
            // The remote voice is applied only if the user has not picked a voice in this session.
            if (!state.isEdited(ClawOnboardingDraft.Field.VOICE)) {
                ClawVoiceSessionSettings.restorePersonaVoice(this, member.getVoice());
            }
            state.badge = ClawOnboardingConfig.normalizeIcon(state.badge);
            // Adds the restored badge to the options, so ensureValue keeps it instead of replacing
            // it with the first badge.
            config.includeRemoteBadge(state.badge);
            // Runs only once categories have loaded; if they have not, applyRemoteConfig will run
            // ensureSelectedValues later.
            if (!loadingCategories) ensureSelectedValues();
            refreshPages();
            renderBottomBar();
        }, failure -> {
            loadingProfile = false;
            showConfigLoadFailure(R.string.claw_onboarding_error_load_member,
                    "getMemberConfig", failure);
            // The mascot is marked ready even on failure, so the pages do not wait for data that
            // will not come.
            adapter.setMascotReady(true);
            refreshPages();
            renderBottomBar();
        });
    }

    private void showConfigLoadFailure(int messageResId,
                                       String endpoint,
                                       ClawProfileRepository.Failure failure) {
        LogUtil.warn(TAG, endpoint + " unavailable: " + failure.kind
                + ", code=" + ClawErrorText.displayCode(failure));
        Toast.makeText(this, ClawErrorText.withCode(this, getString(messageResId), failure),
                Toast.LENGTH_SHORT).show();
    }

    private void applyRemoteConfig(List<ClawConfigCategory> remoteCategories) {
        // Runs the config update on the main thread, since it ends in adapter notifications.
        runOnUiThread(() -> {
            config.applyCategories(remoteCategories, ClawBusinessManager.isAlibaba());
            // Added again because applying the categories replaces the badge options.
            config.includeRemoteBadge(state.badge);
            ensureSelectedValues();
            refreshPages();
            LogUtil.info(TAG, "applyRemoteConfig options color=" + config.getColors().size()
                    + ", personality=" + config.getPersonalities().size()
                    + ", speechStyle=" + config.getSpeechStyles().size()
                    + ", badge=" + config.getBadges().size());
        });
    }

    private String categorySummary(List<ClawConfigCategory> list) {
        if (list == null) return "categories=null";
        StringBuilder sb = new StringBuilder("categories=").append(list.size());
        for (ClawConfigCategory category : list) {
            if (category == null) continue;
            int children = category.getChildren() == null ? 0 : category.getChildren().size();
            sb.append(" [").append(category.getLabel()).append(":").append(children).append("]");
        }
        return sb.toString();
    }

    private void ensureSelectedValues() {
        // Clamps each choice to the current options; for example, a color of "#ABCDEF" that is not
        // among the options becomes the first color option, and an empty color with no options
        // becomes "#5D5FEF".
        state.clawColor = ensureValue(config.resolveMascotColor(state.clawColor), config.getColors(), "#5D5FEF");
        resolvePersonaSelections();
        state.badge = ensureValue(state.badge, config.getBadges(), "⚡");
        // The voice is not checked against any list and only gets a default from ClawPersonaVoice.
        state.voice = ClawPersonaVoice.orDefault(state.voice);
    }

    private void resolvePersonaSelections() {
        state.personality = config.personaValue(ClawPersonaPreset.Group.PERSONALITY,
                valueOrDefault(state.personality, ClawPersonaPreset.HARDCORE.key));
        state.speechStyle = config.personaValue(ClawPersonaPreset.Group.SPEECH,
                valueOrDefault(state.speechStyle, ClawPersonaPreset.CONCISE.key));
    }

    // Keeps the current value if it is one of the options, otherwise falls back to the first option
    private String ensureValue(String current, List<ClawOnboardingConfig.Option> options, String fallback) {
        // With no options, any non-empty current value is kept as it is.
        if (options == null || options.isEmpty()) return TextUtils.isEmpty(current) ? fallback : current;
        // A null current value matches no option, so it falls through to the first option.
        for (ClawOnboardingConfig.Option option : options) if (option.getValue().equals(current)) return current;
        return options.get(0).getValue();
    }

    private void goNext() {
        if (submittingConfig) return;
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        if (imm != null) {
            // The keyboard is hidden and focus cleared before the page changes or the submit
            // starts.
            imm.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);
        }
        View focus = getCurrentFocus();
        if (focus != null) focus.clearFocus();
        // On the summary page Next submits the draft; on any other page it validates and then
        // advances, capped at the summary page.
        if (currentPage == INDICATOR_COUNT) completeOnboarding();
        else if (validateCurrentPage()) binding.viewPager.setCurrentItem(Math.min(currentPage + 1, INDICATOR_COUNT), true);
    }

    private void goPrevious() {
        if (submittingConfig) return;
        // On the first page there is nowhere to go back to, so nothing happens.
        if (currentPage <= 0) return;
        binding.viewPager.setCurrentItem(Math.max(currentPage - 1, 0), true);
    }

    private boolean validateCurrentPage() {
        // Only the name and call name pages have rules, and each rule requires a non-empty text.
        if (currentPage == ClawOnboardingAdapter.PAGE_NAME && TextUtils.isEmpty(state.clawName)) {
            Toast.makeText(this, ClawOnboardingConfig.namedText(this, R.string.claw_onboarding_name_required), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (currentPage == ClawOnboardingAdapter.PAGE_CALL_NAME && TextUtils.isEmpty(state.userCallName)) {
            Toast.makeText(this, ClawOnboardingConfig.namedText(this, R.string.claw_onboarding_call_name_required), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void renderBottomBar() {
        boolean first = currentPage == 0;
        boolean last = currentPage == INDICATOR_COUNT;
        // Next is disabled while submitting; on the summary page it stays disabled until both
        // loads finish, and on other pages it is enabled.
        binding.tvNext.setEnabled(!submittingConfig && (!last || (!loadingCategories && !loadingProfile)));
        // Previous is shown on middle pages, INVISIBLE on the first page so it keeps its space,
        // and GONE on the summary page.
        boolean showPrevious = !first && !last;
        binding.ivBack.setVisibility(View.VISIBLE);
        if (showPrevious) binding.tvPrevious.setVisibility(View.VISIBLE);
        else binding.tvPrevious.setVisibility(last ? View.GONE : View.INVISIBLE);
        binding.tvPrevious.setText(R.string.claw_onboarding_btn_previous);
        binding.tvNext.setText(first ? R.string.claw_onboarding_btn_start
                : last ? R.string.claw_onboarding_btn_enter
                : R.string.claw_onboarding_btn_next);
        // The top margin of Next is set again on every render.
        LinearLayout.LayoutParams nextParams = (LinearLayout.LayoutParams) binding.tvNext.getLayoutParams();
        nextParams.setMargins(0, dp(6), 0, 0);
        binding.tvNext.setLayoutParams(nextParams);
        renderIndicators();
    }

    private void renderIndicators() {
        // The summary page maps to -1, so no dot is active and the whole row is hidden.
        int current = indicatorIndex(currentPage);
        // The dots are rebuilt from scratch on each render.
        binding.indicatorLayout.removeAllViews();
        for (int i = 0; i < INDICATOR_COUNT; i++) {
            binding.indicatorLayout.addView(indicatorDot(i == current));
        }
        binding.indicatorLayout.setVisibility(current < 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void completeOnboarding() {
        // Ignored during a submit or while either load is still running; the selections are
        // clamped before the button is locked.
        if (submittingConfig || loadingCategories || loadingProfile) return;
        ensureSelectedValues();
        setSubmittingConfig(true);
        // Empty fields are filled with defaults so the request and the local save always have
        // values.
        state.clawName = valueOrDefault(state.clawName, FeatureClaw.getInstance().getClawDefaultName(this));
        state.userCallName = valueOrDefault(state.userCallName, localizedDefaultCallName());
        state.clawColor = valueOrDefault(state.clawColor, "#5D5FEF");
        state.badge = valueOrDefault(state.badge, "⚡");
        // On failure, allowsLocalFallback chooses between a local-only save and an error toast
        // that unlocks the button.
        profile.save(buildConfigRequest(), this::saveLocalConfigAndEnterHome, failure -> {
            if (failure.allowsLocalFallback()) onRemoteSaveUnavailable(failure);
            else onSaveConfigFailure(ClawErrorText.format(this, failure));
        });
    }

    private void saveLocalConfigAndEnterHome() {
        // Stores the final draft locally before opening the entry screen.
        SettingsManager.getInstance().saveClawOnboardingConfig(
                state.clawName,
                state.userCallName,
                state.clawColor,
                state.personality,
                state.speechStyle,
                state.badge,
                state.voice);
        ClawVoiceSessionSettings.applyPersonaVoice(this, state.voice);
        // Forwards the caller's target_intent extra and the auto-wake flag, then finishes so Back
        // does not return to onboarding.
        startActivity(ClawNavigator.entryIntent(this,
                (Intent) getIntent().getParcelableExtra("target_intent"), autoWakeUp));
        finish();
    }

    private void onSaveConfigFailure(String message) {
        setSubmittingConfig(false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void onRemoteSaveUnavailable(ClawProfileRepository.Failure failure) {
        // Skipped if the activity is already going away when the failure arrives.
        if (isFinishing() || isDestroyed()) return;
        // In this business mode the app does not continue with local settings only; it shows the
        // sync error and unlocks the button.
        if (ClawBusinessManager.isAlibaba()) {
            onSaveConfigFailure(getString(R.string.claw_onboarding_error_submit_sync,
                    ClawErrorText.displayCode(failure)));
            return;
        }
        LogUtil.warn(TAG, "saveMemberConfig remote unavailable; continue with local config");
        Toast.makeText(this, ClawErrorText.withCode(this, getString(R.string.claw_onboarding_error_saved_local), failure),
                Toast.LENGTH_SHORT).show();
        saveLocalConfigAndEnterHome();
    }

    private void setSubmittingConfig(boolean submitting) {
        submittingConfig = submitting;
        binding.tvNext.setEnabled(!submitting);
        binding.tvNext.setText(submitting
                ? R.string.claw_onboarding_btn_submitting
                : R.string.claw_onboarding_btn_enter);
        // Swiping stays off in both states.
        binding.viewPager.setUserInputEnabled(false);
        // On unlock the bottom bar is rendered again, which restores the label for the current
        // page.
        if (!submitting) renderBottomBar();
    }

    private String valueOrDefault(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private String localizedDefaultCallName() {
        return getString(R.string.claw_onboarding_default_call_name);
    }

    private ClawPluginConfigRequest buildConfigRequest() {
        boolean alibaba = ClawBusinessManager.isAlibaba();
        // Empty fields become empty strings in the request, and personality and speech style are
        // converted by personaRequestValue with the business flag.
        ClawPluginConfigRequest request = new ClawPluginConfigRequest(
                valueOrDefault(state.userCallName, ""),
                valueOrDefault(state.clawColor, ""),
                config.personaRequestValue(ClawPersonaPreset.Group.PERSONALITY, state.personality, alibaba),
                valueOrDefault(state.badge, ""),
                valueOrDefault(state.clawName, ""),
                config.personaRequestValue(ClawPersonaPreset.Group.SPEECH, state.speechStyle, alibaba));
        request.setVoice(state.voice);
        return request;
    }

    @Override
    public void onBackPressed() {
        // Back steps one page back, and only on the first page does it leave the activity; during
        // a submit the press is consumed but nothing happens.
        if (currentPage > 0) {
            goPrevious();
            return;
        }
        super.onBackPressed();
    }

    private View indicatorDot(boolean active) {
        View dot = new View(this);
        dot.setBackground(rounded(active ? color(R.color.claw_onboarding_primary)
                : color(R.color.claw_onboarding_indicator_muted), dp(4)));
        // The active dot is a 24 by 8 dp pill and the others are 8 dp circles, because the corner
        // radius is 4 dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(active ? dp(24) : dp(8), dp(8));
        params.setMargins(dp(4), 0, dp(4), 0);
        dot.setLayoutParams(params);
        return dot;
    }

    private GradientDrawable rounded(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private int color(int res) {
        return getColor(res);
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel; for example, 22 dp at density 2.75 gives 60.5 + 0.5 = 61
        // px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void refreshSummaryPage() {
        // The summary page sits at index INDICATOR_COUNT.
        if (adapter != null) adapter.notifyItemChanged(INDICATOR_COUNT);
    }

    private void refreshPages() {
        // Posted and guarded so notifications do not reach the adapter during layout or after the
        // activity is finishing or destroyed.
        binding.viewPager.post(() -> {
            if (!isFinishing() && !isDestroyed()) adapter.notifyItemRangeChanged(0, INDICATOR_COUNT + 1);
        });
    }

    private int indicatorIndex(int page) {
        return page == INDICATOR_COUNT ? -1 : page;
    }

    /**
     * Each callback marks its field as edited before storing it, so the edit appears in the saved
     * draft and, for the voice, stops the remote voice from being applied.
     */
    private final ClawOnboardingAdapter.Listener onboardingListener = new ClawOnboardingAdapter.Listener() {
        @Override public void onNameChanged(String value) {
            state.markEdited(ClawOnboardingDraft.Field.NAME);
            state.clawName = value;
            refreshSummaryPage();
        }
        @Override public void onCallNameChanged(String value) {
            state.markEdited(ClawOnboardingDraft.Field.CALL_NAME);
            state.userCallName = value;
            refreshSummaryPage();
        }
        @Override public void onColorSelected(String value) {
            state.markEdited(ClawOnboardingDraft.Field.COLOR);
            state.clawColor = value;
            adapter.setMascotReady(true);
            // A color change redraws every page, not just the summary.
            binding.viewPager.post(() -> adapter.notifyItemRangeChanged(0, INDICATOR_COUNT + 1));
        }
        @Override public void onPersonalitySelected(String value) {
            state.markEdited(ClawOnboardingDraft.Field.PERSONALITY);
            state.personality = value;
            refreshSummaryPage();
        }
        @Override public void onSpeechStyleSelected(String value) {
            state.markEdited(ClawOnboardingDraft.Field.SPEECH_STYLE);
            state.speechStyle = value;
            refreshSummaryPage();
        }
        @Override public void onVoiceSelected(String value) {
            state.markEdited(ClawOnboardingDraft.Field.VOICE);
            state.voice = value;
            refreshSummaryPage();
        }
        @Override public void onBadgeSelected(String value) {
            state.markEdited(ClawOnboardingDraft.Field.BADGE);
            state.badge = value;
            // A badge change redraws the badge page as well as the summary page.
            binding.viewPager.post(() -> adapter.notifyItemChanged(ClawOnboardingAdapter.PAGE_BADGE));
            refreshSummaryPage();
        }
    };
}
