/*
 * Runs a bottom-sheet dialog that captures speech through ClawScheduleVoiceViewModel, shows the
 * running transcript in tvUserText, lets the user pause to edit it, and passes the final text to
 * an OnVoiceSheetListener. The host then sends replies back through the show methods, which build
 * a chat list. Three integer states (confirm, listening, result) and the flags recording,
 * editingTranscript, submitting and chatMode together decide the layout and whether capture may
 * start. Each transition sets fields first and then redraws through applyState, applyContentState,
 * updateActionLayoutVisibility and updateVoiceButtonState. Recognition events arrive as LiveData
 * and are merged into committedTranscript and partialTranscript, whose join is what the text view
 * shows.
 */
package com.selviro.claw.ui.schedule;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.selviro.claw.R;
import com.selviro.claw.databinding.DialogClawScheduleVoiceBinding;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.voice.ClawTranscriptionViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音消息底部 Sheet。
 * <p>Key points:
 * 1. 默认态先申请麦克风权限并进入听写，录音中点文本区可暂停并开放编辑。</p>
 * 2. 编辑态关闭键盘时结束编辑，submit 则提交当前文本给模型处理。</p>
 * 3. 返回后进入 chat/progress/result 消息流，由模型结果驱动待确认卡。</p>
 */
@Deprecated
public class ClawScheduleVoiceSheet extends BottomSheetDialogFragment {

    @SuppressWarnings("unused")
    public static final String TAG = "ClawScheduleVoiceSheet";

    /**
     * Request code that onRequestPermissionsResult matches to recognize the microphone permission
     * answer.
     */
    private static final int REQUEST_RECORD_AUDIO = 8301;
    /**
     * Fractions of the display height used for the sheet; on a 2400 px tall screen they give 1632
     * px normally and 2064 px while the transcript is being edited.
     */
    private static final float NORMAL_SHEET_HEIGHT_FRACTION = 0.68f;
    private static final float EDIT_SHEET_HEIGHT_FRACTION = 0.86f;
    /**
     * Fraction of the sheet height a drag must reach before hiding sticks; with a 1632 px sheet
     * that is 572 px, since 571 / 1632 is just under 0.35.
     */
    private static final float DISMISS_DRAG_FRACTION = 0.35f;
    /**
     * Delay before the single automatic restart that follows an ERROR_SPARKOS_CONCURRENCY_LIMIT
     * error.
     */
    private static final long BUSY_AUTO_RETRY_DELAY_MS = 3500L;
    /**
     * At most one automatic retry; the counter resets to zero only when non-empty recognized text
     * arrives.
     */
    private static final int MAX_BUSY_AUTO_RETRY_COUNT = 1;
    /**
     * Error codes with their own status text in errorStatusForCode; only the first also triggers
     * the automatic retry.
     */
    private static final int ERROR_SPARKOS_CONCURRENCY_LIMIT = 11203;
    private static final int ERROR_RTASR_SESSION_BUSY = -18021;

    /**
     * Default state: the transcript box is centered, the action buttons are shown, and onResume
     * starts capture.
     */
    private static final int STATE_CONFIRM = 0;

    /**
     * Entered through showListening; the status line shows in this state whenever the transcript
     * is not being edited.
     */
    private static final int STATE_LISTENING = 1;

    /**
     * Chat or result state; startTranscribingWithPermission refuses to start capture while it is
     * set.
     */
    private static final int STATE_RESULT = 2;

    /**
     * Null before onCreateView and after onDestroyView; most helpers return early on null, so late
     * callbacks do not touch views.
     */
    private DialogClawScheduleVoiceBinding binding;

    private int state = STATE_CONFIRM;

    /**
     * True from a successful start until a pause, error or stop; it gates incoming text in
     * handleRtasrText and the wave animation.
     */
    private boolean recording;

    /**
     * True while the text view is editable; it selects the taller sheet height and makes
     * handleRtasrText drop recognition results.
     */
    private boolean editingTranscript;

    /**
     * True from send until the host calls a show method; it disables the send and voice buttons
     * and blocks starting capture.
     */
    private boolean submitting;

    /**
     * Lets onResume and the busy retry start capture; cleared on permission denial, on send, and
     * by every chat reply method.
     */
    private boolean autoStartTranscribing = true;

    /**
     * IME visibility seen on the previous insets pass; a change from visible to hidden while
     * editing ends the edit.
     */
    private boolean lastImeVisible;

    /**
     * Set when the permission prompt is raised, so a grant resumes the start that was interrupted.
     */
    private boolean pendingStartAfterPermission;

    /**
     * True only when status text is non-empty and was asked to be visible; in confirm state it
     * alone decides whether the status line shows.
     */
    private boolean voiceStatusVisible;

    /**
     * Set by the first chat call and never cleared here; in result state it switches the content
     * to the chat list.
     */
    private boolean chatMode;

    /**
     * configureBottomSheet runs from both the show listener and onStart, so this keeps the drag
     * callback from being added twice.
     */
    private boolean dragGuardInstalled;

    /**
     * Sheet top when last expanded, -1 until known; drag distance is measured from it.
     */
    private int sheetExpandedTop = -1;

    /**
     * Deepest drag reached since the sheet was last expanded, as a fraction of the sheet height.
     */
    private float maxSheetDragFraction;

    /**
     * Once true, the drag callback lets the hidden state stand instead of snapping the sheet back
     * open.
     */
    private boolean allowSheetHidden;

    /**
     * Y of the last ACTION_DOWN on the transcript; the moved flag is set once the finger passes
     * touch slop, and the click handler then ignores that tap as a scroll.
     */
    private float transcriptDownY;

