/*
 * Sends the user's recognized voice text to the plugin chat WebSocket client under a fixed skill
 * name and turns the reply into a calendar entry. On a missing plugin token it signs in first, and
 * on an auth-looking error it clears the token, signs in again and resends once under the same
 * request id. A usable reply is mapped to a ClawScheduleItem. That item goes to the schedule
 * activity's confirm form if it accepts it, or is written to the system calendar once calendar
 * permission is granted, and the result is shown in the inherited sheet UI. The current request
 * id, the generation snapshot and a reply parked during the permission prompt are the shared state
 * between these steps.
 */
package com.selviro.claw.ui.voice;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.data.response.ClawAppTask;
import com.selviro.claw.data.response.ClawChatResponseData;
import com.selviro.claw.data.response.ClawChatResult;
import com.selviro.claw.data.response.ClawTaskConfig;
import com.selviro.claw.data.response.ClawWsEnvelope;
import com.selviro.claw.manager.ClawPluginChatWsClient;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.ui.ClawDailyScheduleActivity;
import com.selviro.claw.ui.helper.ClawPluginAuthHelper;
import com.selviro.claw.ui.schedule.ClawScheduleBackendSyncer;
import com.selviro.claw.ui.schedule.ClawScheduleItem;
import com.selviro.claw.ui.schedule.ClawScheduleVoiceSheet;
import com.selviro.claw.ui.schedule.ClawSystemCalendarRepository;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Voice sheet whose listener, set in onCreate, routes every spoken text into sendScheduleChat;
 * onCreate must run before any reply arrives because it builds the calendar repository that the
 * reply handling uses.
 */
@Deprecated
public final class ClawVolcanoConversationSheet extends ClawScheduleVoiceSheet {
    private static final String TAG = "ClawVolcanoConversation";
    private static final String SCHEDULE_CHAT_SKILL = "openclaw-party-reminder";
    /**
     * Points at this same sheet, so every call made through it reaches the inherited display
     * methods.
     */
    private final ClawScheduleVoiceSheet voiceSheet = this;
    private final ClawScheduleBackendSyncer scheduleBackendSyncer = new ClawScheduleBackendSyncer();

