/*
 * Handles claw push messages: onMessage only logs, while onClick filters to claw messages, checks
 * the recipient against the current user, builds an intent and starts it. Module and action are
 * looked up first in the message extras and then in the custom JSON, each under several alias
 * keys, with the first non-empty value winning. An action that maps to a ClawDestination opens
 * that feature screen through the navigator entry intent and reports an open; any other action
 * opens the claw entry screen.
 */
package com.selviro.claw.ui.helper;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.home.ClawHomeMessageParser;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.push.ClawPushDiagnostics;
import com.selviro.claw.ui.ClawTimerTaskActivity;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.StringUtil;

import java.util.Locale;

/**
 * Routes claw push notifications to the matching claw screen.
 */
public final class ClawPushRouter {
    private static final String TAG = "ClawPushRouter";

    private ClawPushRouter() {
    }

    /**
     * Only logs the received message; routing happens on click.
     */
    public static void onMessage(ClawPushMessage message) {
        if (message == null) {
            return;
        }
        LogUtil.info(TAG, "push received id=" + message.getMessageId()
                + ", module=" + getModule(message)
                + ", action=" + getAction(message)
                + ", title=" + message.getTitle());
    }

    /**
     * Returns true when the click was handled or deliberately ignored for another user; returns
     * false for non-claw messages, a missing context, or a failed launch.
     */
    public static boolean onClick(Context context, ClawPushMessage message) {
        if (!isClawMessage(message)) {
            ClawPushDiagnostics.log(TAG, "click rejected: not a claw notification");
            return false;
        }
        String recipient = ClawHomeMessageParser.recipient(message);
        // An empty recipient skips the check; a mismatch returns true, so the click is consumed
        // without opening anything.
        if (!recipient.isEmpty() && !ClawAuthManager.getInstance().matchesCurrentUserId(recipient)) {
            return true;
        }
        ClawPushDiagnostics.log(TAG, "click action=" + getAction(message)
                + ", destination=" + (ClawDestination.fromPushAction(getAction(message)) == null
                ? "claw_home" : ClawDestination.fromPushAction(getAction(message)).id)
                + ", schedule_id="
                + firstNonEmpty(message.getExtraValue("schedule_id"),
                message.getExtraValue("task_id"),
                getCustomValue(message.getCustom(), "schedule_id", "task_id")));
        // Using the application context is why NEW_TASK is added below, since Android requires it
        // when starting an activity outside an activity context.
        Context appContext = context != null ? context.getApplicationContext() : ContextUtil.getAppContext();
        if (appContext == null) {
            LogUtil.warn(TAG, "push click skipped: context is null");
            return false;
        }
        try {
            Intent intent = createIntent(appContext, message);
            if (ClawDestination.fromPushAction(getAction(message)) != null) {
                intent = ClawNavigator.entryIntent(appContext, intent, false);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            appContext.startActivity(intent);
            if (ClawDestination.fromPushAction(getAction(message)) != null) {
                DataReportManager.getInstance().reportClawOpen();
            }
            ClawPushDiagnostics.log(TAG, "click started component=" + intent.getComponent());
            LogUtil.info(TAG, "push click handled action=" + getAction(message));
            return true;
        } catch (Exception e) {
            ClawPushDiagnostics.log(TAG, "click failed: " + e.getClass().getSimpleName());
            LogUtil.error(TAG, "handle push click failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The target id is the first non-empty of extras schedule_id, extras task_id, then custom
     * schedule_id or task_id. For example, an empty schedule_id with task_id "42" gives "42". The
     * timer screen also receives it as EXTRA_TIMER_ID, and it may be empty.
     */
    static Intent createIntent(Context context, ClawPushMessage message) {
        ClawDestination destination = ClawDestination.fromPushAction(getAction(message));
        if (destination != null) {
            String targetId = firstNonEmpty(message.getExtraValue("schedule_id"),
                    message.getExtraValue("task_id"),
                    getCustomValue(message.getCustom(), "schedule_id", "task_id"));
            Intent intent = ClawNavigator.featureIntent(context, destination, targetId);
            if (destination == ClawDestination.TIMER) intent.putExtra(ClawTimerTaskActivity.EXTRA_TIMER_ID, targetId);
            return intent;
        }
        return FeatureClaw.getInstance().createClawEntryIntent(context);
    }

    /**
     * A present module must equal one of three names, compared case-insensitively, even if
     * claw_action is set. Only when no module is found does the presence of claw_action decide.
     */
    public static boolean isClawMessage(ClawPushMessage message) {
        if (message == null) {
            return false;
        }
        String module = getModule(message).toLowerCase(Locale.ROOT);
        if (!module.isEmpty()) {
            return module.equals("claw") || module.equals("ark_claw") || module.equals("arkclaw");
        }
        return !StringUtil.isNullOrEmpty(message.getExtraValue("claw_action"))
                || !StringUtil.isNullOrEmpty(getCustomValue(message.getCustom(), "claw_action"));
    }

    /**
     * Any non-empty extra wins over the custom JSON; the result is "" rather than null when
     * nothing is found.
     */
    private static String getModule(ClawPushMessage message) {
        if (message == null) {
            return "";
        }
        String value = firstNonEmpty(
                message.getExtraValue("module"),
                message.getExtraValue("biz"),
                message.getExtraValue("business"),
                message.getExtraValue("plugin"));
        if (!StringUtil.isNullOrEmpty(value)) {
            return value;
        }
        return getCustomValue(message.getCustom(), "module", "biz", "business", "plugin");
    }

    /**
     * Keys are tried in the order claw_action, action, type, target, page, first across all extras
     * and only then in the custom JSON.
     */
    private static String getAction(ClawPushMessage message) {
        if (message == null) {
            return "";
        }
        String value = firstNonEmpty(
                message.getExtraValue("claw_action"),
                message.getExtraValue("action"),
                message.getExtraValue("type"),
                message.getExtraValue("target"),
                message.getExtraValue("page"));
        if (!StringUtil.isNullOrEmpty(value)) {
            return value;
        }
        return getCustomValue(message.getCustom(), "claw_action", "action", "type", "target", "page");
    }

    /**
     * Only primitive JSON values count; an object or array under a key is skipped and the next key
     * is tried. Input that is not a JSON object yields "".
     */
    private static String getCustomValue(String customJson, String... keys) {
        if (StringUtil.isNullOrEmpty(customJson)) {
            return "";
        }
        try {
            JsonElement element = JsonParser.parseString(customJson);
            if (!element.isJsonObject()) {
                return "";
            }
            JsonObject object = element.getAsJsonObject();
            if (keys == null) {
                return "";
            }
            for (String key : keys) {
                JsonElement value = object.get(key);
                String stringValue = value != null && value.isJsonPrimitive()
                        ? value.getAsString()
                        : "";
                if (!StringUtil.isNullOrEmpty(stringValue)) {
                    return stringValue;
                }
            }
        } catch (Exception ignored) {
            // custom 不是合法 JSON 时按空字符串处理
        }
        return "";
    }

    /**
     * Returns the first value that is neither null nor empty, or "" when there is none.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!StringUtil.isNullOrEmpty(value)) {
                return value;
            }
        }
        return "";
    }
}