    private boolean transcriptTouchMoved;

    /**
     * Root bottom padding from the layout; insets are added to this base so repeated inset passes
     * do not pile up.
     */
    private int rootBasePaddingBottom;

    private OnVoiceSheetListener listener;
    private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

    /**
     * Automatic restarts made since recognized text last arrived.
     */
    private int busyAutoRetryCount;

    private FrameLayout bottomSheetView;
    private ClawScheduleVoiceViewModel viewModel;
    /**
     * Main-looper handler used only for the busy retry; onDestroyView drops all of its callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Checks binding, state and the auto-start flag again at run time, because any of them may
     * change during the 3.5 s delay.
     */
    private final Runnable retryStartAfterBusyTask = () -> {
        if (binding != null && state != STATE_RESULT && autoStartTranscribing) {
            startTranscribingWithPermission();
        }
    };

    private final ClawScheduleChatAdapter chatAdapter = new ClawScheduleChatAdapter();

    /**
     * The sheet's own message list; each render hands the adapter a copy.
     */
    private final List<ClawScheduleChatMessage> chatMessages = new ArrayList<>();

    /**
     * The text view's initial text from the layout; it is shown when the transcript is empty and
     * treated as empty on commit and submit.
     */
    private String transcriptPlaceholder = "";

    /**
     * Final recognition segments joined together, or the user's edited text after a commit.
     */
    private String committedTranscript = "";

    /**
     * Latest non-final hypothesis; each partial event replaces it and a final event clears it.
     */
    private String partialTranscript = "";

    private String voiceStatusText = "";

    /**
     * Builds the dialog with the sheet theme and configures the sheet once it is shown, when the
     * design_bottom_sheet view exists.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Theme_ClawSchedule_BottomSheet);
        dialog.setOnShowListener(dialogInterface -> configureBottomSheet(dialog));
        return dialog;
    }

    /**
     * Stores the base padding before any inset runs, and wires the transcript view, chat list,
     * view-model observer and buttons before applyState reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogClawScheduleVoiceBinding.inflate(inflater, container, false);
        rootBasePaddingBottom = binding.voiceSheetRoot.getPaddingBottom();
        initTranscriptView();
        initChatList();
        initViewModel();
        initListener();
        applyState();
        return binding.getRoot();
    }

    /**
     * Each resume restarts capture unless the sheet is in result state or auto-start was cleared;
     * the shared assistant is paused first unless its status is OFF, PAUSED or FAILED.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (autoStartTranscribing && state != STATE_RESULT) {
            com.selviro.claw.assistant.ClawAssistantState st = com.selviro.claw.assistant.ClawAssistant.state();
            if (st.status != com.selviro.claw.assistant.ClawAssistantState.Status.OFF
                    && st.status != com.selviro.claw.assistant.ClawAssistantState.Status.PAUSED
                    && st.status != com.selviro.claw.assistant.ClawAssistantState.Status.FAILED) {
                com.selviro.claw.assistant.ClawAssistant.pause();
            }
            startTranscribingWithPermission();
        }
    }

    /**
     * Saves whatever is displayed, including edits, into committedTranscript before capture stops;
     * the next start keeps that text and appends new results after it.
     */
    @Override
    public void onPause() {
        if (recording || editingTranscript) {
            commitDisplayedTranscript();
        }
        stopTranscribingAudio();
        super.onPause();
    }