    /**
     * Id of the chat request the sheet is currently showing. Each terminal outcome sets it back to
     * null, so the next reply falls back to the id the server sends.
     */
    private String currentVoiceRequestId;
    private ClawSystemCalendarRepository calendarRepository;
    /**
     * Reply held while the calendar permission dialog is open, so it can be handled again once the
     * user has answered.
     */
    private ClawChatResponseData pendingCalendarReply;
    /**
     * Value of ClawBusinessManager.getGeneration() taken when a send starts. Sends and replies are
     * dropped once the live generation no longer matches it.
     */
    private long requestGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendarRepository = new ClawSystemCalendarRepository(requireContext());
        setOnVoiceSheetListener(this::sendScheduleChat);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code used in the calendar permission request is handled, and only while
        // a reply is parked. The field is cleared before the reply is handled again, so a second
        // callback does nothing.
        if (requestCode == 8402 && pendingCalendarReply != null) {
            ClawChatResponseData pendingReply = pendingCalendarReply;
            pendingCalendarReply = null;
            // Access is checked again through the repository rather than read from grantResults,
            // so partial grants are judged the same way as in the reply handler.
            if (calendarRepository.hasCalendarPermission()) {
                handleScheduleChatResponse(pendingReply);
            } else {
                showAssistantError(currentVoiceRequestId, getString(R.string.claw_voice_calendar_permission));
            }
        }
    }

    @Override
    public void onPause() {
        // The shared socket client is closed on every pause. The resumed-state guards then stop
        // late callbacks from touching the UI.
        ClawPluginChatWsClient.getInstance().disconnect();
        super.onPause();
    }

    private void sendScheduleChat(String text) {
        // The generation is captured before any login detour, so a send that happens after sign-in
        // is still compared with the value from when the user spoke.
        requestGeneration = ClawBusinessManager.getGeneration();
        if (TextUtils.isEmpty(LoginManager.getInstance().getClawPluginToken())) {
            ClawPluginAuthHelper.runWithPluginLoginResult(requireContext(), TAG,
                    () -> sendScheduleChatWithToken(text), this::showLoginFailure);
            return;
        }
        sendScheduleChatWithToken(text);
    }

    private void showLoginFailure(String message) {
        if (!isAdded() || voiceSheet == null) {
            return;
        }
        voiceSheet.showAssistantError(currentVoiceRequestId,
                ClawErrorText.withCode(
                        requireContext(),
                        getString(R.string.claw_voice_login_failed),
                        ClawErrorText.displayCodeFromDetail(message)
                ));
    }

    private void sendScheduleChatWithToken(String text) {
        sendScheduleChatWithToken(text, true, true);
    }

    private void sendScheduleChatWithToken(String text, boolean startNewRequest, boolean allowAuthRetry) {
        // A send is skipped if the sheet is detached or paused, or if the generation moved on
        // during login.
        if (!isAdded() || !isResumed() || requestGeneration != ClawBusinessManager.getGeneration()) {
            return;
        }
        // A new request passes no id, so the client issues a fresh one. The auth retry reuses the
        // current id, so the same row in the sheet is updated.
        String requestIdForChat = startNewRequest ? null : currentVoiceRequestId;
        currentVoiceRequestId = ClawPluginChatWsClient.getInstance().sendChat(
                requestIdForChat,
                SCHEDULE_CHAT_SKILL,
                text,
                new ClawPluginChatWsClient.Listener() {
                    @Override
                    public void onReady() {
                        LogUtil.info(TAG, "claw ws ready");
                    }

                    @Override
                    public void onChatResponse(ClawChatResponseData data) {
                        handleScheduleChatResponse(data);
                    }

                    @Override
                    public void onEvent(ClawWsEnvelope envelope) {
                        LogUtil.info(TAG, "claw ws event=" + envelope.getMessage());
                    }

                    @Override
                    public void onError(String message) {
                        if (!isAdded() || !isResumed()) {
                            return;
                        }
                        // allowAuthRetry is false on the retried send, so a second auth error is
                        // shown as a plain error instead of looping through login.
                        if (allowAuthRetry && isWsAuthError(message)) {
                            // The stored token is emptied so the login helper has to obtain a new
                            // one before the resend.
                            LoginManager.getInstance().setClawPluginToken("");
                            ClawPluginAuthHelper.runWithPluginLoginResult(
                                    requireContext(),
                                    TAG,
                                    () -> sendScheduleChatWithToken(text, false, false),
                                    ClawVolcanoConversationSheet.this::showLoginFailure
                            );
                            return;
                        }
                        if (voiceSheet != null) {
                            voiceSheet.showAssistantError(currentVoiceRequestId, ClawErrorText.formatDetail(requireContext(), message));
                        }
                        currentVoiceRequestId = null;
                    }

                    @Override
                    public void onClosed(String reason) {
                        LogUtil.info(TAG, "claw ws closed=" + reason);
                    }
                }
        );
        // Only a new request adds a submitting entry; the silent retry keeps the one already
        // shown.
        if (startNewRequest && voiceSheet != null) {
            voiceSheet.showSubmitting(currentVoiceRequestId, text);
        }
    }

    private boolean isWsAuthError(String message) {
        // Matches on message text alone. For example, "HTTP 401" gives true, while null or ""
        // gives false.
        return !TextUtils.isEmpty(message)
                && (message.contains("401") || message.contains("Token无效"));
    }

    private void handleScheduleChatResponse(ClawChatResponseData data) {
        // getView() is also checked because the reply can arrive after the view is destroyed but
        // while the fragment is still added.
        if (!isAdded() || getView() == null || requestGeneration != ClawBusinessManager.getGeneration()) {
            return;
        }
        if (data == null || data.getResult() == null) {
            if (voiceSheet != null) {
                voiceSheet.showAssistantError(currentVoiceRequestId, getString(R.string.claw_voice_invalid_result));
            }
            currentVoiceRequestId = null;
            return;
        }
        ClawChatResult result = data.getResult();
        // The reply text is used when content is empty. The chosen text serves as the prompt, the
        // note fallback and the shown result.
        String content = !TextUtils.isEmpty(result.getContent()) ? result.getContent() : result.getReply();
        // When the current id was already cleared, the id carried in the response is used so the
        // UI can still match the entry.
        String requestId = TextUtils.isEmpty(currentVoiceRequestId) ? data.getRequestId() : currentVoiceRequestId;
        // The needs-input check runs before the failure check, so a result that is both is shown
        // as a request for more input.
        if (isNeedsInput(result)) {
            if (voiceSheet != null) {
                voiceSheet.showNeedsInput(requestId, content);
            }
            currentVoiceRequestId = null;
            return;
        }
        if (isFailedResult(result)) {
            if (voiceSheet != null) {
                voiceSheet.showAssistantError(
                        requestId,
                        ClawErrorText.formatDetail(requireContext(), result.getPayload() == null ? null : result.getPayload().toString())
                );
            }
            currentVoiceRequestId = null;
            return;
        }
        // Gives null when the result carries no task or task config, which skips the calendar
        // steps and shows the text alone.
        ClawScheduleItem scheduleItem = mapTaskToScheduleItem(result.getTask(), content);
        // The schedule page's voice_create_mode: confirm_form hands the item to its add form.
        if (scheduleItem != null && getActivity() instanceof ClawDailyScheduleActivity
                && ((ClawDailyScheduleActivity) getActivity()).confirmVoiceSchedule(scheduleItem)) {
            currentVoiceRequestId = null;
            dismiss();
            return;
        }
        // The whole response is parked, not the mapped item, so after the grant
        // onRequestPermissionsResult runs this method again from the start.
        if (scheduleItem != null && !calendarRepository.hasCalendarPermission()) {
            pendingCalendarReply = data;
            requestPermissions(new String[]{
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            }, 8402);
            return;
        }
        if (scheduleItem != null) {
            // The item is written through the repository with an empty backend id. The returned
            // item is then handed to the backend syncer.
            ClawScheduleItem created = calendarRepository.create(
                    scheduleItem.getTitle(),
                    scheduleItem.getNote(),
                    scheduleItem.getCategory(),
                    scheduleItem.getStartAtMillis(),
                    scheduleItem.getEndAtMillis(),
                    scheduleItem.getRepeatMode(),
                    scheduleItem.getBackendId()
            );
            if (created != null) {
                DataReportManager.getInstance().reportClawScheduleNew();
                scheduleBackendSyncer.onCreated(created);
                // The repository's copy replaces the mapped item, so the shown result reflects
                // what was actually stored.
                scheduleItem = created;
                Toast.makeText(requireContext(), R.string.claw_voice_schedule_added, Toast.LENGTH_SHORT).show();
            } else if (voiceSheet != null) {
                voiceSheet.showAssistantError(requestId, getString(R.string.claw_voice_calendar_write_failed));
                currentVoiceRequestId = null;
                return;
            }
        }
        if (voiceSheet != null) {
            voiceSheet.showAssistantResult(requestId, content, scheduleItem);
        }
        currentVoiceRequestId = null;
    }

    private boolean isNeedsInput(ClawChatResult result) {
        return "needs_input".equals(result.getStatus()) || "needs_input".equals(result.getIntent());
    }

    private boolean isFailedResult(ClawChatResult result) {
        return "action_failed".equals(result.getState())
                || "response_contract_invalid".equals(result.getState());
    }

    /**
     * Builds the item from the task config. The title and note fall back to string resources, a
     * missing start falls back to the trigger time, and seconds become milliseconds. The id is the
     * current time in milliseconds as text, and the category is fixed to "日程".
     */
    private ClawScheduleItem mapTaskToScheduleItem(ClawAppTask task, String content) {
        if (task == null || task.getConfig() == null) {
            return null;
        }
        ClawTaskConfig config = task.getConfig();
        String title = TextUtils.isEmpty(config.getTitle()) ? getString(R.string.claw_voice_new_schedule) : config.getTitle();
        String note = TextUtils.isEmpty(config.getContent()) ? content : config.getContent();
        // For example, startTime 0 with triggerAt 3600 gives startAt 3600, which toMillis turns
        // into 3600000.
        long startAt = config.getStartTime() > 0 ? config.getStartTime() : config.getTriggerAt();
        long endAt = config.getEndTime();
        String repeat = mapRepeatMode(config.getRepeatType());
        return new ClawScheduleItem(
                String.valueOf(System.currentTimeMillis()),
                title,
                TextUtils.isEmpty(note) ? getString(R.string.claw_voice_no_note) : note,
                "日程",
                formatTaskTime(config),
                toMillis(startAt),
                toMillis(endAt),
                repeat,
                ""
        );
    }

    /**
     * Builds the time label as HH:mm in the default locale from values in seconds. A start of zero
     * or less gives the pending-time text, and an end is appended only when it is positive and
     * differs from the start. For example, start 3600 with end 3600 gives a single time.
     */
    private String formatTaskTime(ClawTaskConfig config) {
        long start = config.getStartTime() > 0 ? config.getStartTime() : config.getTriggerAt();
        long end = config.getEndTime();
        if (start <= 0) {
            return getString(R.string.claw_voice_pending_time);
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String result = format.format(new Date(start * 1000));
        if (end > 0 && end != start) {
            result += " - " + format.format(new Date(end * 1000));
        }
        return result;
    }

    /**
     * Passes through the three known repeat types; any other value, null included, becomes "once".
     */
    private String mapRepeatMode(String repeatType) {
        if ("daily".equals(repeatType)) {
            return "daily";
        }
        if ("weekly".equals(repeatType)) {
            return "weekly";
        }
        if ("monthly".equals(repeatType)) {
            return "monthly";
        }
        return "once";
    }

    private long toMillis(long seconds) {
        // Values of zero or less map to 0, so an unset time stays 0 instead of going negative; 90
        // becomes 90000.
        return seconds > 0 ? seconds * 1000 : 0;
    }
}
