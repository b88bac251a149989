/*
 * Shows one recorded call's detail screen with three tabs: the transcript list, a markdown summary
 * that can be edited, and a mind map drawn by a local markmap page in two WebViews. initView
 * builds the views and loads that page, then initData reads the "id" extra, subscribes to the view
 * model's LiveData and only then calls setId and fetchRecordInfo, so the observers catch the first
 * values. Tab clicks and menu items start summary or mind-map jobs through the view model, and
 * each success callback starts a result query. onResume restarts queries for pending jobs, and
 * onDestroy stops them and releases the player. The showType field records the visible tab for
 * copyText, and isEdit records summary edit mode, which both the edit button and the summary
 * observer read.
 */
package com.selviro.ai.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.selviro.ai.R;
import com.selviro.ai.data.TemplateItem;
import com.selviro.ai.databinding.AiActivityCallTransSummaryBinding;
import com.selviro.ai.ui.adapter.CallChatListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.EditDialogFragment;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.TemplateSelectBottomSheet;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MediaPlayerUtil;
import com.selviro.claw.utils.ShareUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.CallTransSummaryViewModel;

import io.noties.markwon.Markwon;
import io.noties.markwon.editor.MarkwonEditor;
import io.noties.markwon.editor.MarkwonEditorTextWatcher;
import io.noties.markwon.ext.tables.TablePlugin;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @ClassName : CallTransSummaryActivity
 * @Description : 会话转写总结详情
 */
public class CallTransSummaryActivity extends BaseActivity<AiActivityCallTransSummaryBinding> {

    /**
     * Used as the logging tag and also as the fragment tag for every dialog this screen shows.
     */
    private final static String TAG = "CallTransSummaryActivity";

    /**
     * Both WebViews load this asset page, and updateMarkmap later calls the updateMarkmap and
     * setMarkmapTheme JavaScript functions on it.
     */
    private static final String MARKMAP_URL = "file:///android_asset/markmap/index.html";

    private static final String THEME = "dark";

    /**
     * Kept as a string because it is spliced into the JavaScript call inside quotes, next to
     * THEME.
     */
    private static final String SHOW_MINI_MAP = "false";

    private CallTransSummaryViewModel viewModel;

    private CallChatListAdapter recordPartListAdapter;

    /**
     * One instance of each dialog is reused for the life of the screen, so the show methods check
     * isAdded first to avoid showing the same fragment twice.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();

    private final EditDialogFragment editDialogFragment = new EditDialogFragment();

    /**
     * Shared by the delete, re-summary, re-mind-map and result-message dialogs, and each of them
     * reconfigures it before showing, so only one of them can be open at a time.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    /**
     * Owned by this activity, which stops and releases it in onDestroy.
     */
    private final MediaPlayerUtil mediaPlayerUtil = new MediaPlayerUtil();

    /**
     * True while etSummary is visible in place of tvSummary; while it is set, the summary observer
     * does not overwrite the text being edited.
     */
    private boolean isEdit = false;

    private Markwon markwon;

    /**
     * Set by selectType, which initView calls with ORIGIN, so copyText always has a tab to switch
     * on.
     */
    private ShowType showType;

    private TemplateSelectBottomSheet templateSelectBottomSheet = new TemplateSelectBottomSheet();

    /**
     * Each value matches one content container: rvContent, svSummary or llMindMap.
     */
    enum ShowType {
        ORIGIN, SUMMARY, MIND_MAP
    }

