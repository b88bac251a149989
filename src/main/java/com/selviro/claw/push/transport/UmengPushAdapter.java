/*
 * Takes over UMeng's message, click and registration callbacks on the shared PushAgent. It saves
 * the earlier handlers, chains to them when Claw does not consume an event, and restores them on
 * stop. A generation counter makes the handlers from an earlier start ignore callbacks once a
 * newer start or a stop has happened. Messages go through reminders before the listener and may
 * suppress the system notification. Clicks merge custom JSON with extras so click parsing can
 * build the open payload.
 */
package com.selviro.claw.push.transport;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushMessageHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.push.ClawPushAdapter;
import com.selviro.claw.push.ClawPushMessages;
import com.selviro.claw.reminder.ClawReminders;

import java.util.HashMap;
import java.util.Map;

/** Push adapter backed by UMeng. */
public final class UmengPushAdapter implements ClawPushAdapter {
    private final String appId;
    private PushAgent agent;
    private UPushMessageHandler previousMessage;
    private UPushMessageHandler previousClick;
    private UPushRegisterCallback previousRegister;
    private UPushMessageHandler ownMessage;
    private UPushMessageHandler ownClick;
    private UPushRegisterCallback ownRegister;
    /**
     * Each start bumps this and the handlers capture the new value; stop bumps it again. For
     * example, start sets it to 1 and the handlers hold 1, then stop makes it 2, so any late call
     * into those handlers returns immediately.
     */
    private volatile long generation;

    public UmengPushAdapter(String appId) { this.appId = appId; }

    @Override public String getProvider() { return "umeng"; }
    @Override public String getAppId() { return appId; }
    /**
     * An empty app id selects legacy binding.
     */
    @Override public boolean usesLegacyBinding() { return appId.isEmpty(); }
    @Override public String getRegistrationId() {
        return agent == null ? "" : agent.getRegistrationId();
    }

    @Override public void start(Context context, Listener listener) {
        // Stopping first means the previous* fields capture the handlers installed before this
        // adapter, not its own handlers from an earlier start.
        if (agent != null) stop();
        long active = generation + 1;
        generation = active;
        agent = PushAgent.getInstance(context.getApplicationContext());
        previousMessage = agent.getMessageHandler();
        previousClick = agent.getNotificationClickHandler();
        previousRegister = agent.getRegisterCallback();
        ownMessage = (ctx, message) -> {
            if (active != generation) return;
            ClawPushMessage clawMessage = convert(message);
            // The reminder's third argument is true only for UMeng "notification" pushes. convert
            // never returns null, so reading the display type is always possible here.
            Boolean notificationResult = ClawReminders.push(ctx, clawMessage, "notification".equals(clawMessage.getDisplayType()));
            listener.onMessage(clawMessage);
            // The system notification is skipped only for notification pushes that a reminder
            // reported as TRUE or that plain-schedule suppression claims. Otherwise the earlier
            // handler, or UMeng's default handler, gets the message so it is displayed.
            boolean suppressSystemNotification = "notification".equals(clawMessage.getDisplayType())
                    && (Boolean.TRUE.equals(notificationResult)
                    || ClawReminders.suppressPlainSchedule(ctx, clawMessage.getRawJson(),
                    clawMessage.getTitle(), clawMessage.getContent()));
            if (!suppressSystemNotification) {
                if (previousMessage != null) previousMessage.handleMessage(ctx, message);
                else new UmengMessageHandler().handleMessage(ctx, message);
            }
        };
        ownClick = (ctx, message) -> {
            if (active != generation) return;
            ClawPushMessage clawMessage = convert(message);
            JsonObject mergedExtra = new JsonObject();
            try {
                // If custom does not parse or is not a JSON object, the merge starts from an empty
                // object.
                JsonElement parsedCustom = JsonParser.parseString(clawMessage.getCustom());
                if (parsedCustom.isJsonObject()) {
                    mergedExtra = parsedCustom.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
            }
            // Extras win over custom keys with the same name: custom {"a":"1","b":"2"} with extra
            // b=3 becomes {"a":"1","b":"3"}.
            for (Map.Entry<String, String> entry : clawMessage.getExtra().entrySet()) {
                mergedExtra.addProperty(entry.getKey(), entry.getValue());
            }
            ClawPushMessage openMessage = ClawPushMessages.fromNotificationClick(
                    mergedExtra.toString(), clawMessage.getTitle(), clawMessage.getContent());
            // Extras and custom are replaced only when click parsing recognised the merged
            // payload; title, content and ids stay as converted.
            if (openMessage != null) {
                clawMessage.setExtra(openMessage.getExtra());
                clawMessage.setCustom(openMessage.getCustom());
            }
            // A click the listener does not consume goes to the earlier click handler, or to
            // UMeng's default one.
            if (!listener.onNotificationClick(ctx, clawMessage)) {
                if (previousClick != null) previousClick.handleMessage(ctx, message);
                else new UmengNotificationClickHandler().handleMessage(ctx, message);
            }
        };
        ownRegister = new UPushRegisterCallback() {
            @Override
            public void onSuccess(String registrationId) {
                if (active != generation) return;
                listener.onRegistered(registrationId);
                if (previousRegister != null) previousRegister.onSuccess(registrationId);
            }

            @Override
            public void onFailure(String code, String message) {
                // Failures are not checked against the generation and always go to any earlier
                // callback.
                if (previousRegister != null) previousRegister.onFailure(code, message);
            }
        };

        agent.setMessageHandler(ownMessage);
        agent.setNotificationClickHandler(ownClick);
        agent.setRegisterCallback(ownRegister);
    }

    @Override public void stop() {
        // Bumped even when not started, so handlers held elsewhere stop acting after any stop.
        generation += 1;
        if (agent == null) return;
        // Each handler is restored only while it is still installed, so a handler put in place by
        // other code after start stays in place.
        if (agent.getMessageHandler() == ownMessage) agent.setMessageHandler(previousMessage);
        if (agent.getNotificationClickHandler() == ownClick) agent.setNotificationClickHandler(previousClick);
        if (agent.getRegisterCallback() == ownRegister) agent.setRegisterCallback(previousRegister);
        agent = null;
    }

    /**
     * A null source gives an empty message rather than null. Extras are copied into a new map, and
     * raw JSON is set only when present.
     */
    private static ClawPushMessage convert(UMessage source) {
        ClawPushMessage message = new ClawPushMessage();
        if (source == null) return message;
        message.setMessageId(source.getMsgId());
        message.setTaskId(source.getTaskId());
        message.setDisplayType(source.getDisplayType());
        message.setTitle(source.getTitle());
        message.setContent(source.getContent());
        message.setCustom(source.getCustom());
        if (source.getRaw() != null) message.setRawJson(source.getRaw().toString());
        if (source.getExtra() != null) message.setExtra(new HashMap<>(source.getExtra()));
        return message;
    }
}
