/*
 * Shows the voice conversation with ClawAssistant in a bottom sheet and ties one assistant dialog
 * session to the sheet's lifetime through a per-instance owner id. Calls to open reuse the sheet
 * already in a fragment manager or replace one shown by another manager, handing the session over
 * without ending it. Opening a session goes through a permission chain (microphone, then
 * Bluetooth, then notifications) before ClawAssistant.openDialog, and the assistant state then
 * arrives through an observer that redraws the controls and transcript. Dismissal or final
 * destruction closes the session unless a handover is in progress, and an OFF state after the
 * session was requested dismisses the sheet.
 */
package com.selviro.claw.ui.voice;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAssistantState;
import com.selviro.claw.assistant.ClawAudioInputSource;
import com.selviro.claw.databinding.DialogClawVoiceConversationBinding;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.utils.ClawApiLogger;

import java.util.UUID;
import java.util.function.Consumer;

public final class ClawVoiceConversationSheet extends BottomSheetDialogFragment {
    public static final String TAG = "ClawVoiceConversation";
    /**
     * Argument key for the example text, stored trimmed or as null; the skill id uses the literal
     * key "skill_id".
     */
    private static final String ARG_CREATION_EXAMPLE = "creation_example";

    private DialogClawVoiceConversationBinding binding;
    private ClawConversationRenderer renderer;
    private boolean permissionRequested;
    private boolean calendarRequested;
    private boolean bluetoothPermissionRequested;
    /**
     * Remembers the start flag across the asynchronous Bluetooth request, so the result handler
     * resumes the permission chain with the same intent.
     */
    private boolean bluetoothPermissionStart;
    /**
     * True only while super.onDestroyView runs, so onDismiss callbacks arriving then neither end
     * the session, run the listener nor finish the activity.
     */
    private boolean destroyingView;
    /**
     * Set when a sheet in another fragment manager replaces this one; onDismiss and onDestroy then
     * skip endDialogSession, leaving the session for the new sheet.
     */
    private boolean handingOver;
    /**
     * Set once the assistant reports OFF after this sheet requested a session, so a later onResume
     * does not reopen it.
     */
    private boolean sessionEnded;
    /**
     * Saved with the instance state; becomes true just before openDialog and false again in
     * endDialogSession.
     */
    private boolean sessionRequested;
    private Runnable dismissedListener;
    /**
     * Random per new instance but restored in onCreate, so a recreated sheet passes the same owner
     * to openDialog and closeDialog.
     */
    private String sessionOwner = UUID.randomUUID().toString();
    private static final String STATE_SKILL_STARTED = "skill_started";
    private static final String STATE_SESSION_OWNER = "session_owner";
    private static final String STATE_SESSION_REQUESTED = "session_requested";
    /**
     * The most recently created sheet, across fragment managers; onDestroy clears it only if it
     * still points at that instance.
     */
    private static ClawVoiceConversationSheet openedSheet;

    /**
     * Kept as one field so the same reference reaches observe and removeObserver.
     */
    private final Consumer<ClawAssistantState> observer = this::render;
    /**
     * True once the pending skill id has been passed to openDialog; pendingSkillId returns null
     * while it is set.
     */
    private boolean skillStarted;

    public static void open(FragmentManager fm) {
        open(fm, null, null, null);
    }

    public static void open(FragmentManager fm, String skillId) {
        open(fm, skillId, null, null);
    }

    public static void open(FragmentManager fm, String skillId, String creationExample) {
        open(fm, skillId, creationExample, null);
    }

