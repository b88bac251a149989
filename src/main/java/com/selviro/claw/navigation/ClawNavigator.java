/*
 * Builds the intents that open Claw pages and puts the access prerequisites in front of them.
 * featureIntent picks the activity and extras for a destination; entryIntent wraps any target in
 * an onboarding step when onboarding is not completed and in a login step when login is forced and
 * the user is logged out. The open methods chain the two and start the result. hasHomeAccess
 * states the same access rule as a boolean, and redirectHomeIfRequired uses it to send an
 * already-open page back through entryIntent.
 */
package com.selviro.claw.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.ui.ClawDailyScheduleActivity;
import com.selviro.claw.ui.ClawHomeActivity;
import com.selviro.claw.ui.ClawMemoryCardActivity;
import com.selviro.claw.ui.ClawOnboardingActivity;
import com.selviro.claw.ui.ClawRecordingSummaryActivity;
import com.selviro.claw.ui.ClawSettingsActivity;
import com.selviro.claw.ui.ClawSkillsSquareListActivity;
import com.selviro.claw.ui.ClawTimerTaskActivity;
import com.selviro.claw.ui.SettingsActivity;

/**
 * Single navigation entry for Claw modules. It applies the onboarding and login prerequisites
 * before opening the requested page.
 */
public final class ClawNavigator {

    private ClawNavigator() {
    }

    @NonNull
    public static Intent featureIntent(@NonNull Context context, @NonNull ClawDestination destination,
                                       @Nullable String scheduleId) {
        // Checks null despite the annotation; a null or page-less destination throws
        // IllegalArgumentException instead of reaching the switch.
        if (destination == null || !destination.hasPage()) {
            throw new IllegalArgumentException("Feature has no page");
        }
        switch (destination) {
            case MEMORY:
                return new Intent(context, ClawMemoryCardActivity.class);
            case SKILLS:
                return new Intent(context, ClawSkillsSquareListActivity.class);
            case RECORDING:
                return new Intent(context, ClawRecordingSummaryActivity.class);
            // Only SCHEDULE and TIMER reach this branch, since the other three are handled above.
            default:
                // TIMER gets its own activity only when the business-manager check passes;
                // otherwise it falls through to the schedule page with timer-specific extras.
                if (destination == ClawDestination.TIMER && ClawBusinessManager.isAlibaba()) {
                    return new Intent(context, ClawTimerTaskActivity.class);
                }
                Intent intent = new Intent(context, ClawDailyScheduleActivity.class);
                FeatureClaw featureClaw = FeatureClaw.getInstance();
                intent.putExtra("voice_create_mode", featureClaw.getDailyScheduleVoiceCreateMode());
                intent.putExtra("remark_mode", featureClaw.getDailyScheduleRemarkMode());
                // The same schedule activity serves both features, so category_scene and
                // page_title tell it which one it shows: TIMER gives "timer_task" and the timer
                // title, SCHEDULE gives "daily_schedule" and the schedule title.
                intent.putExtra("category_scene", destination == ClawDestination.TIMER
                        ? "timer_task" : "daily_schedule");
                intent.putExtra("page_title", context.getString(
                        destination == ClawDestination.TIMER ? R.string.claw_timer_page_title : R.string.claw_schedule_page_title));
                // An empty id is treated like null, so the page never receives claw_schedule_id as
                // an empty string.
                if (scheduleId != null && !scheduleId.isEmpty()) {
                    intent.putExtra("claw_schedule_id", scheduleId);
                }
                return intent;
        }
    }

    /**
     * Inserts onboarding or login as the prerequisite of a copy of {@code target}, or of Home when
     * no target is given.
     */
    public static Intent entryIntent(@NonNull Context context, @Nullable Intent target,
                                     boolean autoWakeUp) {
        // Copies the caller's intent so the auto-wake-up extra below does not change the caller's
        // object; with no target, Claw Home is the destination.
        Intent resolvedTarget = target == null
                ? new Intent(context, ClawHomeActivity.class)
                : new Intent(target);
        if (autoWakeUp) {
            resolvedTarget.putExtra("is_auto_wake_up", true);
        }

        SettingsManager settings = SettingsManager.getInstance();
        Intent nextTarget = resolvedTarget;
        // Onboarding carries the real target as the "target_intent" extra, plus the auto-wake-up
        // flag on itself.
        if (!settings.isClawOnboardingCompleted()) {
            Intent onboardingIntent = new Intent(context, ClawOnboardingActivity.class);
            onboardingIntent.putExtra("target_intent", resolvedTarget);
            onboardingIntent.putExtra("is_auto_wake_up", autoWakeUp);
            nextTarget = onboardingIntent;
        }
        // Login wraps whatever nextTarget is, so with both prerequisites missing the chain runs
        // login, then onboarding, then the target.
        if (settings.isEnableUserModule()
                && settings.isForceLogin()
                && !LoginManager.getInstance().isLogin()) {
            return FeatureClaw.getInstance().createClawLoginIntent(context, nextTarget);
        }
        return nextTarget;
    }

    public static void openFeature(@NonNull Activity activity, @NonNull ClawDestination destination) {
        // Passes a null schedule id, so a schedule page opened this way gets no claw_schedule_id
        // extra.
        activity.startActivity(entryIntent(activity, featureIntent(activity, destination, null), false));
    }

    public static void openSettings(@NonNull Activity activity) {
        activity.startActivity(entryIntent(activity, new Intent(activity, ClawSettingsActivity.class), false));
    }

    public static void openGeneralSettings(@NonNull Activity activity) {
        activity.startActivity(entryIntent(activity, new Intent(activity, SettingsActivity.class), false));
    }

    /**
     * The access rule required for Claw Home: onboarding completed and, when login is forced,
     * a logged-in user.
     */
    public static boolean hasHomeAccess() {
        SettingsManager settings = SettingsManager.getInstance();
        // Mirrors entryIntent: true only when onboarding is done and login is either not enabled,
        // not forced, or already present, which is exactly when entryIntent returns the target
        // unwrapped.
        return settings.isClawOnboardingCompleted()
                && (!settings.isEnableUserModule()
                || !settings.isForceLogin()
                || LoginManager.getInstance().isLogin());
    }

    /**
     * Launches this page's prerequisite route when Home access is missing. Returns true if it did.
     */
    public static boolean redirectHomeIfRequired(@NonNull Activity activity) {
        if (hasHomeAccess()) {
            return false;
        }
        // Uses the current activity's own intent as the target, so after the prerequisites
        // complete the same page opens again; this activity itself is not finished here.
        activity.startActivity(entryIntent(activity, activity.getIntent(), false));
        return true;
    }
}
