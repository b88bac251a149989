/*
 * Shows one recording's summary: a header with playback controls and three switchable tabs for the
 * transcript, the summary and the to-do items. Recording metadata comes from the launching Intent.
 * A recording that has not been uploaded goes through template selection and an upload via
 * ClawRecordingUploadRegistry. The job id that upload returns drives result polling through a
 * shared ClawRecordingSummaryResultLoader, and a successful terminal status triggers separate
 * fetches for each tab. Failures turn the text progress bar into a retry button. To-do rows can
 * become schedules through a form sheet, be deleted after confirmation, or be opened in the
 * schedule module, and the list reloads when the user returns. Flags such as uploading,
 * resultPolling, summarizing and resultFailed keep these flows from overlapping.
 */
package com.selviro.claw.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessRecordingSummary;
import com.selviro.claw.business.ClawBusinessSchedules;
import com.selviro.claw.business.ClawScheduleService;
import com.selviro.claw.category.ClawCategoryRepository;
import com.selviro.claw.data.response.ClawScheduleTask;
import com.selviro.claw.databinding.ActivityClawRecordingSummaryDetailBinding;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.dialog.ClawDeleteConfirmDialog;
import com.selviro.claw.ui.recording_summary.ClawRecordingSummaryResultLoader;
import com.selviro.claw.ui.recording_summary.ClawRecordingSummaryScheduleAdapter;
import com.selviro.claw.ui.recording_summary.ClawRecordingTemplate;
import com.selviro.claw.ui.recording_summary.ClawRecordingTemplateSheet;
import com.selviro.claw.ui.recording_summary.ClawRecordingTodoItem;
import com.selviro.claw.ui.recording_summary.ClawRecordingUploadRegistry;
import com.selviro.claw.ui.recording_summary.utils.RSLog;
import com.selviro.claw.ui.recording_summary.view.ResultToast;
import com.selviro.claw.ui.schedule.ClawScheduleCategory;
import com.selviro.claw.ui.schedule.ClawScheduleDraft;
import com.selviro.claw.ui.schedule.ClawScheduleFormSheet;
import com.selviro.claw.ui.schedule.ClawScheduleItem;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.DisplayUtil;
import com.selviro.claw.utils.MultiLanguageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 录音总结详情：头部播放器 + Tab（原文 / 总结 / 待办）。
 * <p>
 * 待办行可添加为日程、删除或跳转日程模块编辑；从日程模块回到本页时重新拉取待办。
 */
public class ClawRecordingSummaryDetailActivity extends BaseActivity<ActivityClawRecordingSummaryDetailBinding> {

    /** 待办重复规则适配开关（当前关闭）。 */
    private static final boolean TODO_REPEAT_ADAPT_ENABLED = false;

    /** 导出文本：true 写文件走系统分享；false 复制到剪贴板并提示。 */
    private static final boolean EXPORT_TEXT_AS_SHARE = false;

    /** 删除待办时是否同时删除关联日程（当前关闭）。 */
    private static final boolean DELETE_TODO_ALSO_SCHEDULE = false;

    /**
     * Initial title from the Intent; the header may later be replaced by the server's detail
     * title, and upload and export names read the header text, not this field.
     */
    private String title;
    /**
     * Used for playback, upload, local audio export and the export file extension; it may be null
     * for recordings opened without a local copy.
     */
    private String filePath;     // 本地录音文件路径
    /**
     * Key for the upload registry: it detects an in-flight upload of this same recording and is
     * sent when an upload starts.
     */
    private String contentMd5;
    /**
     * Milliseconds; drives the header time text, is passed with the upload, and is reported in
     * seconds when a summary completes.
     */
    private long durationMs;
    /**
     * Epoch milliseconds of the recording; 0 means unknown and hides the date part of the header.
     */
    private long recordedAtMs;
    /**
     * Together with uploaded, decides whether a tap on the progress bar uploads or only polls;
     * cleared once the upload reports success.
     */
    private boolean isLocal;

    /**
     * Non-null only between playSource and stopPlayback; togglePlayback treats null as stopped.
     */
    private MediaPlayer player;
    /** {@link #playRemoteAudio()} 取音频地址异步进行中：防重复点击。 */
    private boolean fetchingAudioUrl;
    /**
     * Main-looper handler, so progress ticks update views on the UI thread.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 200 ms only while the player is playing, so the loop ends by itself
     * once playback stops or the player is cleared.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                // Percent of position over duration, with the duration clamped to at least 1 to
                // avoid division by zero; for example 30000 ms of 120000 ms gives 25.
                binding.myProgressBar.setProgress(
                        (int) (player.getCurrentPosition() * 100L / Math.max(1, player.getDuration())));
                progressHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Replaced in initView by the three tab content views in tab order; switchTable indexes into
     * it.
     */
    private View[] tableViews = new View[3];
    /**
     * True while a pollDetail request is outstanding; it blocks a second poll and is cleared first
     * thing in the callback.
     */
    private boolean resultPolling;
    /**
     * Set whenever showAllTabsError runs; it makes a progress bar tap retry or re-upload instead
     * of starting a fresh upload.
     */
    private boolean resultFailed;
    /**
     * True from job creation, or an accepted regenerate or retry, until polling reaches a terminal
     * status; regenerate and retry use it to re-attach to polling rather than submit again.
     */
    private boolean summarizing;
    /**
     * Comes from the Intent and is set on job creation; a local recording with this false is still
     * eligible for upload.
     */
    private boolean uploaded;

    /** 更多菜单弹窗。 */
    private PopupWindow morePopupWindow;

    /**
     * Comes from the Intent, or is filled by onJobCreated; most server actions (polling, export,
     * regenerate, retry, to-do edits) do nothing without it.
     */
    private String jobId;                 // 服务端任务 id，上传后回填
    private boolean uploading;
    /**
     * Derived from the failed job detail; when true, a tap on the failed progress bar re-runs
     * template selection and upload instead of retrySummary.
     */
    private boolean uploadAborted;        // 当前失败是否因上传并发超限
    /**
     * Blocks overlapping template list requests from repeated taps.
     */
    private boolean templatesLoading;
    /**
     * Created lazily by whichever path needs it first and then shared; onDestroy cancels and
     * clears it.
     */
    private ClawRecordingSummaryResultLoader resultLoader;
    /** 模板选择面板，持有以便页面销毁时关闭。 */
    private ClawRecordingTemplateSheet templateSheet;
    /**
     * The to-do item currently being turned into a schedule; the submit paths link the new
     * schedule to it, and it is cleared after a successful save.
     */
    private ClawRecordingTodoItem pendingTodo;
    /** 日程分类：先用缓存，服务端拉到后覆盖。 */
    private List<ClawScheduleCategory> scheduleCategories = new ArrayList<>();

    /**
     * The open schedule form, or null; its dismiss listener clears it.
     */
    private ClawScheduleFormSheet formSheet;
    /** true 表示刚跳转日程模块编辑日程，回到本页 onResume 时重拉待办。 */
    private boolean scheduleEditPending;

    /**
     * Remark mode value handed to every schedule form this page opens.
     */
    public static final String REMARK_MODE_DRAG_AUTO_EXPAND = "drag_auto_expand";
    /**
     * Passed unchanged into ClawScheduleFormSheet by showAddSchedule.
     */
    private String remarkMode = REMARK_MODE_DRAG_AUTO_EXPAND;

