/*
 * Launches the screen a home message points to and later marks that message opened. open() checks
 * the message against the current scope and builds an intent, first from the optional provider and
 * otherwise from the message kind. It stamps the intent with the message id, scope, aggregate flag
 * and the account and business generations, then starts it. The target activity hands its intent
 * back to markOpened or markAggregateOpened. These dismiss the message only while both generations
 * still match the current ones.
 */
package com.selviro.claw.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selviro.claw.R;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.home.ClawHomeMessage;
import com.selviro.claw.home.ClawHomeMessageStore;
import com.selviro.claw.home.ClawHomeMessages;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.ui.ClawMemoryCardActivity;
import com.selviro.claw.ui.ClawTimerTaskActivity;
import com.selviro.claw.ui.home.ClawHomeMemoryDetailActivity;

/** Opens the screen behind a home message and marks it opened when the target reports back. */
public final class ClawHomeMessageRouter {
    /**
     * Extras written by open() and read back by markOpened; the two generation extras stay private
     * to this class.
     */
    public static final String EXTRA_MESSAGE_ID = "claw_home_message_id";
    public static final String EXTRA_SCOPE = "claw_home_message_scope";
    public static final String EXTRA_AGGREGATE = "claw_home_message_aggregate";
    private static final String EXTRA_ACCOUNT = "claw_home_message_account";
    private static final String EXTRA_BUSINESS = "claw_home_message_business";

    public interface IntentProvider { Intent createIntent(Context context, ClawHomeMessage message); }

    /**
     * Optional shared override that is tried first for each message; a null result falls back to
     * the kind-based mapping.
     */
    private static IntentProvider provider;

    private ClawHomeMessageRouter() {
    }

    public static void setIntentProvider(IntentProvider value) {
        provider = value;
    }

    /**
     * Returns true only after starting an activity; every rejection path shows the unavailable
     * toast and returns false.
     */
    public static boolean open(Activity activity, String scope, ClawHomeMessage message) {
        // A single message needs a target id, and the scope must be non-empty and equal to the
        // current scope, so a message kept from a switched scope cannot be opened.
        if (message == null
                || (!message.aggregate && message.targetId.isEmpty())
                || scope.isEmpty()
                || !scope.equals(ClawHomeMessages.currentScope())) {
            return unavailable(activity);
        }
        try {
            Intent intent = provider == null ? null : provider.createIntent(activity, message);
            if (intent == null) {
                // Aggregate messages open the feature with an empty target id instead of one item.
                String targetId = message.aggregate ? "" : message.targetId;
                switch (message.kind) {
                    case SCHEDULE:
                        intent = ClawNavigator.featureIntent(activity, ClawDestination.SCHEDULE, targetId);
                        break;
                    case TIMER:
                        intent = ClawNavigator.featureIntent(activity, ClawDestination.TIMER, targetId);
                        // The timer id extra is added only for single messages, and only when the
                        // business check is true.
                        if (!message.aggregate && ClawBusinessManager.isAlibaba()) {
                            intent.putExtra(ClawTimerTaskActivity.EXTRA_TIMER_ID, message.targetId);
                        }
                        break;
                    case MEMORY:
                        // Memory messages open only when the business check is true; otherwise the
                        // unavailable toast is shown.
                        if (!ClawBusinessManager.isAlibaba()) {
                            return unavailable(activity);
                        }
                        intent = message.aggregate
                                ? new Intent(activity, ClawMemoryCardActivity.class)
                                : new Intent(activity, ClawHomeMemoryDetailActivity.class)
                                        .putExtra(ClawHomeMemoryDetailActivity.EXTRA_MEMORY_ID, message.targetId);
                        break;
                    default:
                        return unavailable(activity);
                }
            }
            // Copies the chosen intent before adding routing extras; the generations recorded here
            // let markOpened reject intents that outlive a login or business switch.
            intent = new Intent(intent)
                    .putExtra(EXTRA_MESSAGE_ID, message.id)
                    .putExtra(EXTRA_SCOPE, scope)
                    .putExtra(EXTRA_AGGREGATE, message.aggregate)
                    .putExtra(EXTRA_ACCOUNT, ClawAuthManager.getInstance().getGeneration())
                    .putExtra(EXTRA_BUSINESS, ClawBusinessManager.getGeneration());
            activity.startActivity(ClawNavigator.entryIntent(activity, intent, false));
            return true;
        } catch (RuntimeException error) {
            return unavailable(activity);
        }
    }

    public static boolean markOpened(Intent intent) {
        // Missing generation extras read as -1; stored generations that differ from the current
        // ones, as after an account change, make this return false without dismissing anything.
        if (intent == null
                || intent.getLongExtra(EXTRA_ACCOUNT, -1L) != ClawAuthManager.getInstance().getGeneration()
                || intent.getLongExtra(EXTRA_BUSINESS, -1L) != ClawBusinessManager.getGeneration()) return false;
        String scope = intent.getStringExtra(EXTRA_SCOPE);
        String id = intent.getStringExtra(EXTRA_MESSAGE_ID);
        return scope != null
                && id != null
                && ClawHomeMessages.dismiss(scope, id, ClawHomeMessageStore.Reason.OPENED);
    }

    /** Marks the message opened only when it was launched through the aggregate route. */
    public static boolean markAggregateOpened(Intent intent) {
        return intent != null
                && intent.getBooleanExtra(EXTRA_AGGREGATE, false)
                && markOpened(intent);
    }

    private static boolean unavailable(Context context) {
        Toast.makeText(context, R.string.claw_home_message_unavailable, Toast.LENGTH_SHORT).show();
        return false;
    }
}