    @Override
    protected AiActivityCallTransSummaryBinding getViewBinding() {
        return AiActivityCallTransSummaryBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        recordPartListAdapter = new CallChatListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(recordPartListAdapter);
        // The adapter only changes its list through submitList, which is what makes a fixed-size
        // RecyclerView appropriate here.
        binding.rvContent.setHasFixedSize(true);

        // Opens on the transcript tab, and this call also gives showType its first value.
        selectType(ShowType.ORIGIN);

        initPlayer();

        // The visible mind map and the hidden copy get the same settings and page, so the hidden
        // copy renders the same map and exportMindMap can draw it to a bitmap.
        initWebSettings(binding.wvMindMap);

        initWebSettings(binding.wvMindMapHide);

        // A transparent background lets the page sit on the layout behind it, and exportMindMap
        // later fills black under it.
        binding.wvMindMap.setBackgroundColor(Color.TRANSPARENT);

        binding.wvMindMapHide.setBackgroundColor(Color.TRANSPARENT);

        binding.wvMindMap.loadUrl(MARKMAP_URL);

        binding.wvMindMapHide.loadUrl(MARKMAP_URL);

        // The table plugin lets markdown tables in the summary render in tvSummary.
        markwon = Markwon.builder(this)
                .usePlugin(TablePlugin.create(this))
                .build();

        final MarkwonEditor editor = MarkwonEditor.create(markwon);

        // Re-styles the markdown syntax in etSummary as the user types, using the same Markwon
        // setup as the read-only view.
        binding.etSummary.addTextChangedListener(MarkwonEditorTextWatcher.withProcess(editor));
    }

    /**
     * JavaScript has to be on for the evaluateJavascript calls, and the wide viewport with
     * overview mode fits the page to the WebView width.
     */
    private void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void initData() {
        // If the id is missing the method returns before the view model is created, so no data is
        // ever loaded; onResume and onDestroy check viewModel for null for this case.
        long id = getIntent().getLongExtra("id", -1);
        if (id == -1) return;

        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel = provider.get(CallTransSummaryViewModel.class);

        // The empty-state image is shown when the transcript list is null or empty and hidden
        // otherwise.
        viewModel.getRecordPartListLiveData().observe(this, recordParts -> {
            recordPartListAdapter.submitList(recordParts);

            if (recordParts == null || recordParts.isEmpty()) {
                binding.ivTranscription.setVisibility(View.VISIBLE);
            } else {
                binding.ivTranscription.setVisibility(View.GONE);
            }
        });
        // A non-empty summary is rendered into tvSummary and shows the edit button; an empty one
        // also forces the screen out of edit mode, because there is nothing to edit.
        viewModel.getSummaryLiveData().observe(this, summaryText -> {
            if (!StringUtil.isNullOrEmpty(summaryText)) {
                markwon.setMarkdown(binding.tvSummary, summaryText);

                // Skipped during editing so that a summary update does not replace the text the
                // user is typing.
                if (!isEdit) {
                    binding.etSummary.setText(summaryText);
                }
                binding.ivSummaryEdit.setVisibility(View.VISIBLE);
            } else {
                // The reset matches the read-mode branch of the edit button: edit icon, tvSummary
                // visible and etSummary hidden.
                isEdit = false;
                binding.ivSummaryEdit.setVisibility(View.INVISIBLE);
                binding.ivSummaryEdit.setImageResource(R.drawable.ai_ic_edit);
                binding.tvSummary.setVisibility(View.VISIBLE);
                binding.etSummary.setVisibility(View.INVISIBLE);
            }
        });
        viewModel.getSummaryStatusLiveData().observe(this, this::updateSummaryStatus);

        viewModel.getMindMapStatusLiveData().observe(this, this::updateMindMapStatus);

        viewModel.getMindMapLiveData().observe(this, mindMap -> {
            // The map is sent on every change so the hidden export view stays current. Switching
            // to the mind map tab pushes the current value again.
            if (StringUtil.isNullOrEmpty(mindMap)) return;
            updateMarkmap(mindMap);
        });

        viewModel.getRecordNameLiveData().observe(this, s -> {
            binding.tvTitle.setText(s);
        });

        // The playback bar stays hidden until a non-empty audio path arrives, and then that path
        // becomes the player's data source.
        viewModel.getAudioFilePathLiveData().observe(this, audioPath -> {
            LogUtil.debug(TAG, "audioFilePath: " + audioPath);
            if (StringUtil.isNullOrEmpty(audioPath)) return;
            binding.llControlBar.setVisibility(View.VISIBLE);
            mediaPlayerUtil.setDataSource(audioPath);
        });

        // Called after all observers are registered, so the values produced by fetchRecordInfo
        // reach them.
        viewModel.setId(id);
        viewModel.fetchRecordInfo();
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> {
            finish();
        });