    public static void open(
            FragmentManager fm,
            String skillId,
            String creationExample,
            Runnable dismissedListener
    ) {
        // Showing now would commit after the state was saved, so the request is dropped instead.
        if (fm.isStateSaved()) {
            return;
        }
        // Normalises the example, for instance "  book a table " becomes "book a table", and a
        // blank or null value becomes null.
        String example = creationExample == null || creationExample.trim().isEmpty()
                ? null : creationExample.trim();
        Fragment existing = fm.findFragmentByTag(TAG);
        // An existing sheet only gets the new listener unless a skill id is given; then its
        // arguments change and skillStarted is reset so pendingSkillId hands the new skill to
        // openDialog, without starting to record.
        if (existing instanceof ClawVoiceConversationSheet) {
            ClawVoiceConversationSheet sheet = (ClawVoiceConversationSheet) existing;
            sheet.dismissedListener = dismissedListener;
            if (skillId != null && !skillId.trim().isEmpty()) {
                sheet.getArguments().putString("skill_id", skillId.trim());
                sheet.getArguments().putString(ARG_CREATION_EXAMPLE, example);
                sheet.skillStarted = false;
                sheet.showCreationExample();
                sheet.withPermissions(false);
            }
            return;
        }
        ClawVoiceConversationSheet current = openedSheet;
        if (current != null) {
            FragmentManager currentFm = current.getParentFragmentManager();
            // Only a sheet still attached under TAG in a different manager is dismissed; one in
            // the same manager was already found above.
            if (currentFm != fm && currentFm.findFragmentByTag(TAG) == current) {
                // The sheet shown by another fragment manager is closed without ending the session.
                current.handingOver = true;
                current.dismissAllowingStateLoss();
            }
        }
        ClawVoiceConversationSheet sheet = new ClawVoiceConversationSheet();
        sheet.dismissedListener = dismissedListener;
        Bundle args = new Bundle();
        // The skill id is stored untrimmed here; pendingSkillId and showCreationExample trim it
        // when read.
        args.putString("skill_id", skillId);
        args.putString(ARG_CREATION_EXAMPLE, example);
        sheet.setArguments(args);
        sheet.show(fm, TAG);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        openedSheet = this;
        ClawNotificationSpeech.setConversationOpen(this, true);
        // Restores the flags so a recreated sheet neither restarts the same skill nor loses track
        // of its session.
        skillStarted = state != null && state.getBoolean(STATE_SKILL_STARTED);
        if (state != null) {
            sessionOwner = state.getString(STATE_SESSION_OWNER, sessionOwner);
            sessionRequested = state.getBoolean(STATE_SESSION_REQUESTED);
        }
    }

    @Override public void onSaveInstanceState(@NonNull Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(STATE_SKILL_STARTED, skillStarted);
        state.putString(STATE_SESSION_OWNER, sessionOwner);
        state.putBoolean(STATE_SESSION_REQUESTED, sessionRequested);
    }

