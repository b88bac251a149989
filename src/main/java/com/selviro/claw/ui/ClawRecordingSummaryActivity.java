/*
 * Drives the shared ClawRecordingSession from this page. toggleRecording goes from IDLE through
 * the permission check and chooseSource to startRecording, and pauses or resumes a running
 * session. A 500 ms tick redraws the clock and saves at the limit. The session and the foreground
 * service outlive the activity, so their state is read again in onResume and onNewIntent instead
 * of being kept here. The list joins localItems with the remote store's state; that store exists
 * only when ClawBusinessManager.isAlibaba(). Every reload ends in render, which rebuilds the whole
 * adapter.
 */
package com.selviro.claw.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessRecordingSummary;
import com.selviro.claw.data.response.ClawRecordingSummary;
import com.selviro.claw.databinding.ActivityClawRecordingSummaryBinding;
import com.selviro.claw.databinding.ItemClawRecordingSummaryListBinding;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.dialog.ClawDeleteConfirmDialog;
import com.selviro.claw.ui.recording_summary.ClawAudioCapture;
import com.selviro.claw.ui.recording_summary.ClawLocalRecordingStore;
import com.selviro.claw.ui.recording_summary.ClawRecordingForegroundService;
import com.selviro.claw.ui.recording_summary.ClawRecordingSession;
import com.selviro.claw.ui.recording_summary.ClawRecordingSummaryItem;
import com.selviro.claw.ui.recording_summary.ClawRecordingSummaryStore;
import com.selviro.claw.ui.recording_summary.ClawRecordingUploadRegistry;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.DateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Recording summaries: record (choose the microphone, pause, resume, save), import an audio file,
 * and the list of recordings kept on this device merged with the summaries on the server. A row
 * can be renamed, deleted or opened in the detail page, which uploads and summarizes it.
 */
public class ClawRecordingSummaryActivity extends BaseActivity<ActivityClawRecordingSummaryBinding> {