    @Override
    protected ActivityClawRecordingSummaryDetailBinding getViewBinding() {
        return ActivityClawRecordingSummaryDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {
    }

    /**
     * Reads the extras, fills the header, builds the three tabs and starts polling for recordings
     * that already have a server job.
     */
    @Override
    protected void initView() {
        Log.d("debug_now", new SimpleDateFormat("yyyy.MM.dd HH:mm:ss SSS'ms'").format(new Date()));

        // A missing extra leaves its string null, its number 0 and its flag false, and each later
        // check handles those defaults.
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        filePath = intent.getStringExtra("file_path");
        contentMd5 = intent.getStringExtra("content_md5");
        durationMs = intent.getLongExtra("duration_ms", 0);
        recordedAtMs = intent.getLongExtra("recorded_at", 0);
        jobId = intent.getStringExtra("job_id");
        isLocal = intent.getBooleanExtra("local", false);
        uploaded = intent.getBooleanExtra("uploaded", false);

        if (title != null && !title.isEmpty()) {
            binding.tvDetailTitle.setText(title);
        }
        // 时长 HH:mm:ss 在前，录制日期在后
        if (durationMs > 0) {
            // Example: 3725000 ms gives totalSec 3725, so "01:02:05"; when recordedAtMs is set,
            // the date follows after two spaces.
            long totalSec = durationMs / 1000;
            String time = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    totalSec / 3600, totalSec % 3600 / 60, totalSec % 60);
            String date = recordedAtMs > 0 ? formatRecordDate(recordedAtMs) : "";
            binding.tvRecordTime.setText(date.isEmpty() ? time : time + "  " + date);
        } else if (recordedAtMs > 0) {
            binding.tvRecordTime.setText(formatRecordDate(recordedAtMs));
        }

        // The playback bar works in percent, matching the 0–100 values from progressTick.
        binding.myProgressBar.setMax(100);

        // Tab：Index 0=原文 1=总结 2=待办
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.ysclaw_records_details_original)));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.ysclaw_records_details_summary)));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.ysclaw_records_details_todo)));
        // A tab's position is used directly as an index into tableViews, so tab order and array
        // order must agree.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) { switchTable(tab.getPosition()); }
            @Override public void onTabUnselected(TabLayout.Tab tab) { }
            @Override public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Idle state showing the start prompt; the upload, failure and success paths change it
        // later.
        binding.textProgressBar.normalState();
        binding.textProgressBar.showText(R.string.ysclaw_records_details_start);

        // Must list the views in tab order 0, 1, 2, because switchTable indexes by tab position.
        tableViews = new View[]{binding.viewOrigin, binding.viewSummary, binding.viewTodo};
        // The transcript tab is shown first.
        switchTable(0);

        // Polls right away only for an existing job: a non-local recording, or a local one flagged
        // uploaded, with a non-empty job id. For example, local=true and uploaded=false never
        // polls here, even with a job id.
        if ((!isLocal || uploaded) && jobId != null && !jobId.isEmpty()) {
            // 已上传：按 jobId 轮询结果
            binding.textProgressBar.setVisibility(View.VISIBLE);
            binding.textProgressBar.showText(R.string.recording_summary_detail_summary_ing);
            startResultPolling(jobId);
        }
    }

    /**
     * Starts loading schedule categories here so the form has a list before it is first opened.
     */
    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        loadScheduleCategories();
        binding.ivStartOrPause.setOnClickListener(v -> togglePlayback());
        binding.ivMore.setOnClickListener(v -> showMorePop(v));

        // 0=添加日程 1=删除 2=编辑已添加的日程
        binding.viewTodo.setOnItemClickListener(new ClawRecordingSummaryScheduleAdapter.OnItemClickListener() {
            @Override
            public void onClick(ClawRecordingTodoItem todo, int position, int type) {
                switch (type) {
                    case 0:
                        addTodoToSchedule(todo);
                        break;
                    case 1:
                        showDeleteConfirmation(todo);
                        break;
                    case 2:
                        editScheduledTodo(todo);
                        break;
                    default:
                        break;
                }
            }
        });

        // 进度条点击：空闲态选模板并上传；失败态：上传类失败重走上传，其余重试总结。
        binding.textProgressBar.setOnClickListener(v -> {
            // After a failed result, uploadAborted (the server's upload concurrency limit) sends
            // the tap back through upload; any other failure retries the summary on the existing
            // job.
            if (resultFailed) {
                if (uploadAborted) {
                    startTemplatePickAndUpload();
                } else {
                    retrySummary();
                }
            } else {
                startTemplatePickAndUpload();
            }
        });
    }

    // ── 上传 / 总结启动 ───────────────────────────────────────────────

    /** 未上传的本地录音：先选模板再上传；已上传：直接轮询结果。 */
    private void startTemplatePickAndUpload() {
        // Checks both this page's flag and the registry entry for contentMd5, so a second upload
        // of the same recording is refused silently.
        if (uploading || ClawRecordingUploadRegistry.get().isUploading(contentMd5)) {
            return;   // 已在上传：防重
        }
        // Any other upload in progress blocks this one and shows a busy toast instead.
        if (ClawRecordingUploadRegistry.get().isAnyUploading()) {
            // 同一时间只允许一个上传任务
            Toast.makeText(this, R.string.recording_summary_upload_busy, Toast.LENGTH_SHORT).show();
            return;
        }
        // A recording that is not local-and-not-uploaded skips upload unless the last failure was
        // the upload limit. Example: isLocal=false with uploadAborted=false only resumes polling,
        // while isLocal=false with uploadAborted=true falls through to re-upload.
        if (!(isLocal && !uploaded) && !uploadAborted) {
            if (jobId != null && !jobId.isEmpty()) {
                startResultPolling(jobId);
            }
            return;
        }
        // The upload needs the local file; without it the user only sees a toast.
        if (filePath == null || !new File(filePath).exists()) {
            Toast.makeText(this, R.string.recording_summary_upload_file_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // Template selection comes first; startUpload runs only after a template is chosen in the
        // sheet.
        fetchTemplates(this::startUpload);
    }

    /** 拉取总结模板列表，成功后弹出模板选择面板，选中后回调 {@code onPick}。 */
    private void fetchTemplates(ClawRecordingTemplateSheet.OnTemplateChosen onPick) {
        // A request already in flight makes further calls return without queueing their onPick.
        if (templatesLoading) {
            return;
        }
        templatesLoading = true;
        ClawBusinessRecordingSummary.get().fetchTemplates(getCalibratedLanguage(), (json, e) -> {
            // Cleared before the lifecycle check so the flag never stays set after the page
            // closes.
            templatesLoading = false;
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (e != null) {
                RSLog.log("模板列表获取失败: " + e);
                Toast.makeText(this, apiError(R.string.recording_summary_template_load_failed, e),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The raw JSON is parsed into templates and the chosen one goes to onPick, which is
            // either startUpload or doRegenerateSummary.
            showTemplateSheet(ClawRecordingTemplate.parseList(json), onPick);
        });
    }

    /** 展示模板选择面板；已显示则不重复打开。 */
    private void showTemplateSheet(List<ClawRecordingTemplate> templates,
                                   ClawRecordingTemplateSheet.OnTemplateChosen onPick) {
        // At most one template sheet is visible; the field is kept so onDestroy can dismiss it.
        if (templateSheet != null && templateSheet.isShowing()) {
            return;
        }
        templateSheet = new ClawRecordingTemplateSheet(this, templates, onPick);
        templateSheet.show();
    }

    /** 用选定模板上传本地录音，进度驱动进度条，拿到 jobId 后开始轮询结果。 */
    private void startUpload(ClawRecordingTemplate picked) {
        // The caller has already checked that filePath exists.
        File file = new File(filePath);
        uploading = true;
        binding.textProgressBar.progressState();
        binding.textProgressBar.showText(R.string.is_uploading);
        binding.textProgressBar.updateProgress(0);
        // The registry gets the header title text, so a server-provided title replaces the Intent
        // title if polling already ran.
        ClawRecordingUploadRegistry.get().startUpload(this, file,
                binding.tvDetailTitle.getText().toString(), durationMs, recordedAtMs,
                picked.templateId, contentMd5, new ClawRecordingUploadRegistry.UploadListener() {
                    @Override public void onProgress(int percent) { binding.textProgressBar.updateProgress(percent); }

                    @Override
                    public void onJobCreated(String newJobId) {
                        // From here on, polling and regenerate use the new id; clearing
                        // uploadAborted returns later failures to the retry path.
                        jobId = newJobId;
                        uploaded = true;
                        uploadAborted = false;
                        summarizing = true;
                        DataReportManager.getInstance().reportClawSumStart();
                        // Polling starts as soon as the job exists and does not wait for
                        // onSuccess; resultPolling stops a second poll from starting.
                        startResultPolling(newJobId);
                    }

                    @Override
                    public void onSuccess(String resolvedJobId) {
                        // Clearing isLocal makes later progress bar taps poll instead of upload.
                        uploading = false;
                        isLocal = false;
                        binding.textProgressBar.updateProgress(100);
                        binding.textProgressBar.showText(R.string.upload_success_summary_ing);
                    }

                    @Override
                    public void onError(Throwable err) {
                        // Returns the bar to its idle start prompt so the user can tap to upload
                        // again; the error message includes the server code through apiError.
                        uploading = false;
                        binding.textProgressBar.normalState();
                        binding.textProgressBar.showText(R.string.ysclaw_records_details_start);
                        Toast.makeText(ClawRecordingSummaryDetailActivity.this,
                                apiError(R.string.recording_summary_upload_failed, err), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /** 排障日志：响应预览截断长度。 */
    private static final int LOG_PREVIEW_MAX = 2000;

    /** 排障日志专用：取前 {@link #LOG_PREVIEW_MAX} 字，超长标记截断。 */
    private static String preview(String raw) {
        // Example: a 5000-character response logs the first 2000 characters followed by the
        // truncation marker, and null logs "null".
        if (raw == null) return "null";
        return raw.length() <= LOG_PREVIEW_MAX ? raw : raw.substring(0, LOG_PREVIEW_MAX) + "...[truncated]";
    }

    /**
     * Shows the tab strip and the summary container; the error toast in showAllTabsError checks
     * the container's visibility.
     */
    private void showSummaryTabs() {
        binding.tabLayout.setVisibility(View.VISIBLE);
        binding.summaryView.setVisibility(View.VISIBLE);
    }

    // ── 结果拉取 ────────────────────────────────────────────────────────

    private void startResultPolling(String id) {
        // Only one poll runs at a time; a repeated call is ignored, not queued.
        if (resultPolling) {
            return;     // 轮询中：防重入
        }
        // Reuses the shared loader when playback or export has already created it.
        if (resultLoader == null) {
            resultLoader = new ClawRecordingSummaryResultLoader();
        }
        resultPolling = true;
        // All three tabs show loading states until the callback delivers a result or an error.
        binding.viewOrigin.showLoading();
        binding.viewSummary.executeSummary();
        binding.viewTodo.executeTodo();
        resultLoader.pollDetail(id, (detail, err) -> {
            // Cleared first, so any branch below, or a later retry, can start a new poll.
            resultPolling = false;
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // A transport error and a missing detail are handled the same way: every tab shows the
            // error.
            if (err != null || detail == null) {
                RSLog.log("结果轮询失败: " + err);
                showAllTabsError(apiError(R.string.recording_summary_load_failed, err));
                return;
            }
            if (detail.title != null && !detail.title.isEmpty()) {
                binding.tvDetailTitle.setText(detail.title);
            }
            // Only SUCCEEDED and SUCCEEDED_WITH_WARNINGS count as success.
            boolean settled = "SUCCEEDED".equals(detail.status)
                    || "SUCCEEDED_WITH_WARNINGS".equals(detail.status);
            // FAILED, EXPIRED and SUBMIT_UNKNOWN are the terminal failures; any other status
            // returns here and leaves the loading views as they are.
            if (!settled && !"FAILED".equals(detail.status) && !"EXPIRED".equals(detail.status)
                    && !"SUBMIT_UNKNOWN".equals(detail.status)) {
                return;     // 未到终态
            }
            if (!settled) {
                summarizing = false;
                // Decides whether the next tap on the progress bar re-uploads or retries the
                // summary.
                uploadAborted = ClawRecordingSummaryResultLoader.isUploadExceeded(detail);
                // 按 safeErrorCode 选择失败文案，三个 tab 统一展示
                String tip = summaryFailureText(detail);
                showAllTabsError(tip);
                return;
            }
            summarizing = false;
            resultFailed = false;
            // 本次会话见过处理中状态才上报总结完成
            if (detail.observedInProgress) DataReportManager.getInstance().reportClawSumDone(durationMs / 1000.0);
            showSummaryTabs();
            // The progress bar is hidden and the more menu is offered only after a successful
            // result.
            binding.textProgressBar.setVisibility(View.GONE);
            binding.ivMore.setVisibility(View.VISIBLE);
            loadResultContent(id, detail);
        });
    }

    /** 总结失败文案：按业务码区分安全拦截 / 转写失败 / 上传并发超限 / 其他。 */
    private String summaryFailureText(ClawRecordingSummaryResultLoader.Detail detail) {
        // A null detail or code becomes "", so the string switch below never sees null, and
        // unknown codes fall back to the generic load-failed text.
        String code = detail == null || detail.safeErrorCode == null ? "" : detail.safeErrorCode;
        int resId;
        // Example: MEETING_TRANSCRIPTION_FAILED selects the no-speech text, and the code is then
        // appended through ClawErrorText.withCode.
        switch (code) {
            case "MEETING_DEVICE_CONCURRENT_UPLOAD_EXCEEDED":
                resId = R.string.recording_summary_upload_failed;
                break;
            case "MEETING_SUMMARY_SAFETY_BLOCKED":
                resId = R.string.recording_summary_failed_safety;
                break;
            case "MEETING_TRANSCRIPTION_FAILED":
                resId = R.string.recording_summary_failed_no_speech;
                break;
            default:
                resId = R.string.recording_summary_load_failed;
                break;
        }
        return ClawErrorText.withCode(this, getString(resId), code);
    }

    /**
     * Combines a localized message with the error's code through ClawErrorText.
     */
    private String apiError(int resId, Throwable t) {
        return ClawErrorText.withCode(this, getString(resId), t);
    }

    /**
     * Used for poll errors and terminal job failures; it puts the progress bar into its error
     * state so that a tap routes to retry or re-upload.
     */
    private void showAllTabsError(String msg) {
        resultFailed = true;
        binding.textProgressBar.setVisibility(View.VISIBLE);
        binding.textProgressBar.errorState();
        binding.textProgressBar.showText(R.string.recording_summary_failed_retry);
        // 仅当 tabs 未显示时才 Toast
        if (binding.summaryView.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
        binding.viewOrigin.showError(msg);
        binding.viewSummary.showError(msg);
        binding.viewTodo.showError(msg);
    }

    /**
     * Starts three independent fetches, each writing only to its own tab, so one failure leaves
     * the other tabs intact. The transcript is always fetched. The summary and to-do fetches are
     * skipped, showing a generic error, when the job reports their insight status as FAILED.
     */
    private void loadResultContent(String id, ClawRecordingSummaryResultLoader.Detail detail) {
        boolean sumRisk = "FAILED".equals(detail.summaryInsightStatus);
        boolean todoRisk = "FAILED".equals(detail.todoInsightStatus);
        // The transcript JSON is parsed into speaker and text rows by the loader before it reaches
        // the view.
        resultLoader.fetchTranscriptionText(id, (transcription, te) -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (te != null) {
                RSLog.log("转写获取失败: " + te);
                binding.viewOrigin.showError(apiError(R.string.recording_summary_load_failed, te));
            } else {
                RSLog.log("转写原文返回: " + (transcription == null ? "null" : transcription.length() + " chars -> " + preview(transcription)));
                binding.viewOrigin.submitTranscript(ClawRecordingSummaryResultLoader.parseTranscript(transcription));
            }
        });
        // When the summary insight failed on the server, no summary request is made.
        if (!sumRisk) {
            resultLoader.fetchSummaryText(id, (summary, se) -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                RSLog.log("总结内容" + (se != null ? "获取失败: " + se : "返回: " + preview(summary)));
                if (se != null) {
                    binding.viewSummary.showError(apiError(R.string.recording_summary_load_failed, se));
                    return;
                }
                // A null or blank parsed summary shows the empty-summary message instead of an
                // empty result.
                String text = ClawRecordingSummaryResultLoader.parseSummaryText(summary);
                if (text == null || text.trim().isEmpty()) {
                    binding.viewSummary.showError(getString(R.string.recording_summary_detail_summary_empty));
                } else {
                    binding.viewSummary.showResult(text);
                }
            });
        } else {
            binding.viewSummary.showError(getString(R.string.recording_summary_load_failed));
        }
        // The second argument to fetchTodoItems is passed as null here and in refreshTodos.
        if (!todoRisk) {
            resultLoader.fetchTodoItems(id, null, (list, te) -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (te != null) {
                    RSLog.log("待办获取失败: " + te);
                    binding.viewTodo.showError(apiError(R.string.recording_summary_load_failed, te));
                    return;
                }
                RSLog.log("待办返回: " + list.size() + " 条 " + list);
                // Every JSON object becomes a to-do item, and category names are localized before
                // the list replaces the view's content.
                List<ClawRecordingTodoItem> todos = new ArrayList<>();
                for (JsonObject o : list) {
                    todos.add(ClawRecordingTodoItem.of(o));
                }
                localizeTodoCategories(todos);
                binding.viewTodo.submitTodos(todos);
            });
        } else {
            binding.viewTodo.showError(getString(R.string.recording_summary_load_failed));
        }
    }

    /** 把服务端返回的默认分类名/码映射为当前语言的分类名。 */
    private void localizeTodoCategories(List<ClawRecordingTodoItem> todos) {
        // Both fallback lists are assumed to hold the same categories in the same order; the match
        // is by index only, and the loop stops at the shorter list.
        List<ClawScheduleCategory> english = ClawScheduleCategory.dailyFallbacks();
        List<ClawScheduleCategory> current = ClawScheduleCategory.dailyFallbacks(this);
        Map<String, String> localized = new HashMap<>();
        // Each English name, code and lower-cased code becomes a key for the current-language name
        // at the same index.
        for (int i = 0; i < english.size() && i < current.size(); i++) {
            String value = current.get(i).getName();
            localized.put(english.get(i).getName(), value);
            localized.put(english.get(i).getCode(), value);
            localized.put(english.get(i).getCode().toLowerCase(Locale.US), value);
        }
        // Lookup order: the label, then the code, then the lower-cased code; an item with no match
        // keeps its label.
        for (ClawRecordingTodoItem todo : todos) {
            String value = localized.get(todo.categoryLabel);
            // categoryCode is dereferenced here, so items are expected to carry a non-null code.
            if (value == null && !todo.categoryCode.isEmpty()) {
                value = localized.get(todo.categoryCode);
                if (value == null) {
                    value = localized.get(todo.categoryCode.toLowerCase(Locale.US));
                }
            }
            if (value != null) {
                todo.categoryLabel = value;
            }
        }
    }

    // ── 音频播放 ────────────────────────────────────────────────────────

    @Override
    protected void onDestroy() {
        // Releases the player, cancels pending loads and closes open sheets, popups and dialogs
        // before the base class tears down.
        stopPlayback();
        // Cancels pending loader work, and a later lazy creation would start a new loader.
        if (resultLoader != null) {
            resultLoader.cancel();
            resultLoader = null;
        }
        // Each open sheet, popup or dialog is dismissed while the activity still exists.
        if (templateSheet != null && templateSheet.isShowing()) {
            templateSheet.dismiss();
        }
        if (formSheet != null && formSheet.isShowing()) {
            formSheet.dismiss();
        }
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
        // deleteDialog is declared further down, with the to-do section.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Acts as play/stop, not pause: a second tap releases the player, so the next play starts from
     * the beginning. A local file is preferred, then the job's remote audio; with neither, only a
     * toast is shown.
     */
    private void togglePlayback() {
        if (player == null) {
            boolean hasLocal = filePath != null && !filePath.isEmpty() && new File(filePath).exists();
            if (hasLocal) {
                playSource(filePath);
            } else if (jobId != null && !jobId.isEmpty()) {
                // 本地文件不在：按 jobId 取云端音频播放
                playRemoteAudio();
            } else {
                Toast.makeText(this, "audio file unavailable", Toast.LENGTH_SHORT).show();
            }
        } else {
            stopPlayback();
        }
    }

    /**
     * Accepts a local path or a URL; preparation is asynchronous, and the icon and progress ticks
     * change only once playback has actually started.
     */
    private void playSource(String source) {
        try {
            player = new MediaPlayer();
            player.setDataSource(source);
            player.setOnPreparedListener(mp -> {
                mp.start();
                binding.ivStartOrPause.setImageResource(R.drawable.ico_recording_summary_detail_pause);
                progressHandler.post(progressTick);
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(this, "play failed: " + what, Toast.LENGTH_SHORT).show();
                stopPlayback();
                return true;
            });
            // Completion releases the player, so the next tap starts a new playback.
            player.setOnCompletionListener(mp -> stopPlayback());
            player.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(this, "play failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            stopPlayback();
        }
    }

    /** 云端录音无本地文件：取音频地址后流式播放。 */
    private void playRemoteAudio() {
        // The player stays null while the URL is fetched, so another tap would reach this method
        // again; the flag stops a second fetch thread.
        if (fetchingAudioUrl) {
            return;
        }
        fetchingAudioUrl = true;
        if (resultLoader == null) {
            resultLoader = new ClawRecordingSummaryResultLoader();
        }
        // fetchUrlBlocking blocks, so it runs on its own named thread, and results are handed back
        // with runOnUiThread.
        new Thread(() -> {
            try {
                String url = resultLoader.fetchUrlBlocking("rpcFetchRecordingAudio", jobId);
                // The flag is cleared on the UI thread after success and after failure, even if
                // the page is closing, and playback starts only while the activity is alive.
                runOnUiThread(() -> {
                    fetchingAudioUrl = false;
                    if (!isFinishing() && !isDestroyed()) {
                        playSource(url);
                    }
                });
            } catch (Throwable t) {
                RSLog.log("音频地址获取失败: " + t);
                runOnUiThread(() -> {
                    fetchingAudioUrl = false;
                    if (!isFinishing() && !isDestroyed()) {
                        Toast.makeText(this, ClawErrorText.format(this, t), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "claw-rs-audio-url").start();
    }

    /**
     * Also works when no player exists; it always resets the bar to 0 and the icon to play.
     */
    private void stopPlayback() {
        progressHandler.removeCallbacks(progressTick);
        if (player != null) {
            // stop() throws IllegalStateException when the player never started, for example
            // during prepareAsync; it is ignored so that release still runs.
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        binding.myProgressBar.setProgress(0);
        binding.ivStartOrPause.setImageResource(R.drawable.ico_recording_summary_detail_play);
    }

    // ── 更多菜单 / 导出 ─────────────────────────────────────────────────

    /** 更多菜单：重新总结、导出音频、导出原文、导出总结。 */
    private void showMorePop(View anchor) {
        // 10 dp from the end edge and 80 dp from the top, converted to pixels for showAtLocation.
        final float marginPx = DisplayUtil.dpToPx(this, 10);
        final float yOffset = DisplayUtil.dpToPx(this, 80);
        // Dismissing any earlier popup keeps at most one menu open.
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this)
                .inflate(R.layout.popup_claw_recording_summary_detail_more, null);
        PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
        // Stored so onDestroy can dismiss it.
        morePopupWindow = popupWindow;
        // Every item dismisses the popup before running its action.
        bubbleLayout.findViewById(R.id.tvReSummary).setOnClickListener(v -> {
            popupWindow.dismiss();
            regenerateSummary();
        });
        bubbleLayout.findViewById(R.id.tvExportAudio).setOnClickListener(v -> {
            popupWindow.dismiss();
            exportAudio();
        });
        bubbleLayout.findViewById(R.id.tvExportOri).setOnClickListener(v -> {
            popupWindow.dismiss();
            exportTextFile("transcript", true);
        });
        bubbleLayout.findViewById(R.id.tvExportSummary).setOnClickListener(v -> {
            popupWindow.dismiss();
            exportTextFile("summary", false);
        });
        // 右上角弹出
        popupWindow.showAtLocation(binding.getRoot(), Gravity.TOP | Gravity.END, (int) marginPx, (int) yOffset);
    }

    /** 需要 jobId 的操作前置检查：缺失时提示并返回 false。 */
    private boolean requireJob() {
        // A missing job id shows the upload-failed text, because every caller needs a server job
        // to act on.
        if (jobId == null || jobId.isEmpty()) {
            Toast.makeText(this, R.string.recording_summary_upload_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * While a summary is already running, this only re-attaches polling; otherwise the user picks
     * a template, then doRegenerateSummary submits it.
     */
    private void regenerateSummary() {
        if (!requireJob()) {
            return;
        }
        // Shows the in-progress toast and re-attaches to the running job instead of submitting
        // another regeneration.
        if (summarizing) {
            Toast.makeText(this, R.string.recording_summary_regenerate_in_progress, Toast.LENGTH_SHORT).show();
            showSummaryTabs();
            startResultPolling(jobId);
            return;
        }
        fetchTemplates(this::doRegenerateSummary);
    }

    /**
     * The job id is checked again because the template sheet callback may run long after the menu
     * tap.
     */
    private void doRegenerateSummary(ClawRecordingTemplate picked) {
        if (!requireJob()) {
            return;
        }
        // A null template sends a null template id with the regenerate request.
        String templateId = picked != null ? picked.templateId : null;
        // On success or on an in-progress code, the page marks summarizing and resumes polling the
        // same job.
        ClawBusinessRecordingSummary.get().regenerate(jobId, templateId, (json, e) -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (e != null) {
                // The toast appears for every error; the in-progress codes additionally take over
                // polling, since the server is already working on the job.
                Toast.makeText(this, regenerateErrorText(e), Toast.LENGTH_SHORT).show();
                // 服务端已在重新生成：接管轮询
                if (isRegenerationInProgress(e)) {
                    summarizing = true;
                    showSummaryTabs();
                    startResultPolling(jobId);
                }
            } else {
                summarizing = true;
                DataReportManager.getInstance().reportClawSumRetry();
                showSummaryTabs();
                startResultPolling(jobId);
            }
        });
    }

    /**
     * The two business codes treated as regeneration already running; regenerateErrorText maps
     * them to the in-progress text.
     */
    private static boolean isRegenerationInProgress(Throwable throwable) {
        String code = ClawErrorText.businessCode(throwable);
        return "MEETING_INSIGHT_REGENERATION_IN_PROGRESS".equals(code)
                || "MEETING_JOB_IN_PROGRESS".equals(code);
    }

    /**
     * Maps business codes to texts; example: MEETING_TEMPLATE_DISABLED gives the
     * template-unavailable text, and unlisted codes give the generic load-failed text.
     * retrySummary uses it as well.
     */
    private String regenerateErrorText(Throwable throwable) {
        String code = ClawErrorText.businessCode(throwable);
        int resId;
        switch (code) {
            case "MEETING_INSIGHT_REGENERATION_IN_PROGRESS":
            case "MEETING_JOB_IN_PROGRESS":
                resId = R.string.recording_summary_regenerate_in_progress;
                break;
            case "MEETING_TEMPLATE_NOT_FOUND":
            case "MEETING_TEMPLATE_DISABLED":
                resId = R.string.recording_summary_regenerate_template_unavailable;
                break;
            case "MEETING_INSIGHT_REGENERATION_DISABLED":
            case "MEETING_RETRY_NOT_APPLICABLE":
            case "MEETING_INSIGHT_TRANSCRIPTION_REQUIRED":
                resId = R.string.recording_summary_regenerate_not_applicable;
                break;
            default:
                resId = R.string.recording_summary_load_failed;
                break;
        }
        return apiError(resId, throwable);
    }

    /**
     * Resumes polling if a summary is already running; otherwise it asks the server to retry the
     * job and polls only after the server accepts.
     */
    private void retrySummary() {
        if (!requireJob()) {
            return;
        }
        // While a poll is still outstanding, startResultPolling returns at once, so this only
        // brings the tabs back into view.
        if (summarizing || resultPolling) {
            // 已在总结：直接接管轮询
            showSummaryTabs();
            startResultPolling(jobId);
            return;
        }
        // The bar shows the in-progress state before the server answers; an error turns it back
        // into the retry state.
        resultFailed = false;
        binding.textProgressBar.normalState();
        binding.textProgressBar.showText(R.string.recording_summary_detail_summary_ing);
        ClawBusinessRecordingSummary.get().retry(jobId, (json, e) -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (e != null) {
                // 重试本身失败：回失败态，仍可再点
                resultFailed = true;
                binding.textProgressBar.errorState();
                binding.textProgressBar.showText(R.string.recording_summary_failed_retry);
                Toast.makeText(this, regenerateErrorText(e), Toast.LENGTH_SHORT).show();
            } else {
                // resultFailed was already cleared above, so a successful retry only needs to mark
                // summarizing and poll.
                summarizing = true;
                startResultPolling(jobId);
            }
        });
    }

    /** 导出音频：本地文件直接分享，否则下载云端音频到缓存后分享。 */
    private void exportAudio() {
        // Only a local recording whose file still exists is shared directly; every other case
        // downloads from the job.
        if (isLocal && filePath != null && new File(filePath).exists()) {
            shareFile(new File(filePath), "audio/*");
            return;
        }
        if (!requireJob()) {
            return;
        }
        if (resultLoader == null) {
            resultLoader = new ClawRecordingSummaryResultLoader();
        }
        // URL lookup, download and file write all block, so they run off the UI thread; the whole
        // file is held in memory as a byte array before it is written.
        new Thread(() -> {
            try {
                // Name is the cleaned title plus the local file's extension, or .wav when there is
                // none; example: title "Team: sync" and path "rec.m4a" give "Team_ sync.m4a".
                File out = new File(getCacheDir(), "claw/log_exports/" + exportBaseName() + audioExt());
                out.getParentFile().mkdirs();
                String url = resultLoader.fetchUrlBlocking("rpcFetchRecordingAudio", jobId);
                // Any failure in fetching, downloading or writing shows the same generic toast on
                // the UI thread.
                byte[] data = resultLoader.downloadBlocking(url);
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    fos.write(data);
                }
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    shareFile(out, "audio/*");
                });
            } catch (Throwable t) {
                RSLog.log("导出音频失败: " + t);
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    Toast.makeText(this, R.string.recording_summary_upload_failed, Toast.LENGTH_SHORT).show();
                });
            }
        }, "claw-rs-export-audio").start();
    }

    /** 取原文（{@code transcript}）或总结文本，导出为分享文件或复制到剪贴板。 */
    private void exportTextFile(String fileTag, boolean transcript) {
        // Both kinds of export need the server job, even when a local transcript is already on
        // screen.
        if (!requireJob()) {
            return;
        }
        if (resultLoader == null) {
            resultLoader = new ClawRecordingSummaryResultLoader();
        }
        // One callback serves both fetches; the transcript flag picks the converter.
        ClawRecordingSummaryResultLoader.Callback<String> callback = (raw, e) -> {
            if (isFinishing() || isDestroyed()) return;
            if (e != null) {
                ResultToast.error(this, apiError(R.string.recording_summary_export_failed, e));
                return;
            }
            // 原文带说话人前缀逐行输出；总结为单段文本
            String text = transcript ? transcriptToText(raw) : ClawRecordingSummaryResultLoader.parseSummaryText(raw);
            // With the share flag off, the text goes to the clipboard under a label equal to
            // fileTag, followed by a success message.
            if (EXPORT_TEXT_AS_SHARE) {
                saveTextAndShare(fileTag, text);
            } else {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(fileTag, text));
                ResultToast.success(this,
                        getString(R.string.recording_summary_export_success),
                        getString(R.string.recording_summary_export_copied));
            }
        };
        if (transcript) {
            resultLoader.fetchTranscriptionText(jobId, callback);
            return;
        }
        resultLoader.fetchSummaryText(jobId, callback);
    }

    /** 文本写入缓存文件后走系统分享面板。 */
    private void saveTextAndShare(String fileTag, String text) {
        // Writes on the calling thread and posts sharing or the error toast through runOnUiThread,
        // so it works from background threads as well.
        try {
            // Example name: title "Notes" with tag "summary" gives Notes_summary.txt in the same
            // export cache folder as audio, written as UTF-8.
            File out = new File(getCacheDir(), "claw/log_exports/" + exportBaseName() + "_" + fileTag + ".txt");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(text.getBytes(StandardCharsets.UTF_8));
            }
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                shareFile(out, "text/plain");
            });
        } catch (Throwable t) {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                ResultToast.error(ClawRecordingSummaryDetailActivity.this,
                        getString(R.string.recording_summary_export_failed));
            });
        }
    }

    /** 原文转文本：每段一行，有说话人时带 [说话人] 前缀。 */
    private static String transcriptToText(String raw) {
        // Each row is read as speaker at index 0 and text at index 1.
        List<String[]> rows = ClawRecordingSummaryResultLoader.parseTranscript(raw);
        StringBuilder sb = new StringBuilder();
        // Example: ["A", "hi"] gives "[A] hi\n", while ["", "ok"] gives "ok\n" with no brackets.
        for (String[] row : rows) {
            if (!row[0].isEmpty()) {
                sb.append('[').append(row[0]).append("] ");
            }
            sb.append(row[1]).append('\n');
        }
        return sb.toString();
    }

    /** 导出文件名基：标题（无则 recording_{jobId}）去掉路径非法字符。 */
    private String exportBaseName() {
        // A null header text counts as empty, and a blank title falls back to "recording_" plus
        // the job id.
        String base = binding.tvDetailTitle.getText() == null
                ? "" : binding.tvDetailTitle.getText().toString();
        if (base.trim().isEmpty()) base = "recording_" + jobId;
        // Replaces : \ / * ? | < > " and ' with underscores; example: "a/b:c?" becomes "a_b_c_".
        return base.replaceAll("[:\\\\/*?|<>\"']", "_");
    }

    /** 源文件后缀（取 filePath 扩展名，默认 .wav）。 */
    private String audioExt() {
        // Takes everything from the last dot; example: "rec.m4a" gives ".m4a", and a null path or
        // one without a dot gives ".wav".
        if (filePath == null || !filePath.contains(".")) return ".wav";
        return filePath.substring(filePath.lastIndexOf('.'));
    }

    /** 经 FileProvider 授权给系统分享面板。 */
    private void shareFile(File file, String mime) {
        // Any failure, including a file outside the provider's configured paths, is caught and its
        // message shown as a toast.
        try {
            // getUriForFile throws when no provider path registered under this authority covers
            // the file.
            Uri uri = FileProvider.getUriForFile(this,
                    getPackageName() + ".claw.logprovider", file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(mime);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The ClipData and the read-grant flag let the receiving app open the content URI.
            share.setClipData(ClipData.newRawUri("file", uri));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, file.getName()));
        } catch (Throwable t) {
            Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The index must be 0–2; all views are hidden first so exactly one tab content stays visible.
     */
    private void switchTable(int index) {
        for (View v : tableViews) {
            v.setVisibility(View.GONE);
        }
        tableViews[index].setVisibility(View.VISIBLE);
    }

    // ── 待办 / 日程 ─────────────────────────────────────────────────────

    private ClawDeleteConfirmDialog deleteDialog;

    /**
     * Quietly ignores rows without a job or a to-do id, since the delete call needs both.
     */
    private void showDeleteConfirmation(ClawRecordingTodoItem todo) {
        if (jobId == null || jobId.isEmpty() || todo == null || todo.todoId == null || todo.todoId.isEmpty()) {
            return;
        }
        // An earlier dialog is dismissed first, so only the latest row's confirmation can fire.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        deleteDialog = new ClawDeleteConfirmDialog(this,
                getString(R.string.delete_recording_schedule),
                () -> deleteTodo(todo));
        deleteDialog.setOwnerActivity(this);
        deleteDialog.show();
    }

    /**
     * On success only the local row is removed; the list is not fetched again.
     */
    private void deleteTodo(ClawRecordingTodoItem todo) {
        ClawBusinessRecordingSummary.get().deleteTodo(jobId, todo.todoId, (r, e) -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (e != null) {
                notifyDeleteFailure(r, e);
            } else {
                // Removes the same item instance the adapter passed to the click listener.
                binding.viewTodo.removeTodo(todo);
            }
        });
    }

    /** 删除待办失败提示。 */
    private void notifyDeleteFailure(Void result, Throwable err) {
        // Skipped once the page is closing or when there is no error to report.
        if (isFinishing() || isDestroyed() || err == null) return;
        Toast.makeText(this, ClawErrorText.format(this, err), Toast.LENGTH_SHORT).show();
    }

    /** 日程分类：先用缓存（无缓存用本地默认），再拉服务端覆盖。 */
    private void loadScheduleCategories() {
        // Shows cached server categories at once; an empty cache falls back to built-in defaults
        // so the form always has options.
        scheduleCategories = ClawScheduleCategory.serverList(
                ClawCategoryRepository.cached(this, "SCHEDULE"));
        if (scheduleCategories.isEmpty()) {
            scheduleCategories = ClawScheduleCategory.dailyFallbacks(this);
        }
        // The callback is moved to the UI thread before it touches fields or the form.
        ClawCategoryRepository.fetch(this, "SCHEDULE", (list, err) -> runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Errors are shown only when the ClawBusinessManager check passes; otherwise a failed
            // fetch is silent and the current list stays.
            if (err != null && ClawBusinessManager.isAlibaba()) {
                Toast.makeText(this, ClawErrorText.format(this, err), Toast.LENGTH_SHORT).show();
            }
            // An empty server result never replaces the current list; a non-empty one also
            // refreshes an open form.
            List<ClawScheduleCategory> mapped = ClawScheduleCategory.serverList(list);
            if (!mapped.isEmpty()) {
                scheduleCategories = mapped;
                if (formSheet != null) {
                    formSheet.updateCategories(mapped);
                }
            }
        }));
    }

    /** 未添加的待办：预填日程表单，用户确认后下发服务端。 */
    private void addTodoToSchedule(ClawRecordingTodoItem todo) {
        // Rows already scheduled are ignored here; they use the edit path instead.
        if (todo.scheduled) {
            return;
        }
        // 内容为空时以标题兜底
        String pre = todo.content != null && !todo.content.isEmpty()
                ? todo.content : todo.title;
        // The draft starts with an empty id and the to-do's title, content (or title when content
        // is empty), category label and time range.
        ClawScheduleItem draft = new ClawScheduleItem("", todo.title, pre,
                todo.categoryLabel, todo.timeRange());
        draft.categoryCode = todo.categoryCode;
        draft.categoryColor = todo.categoryColor;
        // 无开始时间时以结束时间作为开始
        draft.setStartAtMillis(todo.startAtMillis() > 0 ? todo.startAtMillis() : todo.endAtMillis());
        draft.setEndAtMillis(todo.endAtMillis());
        draft.setRepeatMode("once");
        // Set before the form opens, so submitForm links the new schedule to this to-do.
        pendingTodo = todo;
        showAddSchedule(false, draft);
        // Prefilling happens after show because showAddSchedule replaces formSheet with a new
        // sheet.
        if (formSheet != null) {
            formSheet.prefill(todo.title, pre);
            formSheet.setInitialRange(draft.getStartAtMillis(), draft.getEndAtMillis());
        }
    }

    /** 已添加的待办：跳转日程模块编辑对应日程。 */
    private void editScheduledTodo(ClawRecordingTodoItem todo) {
        // Without a linked schedule id there is nothing to open, so only a failure toast is shown.
        if (todo.scheduledTaskId == null || todo.scheduledTaskId.isEmpty()) {
            Toast.makeText(this, R.string.recording_summary_schedule_detail_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = ClawNavigator.entryIntent(this,
                ClawNavigator.featureIntent(this, ClawDestination.SCHEDULE, todo.scheduledTaskId), false);
        // Set before navigating, so the next onResume reloads the to-dos and picks up changes made
        // in the schedule module.
        scheduleEditPending = true;
        startActivity(intent);
    }

    /**
     * The pending flag is consumed once, so ordinary resumes do not refetch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (scheduleEditPending) {
            scheduleEditPending = false;
            refreshTodos();
        }
    }

    /** 从日程模块回来后重拉待办以刷新添加状态；失败只记日志。 */
    private void refreshTodos() {
        // Like the first load, but errors are only logged and the current list stays on screen.
        if (jobId == null || jobId.isEmpty()) {
            return;
        }
        if (resultLoader == null) {
            resultLoader = new ClawRecordingSummaryResultLoader();
        }
        resultLoader.fetchTodoItems(jobId, null, (list, err) -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (err != null) {
                RSLog.log("待办刷新失败: " + err);
                return;
            }
            List<ClawRecordingTodoItem> todos = new ArrayList<>();
            for (JsonObject o : list) {
                todos.add(ClawRecordingTodoItem.of(o));
            }
            localizeTodoCategories(todos);
            binding.viewTodo.submitTodos(todos);
        });
    }

    /** 弹出日程表单；提交后由保存回调自行关闭。 */
    private void showAddSchedule(boolean editing, ClawScheduleItem draft) {
        // In edit mode, a draft marked not editable opens no form.
        if (editing && draft != null && !draft.editable) {
            return;
        }
        // Each call builds a new sheet with the current categories; submitForm handles its submit
        // callback.
        formSheet = new ClawScheduleFormSheet(this, editing, draft,
                scheduleCategories, remarkMode, this::submitForm);
        // The form stays open after submit so it can show the submitting state and stay open on
        // failure; scheduleSaveCallback dismisses it on success.
        formSheet.setAutoDismissOnSubmit(false);
        // Clears the field only when the sheet it points to is no longer showing, so a newer
        // visible sheet is not lost.
        formSheet.setOnDismissListener(d -> {
            if (formSheet != null && !formSheet.isShowing()) {
                formSheet = null;
            }
        });
        formSheet.show();
    }

    /** 从待办创建日程：按表单时间组装时间体下发服务端，回调返回 relationId/taskId。 */
    private void submitTodoSchedule(ClawScheduleTask request,
                                    ClawScheduleService.Callback<ClawScheduleTask> cb) {
        // Needs both the job id and the pending to-do id; without them the callback gets an
        // IllegalStateException and no request is sent.
        if (jobId == null || jobId.isEmpty()
                || pendingTodo == null || pendingTodo.todoId == null || pendingTodo.todoId.isEmpty()) {
            cb.complete(null, new IllegalStateException("missing jobId/todoId"));
            return;
        }
        // Uses the request's time zone, or the device default when it is missing or empty, and
        // sends that zone id with the request.
        ZoneId zone = ZoneId.of(request.timezone != null && !request.timezone.isEmpty()
                ? request.timezone : ZoneId.systemDefault().getId());
        // Local date-time without an offset; example: epoch 0 in UTC is sent as
        // 1970-01-01T00:00:00.
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        JsonObject time = new JsonObject();
        // Always sends kind RECUR, with the request's repeat type.
        time.addProperty("kind", "RECUR");
        time.addProperty("startAt", fmt.format(Instant.ofEpochMilli(request.startAtMillis).atZone(zone)));
        time.addProperty("endAt", fmt.format(Instant.ofEpochMilli(request.endAtMillis).atZone(zone)));
        time.addProperty("repeatType", request.repeatType);
        ClawBusinessRecordingSummary.get().scheduleTodo(jobId, pendingTodo.todoId,
                request.title, request.content, request.categoryCode, zone.getId(), time,
                (r, e) -> {
                    if (e != null) {
                        cb.complete(null, e);
                        return;
                    }
                    // 响应优先取 relationId，否则取 taskId
                    ClawScheduleTask result = new ClawScheduleTask();
                    // A response that is not a JSON object reaches the callback as a parse error
                    // instead of a result.
                    try {
                        JsonObject o = JsonParser.parseString(r).getAsJsonObject();
                        // relationId wins when present; a missing or JSON-null id becomes an empty
                        // task id.
                        JsonElement id = o.get(o.has("relationId") ? "relationId" : "taskId");
                        result.taskId = id == null || id.isJsonNull() ? "" : id.getAsString();
                    } catch (Throwable ex) {
                        cb.complete(null, ex);
                        return;
                    }
                    cb.complete(result, null);
                });
    }

    /** 模板接口的语言标记：zh / en / 语言-地区；无法识别时为 zh。 */
    private String getCalibratedLanguage() {
        // The app's language setting is used first, and the system preferred locale only when that
        // language is blank.
        Locale locale = MultiLanguageUtil.getLanguageSetting();
        String language = locale.getLanguage();
        if (language.trim().isEmpty()) {
            locale = MultiLanguageUtil.getSysPreferredLocale();
            language = locale == null ? "" : locale.getLanguage();
        }
        // Checked before the country, so zh_TW and en_GB still map to plain "zh" and "en".
        if (Locale.CHINESE.getLanguage().equals(language)) {
            return "zh";
        }
        if (Locale.ENGLISH.getLanguage().equals(language)) {
            return "en";
        }
        // Example: fr_CA gives "fr-CA", de without a country gives "de", and a language that is
        // still blank gives "zh".
        String country = locale == null ? "" : locale.getCountry();
        if (language.trim().isEmpty()) {
            return "zh";
        }
        if (country.trim().isEmpty()) {
            return language;
        }
        return language + "-" + country;
    }

    /** 录制日期：中文环境用年月日格式，其余用英文格式。 */
    private static String formatRecordDate(long millis) {
        // Only the pattern depends on whether the default language is Chinese; the formatter still
        // uses the default locale, so English-pattern month names follow that locale.
        String pattern = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())
                ? "yyyy年M月d日 HH:mm" : "MMM d, yyyy HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(new Date(millis));
    }

    /** 解析 yyyy/MM/dd + HH:mm；日期缺省为今天，时间缺省 20:00，失败返回 0。 */
    private long parseDateTime(String date, String time) {
        // A blank date becomes today and a blank time becomes 20:00, both in the CHINA-locale
        // formats used for parsing.
        if (TextUtils.isEmpty(date)) {
            date = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date());
        }
        if (TextUtils.isEmpty(time)) {
            time = "20:00";
        }
        // Any parse failure returns 0, which the time validation in submitForm then checks.
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA)
                    .parse(date + " " + time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 日程表单提交：先校验标题、备注与时间；编辑已关联日程时取服务端详情后更新，
     * 取不到则按新建处理；否则从待办创建或直接新建日程。
     */
    private void submitForm(boolean editing, ClawScheduleItem draft, String code, String label,
                            String title, String note,
                            String startDate, String startTime,
                            String endDate, String endTime) {
        // Both times are epoch milliseconds, or 0 when the form text cannot be parsed.
        long startAt = parseDateTime(startDate, startTime);
        long endAt = parseDateTime(endDate, endTime);
        String checkedTitle;
        String checkedNote;
        // Title and note are checked first, then the times with a new-schedule flag; any
        // IllegalArgumentException message is shown and the form stays open.
        try {
            checkedTitle = ClawScheduleDraft.requireTitle(this, title);
            checkedNote = ClawScheduleDraft.requireNote(this, note);
            ClawScheduleDraft.validateTimes(this, !editing, startAt, endAt);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Editing goes to the server only when the pending to-do already carries a linked schedule
        // id; otherwise the submit creates one.
        final String editId = editing && pendingTodo != null
                ? pendingTodo.scheduledTaskId : "";
        if (!editId.isEmpty()) {
            // Captures the current sheet so the async callbacks update the sheet that was
            // submitted.
            final ClawScheduleFormSheet sheet = formSheet;
            if (sheet != null) {
                sheet.setSubmitting(true);
            }
            // The server copy of the schedule is loaded first so the update keeps fields the form
            // does not show.
            ClawBusinessSchedules.get().detail(editId, (server, loadErr) -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // On a successful load the edit becomes an update; any failure falls back to
                // creating a schedule linked to the to-do.
                if (loadErr == null && server != null) {
                    submitScheduleUpdate(editId, server, code, label, checkedTitle, checkedNote,
                            startAt, endAt);
                    return;
                }
                // A null fallback means validation already showed a toast, so the sheet only
                // leaves its submitting state.
                ClawScheduleTask fallback = buildScheduleRequest(code, label, checkedTitle, checkedNote,
                        startAt, endAt);
                if (fallback == null) {
                    if (sheet != null && sheet.isShowing()) {
                        sheet.setSubmitting(false);
                    }
                } else {
                    submitTodoSchedule(fallback, scheduleSaveCallback(false, sheet));
                }
            });
            return;
        }
        // New schedule path; a null request means validation already showed a toast.
        ClawScheduleTask request = buildScheduleRequest(code, label, checkedTitle, checkedNote, startAt, endAt);
        if (request == null) {
            return;
        }
        if (formSheet != null) {
            formSheet.setSubmitting(true);
        }
        // Not editing, so on success the to-do row is marked as scheduled.
        ClawScheduleService.Callback<ClawScheduleTask> cb = scheduleSaveCallback(false, formSheet);
        // With a pending to-do, the schedule is created through the recording's to-do endpoint;
        // otherwise a plain schedule is created with a fresh random UUID for each submission.
        if (pendingTodo != null) {
            submitTodoSchedule(request, cb);
        } else {
            ClawBusinessSchedules.get().create(request, UUID.randomUUID().toString(), cb);
        }
    }

    /** 由表单组装新建日程请求，并带上当前选中的分类；校验失败提示并返回 null。 */
    private ClawScheduleTask buildScheduleRequest(String code, String label, String title, String note,
                                                  long startAt, long endAt) {
        // No server copy and create mode; the category chosen in the form sheet overrides the code
        // and label arguments.
        try {
            ClawScheduleTask request = ClawScheduleDraft.fromForm(this, null, false,
                    code, label, title, note, startAt, endAt);
            // Reads the formSheet field at call time; a null sheet keeps the code and label passed
            // in.
            ClawScheduleCategory selected = formSheet == null ? null : formSheet.selectedCategory();
            if (selected != null) {
                request.categoryCode = selected.getCode();
                request.categoryLabel = selected.getName();
            }
            return request;
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Merges the form values onto the loaded server task in edit mode, then sends an update whose
     * callback runs with editing=true.
     */
    private void submitScheduleUpdate(String id,
                                      ClawScheduleTask server,
                                      String code, String label, String title, String note,
                                      long startAt, long endAt) {
        ClawScheduleFormSheet sheet = formSheet;
        ClawScheduleTask request;
        try {
            // A validation failure here ends the submitting state and keeps the form open with a
            // toast.
            request = ClawScheduleDraft.fromForm(this, server, true,
                    code, label, title, note, startAt, endAt);
            ClawScheduleCategory selected = sheet == null ? null : sheet.selectedCategory();
            if (selected != null) {
                request.categoryCode = selected.getCode();
                request.categoryLabel = selected.getName();
            }
        } catch (IllegalArgumentException e) {
            if (sheet != null && sheet.isShowing()) {
                sheet.setSubmitting(false);
            }
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        ClawBusinessSchedules.get().update(request, scheduleSaveCallback(true, sheet));
    }

    /** 日程保存回调：失败提示并保留表单；成功关闭表单、标记待办已添加并提示。 */
    private ClawScheduleService.Callback<ClawScheduleTask>
    scheduleSaveCallback(boolean editing, ClawScheduleFormSheet sheet) {
        // The returned callback holds the sheet captured at submit time and ignores results once
        // the page is closing.
        return (r, err) -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // The submitting state ends on success and on failure; a failure keeps the form open
            // with the cloud save error.
            if (sheet != null && sheet.isShowing()) {
                sheet.setSubmitting(false);
            }
            if (err != null) {
                Toast.makeText(this,
                        getString(R.string.claw_schedule_error_save_cloud, ClawErrorText.format(this, err)),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Dismissing runs the sheet's dismiss listener, which clears the formSheet field.
            if (sheet != null) {
                sheet.dismiss();
            }
            // Only a create marks the to-do row, using the returned task id or "" when there is
            // none; both create and edit clear pendingTodo.
            if (pendingTodo != null) {
                if (!editing) {
                    binding.viewTodo.markScheduled(pendingTodo, r == null ? "" : r.taskId);
                }
                pendingTodo = null;
            }
            Toast.makeText(this,
                    editing ? R.string.claw_schedule_toast_cloud_saved
                            : R.string.claw_schedule_toast_cloud_added,
                    Toast.LENGTH_SHORT).show();
        };
    }
}