    /**
     * Configures the sheet again on every start; the drag-guard flag keeps the callback from being
     * added twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (!(dialog instanceof BottomSheetDialog)) {
            return;
        }
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        configureBottomSheet(bottomSheetDialog);
    }

    /**
     * Returns early before the view exists. Draws edge to edge with resize soft input, so the
     * insets listener rather than the window handles the IME.
     */
    private void configureBottomSheet(BottomSheetDialog dialog) {
        if (binding == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setNavigationBarColor(android.graphics.Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setNavigationBarContrastEnforced(false);
            }
        }
        bottomSheetView = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheetView == null) {
            return;
        }
        // A transparent background and zero padding let the inflated root own the sheet's look and
        // spacing.
        bottomSheetView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        bottomSheetView.setPadding(0, 0, 0, 0);
        applyBottomInsets(bottomSheetView);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // The sheet may hide and does not skip the collapsed state; the drag guard decides whether
        // either outcome stays.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setSkipCollapsed(false);
        installBottomSheetDragGuard();
        applyVoiceSheetHeight();
    }

    /**
     * Adds one callback that tracks drag depth during slides and turns the state changes of each
     * release into expand or hide.
     */
    private void installBottomSheetDragGuard() {
        if (bottomSheetBehavior == null || dragGuardInstalled) {
            return;
        }
        dragGuardInstalled = true;
        // Only let the sheet hide once it has been dragged past DISMISS_DRAG_FRACTION; otherwise snap back.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override

            public void onStateChanged(View bottomSheet, int newState) {
                // Each expansion sets a new baseline and clears the drag record, so every gesture
                // is judged on its own.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetExpandedTop = bottomSheet.getTop();
                    maxSheetDragFraction = 0f;
                    allowSheetHidden = false;
                    return;
                }
                // allowSheetHidden is set before the hide request, so the HIDDEN callback that
                // follows is not reverted.
                if (newState == BottomSheetBehavior.STATE_SETTLING && !allowSheetHidden && maxSheetDragFraction >= DISMISS_DRAG_FRACTION) {
                    allowSheetHidden = true;
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    return;
                }

                // Example with a 1632 px sheet: a release after 300 px (0.18) expands again, while
                // one after 700 px (0.43) hides; a hide reached by a short drag is reversed to
                // expanded.
                if (newState != BottomSheetBehavior.STATE_COLLAPSED) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN && !allowSheetHidden && maxSheetDragFraction < DISMISS_DRAG_FRACTION) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else if (allowSheetHidden) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else if (maxSheetDragFraction >= DISMISS_DRAG_FRACTION) {
                    allowSheetHidden = true;
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // If a slide arrives before any EXPANDED callback, the current top becomes the
                // baseline.
                if (sheetExpandedTop < 0) {
                    sheetExpandedTop = bottomSheet.getTop();
                }

                // Upward movement clamps to 0 and the height floor of 1 avoids division by zero;
                // the max keeps the deepest point, so dragging to 0.40 and back to 0.10 still
                // counts as 0.40.
                int dragPixels = Math.max(0, bottomSheet.getTop() - sheetExpandedTop);
                int sheetHeight = Math.max(1, bottomSheet.getHeight());
                maxSheetDragFraction = Math.max(maxSheetDragFraction, dragPixels / (float) sheetHeight);
            }
        });
    }

    /**
     * Gives the sheet and the root the same pixel height and sets peek to it too, so collapsed and
     * expanded look alike. The forced expand also resets the drag record.
     */
    private void applyVoiceSheetHeight() {
        if (binding == null || bottomSheetView == null) {
            return;
        }
        float heightFraction = editingTranscript ? EDIT_SHEET_HEIGHT_FRACTION : NORMAL_SHEET_HEIGHT_FRACTION;
        int targetHeight = Math.round(getResources().getDisplayMetrics().heightPixels * heightFraction);
        ViewGroup.LayoutParams sheetParams = bottomSheetView.getLayoutParams();
        sheetParams.height = targetHeight;
        bottomSheetView.setLayoutParams(sheetParams);

        ViewGroup.LayoutParams rootParams = binding.getRoot().getLayoutParams();
        if (rootParams == null) {
            rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight);
        } else {
            rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootParams.height = targetHeight;
        }
        binding.getRoot().setMinimumHeight(targetHeight);
        binding.getRoot().setLayoutParams(rootParams);

        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setPeekHeight(targetHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        if (editingTranscript) {
            ensureTranscriptVisible();
        }
    }

    /**
     * Pads the root by the larger of the nav-bar and IME insets above its base; with base 16, nav
     * 48 and IME 900 the bottom padding becomes 916.
     */
    private void applyBottomInsets(View bottomSheet) {
        ViewCompat.setOnApplyWindowInsetsListener(bottomSheet, (view, insets) -> {
            int navigationBottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            int imeBottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            // The IME counts as shown only if it is reported visible and has non-zero height.
            boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime()) && imeBottomInset > 0;
            int bottomInset = Math.max(navigationBottomInset, imeBottomInset);
            if (binding != null) {
                binding.voiceSheetRoot.setPadding(binding.voiceSheetRoot.getPaddingLeft(), binding.voiceSheetRoot.getPaddingTop(), binding.voiceSheetRoot.getPaddingRight(), rootBasePaddingBottom + bottomInset);
                if (editingTranscript) {
                    ensureTranscriptVisible();
                }
                // The keyboard closing on its own during an edit ends the edit without asking to
                // hide it again.
                if (editingTranscript && lastImeVisible && !imeVisible) {
                    finishTranscriptEdit(false);
                }
                lastImeVisible = imeVisible;
            }
            return insets;
        });
        // Asks for an inset pass now instead of waiting for the next layout change.
        ViewCompat.requestApplyInsets(bottomSheet);
    }

    /**
     * Closes the recognition session and drops pending retries; the keyboard is hidden while
     * binding still exists, and then binding is cleared so delayed view tasks exit.
     */
    @Override
    public void onDestroyView() {
        releaseTranscriber();
        mainHandler.removeCallbacksAndMessages(null);
        hideKeyboard();
        binding = null;
        super.onDestroyView();
    }

    /**
     * A grant with a start pending resumes it. A denial clears auto-start so onResume will not
     * prompt again, and it returns the layout to the non-recording look.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty result array, for example from a cancelled prompt, counts as a denial.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted && pendingStartAfterPermission) {
                pendingStartAfterPermission = false;
                startTranscribingWithPermission();
            } else if (!granted) {
                pendingStartAfterPermission = false;
                autoStartTranscribing = false;
                recording = false;
                editingTranscript = false;
                setTranscriptEditable(false);
                setVoiceStatus(getString(R.string.claw_schedule_voice_status_permission), true);
                applyContentState(state == STATE_CONFIRM);
                updateVoiceButtonState();
            }
        }
    }

    /**
     * Holds a single listener, which receives the submitted text from notifySend.
     */
    public void setOnVoiceSheetListener(OnVoiceSheetListener listener) {
        this.listener = listener;
    }

    /**
     * Re-enables auto-start and redraws but does not start capture; capture begins on the next
     * resume or a voice-button press.
     */
    public void showConfirm() {
        submitting = false;
        state = STATE_CONFIRM;
        autoStartTranscribing = true;
        applyState();
    }

    public void showListening() {
        submitting = false;
        state = STATE_LISTENING;
        autoStartTranscribing = true;
        applyState();
    }

    /**
     * Stops capture and the keyboard, but leaves autoStartTranscribing as it was.
     */
    public void showResult() {
        submitting = false;
        state = STATE_RESULT;
        stopTranscribingCompletely();
        applyState();
    }

    /**
     * Does nothing before the view exists. Adds a user message and a loading message whose ids
     * come from conversationId, so a later reply with the same id removes that loading message.
     */
    public void showSubmitting(String conversationId, String userText) {
        if (binding == null) {
            return;
        }
        // Only the first send of a sheet clears old messages; later sends append, so the
        // conversation builds up.
        if (!chatMode) {
            chatMessages.clear();
        }
        chatMode = true;
        submitting = true;
        state = STATE_RESULT;
        autoStartTranscribing = false;
        stopTranscribingCompletely();
        chatMessages.add(ClawScheduleChatMessage.user(messageId(conversationId, "user"), userText));
        chatMessages.add(ClawScheduleChatMessage.loading(messageId(conversationId, "loading"), getString(R.string.claw_schedule_voice_status_processing)));
        renderChatMessages();
        applyState();
    }

    /**
     * Replaces the loading message with an assistant reply that carries the parsed item; an empty
     * reply uses a default string. The input is then cleared for the next turn.
     */
    public void showAssistantResult(String conversationId, String replyText, ClawScheduleItem parsed) {
        chatMode = true;
        submitting = false;
        state = STATE_RESULT;
        autoStartTranscribing = false;
        removeLoadingMessage(conversationId);
        chatMessages.add(ClawScheduleChatMessage.assistant(messageId(conversationId, "assistant"), TextUtils.isEmpty(replyText) ? getString(R.string.claw_schedule_voice_reply_done) : replyText, parsed));
        resetTranscriptInput();
        renderChatMessages();
        applyState();
    }

    /**
     * Same flow as the assistant result, but the reply asks for more input and carries no parsed
     * item.
     */
    public void showNeedsInput(String conversationId, String replyText) {
        chatMode = true;
        submitting = false;
        state = STATE_RESULT;
        autoStartTranscribing = false;
        removeLoadingMessage(conversationId);
        chatMessages.add(ClawScheduleChatMessage.assistant(messageId(conversationId, "needs_input"), TextUtils.isEmpty(replyText) ? getString(R.string.claw_schedule_voice_reply_more) : replyText, null));
        resetTranscriptInput();
        renderChatMessages();
        applyState();
    }

    /**
     * Same flow, but it adds an error message with a default text when the reply is empty.
     */
    public void showAssistantError(String conversationId, String replyText) {
        chatMode = true;
        submitting = false;
        state = STATE_RESULT;
        autoStartTranscribing = false;
        removeLoadingMessage(conversationId);
        chatMessages.add(ClawScheduleChatMessage.error(messageId(conversationId, "error"), TextUtils.isEmpty(replyText) ? getString(R.string.claw_schedule_voice_reply_failed) : replyText));
        resetTranscriptInput();
        renderChatMessages();
        applyState();
    }

    private void initChatList() {
        binding.chatRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.chatRecyclerView.setAdapter(chatAdapter);
        // With no item animator, whole-list resubmits do not animate.
        binding.chatRecyclerView.setItemAnimator(null);
    }

    /**
     * Back and cancel both dismiss the sheet. A tap on the transcript is ignored if it was a
     * scroll; otherwise it starts editing while recording, or in confirm state even when not
     * recording.
     */
    private void initListener() {
        binding.btnBack.setOnClickListener(v -> dismiss());
        binding.btnCancel.setOnClickListener(v -> dismiss());
        binding.btnSend.setOnClickListener(v -> notifySend());
        binding.btnVoiceConfirm.setOnClickListener(v -> toggleRecording());
        binding.tvUserText.setOnClickListener(v -> {
            if (transcriptTouchMoved) {
                transcriptTouchMoved = false;
                return;
            }
            if (!editingTranscript) {
                if (recording) {
                    pauseTranscribingForEdit();
                } else if (state == STATE_CONFIRM) {
                    pauseTranscribingForEdit();
                }
            }
        });
    }

    /**
     * Example: ("c42", "loading") gives "c42_loading". An empty id uses the current milliseconds,
     * so ids made at different times do not match and removal falls back to a type search.
     */
    private String messageId(String requestId, String suffix) {
        String prefix = TextUtils.isEmpty(requestId) ? String.valueOf(System.currentTimeMillis()) : requestId;
        return prefix + "_" + suffix;
    }

    /**
     * Searches from the newest message and removes at most one, first by exact id and otherwise by
     * type.
     */
    private void removeLoadingMessage(String requestId) {
        String loadingId = messageId(requestId, "loading");
        for (int i = chatMessages.size() - 1; i >= 0; i--) {
            if (loadingId.equals(chatMessages.get(i).getId())) {
                chatMessages.remove(i);
                return;
            }
        }
        // Fall back to the most recent loading message (type 3).
        for (int i = chatMessages.size() - 1; i >= 0; i--) {
            if (chatMessages.get(i).getType() == ClawScheduleChatMessage.TYPE_LOADING) {
                chatMessages.remove(i);
                return;
            }
        }
    }

    /**
     * Submits a copy so later edits to chatMessages do not reach the adapter directly; the scroll
     * to the last index is posted so it runs after the list updates.
     */
    private void renderChatMessages() {
        if (binding == null) {
            return;
        }
        chatAdapter.submitMessages(new ArrayList<>(chatMessages));
        if (!chatMessages.isEmpty()) {
            binding.chatRecyclerView.post(() -> binding.chatRecyclerView.smoothScrollToPosition(chatMessages.size() - 1));
        }
    }

    /**
     * Ignores repeat taps while a send is in flight. Commits first so edits are included, and sets
     * submitting before the stop so the redraw shows disabled buttons.
     */
    private void notifySend() {
        if (submitting) {
            return;
        }
        commitDisplayedTranscript();
        String text = currentTranscriptForSubmit();
        submitting = true;
        updateProcessingInteractions();
        stopTranscribingCompletely();
        autoStartTranscribing = false;
        // Without a listener the buttons are re-enabled, but capture stays stopped and auto-start
        // stays off; placeholder-only text is sent as an empty string.
        if (listener != null) {
            listener.onSend(text);
            return;
        }
        submitting = false;
        updateProcessingInteractions();
    }

    /**
     * Reads the placeholder before any transcript replaces the text. The touch listener returns
     * false, so normal clicks and scrolling still work.
     */
    private void initTranscriptView() {
        transcriptPlaceholder = binding.tvUserText.getText().toString();
        binding.tvUserText.setVerticalScrollBarEnabled(true);
        binding.tvUserText.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        binding.tvUserText.setOnTouchListener((touchedView, event) -> {
            // While a finger is down on the text, ancestors such as the sheet may not intercept,
            // so scrolling the text does not drag the sheet.
            requestParentsDisallowIntercept(touchedView, true);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                transcriptDownY = event.getY();
                transcriptTouchMoved = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int touchSlop = ViewConfiguration.get(touchedView.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getY() - transcriptDownY) > touchSlop) {
                    transcriptTouchMoved = true;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                requestParentsDisallowIntercept(touchedView, false);
            }
            return false;
        });
        setTranscriptEditable(false);
    }

    /**
     * Walks the whole parent chain up to the root, not just the direct parent.
     */
    private void requestParentsDisallowIntercept(View view, boolean disallow) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
            parent = parent.getParent();
        }
    }

    /**
     * From result state it returns to confirm with cleared input and starts a new capture;
     * otherwise the button pauses recording for editing or resumes it.
     */
    private void toggleRecording() {
        if (submitting) {
            return;
        }
        if (state == STATE_RESULT) {
            state = STATE_CONFIRM;
            resetTranscriptInput();
            applyState();
            startTranscribingWithPermission();
            return;
        }
        if (recording) {
            pauseTranscribingForEdit();
        } else {
            resumeTranscribingAfterEdit();
        }
    }

    /**
     * Without permission it records the pending start, shows the permission status and prompts.
     * With permission it keeps committedTranscript and drops only the partial, so new text is
     * appended to the existing text.
     */
    private void startTranscribingWithPermission() {
        if (binding == null || state == STATE_RESULT || submitting) {
            return;
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            pendingStartAfterPermission = true;
            setVoiceStatus(getString(R.string.claw_schedule_voice_status_permission), true);
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        autoStartTranscribing = true;
        editingTranscript = false;
        recording = true;
        partialTranscript = "";
        setTranscriptEditable(false);
        applyVoiceSheetHeight();
        applyContentState(true);
        updateActionLayoutVisibility();
        setVoiceStatus(getString(R.string.claw_schedule_voice_status_starting), true);
        updateVoiceButtonState();
        if (viewModel != null) {
            // Recognition progress comes back asynchronously as events handled in handleAsrEvent.
            viewModel.startCapture();
        }
    }

    /**
     * The view model is scoped to the fragment, while the observer uses the view lifecycle, so
     * events stop after onDestroyView and a new view subscribes again.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(ClawScheduleVoiceViewModel.class);

        viewModel.getAsrEventLiveData().observe(getViewLifecycleOwner(), this::handleAsrEvent);
    }

    /**
     * Progress event types only change the status line; text and error events change the
     * transcript and the recording state.
     */
    private void handleAsrEvent(ClawTranscriptionViewModel.AsrEvent event) {
        if (event == null) {
            return;
        }
        if (binding == null) {
            return;
        }

        switch (event.type) {
            case ClawTranscriptionViewModel.AsrEvent.TYPE_CONNECTING:
                setVoiceStatus(getString(R.string.claw_schedule_voice_status_starting), true);
                break;
            case ClawTranscriptionViewModel.AsrEvent.TYPE_READY:
                setVoiceStatus(getString(R.string.claw_schedule_voice_status_asr_started), true);
                break;

            case ClawTranscriptionViewModel.AsrEvent.TYPE_CAPTURE_STARTED:
                setVoiceStatus(getString(R.string.claw_schedule_voice_status_listening), true);
                break;

            case ClawTranscriptionViewModel.AsrEvent.TYPE_FIRST_AUDIO_DATA:
                setVoiceStatus(getString(R.string.claw_schedule_voice_status_transcribing), true);
                break;

            case ClawTranscriptionViewModel.AsrEvent.TYPE_TEXT:
                // recognized text
                handleRtasrText(event.text, event.finalResult);
                break;

            case ClawTranscriptionViewModel.AsrEvent.TYPE_ERROR:
                // recognition error
                handleAsrError(event.code);
                break;

            default:
                break;
        }
    }

    /**
     * Any error ends recording. Example: a first concurrency-limit error schedules a restart after
     * 3500 ms; a second one before any text shows the busy error message instead.
     */
    private void handleAsrError(int errorCode) {
        recording = false;
        partialTranscript = "";
        applyVoiceSheetHeight();
        if (errorCode == ERROR_SPARKOS_CONCURRENCY_LIMIT && busyAutoRetryCount < MAX_BUSY_AUTO_RETRY_COUNT && state != STATE_RESULT && autoStartTranscribing) {
            busyAutoRetryCount++;
            setVoiceStatus(getString(R.string.claw_schedule_voice_status_busy), true);
            updateVoiceButtonState();
            // Clears any restart already scheduled so only one is pending at a time.
            mainHandler.removeCallbacks(retryStartAfterBusyTask);
            mainHandler.postDelayed(retryStartAfterBusyTask, BUSY_AUTO_RETRY_DELAY_MS);
            return;
        }
        setVoiceStatus(errorStatusForCode(errorCode), true);
        updateVoiceButtonState();
    }

    /**
     * Results are dropped while editing or not recording, so late events after a pause cannot
     * overwrite edits.
     */
    private void handleRtasrText(String text, boolean finalText) {
        if (binding == null || editingTranscript || !recording) {
            return;
        }
        String normalized = normalizeTranscript(text);
        if (TextUtils.isEmpty(normalized)) {
            return;
        }
        // Only non-empty text resets the retry counter; empty results return before this.
        busyAutoRetryCount = 0;
        if (finalText) {
            // Final segments are trimmed and concatenated with no separator: committed "ab" plus
            // final " cd " gives "abcd".
            committedTranscript = joinTranscript(committedTranscript, normalized);
            partialTranscript = "";
        } else {
            partialTranscript = normalized;
        }
        setVoiceStatus(getString(R.string.claw_schedule_voice_status_writing), true);
        updateTranscriptText();
    }

    /**
     * Commits before the flags change, so partial text on screen becomes part of the editable
     * content. lastImeVisible starts false, so only a later shown-then-hidden keyboard ends the
     * edit.
     */
    private void pauseTranscribingForEdit() {
        if (binding == null || state == STATE_RESULT || submitting) {
            return;
        }
        commitDisplayedTranscript();
        recording = false;
        editingTranscript = true;
        lastImeVisible = false;
        partialTranscript = "";
        stopTranscribingAudio();
        setTranscriptEditable(true);
        applyVoiceSheetHeight();
        setVoiceStatus(getString(R.string.claw_schedule_voice_status_paused), false);
        applyContentState(true);
        updateActionLayoutVisibility();
        updateVoiceButtonState();
        focusTranscriptEditor();
    }

    /**
     * Saves the edit and closes the keyboard before recording starts again.
     */
    private void resumeTranscribingAfterEdit() {
        finishTranscriptEdit(true);
        startTranscribingWithPermission();
    }

    /**
     * dismissKeyboard is false when the IME is already closing, as the insets listener reports.
     */
    private void finishTranscriptEdit(boolean dismissKeyboard) {
        if (binding == null || !editingTranscript) {
            return;
        }
        commitDisplayedTranscript();
        editingTranscript = false;
        lastImeVisible = false;
        setTranscriptEditable(false);
        if (dismissKeyboard) {
            hideKeyboard();
        }
        applyVoiceSheetHeight();
        applyContentState(state == STATE_CONFIRM);
        updateActionLayoutVisibility();
        updateVoiceButtonState();
    }

    /**
     * Cancels any pending busy retry so it cannot restart capture after a pause; pauseCapture
     * keeps the session, which only releaseTranscriber closes.
     */
    private void stopTranscribingAudio() {
        mainHandler.removeCallbacks(retryStartAfterBusyTask);
        if (viewModel != null) {
            viewModel.pauseCapture();
        }
    }

    /**
     * Keeps committedTranscript but drops the partial text, editing, keyboard and status.
     */
    private void stopTranscribingCompletely() {
        recording = false;
        editingTranscript = false;
        partialTranscript = "";
        stopTranscribingAudio();
        hideKeyboard();
        setTranscriptEditable(false);
        setVoiceStatus("", false);
        applyVoiceSheetHeight();
        applyContentState(state == STATE_CONFIRM);
        updateVoiceButtonState();
    }

    /**
     * Clears both transcript parts and shows the placeholder again; it changes neither state nor
     * layout.
     */
    private void resetTranscriptInput() {
        committedTranscript = "";
        partialTranscript = "";
        editingTranscript = false;
        recording = false;
        stopTranscribingAudio();
        hideKeyboard();
        setTranscriptEditable(false);
        setVoiceStatus("", false);
        updateTranscriptText();
    }

    private String errorStatusForCode(int errorCode) {
        if (errorCode == ERROR_SPARKOS_CONCURRENCY_LIMIT) {
            return getString(R.string.claw_schedule_voice_error_busy);
        }
        if (errorCode == ERROR_RTASR_SESSION_BUSY) {
            return getString(R.string.claw_schedule_voice_error_releasing);
        }
        // Other codes use the shared ClawErrorText formatting.
        return ClawErrorText.format(requireContext(), errorCode);
    }

    private void releaseTranscriber() {
        if (viewModel != null) {
            viewModel.closeAsrSession();
        }
    }

    /**
     * What the view shows becomes the committed text, so user edits replace it.
     */
    private void commitDisplayedTranscript() {
        if (binding == null) {
            return;
        }
        String displayed = normalizeTranscript(binding.tvUserText.getText().toString());
        // Placeholder text with nothing committed becomes empty; once text was committed, a
        // display equal to the placeholder is kept as typed text.
        committedTranscript = displayed.equals(normalizeTranscript(transcriptPlaceholder)) && TextUtils.isEmpty(committedTranscript) ? "" : displayed;
        partialTranscript = "";
        updateTranscriptText();
    }

    private void updateTranscriptText() {
        if (binding == null) {
            return;
        }
        // Shows committed plus partial; when both are empty, the placeholder is shown.
        String displayed = joinTranscript(committedTranscript, partialTranscript);
        if (TextUtils.isEmpty(displayed)) {
            displayed = transcriptPlaceholder;
        }
        // Sets text only when it changed, so identical events do not reset the cursor; the cursor
        // then moves to the end.
        if (!TextUtils.equals(binding.tvUserText.getText(), displayed)) {
            binding.tvUserText.setText(displayed);
            binding.tvUserText.setSelection(binding.tvUserText.getText().length());
        }
    }

    /**
     * Falls back to the view text when nothing is committed; placeholder text is returned as an
     * empty string.
     */
    private String currentTranscriptForSubmit() {
        String text = normalizeTranscript(committedTranscript);
        if (TextUtils.isEmpty(text) && binding != null) {
            text = normalizeTranscript(binding.tvUserText.getText().toString());
        }
        return TextUtils.equals(text, normalizeTranscript(transcriptPlaceholder)) ? "" : text;
    }

    private String joinTranscript(String base, String next) {
        String first = normalizeTranscript(base);
        String second = normalizeTranscript(next);
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return first + second;
    }

    /**
     * Null becomes empty and surrounding whitespace is trimmed, so blank input counts as empty
     * everywhere.
     */
    private String normalizeTranscript(String text) {
        if (text == null) {
            return "";
        }
        return text.trim();
    }

    /**
     * Switches the same view between a read-only scrolling display and an editable field with
     * cursor, long press and soft input on focus.
     */
    private void setTranscriptEditable(boolean editable) {
        if (binding == null) {
            return;
        }
        binding.tvUserText.setFocusable(editable);
        binding.tvUserText.setFocusableInTouchMode(editable);
        binding.tvUserText.setCursorVisible(editable);
        binding.tvUserText.setLongClickable(editable);
        binding.tvUserText.setMovementMethod(editable ? ArrowKeyMovementMethod.getInstance() : ScrollingMovementMethod.getInstance());
        binding.tvUserText.setShowSoftInputOnFocus(editable);
        if (!editable) {
            binding.tvUserText.clearFocus();
        }
    }

    private void focusTranscriptEditor() {
        if (binding == null || !editingTranscript) {
            return;
        }
        binding.tvUserText.requestFocus();
        binding.tvUserText.setSelection(binding.tvUserText.getText().length());
        // The keyboard is requested after 120 ms and visibility is checked again at 300 ms; each
        // delayed task exits if binding is gone.
        binding.tvUserText.postDelayed(() -> {
            if (binding == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) binding.tvUserText.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(binding.tvUserText, InputMethodManager.SHOW_IMPLICIT);
            }
            ensureTranscriptVisible();
        }, 120L);
        binding.tvUserText.postDelayed(this::ensureTranscriptVisible, 300L);
    }

    /**
     * After 260 ms it finds the text's bottom in root coordinates. Example: root 1600, padding
     * 916, dp(24) 72 gives 612 available; a bottom of 800 shifts contentLayout up by 188.
     */
    private void ensureTranscriptVisible() {
        if (binding == null || !editingTranscript) {
            return;
        }
        ViewGroup root = binding.voiceSheetRoot;
        View inputView = binding.tvUserText;
        root.postDelayed(() -> {
            if (binding == null || !editingTranscript) {
                return;
            }
            Rect bounds = new Rect(0, 0, inputView.getWidth(), inputView.getHeight());
            root.offsetDescendantRectToMyCoords(inputView, bounds);
            int availableHeight = root.getHeight() - root.getPaddingBottom() - dp(24);
            if (availableHeight > 0 && bounds.bottom > availableHeight) {
                binding.contentLayout.setTranslationY(-(bounds.bottom - availableHeight));
            }
        }, 260L);
    }

    private void hideKeyboard() {
        if (binding == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) binding.tvUserText.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.tvUserText.getWindowToken(), 0);
        }
    }

    /**
     * The text view is hidden in result state; the status line shows when listening, or in confirm
     * state when a status is set.
     */
    private void applyState() {
        if (binding == null) {
            return;
        }
        boolean confirmState = state == STATE_CONFIRM;
        boolean listeningState = state == STATE_LISTENING;
        boolean resultState = state == STATE_RESULT;
        updateActionLayoutVisibility();
        binding.chatRecyclerView.setVisibility(chatMode && resultState ? View.VISIBLE : View.GONE);
        binding.tvUserText.setVisibility(resultState ? View.GONE : View.VISIBLE);
        updateVoiceStatusVisibility(!resultState && (listeningState || (confirmState && voiceStatusVisible)));
        applyContentState(confirmState);
        updateVoiceButtonState();
    }

    /**
     * Fields are updated even without a view, so a later applyState uses them; the status line
     * stays hidden during editing.
     */
    private void setVoiceStatus(String status, boolean visible) {
        voiceStatusText = status == null ? "" : status;
        voiceStatusVisible = visible && !TextUtils.isEmpty(voiceStatusText);
        if (binding == null) {
            return;
        }
        binding.tvVoiceStatus.setText(voiceStatusText);
        updateVoiceStatusVisibility(!editingTranscript && (state == STATE_LISTENING || (state == STATE_CONFIRM && voiceStatusVisible)));
    }

    private void updateVoiceStatusVisibility(boolean show) {
        if (binding == null) {
            return;
        }
        binding.tvVoiceStatus.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateActionLayoutVisibility() {
        if (binding == null) {
            return;
        }
        // Action buttons appear only in confirm state when not editing and not submitting.
        boolean show = state == STATE_CONFIRM && !editingTranscript && !submitting;
        binding.actionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateVoiceButtonState() {
        if (binding == null) {
            return;
        }
        updateProcessingInteractions();
        // The wave replaces the mic icon only while recording in confirm state and not editing;
        // otherwise its animation is paused.
        boolean showWave = state == STATE_CONFIRM && recording && !editingTranscript;
        binding.lavVoiceWave.setVisibility(showWave ? View.VISIBLE : View.GONE);
        binding.ivVoiceMic.setVisibility(showWave ? View.GONE : View.VISIBLE);
        if (showWave) {
            binding.lavVoiceWave.playAnimation();
        } else {
            binding.lavVoiceWave.pauseAnimation();
        }
    }

    /**
     * While submitting, both buttons are disabled and drawn at 45% opacity.
     */
    private void updateProcessingInteractions() {
        if (binding == null) {
            return;
        }
        boolean interactive = !submitting;
        binding.btnSend.setEnabled(interactive);
        binding.btnSend.setClickable(interactive);
        binding.btnSend.setAlpha(interactive ? 1f : 0.45f);
        binding.btnVoiceConfirm.setEnabled(interactive);
        binding.btnVoiceConfirm.setClickable(interactive);
        binding.btnVoiceConfirm.setAlpha(interactive ? 1f : 0.45f);
    }

    /**
     * Picks one of four layouts in order: chat result, centered editing, centered, then compact.
     * The chat branch ignores the argument, and every branch resets the translation set by
     * ensureTranscriptVisible.
     */
    private void applyContentState(boolean centered) {
        android.widget.FrameLayout.LayoutParams sheetParams = (android.widget.FrameLayout.LayoutParams) binding.contentLayout.getLayoutParams();
        android.widget.LinearLayout.LayoutParams textParams = (android.widget.LinearLayout.LayoutParams) binding.tvUserText.getLayoutParams();
        android.widget.LinearLayout.LayoutParams chatParams = (android.widget.LinearLayout.LayoutParams) binding.chatRecyclerView.getLayoutParams();
        if (chatMode && state == STATE_RESULT) {
            sheetParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sheetParams.gravity = Gravity.NO_GRAVITY;
            binding.contentLayout.setPadding(0, 0, 0, dp(12));
            binding.contentLayout.setTranslationY(0f);
            chatParams.setMargins(0, 0, 0, 0);
            textParams.height = editingTranscript ? dp(180) : dp(96);
            textParams.setMargins(0, dp(12), 0, 0);
            binding.tvUserText.setBackgroundResource(R.drawable.claw_home_card_bg);
            binding.tvUserText.setGravity(editingTranscript ? Gravity.TOP | Gravity.START : Gravity.CENTER_VERTICAL);
            binding.tvUserText.setPadding(dp(24), dp(16), dp(24), dp(16));
            binding.contentLayout.setLayoutParams(sheetParams);
            binding.tvUserText.setLayoutParams(textParams);
            binding.chatRecyclerView.setLayoutParams(chatParams);
            updateActionLayoutVisibility();
            return;
        }
        // Editing in the centered state uses a top-aligned wrap-content block with a 220 dp card.
        if (centered && editingTranscript) {
            sheetParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sheetParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            binding.contentLayout.setPadding(0, dp(8), 0, 0);
            binding.contentLayout.setTranslationY(0f);
            chatParams.setMargins(0, dp(16), 0, 0);
            textParams.height = dp(220);
            textParams.setMargins(dp(24), 0, dp(24), 0);
            binding.tvUserText.setBackgroundResource(R.drawable.claw_home_card_bg);
            binding.tvUserText.setGravity(Gravity.TOP | Gravity.START);
            binding.tvUserText.setPadding(dp(24), dp(18), dp(24), dp(18));
            binding.contentLayout.setLayoutParams(sheetParams);
            binding.tvUserText.setLayoutParams(textParams);
            binding.chatRecyclerView.setLayoutParams(chatParams);
            updateActionLayoutVisibility();
            return;
        }

        // Centered and not editing gives a full-height centered block with a transparent, unpadded
        // 220 dp text area and 120 dp bottom padding.
        if (centered) {
            sheetParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sheetParams.gravity = Gravity.CENTER;
            binding.contentLayout.setPadding(0, 0, 0, dp(120));
            binding.contentLayout.setTranslationY(0f);
            chatParams.setMargins(0, dp(16), 0, 0);
            textParams.height = dp(220);
            textParams.setMargins(dp(24), 0, dp(24), 0);
            binding.tvUserText.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            binding.tvUserText.setGravity(Gravity.TOP | Gravity.START);
            binding.tvUserText.setPadding(0, 0, 0, 0);
            binding.contentLayout.setLayoutParams(sheetParams);
            binding.tvUserText.setLayoutParams(textParams);
            binding.chatRecyclerView.setLayoutParams(chatParams);
            updateActionLayoutVisibility();
            return;
        }
        // Otherwise a compact 96 dp card sits below 30 dp of top padding.
        sheetParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sheetParams.gravity = Gravity.NO_GRAVITY;
        binding.contentLayout.setPadding(0, dp(30), 0, 0);
        binding.contentLayout.setTranslationY(0f);
        chatParams.setMargins(0, dp(16), 0, 0);
        textParams.height = dp(96);
        textParams.setMargins(dp(24), 0, dp(24), 0);
        binding.tvUserText.setBackgroundResource(R.drawable.claw_home_card_bg);
        binding.tvUserText.setGravity(Gravity.CENTER_VERTICAL);
        binding.tvUserText.setPadding(dp(28), 0, dp(28), 0);
        binding.contentLayout.setLayoutParams(sheetParams);
        binding.tvUserText.setLayoutParams(textParams);
        binding.chatRecyclerView.setLayoutParams(chatParams);
        updateActionLayoutVisibility();
    }

    /**
     * Rounds to the nearest pixel: dp(24) at density 2.75 gives 66.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public interface OnVoiceSheetListener {
        void onSend(String text);
    }
}