    /**
     * Matches the microphone permission result in onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO = 8413;
    /**
     * Recordings under one second are thrown away in saveRecording.
     */
    private static final long MIN_DURATION_MS = 1000L;
    /** The same limit the import applies: two hours. */
    private static final long MAX_DURATION_MS = 7_200_000L;
    /**
     * Enforced on the rename field by an input filter.
     */
    private static final int TITLE_MAX_LENGTH = 50;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final RecordingAdapter adapter = new RecordingAdapter();
    /**
     * Registry callbacks are posted to the main thread before the list is touched; the listener is
     * added in initListener and removed in onDestroy.
     */
    private final ClawRecordingUploadRegistry.Listener uploadListener = () -> main.post(this::reloadLocal);
    private ClawLocalRecordingStore localStore;
    /**
     * Null unless the backend check in initView passes; every use checks for null.
     */
    private ClawRecordingSummaryStore remoteStore;
    /**
     * Replaced on each reloadLocal; render reads it.
     */
    private List<ClawRecordingSummaryItem> localItems = new ArrayList<>();
    private ActivityResultLauncher<String[]> importLauncher;
    /**
     * At most one delete dialog is open; a new one dismisses the old.
     */
    private ClawDeleteConfirmDialog deleteDialog;
    /**
     * The last error toasted, compared by identity, so the same failure isn't toasted on every
     * render. It is cleared while a load runs, so a failure after a retry shows again.
     */
    private Object shownError;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            renderRecording();
            ClawRecordingSession session = ClawRecordingSession.get();
            // Once elapsed time reaches 7,200,000 ms the recording is saved with atLimit true, and
            // the tick stops.
            if (session.isActive() && session.elapsedMs() >= MAX_DURATION_MS) {
                saveRecording(true);
                return;
            }
            // Reschedules itself every 500 ms only while the session is active.
            if (session.isActive()) main.postDelayed(this, 500);
        }
    };

    @Override
    protected ActivityClawRecordingSummaryBinding getViewBinding() {
        return ActivityClawRecordingSummaryBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        localStore = new ClawLocalRecordingStore(this);
        binding.rvList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvList.setAdapter(adapter);
        binding.progressLoadMore.setVisibility(View.GONE);
        // Registered in initView, because registerForActivityResult must be called before the
        // activity starts.
        importLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::importAudio);
        if (ClawBusinessManager.isAlibaba()) {
            // The store gets both generation suppliers and re-renders on every state change.
            remoteStore = new ClawRecordingSummaryStore(this, ClawBusinessRecordingSummary.get(),
                    () -> ClawAuthManager.getInstance().getGeneration(),
                    ClawBusinessManager::getGeneration,
                    state -> render());
        }
    }

    @Override
    protected void initData() {
        reloadLocal();
        refreshRemote();
    }

    @Override
    protected void initListener() {
        // Goes through the dispatcher, so the callback below decides whether to confirm.
        binding.ivBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        binding.ivAdd.setOnClickListener(v -> {
            // Import is blocked while a recording is active.
            if (ClawRecordingSession.get().isActive()) return;
            importLauncher.launch(new String[]{"audio/*"});
        });
        binding.ivStartOrPause.setOnClickListener(v -> toggleRecording());
        binding.ivSave.setOnClickListener(v -> saveRecording(false));
        binding.srlRefresh.setOnRefreshListener(() -> {
            reloadLocal();
            refreshRemote();
            // Without a remote store nothing would clear the spinner, so it stops here; otherwise
            // render sets it from state.loading.
            if (remoteStore == null) binding.srlRefresh.setRefreshing(false);
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The confirmation appears only while recording; leaving the page does not stop
                // the session.
                if (!ClawRecordingSession.get().isActive()) {
                    finish();
                    return;
                }
                new AlertDialog.Builder(ClawRecordingSummaryActivity.this)
                        .setMessage(R.string.recording_exit_dialog_message)
                        .setPositiveButton(R.string.recording_exit_dialog_continue, null)
                        .setNegativeButton(R.string.recording_exit_dialog_exit, (dialog, which) -> finish())
                        .show();
            }
        });
        ClawRecordingUploadRegistry.get().addListener(uploadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderRecording();
        // Removed before posting, so only one tick loop runs.
        main.removeCallbacks(tick);
        if (ClawRecordingSession.get().isActive()) main.post(tick);
        // Recordings saved or uploaded while the page was hidden appear again.
        reloadLocal();
        // Summaries created elsewhere while the list shows reload it.
        ClawBusinessRecordingSummary.setCreationListener(summary -> refreshRemote());
    }

    @Override
    protected void onPause() {
        super.onPause();
        main.removeCallbacks(tick);
        // A no-op listener replaces the refresh while the page is not in front.
        ClawBusinessRecordingSummary.setCreationListener(summary -> { });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent then returns the newest intent.
        setIntent(intent);
        renderRecording();
    }

    @Override
    protected void onDestroy() {
        main.removeCallbacks(tick);
        ClawRecordingUploadRegistry.get().removeListener(uploadListener);
        // Dialogs and the remote store are released before the activity goes.
        if (deleteDialog != null) deleteDialog.dismiss();
        if (remoteStore != null) remoteStore.close();
        super.onDestroy();
    }

    // ── recording ─────────────────────────────────────────────────────

    private void toggleRecording() {
        ClawRecordingSession session = ClawRecordingSession.get();
        // A running session pauses, and a paused one resumes and restarts the tick; only an idle
        // session needs the permission and a source.
        if (session.state() == ClawRecordingSession.State.RECORDING) {
            session.pause();
            renderRecording();
            return;
        }
        if (session.state() == ClawRecordingSession.State.PAUSED) {
            session.resume();
            renderRecording();
            main.removeCallbacks(tick);
            main.post(tick);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO);
            return;
        }
        chooseSource();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RECORD_AUDIO) return;
        // Granted: go on to the source choice that the request interrupted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseSource();
            return;
        }
        // When a rationale is due, a toast is enough. Otherwise a further request would not show
        // the prompt, so the dialog leads to the app's settings page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(this, R.string.ysclaw_records_home_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.ysclaw_records_home_permission)
                .setNegativeButton(R.string.ysclaw_cancel, null)
                .setPositiveButton(R.string.ysclaw_records_home_permission_settings, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null))))
                .show();
    }

    /** With one microphone recording starts at once; with several the user picks one. */
    private void chooseSource() {
        List<ClawAudioCapture.Source> sources = ClawAudioCapture.availableSources(this);
        // With no source, startRecording gets null and shows the failure toast.
        if (sources.size() <= 1) {
            startRecording(sources.isEmpty() ? null : sources.get(0));
            return;
        }
        String[] labels = new String[sources.size()];
        // Labels follow the order of sources, so the chosen index maps back to its source.
        for (int i = 0; i < labels.length; i++) labels[i] = sourceLabel(sources.get(i));
        new AlertDialog.Builder(this)
                .setTitle(R.string.ysclaw_records_home_source_title)
                .setItems(labels, (dialog, which) -> startRecording(sources.get(which)))
                .show();
    }

    private String sourceLabel(ClawAudioCapture.Source source) {
        switch (source.kind) {
            case BLUETOOTH: return getString(R.string.ysclaw_records_home_source_bt);
            case SOUND_CARD: return getString(R.string.ysclaw_records_home_source_soundcard);
            default: return getString(R.string.ysclaw_records_home_source_phone);
        }
    }

    private void startRecording(ClawAudioCapture.Source source) {
        if (source == null) {
            Toast.makeText(this, R.string.ysclaw_records_home_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The failure callback is posted to the main thread, where the session is ended
            // without a file and the service stops.
            ClawRecordingSession.get().start(this, source, message -> main.post(() -> {
                ClawRecordingSession.get().finish(null);
                ClawRecordingForegroundService.stop(this);
                renderRecording();
                Toast.makeText(this, getString(R.string.ysclaw_records_home_record_failed), Toast.LENGTH_SHORT).show();
            }));
        } catch (RuntimeException error) {
            Toast.makeText(this, R.string.ysclaw_records_home_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The foreground service starts only after the session started without throwing.
        ClawRecordingForegroundService.start(this);
        renderRecording();
        main.removeCallbacks(tick);
        main.post(tick);
    }

    /** Writes the recording into the recording folder and lists it; atLimit says the two hours ran out. */
    private void saveRecording(boolean atLimit) {
        ClawRecordingSession session = ClawRecordingSession.get();
        if (!session.isActive()) return;
        // The tick stops first, so it can't save a second time.
        main.removeCallbacks(tick);
        long elapsed = session.elapsedMs();
        // Under MIN_DURATION_MS the audio is discarded by finish(null) instead of being written.
        if (elapsed < MIN_DURATION_MS) {
            session.finish(null);
            ClawRecordingForegroundService.stop(this);
            renderRecording();
            Toast.makeText(this, R.string.ysclaw_records_home_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file is named from the current time to the second; Locale.ROOT keeps the digits
        // ASCII whatever the device language.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".wav";
        File wav = new File(localStore.dir(), name);
        // finish writes the file and returns its duration, negative on failure.
        long duration = session.finish(wav);
        ClawRecordingForegroundService.stop(this);
        renderRecording();
        if (duration < 0) {
            Toast.makeText(this, R.string.ysclaw_records_home_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a file written without failure is registered in the local store.
        localStore.register(wav);
        reloadLocal();
        Toast.makeText(this, atLimit ? R.string.ysclaw_records_home_saved_limit
                : R.string.ysclaw_records_home_saved, Toast.LENGTH_SHORT).show();
    }

    private void renderRecording() {
        // Called from the tick, resume and callbacks, so it returns when no view is bound.
        if (binding == null) return;
        ClawRecordingSession session = ClawRecordingSession.get();
        ClawRecordingSession.State state = session.state();
        binding.tvRecordTime.setText(DateUtil.convertMillisecondsToHHMMSS(session.elapsedMs()));
        binding.tvRecordStatus.setText(state == ClawRecordingSession.State.RECORDING
                ? R.string.ysclaw_records_home_ing
                : state == ClawRecordingSession.State.PAUSED
                ? R.string.ysclaw_records_home_paused : R.string.ysclaw_records_home_start);
        binding.ivStartOrPause.setImageResource(state == ClawRecordingSession.State.RECORDING
                ? R.drawable.ico_recording_summary_detail_pause : R.drawable.ico_recording_summary_detail_play);
        // Save shows only outside IDLE, and import works only in IDLE.
        binding.ivSave.setVisibility(state == ClawRecordingSession.State.IDLE ? View.GONE : View.VISIBLE);
        binding.ivAdd.setEnabled(state == ClawRecordingSession.State.IDLE);
    }

    // ── import ────────────────────────────────────────────────────────

    private void importAudio(Uri uri) {
        if (uri == null) return;
        // The import copies the file on a worker thread, then posts the toast and reload to the
        // main thread.
        new Thread(() -> {
            ClawLocalRecordingStore.ImportResult result = localStore.importFrom(getApplicationContext(), uri);
            main.post(() -> {
                // The result is dropped if the page closed during the import.
                if (isFinishing() || isDestroyed()) return;
                // Checked in this order: ok, duplicate, too large, too long, then general failure.
                int message = result.ok ? R.string.ysclaw_records_home_imported
                        : result.duplicate ? R.string.ysclaw_records_home_import_duplicate
                        : result.tooLarge ? R.string.ysclaw_records_home_import_too_large
                        : result.tooLong ? R.string.ysclaw_records_home_import_too_long
                        : R.string.ysclaw_records_home_import_failed;
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                reloadLocal();
            });
        }, "claw-recording-import").start();
    }

    // ── list ──────────────────────────────────────────────────────────

    private void reloadLocal() {
        if (binding == null) return;
        localItems = localStore.list();
        render();
    }

    private void refreshRemote() {
        if (remoteStore != null) remoteStore.refresh(null);
    }

    /**
     * Local recordings first (newest first), then server summaries whose job has no local copy
     * left. A local copy still uploading hides the server entry of its job.
     */
    private void render() {
        if (binding == null) return;
        List<ClawRecordingSummaryItem> rows = new ArrayList<>(localItems);
        // Local rows are sorted newest first by recordedAtMs.
        rows.sort((a, b) -> Long.compare(b.recordedAtMs, a.recordedAtMs));
        Set<String> localJobs = new HashSet<>();
        for (ClawRecordingSummaryItem item : localItems) {
            // Jobs that still have a local copy, which then hides their server entry.
            if (!item.jobId.isEmpty()) localJobs.add(item.jobId);
        }
        if (remoteStore != null) {
            ClawRecordingSummaryStore.State state = remoteStore.state();
            binding.srlRefresh.setRefreshing(state.loading);
            List<ClawRecordingSummaryItem> remote = new ArrayList<>();
            for (ClawRecordingSummary summary : state.tasks) {
                // Server rows without a job id, or whose job has a local copy, are skipped.
                if (summary.jobId == null || summary.jobId.isEmpty() || localJobs.contains(summary.jobId)) continue;
                remote.add(ClawRecordingSummaryItem.ofRemote(summary.jobId, summary.title,
                        summary.durationMs, summary.recordedAt));
            }
            remote.sort((a, b) -> Long.compare(b.recordedAtMs, a.recordedAtMs));
            rows.addAll(remote);
            // A running load clears the remembered error, so the next failure toasts even when it
            // is the same object.
            if (state.loading) shownError = null;
            if (state.error != null && !state.loading && state.error != shownError) {
                shownError = state.error;
                Toast.makeText(this, ClawErrorText.format(this, state.error), Toast.LENGTH_SHORT).show();
            }
        }
        adapter.submit(rows);
        // The empty view and the list swap on whether any row exists.
        binding.llEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        binding.rvList.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void openDetail(ClawRecordingSummaryItem item) {
        // The detail page gets every field it needs as extras, for local and server rows alike.
        Intent intent = new Intent(this, ClawRecordingSummaryDetailActivity.class);
        intent.putExtra("title", item.title);
        intent.putExtra("file_path", item.filePath);
        intent.putExtra("content_md5", item.contentMd5);
        intent.putExtra("duration_ms", item.durationMs);
        intent.putExtra("recorded_at", item.recordedAtMs);
        intent.putExtra("job_id", item.jobId);
        intent.putExtra("local", item.local);
        intent.putExtra("uploaded", item.uploaded);
        startActivity(intent);
    }

    private void rename(ClawRecordingSummaryItem item) {
        EditText input = new EditText(this);
        input.setSingleLine();
        input.setText(item.title);
        // Puts the cursor at the end of the current title.
        input.setSelection(input.getText().length());
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TITLE_MAX_LENGTH)});
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ysclaw_records_home_rename)
                .setView(input)
                .setNegativeButton(R.string.ysclaw_cancel, null)
                .setPositiveButton(R.string.ysclaw_confirm, null)
                .show();
        // The click handler is replaced after show, so an empty title keeps the dialog open; the
        // default handler would close it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String title = input.getText().toString().trim();
            if (title.isEmpty()) {
                input.setError(getString(R.string.recording_summary_please_input_correct_name));
                return;
            }
            dialog.dismiss();
            // A local rename changes only the stored copy; a server rename goes through the
            // backend and refreshes the list whether or not it failed.
            if (item.local) {
                localStore.rename(item, title);
                reloadLocal();
                return;
            }
            ClawBusinessRecordingSummary.get().rename(item.jobId, title, (ignored, error) -> main.post(() -> {
                if (isFinishing() || isDestroyed()) return;
                if (error != null) {
                    Toast.makeText(this, ClawErrorText.format(this, error), Toast.LENGTH_SHORT).show();
                }
                refreshRemote();
            }));
        });
    }

    private void delete(ClawRecordingSummaryItem item) {
        if (deleteDialog != null) deleteDialog.dismiss();
        deleteDialog = new ClawDeleteConfirmDialog(this, getString(R.string.delete_recording_file), () -> {
            if (item.local) {
                localStore.delete(item);
                reloadLocal();
                return;
            }
            // Server rows can only be deleted through the remote store.
            if (remoteStore == null) return;
            // Only a failure is handled here, shown as a toast.
            remoteStore.delete(item.jobId, (ignored, error) -> {
                if (error != null && !isFinishing()) {
                    Toast.makeText(this, ClawErrorText.format(this, error), Toast.LENGTH_SHORT).show();
                }
            });
        });
        // Ties the dialog to this activity.
        deleteDialog.setOwnerActivity(this);
        deleteDialog.show();
    }

    private final class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.Holder> {
        private final List<ClawRecordingSummaryItem> items = new ArrayList<>();

        /**
         * The whole list is replaced and redrawn on every submit.
         */
        void submit(List<ClawRecordingSummaryItem> values) {
            items.clear();
            items.addAll(values);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(ItemClawRecordingSummaryListBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ClawRecordingSummaryItem item = items.get(position);
            ItemClawRecordingSummaryListBinding row = holder.binding;
            // An empty title shows a default title.
            row.stvTitle.setText(TextUtils.isEmpty(item.title) ? getString(R.string.ysclaw_records_home_title) : item.title);
            row.stvContent.setText(DateUtil.convertMillisecondsToHHMMSS(item.durationMs));
            // A time of 0 or less shows no date.
            row.stvTimeDate.setText(item.recordedAtMs > 0
                    ? new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(item.recordedAtMs))
                    : "");
            // Only local rows can be uploading; they are looked up by content MD5.
            boolean uploading = item.local && ClawRecordingUploadRegistry.get().isUploading(item.contentMd5);
            // Server rows always show as uploaded.
            row.stvUploadState.setText(item.uploaded || !item.local
                    ? R.string.ysclaw_records_home_uploaded : R.string.ysclaw_records_home_not_uploaded);
            // Rename and delete are disabled while the row uploads.
            row.sbRename.setEnabled(!uploading);
            row.sbDelete.setEnabled(!uploading);
            // Listeners are set on every bind, because holders are reused for other items.
            row.sbRename.setOnClickListener(v -> rename(item));
            row.sbDelete.setOnClickListener(v -> delete(item));
            row.sbDetail.setOnClickListener(v -> openDetail(item));
            row.sllItem.setOnClickListener(v -> openDetail(item));
        }

        final class Holder extends RecyclerView.ViewHolder {
            final ItemClawRecordingSummaryListBinding binding;

            Holder(ItemClawRecordingSummaryListBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