    private String pendingSkillId() {
        String skillId = getArguments() == null ? null : getArguments().getString("skill_id");
        // Trims on read, so " abc " gives "abc" until withPermissions sets skillStarted, after
        // which it gives null.
        return skillStarted || skillId == null || skillId.trim().isEmpty() ? null : skillId.trim();
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), R.style.Theme_ClawSchedule_BottomSheet);
    }

    @Override public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle state
    ) {
        binding = DialogClawVoiceConversationBinding.inflate(inflater, container, false);
        renderer = new ClawConversationRenderer(binding.transcriptScroll,
                binding.messages, binding.tvEmpty);
        showCreationExample();
        binding.btnClose.setContentDescription(getString(com.selviro.claw.core.R.string.claw_assistant_end));
        binding.btnClose.setOnClickListener(view -> dismiss());
        // Ends the assistant itself before dismissing; the close button only dismisses, which
        // closes this sheet's dialog session in onDismiss.
        binding.btnEndAssistant.setOnClickListener(view -> {
            ClawAssistant.end();
            dismiss();
        });
        binding.btnVoiceSettings.setVisibility(View.GONE);
        binding.btnPauseAssistant.setOnClickListener(view -> {
            ClawAssistantState.Status status = ClawAssistant.state().status;
            // From a resumable state the button starts listening through the permission chain;
            // otherwise it pauses.
            if (status == ClawAssistantState.Status.PAUSED
                    || status == ClawAssistantState.Status.FAILED
                    || status == ClawAssistantState.Status.OFF)
                withPermissions(true);
            else ClawAssistant.pause();
        });
        binding.btnTalk.setOnClickListener(view -> {
            ClawAssistantState current = ClawAssistant.state();
            // The talk button has three actions: interrupt while the assistant thinks or speaks,
            // submit while recording or monitoring, otherwise start a session with recording.
            boolean speaking = current.playing
                    || current.status == ClawAssistantState.Status.WAITING
                    || current.status == ClawAssistantState.Status.SPEAKING;
            boolean listening = current.recording || current.monitoring;
            ClawApiLogger.log("VoiceUI", "event=talk_button mono_ms="
                    + SystemClock.elapsedRealtime() + " action=" + (speaking ? "interrupt"
                    : listening ? "submit" : "start"));
            if (speaking) ClawAssistant.interruptAndRecord();
            else if (listening) ClawAssistant.submit();
            else {
                withPermissions(true);
            }
        });
        // Captured once, outside the listener, so repeated inset passes don't add up: 16px base
        // plus a 48px navigation bar stays 64px every time.
        int bottomPadding = binding.getRoot().getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    bottomPadding + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return insets;
        });
        return binding.getRoot();
    }

    private void showCreationExample() {
        if (binding == null) {
            return;
        }
        String example = getArguments() == null
                ? null : getArguments().getString(ARG_CREATION_EXAMPLE);
        // A blank example hides the line and clears its text, so a reused sheet shows no stale
        // example.
        if (example == null || example.trim().isEmpty()) {
            binding.tvCreationExample.setVisibility(View.GONE);
            binding.tvCreationExample.setText("");
            return;
        }
        String skillId = getArguments() == null ? null : getArguments().getString("skill_id");
        // Without a skill the text names the assistant (home prefix); with a skill it uses the
        // skill prefix and the example alone.
        if (skillId == null || skillId.trim().isEmpty()) {
            binding.tvCreationExample.setText(getString(
                    R.string.ysclaw_skill_home_example_prefix,
                    SettingsManager.getInstance().getClawName(requireContext()),
                    example.trim()
            ));
        } else {
            binding.tvCreationExample.setText(getString(
                    R.string.ysclaw_skill_example_prefix,
                    example.trim()
            ));
        }
        binding.tvCreationExample.setVisibility(View.VISIBLE);
    }

    @Override public void onStart() {
        super.onStart();
        View sheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundColor(Color.TRANSPARENT);
            // The sheet takes 72% of the screen height, for example 1728px on a 2400px display.
            sheet.getLayoutParams().height = Math.round(
                    getResources().getDisplayMetrics().heightPixels * 0.72f);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            // Skipping the collapsed state keeps the sheet either fully expanded or hidden.
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Refreshed on each resume because the assistant name can change while the sheet is away.
        binding.tvTitle.setText(getString(R.string.claw_voice_title,
                SettingsManager.getInstance().getClawName(requireContext())));
        renderer.refreshAssistantIdentity();
        ClawAssistant.observe(observer);
        if (sessionEnded) {
            return;
        }
        // A stopped assistant has lost any earlier skill, so the pending skill is offered again on
        // the next session.
        if (ClawAssistant.state().status == ClawAssistantState.Status.OFF) {
            skillStarted = false;
        }
        // Opens a session when none was requested yet, when a new skill is pending, or when the
        // assistant has stopped; start is false, so no recording begins automatically.
        if (!sessionRequested || pendingSkillId() != null || ClawAssistant.state().status == ClawAssistantState.Status.OFF) {
            withPermissions(false);
        }
    }

    /**
     * Runs only while the view exists and the fragment is resumed; the result handlers call it
     * again after each request.
     */
    private void withPermissions(boolean start) {
        if (binding == null || !isResumed()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            binding.tvStatus.setText(R.string.claw_voice_permission);
            // Asked at most once per instance; later calls only show the permission text and wait
            // for the user.
            if (!permissionRequested) {
                permissionRequested = true;
                // On API 33 and later notification permission is requested together with the
                // microphone; the request codes match the branches in onRequestPermissionsResult.
                requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.POST_NOTIFICATIONS}
                        : new String[]{Manifest.permission.RECORD_AUDIO}, 8401);
            }
            return;
        }
        ClawAudioInputSource source = ClawAssistant.getAudioInputSource();
        // Bluetooth access is needed on API 31 and later only for the AUTO and BLUETOOTH input
        // sources, and is asked once; the chain returns and continues from the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (source == ClawAudioInputSource.AUTO
                || source == ClawAudioInputSource.BLUETOOTH)
                && !bluetoothPermissionRequested
                && ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            bluetoothPermissionRequested = true;
            bluetoothPermissionStart = start;
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 8404);
            return;
        }
        // Unlike the other requests, this one does not stop the chain, so the session opens while
        // the dialog is still showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !permissionRequested && ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            permissionRequested = true;
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 8403);
        }
        String skillId = pendingSkillId();
        // Set before openDialog so render treats any later OFF state as the end of this session.
        sessionRequested = true;
        if (skillId != null) {
            skillStarted = true;
        }
        ClawAssistant.openDialog(sessionOwner, skillId, start);
    }

    private void render(ClawAssistantState state) {
        if (binding == null) {
            return;
        }
        // Checked before the resumed test, so a stopped session dismisses the sheet even while
        // paused.
        if (sessionRequested && state.status == ClawAssistantState.Status.OFF) {
            sessionEnded = true;
            dismissAllowingStateLoss();
            return;
        }
        if (!isResumed()) {
            return;
        }
        String title = getString(R.string.claw_voice_title,
                SettingsManager.getInstance().getClawName(requireContext()));
        // A title mismatch means the assistant name changed, which also affects the transcript
        // identity and the example text.
        if (!TextUtils.equals(binding.tvTitle.getText(), title)) {
            binding.tvTitle.setText(title);
            renderer.refreshAssistantIdentity();
            showCreationExample();
        }
        boolean thinking = state.status == ClawAssistantState.Status.WAITING;
        boolean speaking = state.playing
                || state.status == ClawAssistantState.Status.SPEAKING;
        // FAILED or PAUSED states show their detail when it is non-empty; otherwise the input
        // recovery notice, and nothing when that is null or empty.
        String status = (state.status == ClawAssistantState.Status.FAILED
                || state.status == ClawAssistantState.Status.PAUSED)
                && state.detail != null
                && !state.detail.isEmpty() ? state.detail : state.inputRecoveryNotice;
        binding.tvStatus.setText(status);
        binding.tvStatus.setVisibility(status == null || status.isEmpty()
                ? View.GONE : View.VISIBLE);
        boolean connecting = state.status == ClawAssistantState.Status.CONNECTING;
        // The talk button is disabled and dimmed only while connecting.
        binding.btnTalk.setEnabled(!connecting);
        binding.btnTalk.setAlpha(connecting ? 0.5f : 1f);
        binding.btnTalk.setContentDescription(getString(thinking || speaking ? R.string.claw_voice_interrupt
                : state.recording || state.monitoring ? R.string.claw_voice_stop
                : R.string.claw_voice_start));
        boolean resumable = state.status == ClawAssistantState.Status.PAUSED
                || state.status == ClawAssistantState.Status.FAILED
                || state.status == ClawAssistantState.Status.OFF;
        binding.btnPauseAssistant.setText(resumable
                ? com.selviro.claw.core.R.string.claw_assistant_resume
                : com.selviro.claw.core.R.string.claw_assistant_pause);
        // Thinking and speaking take precedence, so the waveform never shows while the assistant
        // answers, even if recording is still on.
        boolean listening = !thinking && !speaking
                && (state.recording || state.monitoring);
        binding.ivVoiceMic.setVisibility(listening ? View.GONE : View.VISIBLE);
        binding.lavVoiceWave.setVisibility(listening ? View.VISIBLE : View.GONE);
        if (listening && isResumed()) {
            if (!binding.lavVoiceWave.isAnimating()) {
                binding.lavVoiceWave.playAnimation();
            }
        } else {
            binding.lavVoiceWave.cancelAnimation();
        }
        renderer.render(state);
        // The calendar request is made once per episode of calendarPermissionRequired; the flag
        // resets when the state stops asking.
        if (state.calendarPermissionRequired && isResumed() && !calendarRequested) {
            calendarRequested = true;
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR}, 8402);
        }
        if (!state.calendarPermissionRequired) {
            calendarRequested = false;
        }
    }

    @Override public void onRequestPermissionsResult(int request, String[] permissions, int[] result) {
        super.onRequestPermissionsResult(request, permissions, result);
        // Reruns the chain with start false whatever the answer; a denial just shows the
        // permission text again.
        if (request == 8401 && isResumed() && binding != null) {
            withPermissions(false);
        }
        // The audio input is rechecked only when access was granted; the chain then continues
        // either way, and Bluetooth is not asked again.
        if (request == 8404) {
            if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                ClawAssistant.notifyAudioInputChanged();
            }
            if (isResumed() && binding != null) {
                withPermissions(bluetoothPermissionStart);
            }
        }
        if (request == 8402) {
            // Both calendar permissions are checked afresh instead of reading the result array, so
            // a partial grant reports false.
            ClawAssistant.calendarPermission(
                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CALENDAR)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.WRITE_CALENDAR)
                            == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override public void onPause() {
        if (binding != null) binding.lavVoiceWave.cancelAnimation();
        super.onPause();
    }

    @Override public void onDestroyView() {
        // Observation stops with the view, because render writes into the binding cleared below.
        ClawAssistant.removeObserver(observer);
        if (renderer != null) renderer.close();
        renderer = null;
        binding = null;
        destroyingView = true;
        try {
            super.onDestroyView();
        } finally {
            destroyingView = false;
        }
    }

    @Override public void onDismiss(@NonNull DialogInterface dialog) {
        if (!destroyingView) {
            // Only a user or code dismissal, not view teardown, marks the conversation closed and
            // ends the session, unless it was handed over.
            ClawNotificationSpeech.setConversationOpen(this, false);
            if (!handingOver) {
                endDialogSession();
            }
        }
        super.onDismiss(dialog);
        if (!destroyingView) {
            // The listener is cleared before it runs, so it fires at most once.
            Runnable listener = dismissedListener;
            dismissedListener = null;
            if (listener != null) listener.run();
        }
        // A host activity that exists only for this sheet is closed along with it.
        if (!destroyingView && getActivity() instanceof ClawVoiceConversationActivity) {
            getActivity().finish();
        }
    }

    @Override public void onDestroy() {
        if (openedSheet == this) {
            openedSheet = null;
        }
        ClawNotificationSpeech.setConversationOpen(this, false);
        ClawAssistant.removeObserver(observer);
        Activity activity = getActivity();
        boolean finishing = activity != null && activity.isFinishing();
        // Ends the session when the sheet is removed or its activity finishes, but not across a
        // configuration change, where the recreated sheet keeps the same owner.
        if (!handingOver && (isRemoving() || finishing)
                && (activity == null || !activity.isChangingConfigurations())) {
            endDialogSession();
        }
        super.onDestroy();
    }

    private void endDialogSession() {
        // Cleared first so an OFF state caused by closeDialog is not treated as an unexpected end.
        sessionRequested = false;
        ClawAssistant.closeDialog(sessionOwner);
    }
}