        binding.ivCopy.setOnClickListener(v -> {
            copyText();
        });

        // DebounceListener ignores taps that come too soon after the previous one, so one quick
        // double tap does not run the handler twice.
        binding.tvTextOrigin.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                selectType(ShowType.ORIGIN);
            }
        });

        // Order of checks: an existing summary needs nothing more; a pending task resumes its
        // result query and returns; otherwise a new summary is offered only when no summary run is
        // already in progress.
        binding.tvTextSummary.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                selectType(ShowType.SUMMARY);

                if (!viewModel.isSummary()) {
                    if (viewModel.hasPendingTask()) {
                        viewModel.startQueryTaskResult();
                        return;
                    }
                    if (!viewModel.isInSummary()) {
                        textSummary();
                    }
                }
            }
        });

        // Same order as the summary tab for the mind map; when a map already exists, the else
        // branch sends the stored markdown to the WebViews again.
        binding.tvTextMindMap.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                selectType(ShowType.MIND_MAP);

                if (!viewModel.isMindMap()) {
                    if (viewModel.hasPendingMindMapTask()) {
                        viewModel.startQueryMindMapResult();
                        return;
                    }
                    if (!viewModel.isInMindMap()) {
                        generateMindMap();
                    }
                } else {
                    String mindMap = viewModel.getMindMapLiveData().getValue();
                    if (!StringUtil.isNullOrEmpty(mindMap)) {
                        updateMarkmap(mindMap);
                    }
                }
            }
        });

        binding.ivMore.setOnClickListener(this::showMorePop);

        // Only starts or pauses the player; the play icon's selected state is changed by the
        // player event listener set in initPlayer.
        binding.ivPlayOrPause.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (mediaPlayerUtil.isPlaying()) {
                    mediaPlayerUtil.pause();
                } else {
                    mediaPlayerUtil.start();
                }
            }
        });

        // Seeking happens only when the user releases the thumb, passing the bar's progress to
        // seekToPercent, so dragging does not seek at every step.
        binding.sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayerUtil.seekToPercent(seekBar.getProgress());
            }
        });

        // Switches between read and edit mode with a debounce interval argument of 300. Leaving
        // edit mode saves the etSummary text through the view model, and entering it only swaps
        // which view is visible.
        binding.ivSummaryEdit.setOnClickListener(new DebounceListener(300) {
            @Override
            protected void onClick() {
                if (isEdit) {
                    binding.ivSummaryEdit.setImageResource(R.drawable.ai_ic_edit);
                    binding.tvSummary.setVisibility(View.VISIBLE);
                    binding.etSummary.setVisibility(View.INVISIBLE);
                    viewModel.saveRecordInfoSummary(binding.etSummary.getText().toString());
                    isEdit = false;
                } else {
                    binding.ivSummaryEdit.setImageResource(R.drawable.ai_ic_read);
                    binding.tvSummary.setVisibility(View.INVISIBLE);
                    binding.etSummary.setVisibility(View.VISIBLE);
                    isEdit = true;
                }
            }

        });
    }

    @Override
    protected void onResume() {
        // Restarts result queries for jobs that were still pending; onDestroy stops both queries
        // again.
        super.onResume();
        if (viewModel != null) {
            if (viewModel.hasPendingTask()) {
                viewModel.startQueryTaskResult();
            }
            if (viewModel.hasPendingMindMapTask()) {
                viewModel.startQueryMindMapResult();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before it is released.
        mediaPlayerUtil.stop();
        mediaPlayerUtil.release();
        if (viewModel != null) {
            viewModel.stopQueryTaskResult();
            viewModel.stopQueryMindMapResult();
        }
    }

    // 显示模板选择弹窗
    private void textSummary() {
        if (viewModel.isInSummary()) {
            // While a summary run is in progress, the user gets a wait toast and no second picker.
            ToastUtil.showToast(this, getString(R.string.ysai_task_wait_tip));
            return;
        }
        showTemplateSelectDialog();
    }

    // 执行文本总结
    private void textSummary(int templateId) {
        // On success the activity starts querying for the result, and a failure shows the message
        // in the shared message dialog; the estimated cost is ignored.
        viewModel.textSummary(templateId, new CallTransSummaryViewModel.SummaryCallback() {
            @Override
            public void onStart() {
                ToastUtil.showToast(CallTransSummaryActivity.this, getString(R.string.ysai_task_wait_tip));
            }

            @Override
            public void onEstimatedCost(int estimatedCost) {

            }

            @Override
            public void onSuccess() {
                viewModel.startQueryTaskResult();
            }

            @Override
            public void onFail(String msg) {
                showMsgDialog(false, msg);
            }
        });
    }

    /**
     * Mind-map counterpart of the summary flow, but with no template step: the busy guard shows
     * the wait toast, otherwise the job starts and its success starts the mind-map result query.
     */
    private void generateMindMap() {
        if (viewModel.isInMindMap()) {
            ToastUtil.showToast(this, getString(R.string.ysai_task_wait_tip));
            return;
        }
        viewModel.generateMindMap(new CallTransSummaryViewModel.MindMapCallback() {
            @Override
            public void onStart() {
                ToastUtil.showToast(CallTransSummaryActivity.this, getString(R.string.ysai_task_wait_tip));
            }

            @Override
            public void onEstimatedCost(int estimatedCost) {

            }

            @Override
            public void onSuccess() {
                viewModel.startQueryMindMapResult();
            }

            @Override
            public void onFail(String msg) {
                showMsgDialog(false, msg);
            }
        });
    }

    /**
     * Sends markdown into both WebViews as a single-quoted JavaScript string literal. Backslashes
     * are doubled first, so the backslashes added later for quotes and newlines are not doubled
     * again. Example: the text a'b, newline, c becomes a\'b\nc inside the quotes, and carriage
     * returns are dropped.
     */
    public void updateMarkmap(String markdown) {
        if (StringUtil.isNullOrEmpty(markdown)) return;

        String escapedMarkdown = markdown
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "");

        // post queues each call on that WebView's message queue, so for each view the map update
        // runs before the theme call queued after it.
        binding.wvMindMap.post(() -> binding.wvMindMap.evaluateJavascript("updateMarkmap('" + escapedMarkdown + "')", null));
        binding.wvMindMapHide.post(() -> binding.wvMindMapHide.evaluateJavascript("updateMarkmap('" + escapedMarkdown + "')", null));


        // The theme and mini-map flag are applied again after every update, passing "dark" and
        // "false" as string arguments.
        binding.wvMindMap.post(() -> binding.wvMindMap.evaluateJavascript("setMarkmapTheme('" + THEME + "','" + SHOW_MINI_MAP + "')", null));
        binding.wvMindMapHide.post(() -> binding.wvMindMapHide.evaluateJavascript("setMarkmapTheme('" + THEME + "','" + SHOW_MINI_MAP + "')", null));
    }

    // 更新总结工作状态
    private void updateSummaryStatus(CallTransSummaryViewModel.SummaryStatus status) {
        // A null status is ignored, and SUCCESS has no case here because the summary text itself
        // comes through the summary observer.
        if (status == null) return;

        switch (status) {
            case PROCESSING:
                // While processing, the loading tip replaces the summary, the edit field is
                // cleared and the summary tab is brought to the front, even if another tab was
                // open.
                binding.tvSummary.setText(R.string.ysai_summary_loading_tip);
                binding.etSummary.setText("");
                selectType(ShowType.SUMMARY);
                break;

            case FAILED:
                binding.tvSummary.setText(R.string.ysai_summary_failed);
                break;
        }
    }

    // 更新思维导图工作状态
    private void updateMindMapStatus(CallTransSummaryViewModel.SummaryStatus status) {
        // Unlike the summary, SUCCESS is handled here to clear the placeholder text, because the
        // map itself is drawn in the WebViews and not in tvMindMap.
        if (status == null) return;

        switch (status) {
            case PROCESSING:
                binding.tvMindMap.setText(R.string.ysai_summary_loading_tip);
                selectType(ShowType.MIND_MAP);
                break;

            case SUCCESS:
                binding.tvMindMap.setText("");
                break;

            case FAILED:
                binding.tvMindMap.setText(R.string.ysai_summary_failed);
                break;
        }
    }

    private void initPlayer() {
        // These callbacks keep the playback bar in step with the player: the selected state of the
        // play icon means playing, the total time is set once the player is prepared, and each
        // progress update moves the seek bar and the elapsed-time label.
        mediaPlayerUtil.setOnMediaPlayerEventListener(new MediaPlayerUtil.OnMediaPlayerEventListener() {
            @Override
            public void onPrepared() {
                LogUtil.debug(TAG, "onPrepared");
                binding.tvDuration.setText(DateUtil.convertMillisecondsToHHMMSS(mediaPlayerUtil.getDuration()));
            }

            @Override
            public void onError(int what, int extra) {
            }

            @Override
            public void onCompletion() {
                LogUtil.debug(TAG, "onCompletion");
                binding.ivPlayOrPause.setSelected(false);
            }

            @Override
            public void onStart() {
                LogUtil.debug(TAG, "onStart");
                binding.ivPlayOrPause.setSelected(true);
                binding.tvNowDuration.setText(DateUtil.convertMillisecondsToHHMMSS(0));
            }

            @Override
            public void onPause() {
                LogUtil.debug(TAG, "onPause");
                binding.ivPlayOrPause.setSelected(false);
            }

            @Override
            public void onStop() {
                LogUtil.debug(TAG, "onStop");
            }

            // Every finished seek starts playback, so releasing the seek bar while paused also
            // resumes playing.
            @Override
            public void onSeekComplete() {
                LogUtil.debug(TAG, "onSeekComplete");
                mediaPlayerUtil.start();
            }

            @Override
            public void onProgressUpdate(int progress) {
                LogUtil.debug(TAG, "onProgressUpdate " + progress);
                binding.sbProgress.setProgress(progress);
                binding.tvNowDuration.setText(DateUtil.convertMillisecondsToHHMMSS(mediaPlayerUtil.getCurrentPosition()));
            }
        });
    }

    private void showLoadingDialog() {
        // Not cancelable, so the user cannot dismiss it while it is showing; hideLoadingDialog is
        // the way to close it.
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void setLoadingDialogText(String text) {
        loadingDialogFragment.setLoadingText(text);
    }

    private void hideLoadingDialog() {
        loadingDialogFragment.dismiss();
    }

    /**
     * Clears all three tab selections and hides all three containers before showing the one
     * requested, so exactly one tab is marked and visible. GONE keeps the hidden containers out of
     * the layout.
     */
    private void selectType(ShowType type) {
        this.showType = type;

        binding.tvTextOrigin.setSelected(false);
        binding.tvTextSummary.setSelected(false);
        binding.tvTextMindMap.setSelected(false);

        binding.rvContent.setVisibility(View.GONE);
        binding.svSummary.setVisibility(View.GONE);
        binding.llMindMap.setVisibility(View.GONE);

        switch (type) {
            case ORIGIN:
                binding.tvTextOrigin.setSelected(true);
                binding.rvContent.setVisibility(View.VISIBLE);
                break;

            case SUMMARY:
                binding.tvTextSummary.setSelected(true);
                binding.svSummary.setVisibility(View.VISIBLE);
                break;

            case MIND_MAP:
                binding.tvTextMindMap.setSelected(true);
                binding.llMindMap.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showMsgDialog(boolean isSuccess, String msg) {
        // Returns early if the shared dialog is already showing, so a failure that arrives then is
        // not shown. The icon is chosen by isSuccess and there is no cancel button.
        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setIconResId(isSuccess ? R.drawable.ai_ic_success : R.drawable.ai_ic_failed);
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Builds a new bubble popup each time the more button is pressed, and each menu item dismisses
     * the popup before running its action.
     */
    private void showMorePop(View ivMore) {
        // 加载气泡布局
        final View rootView = LayoutInflater.from(this).inflate(R.layout.ai_popup_record, null);
        // 创建气泡弹窗
        final PopupWindow popupWindow = BubblePopupHelper.create(this, (BubbleLayout) rootView);
        TextView tvRename = rootView.findViewById(R.id.tv_rename);
        TextView tvDelete = rootView.findViewById(R.id.tv_delete);
        TextView tvReSummary = rootView.findViewById(R.id.tv_re_summary);
        TextView tvReMindMap = rootView.findViewById(R.id.tv_re_mindmap);
        TextView tvExportAudio = rootView.findViewById(R.id.tv_export_audio);
        TextView tvExportMindMap = rootView.findViewById(R.id.tv_export_mindmap);

        tvRename.setOnClickListener(v -> {
            popupWindow.dismiss();
            showRecordNameDialog();
        });

        tvDelete.setOnClickListener(v -> {
            popupWindow.dismiss();
            showDeleteDialog();
        });

        tvReSummary.setOnClickListener(v -> {
            popupWindow.dismiss();
            showReSummaryDialog();
        });

        tvReMindMap.setOnClickListener(v -> {
            popupWindow.dismiss();
            showReMindMapDialog();
        });

        tvExportAudio.setOnClickListener(v -> {
            popupWindow.dismiss();
            exportAudio();
        });

        tvExportMindMap.setOnClickListener(v -> {
            popupWindow.dismiss();
            exportMindMap();
        });

        // 设置箭头方向为上
        int[] location = new int[2];
        // Window coordinates of the more button, used below to place the popup just under it.
        ivMore.getLocationInWindow(location);

        ((BubbleLayout) rootView).setArrowDirection(ArrowDirection.TOP);
        ((BubbleLayout) rootView).setArrowPosition(DisplayUtil.dpToPx(this, 95));

        // 计算 y 坐标偏移量
        int yOffset = ivMore.getHeight() + location[1]; // 调整偏移量以适应屏幕内容

        // 使用气泡样式显示
        popupWindow.showAtLocation(ivMore, Gravity.TOP | Gravity.END, DisplayUtil.dpToPx(this, 8), yOffset);
    }

    private void exportAudio() {
        // Export needs the path the observer received; without one the user gets a toast and
        // nothing is shared.
        String audioFilePath = viewModel.getAudioFilePathLiveData().getValue();
        if (StringUtil.isNullOrEmpty(audioFilePath)) {
            ToastUtil.showToast(this, getString(R.string.ysai_import_failed));
            return;
        }

        ShareUtil.shareFile(this,  audioFilePath, "*/*", getString(R.string.ysai_export_audio), new ShareUtil.ShareCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * Confirming with empty text does nothing; otherwise the name is sent to the view model and
     * the title is updated directly rather than waiting for the name LiveData.
     */
    private void showRecordNameDialog() {
        if (editDialogFragment.isAdded()) return;

        editDialogFragment.setTitle(getString(R.string.ysai_record_name));
        editDialogFragment.setHintText(getString(R.string.ysai_please_input_record_name));
        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String text) {
                if (StringUtil.isNullOrEmpty(text)) return;
                viewModel.editRecordName(text);
                binding.tvTitle.setText(text);
            }
        });
        editDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showDeleteDialog() {
        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            // The record is deleted and the screen closes right away, without waiting for any
            // result from the delete.
            @Override
            public void onConfirm() {
                viewModel.deleteRecord();
                finish();
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showReSummaryDialog() {
        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_re_summary_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Confirming a re-summary goes through the same template picker as a first
                // summary, so the user chooses a template again.
                showTemplateSelectDialog();
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Guarded by isAdded like the other reused dialogs.
     */
    private void showTemplateSelectDialog() {
        if (templateSelectBottomSheet.isAdded()) return;

        templateSelectBottomSheet.setOnDialogClickListener(new TemplateSelectBottomSheet.OnDialogClickListener() {
            @Override
            public void onCancel() {
                // The summary tab was already selected before the picker opened, so cancelling
                // returns to the transcript when there is no summary to show.
                if (!viewModel.isSummary()) {
                    selectType(ShowType.ORIGIN);
                }
            }

            @Override
            public void onConfirm(TemplateItem template) {
                int templateId = template.getTemplateId();
                textSummary(templateId);
            }
        });
        templateSelectBottomSheet.show(getSupportFragmentManager(), TAG);
    }

    private void showReMindMapDialog() {
        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_re_mindmap_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Calls the same generateMindMap as the tab, so a run already in progress only
                // shows the wait toast.
                generateMindMap();
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void exportMindMap() {
        // Export requires a finished mind map, otherwise the user is asked to create one first.
        if (!viewModel.isMindMap()) {
            ToastUtil.showToast(this, getString(R.string.ysai_please_mindmap_first));
            return;
        }
        // Drawing is posted to the hidden WebView's queue, so it runs after the updateMarkmap and
        // theme calls already queued there. The bitmap takes the view's current size, and the
        // black fill gives the transparent page a solid background in the PNG.
        binding.wvMindMapHide.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(
                binding.wvMindMapHide.getWidth(),
                binding.wvMindMapHide.getHeight(),
                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            binding.wvMindMapHide.draw(canvas);
            saveAndShareBitmap(bitmap);
        });
    }

    /**
     * Writes the bitmap as a PNG named with the current time in milliseconds into the app's
     * external files directory, then shares it. Any exception is logged and shown as an
     * export-failed toast, and share errors are shown as a toast with the error text.
     */
    private void saveAndShareBitmap(Bitmap bitmap){
        try {
            File file = new File(getExternalFilesDir(null), "mindmap_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            ShareUtil.shareFile(this, file.getAbsolutePath(), "image/png", getString(R.string.ysai_export_mindmap), new ShareUtil.ShareCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.info(TAG, "exportMindMap success");
                }

                @Override
                public void onError(String errorMsg) {
                    ToastUtil.showToast(CallTransSummaryActivity.this, errorMsg);
                }
            });
        } catch (Exception e) {
            LogUtil.error(TAG, "exportMindMap error " + e.getMessage());
            ToastUtil.showToast(this, getString(R.string.ysai_export_mindmap_fail));
        }
    }

    /**
     * Copies the content of the visible tab, but the transcript text must be non-empty even when
     * the summary or mind map tab is showing.
     */
    private void copyText() {
        String originText = viewModel.getOriginText();
        // Read from tvSummary, so it is the rendered text without markdown syntax, or the loading
        // or failure tip if one is on screen.
        String summaryText = binding.tvSummary.getText().toString();
        String mindMapText = viewModel.getMindMapLiveData().getValue();
        if (StringUtil.isNullOrEmpty(originText)) {
            ToastUtil.showToast(this, getString(R.string.ysai_record_too_short));
            return;
        }

        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        switch (showType) {
            case ORIGIN:
                manager.setPrimaryClip(ClipData.newPlainText("", originText));
                ToastUtil.showToast(this, getString(R.string.ysai_copied_original_text));
                break;

            case SUMMARY:
                manager.setPrimaryClip(ClipData.newPlainText("", summaryText));
                ToastUtil.showToast(this, getString(R.string.ysai_copied_summary));
                break;

            case MIND_MAP:
                // The mind map tab copies the raw markdown held by the view model, not what the
                // WebView shows.
                manager.setPrimaryClip(ClipData.newPlainText("", mindMapText));
                ToastUtil.showToast(this, getString(R.string.ysai_copied_map_mind));
                break;
        }
    }
}
