/*
 * Shows one recording on three tabs: the transcript list, a markdown summary that can be edited,
 * and a mind map drawn by a bundled web page. It also plays the recording's audio. initData reads
 * the record id, subscribes to the view model's LiveData and asks it to load the record. From then
 * on the observers push transcript, summary, mind map, title, audio path and task status into the
 * views. Generating a summary or mind map starts a task through a view model callback, and then
 * the view model polls for the result. onResume starts polling again for any pending task and
 * onDestroy stops it. Player events drive the time labels, the seek bar and the highlighted
 * transcript row.
 */
package com.selviro.ai.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.data.TemplateItem;
import com.selviro.ai.databinding.AiActivityRecordSummaryBinding;
import com.selviro.ai.ui.adapter.RecordPartListAdapter;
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
import com.selviro.ai.viewmodel.RecordSummaryViewModel;

import io.noties.markwon.Markwon;
import io.noties.markwon.editor.MarkwonEditor;
import io.noties.markwon.editor.MarkwonEditorTextWatcher;
import io.noties.markwon.ext.tables.TablePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class RecordSummaryActivity extends BaseActivity<AiActivityRecordSummaryBinding> {

    private static final String TAG = "RecordSummaryActivity";


    /**
     * Bundled page that both mind map WebViews load; updateMarkmap calls its updateMarkmap and
     * setMarkmapTheme JavaScript functions.
     */
    private static final String MARKMAP_URL = "file:///android_asset/markmap/index.html";

    private RecordSummaryViewModel viewModel;

    private RecordPartListAdapter recordPartListAdapter;

    /**
     * The dialog fragments are created once per activity and reused; each show method checks
     * isAdded first so the same instance is never shown twice.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    private final EditDialogFragment editDialogFragment = new EditDialogFragment();
    /**
     * Shared by the error, delete, re-summary and re-mind-map dialogs, so only one of them can be
     * open at a time. Each show call overwrites the listener and the text. Setters a later caller
     * does not call, such as the icon and the cancel flag, keep the values an earlier call set.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private Markwon markwon;
    private final MediaPlayerUtil mediaPlayerUtil = new MediaPlayerUtil();
    /**
     * Current tab, written only by selectType; copyText and updatePlaybackProgress branch on it.
     */
    private ShowType showType;
    /**
     * True while the summary EditText is shown; the summary observer then leaves the EditText
     * alone so unsaved typing is not replaced.
     */
    private boolean isEdit = false;

    TemplateSelectBottomSheet templateSelectBottomSheet = new TemplateSelectBottomSheet();

    @Override
    protected AiActivityRecordSummaryBinding getViewBinding() {
        return AiActivityRecordSummaryBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {

        // The adapter is created here because initData and initListener both use it.
        recordPartListAdapter = new RecordPartListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(recordPartListAdapter);
        binding.rvContent.setHasFixedSize(true);

        // Start on the transcript tab.
        selectType(ShowType.ORIGIN);
        initPlayer();
        // Both WebViews load the same page and get every update; wvMindMapHide is the one drawn
        // into a bitmap by exportMindMap.
        initWebSettings(binding.wvMindMap);
        initWebSettings(binding.wvMindMapHide);
        binding.wvMindMap.setBackgroundColor(Color.TRANSPARENT);
        binding.wvMindMapHide.setBackgroundColor(Color.TRANSPARENT);
        binding.wvMindMap.loadUrl(MARKMAP_URL);
        binding.wvMindMapHide.loadUrl(MARKMAP_URL);

        // Markwon with the table plugin renders summary markdown into tvSummary.
        markwon = Markwon.builder(this)
                .usePlugin(TablePlugin.create(this))
                .build();

        MarkwonEditor editor = MarkwonEditor.create(markwon);
        // Highlights markdown syntax in the EditText while the user types.
        binding.etSummary.addTextChangedListener(MarkwonEditorTextWatcher.withProcess(editor));

    }

    private void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the evaluateJavascript calls in updateMarkmap to do anything.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode fits the page to the WebView's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void initData() {

        // Without an id extra the method returns before viewModel is created, so viewModel stays
        // null; onResume and onDestroy check for that.
        long id = getIntent().getLongExtra("id", -1);
        if (id == -1) {
            return;
        }

        viewModel = new ViewModelProvider(this).get(RecordSummaryViewModel.class);

        viewModel.getRecordPartListLiveData().observe(this, recordPartListAdapter::submitList);

        // A non-empty summary is rendered and makes the edit button visible. An empty or null one
        // forces read mode and hides the edit button with INVISIBLE, which keeps its layout space.
        viewModel.getSummaryLiveData().observe(this, s -> {
            if (!StringUtil.isNullOrEmpty(s)) {
                markwon.setMarkdown(binding.tvSummary, s);
                if (!isEdit) {
                    binding.etSummary.setText(s);
                }
                binding.ivSummaryEdit.setVisibility(View.VISIBLE);
            } else {
                isEdit = false;
                binding.ivSummaryEdit.setVisibility(View.INVISIBLE);
                binding.ivSummaryEdit.setImageResource(R.drawable.ai_ic_edit);
                binding.tvSummary.setVisibility(View.VISIBLE);
                binding.etSummary.setVisibility(View.INVISIBLE);
            }

        });

        viewModel.getSummaryStatusLiveData().observe(this, this::updateSummaryStatus);

        viewModel.getMindMapStatusLiveData().observe(this, this::updateMindMapStatus);

        viewModel.getMindMapLiveData().observe(this, s -> {
            // The mind map is rendered as soon as it arrives, so the hidden view used for export
            // holds it. Switching to the tab renders the latest value again.
            updateMarkmap(s);
        });

        viewModel.getRecordNameLiveData().observe(this, s -> binding.tvTitle.setText(s));

        // An empty or null path is ignored; otherwise the control bar appears and the path is
        // handed to the player.
        viewModel.getAudioFilePathLiveData().observe(this, s -> {
            LogUtil.debug(TAG, "audioFilePath: " + s);
            if (StringUtil.isNullOrEmpty(s)) return;
            binding.llControlBar.setVisibility(View.VISIBLE);
            mediaPlayerUtil.setDataSource(s);
        });

        viewModel.getAudioConvertingLiveData().observe(this, v -> {
            // A null value counts as false, so the loading dialog is hidden.
            if (v != null && v) {
                showLoadingDialog();
            } else {
                hideLoadingDialog();
            }
        });


        // The id must be set before fetchRecordInfo runs.
        viewModel.setId(id);
        viewModel.fetchRecordInfo();

    }

    @Override
    protected void initListener() {

        binding.ivBack.setOnClickListener(v -> finish());

        binding.ivCopy.setOnClickListener(v -> {
            copyText();
        });

        // Seeks to the time of the item before the clicked one, so each item's time acts as that
        // segment's end. The first item, or one not found (index -1), seeks to 0. Example: times
        // 5000, 12000, 20000; clicking the third item gives i = 2, then 1, so the seek is to
        // 12000. The long is cast to int for seekTo.
        recordPartListAdapter.setOnItemClickListener(item -> {
            List<RecordPartListItem> currentList = recordPartListAdapter.getCurrentList();
            long seekTime = 0;
            int i = currentList.indexOf(item);
            if (i > 0) {
                i--;
                seekTime = currentList.get(i).getTime();
            }
            mediaPlayerUtil.seekTo((int) seekTime);
        });


        binding.tvTextOrigin.setOnClickListener(v -> {
            selectType(ShowType.ORIGIN);
        });

        // The tab switches before anything else. With a finished summary nothing more happens. A
        // pending task resumes polling, and a running one is left alone. Only when none of these
        // holds does the template selection open.
        binding.tvTextSummary.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                selectType(ShowType.SUMMARY);
                if (viewModel.isSummary()) {
                    return;
                } else if (viewModel.hasPendingTask()) {
                    viewModel.startQueryTaskResult();
                    return;
                } else if (viewModel.isInSummary()) {
                    return;
                }
                textSummary();
            }
        });

        // Same order as the summary tab, except that a finished mind map is pushed to the WebViews
        // again from the LiveData's current value.
        binding.tvTextMindMap.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                selectType(ShowType.MIND_MAP);
                if (viewModel.isMindMap()) {
                    String markMap = viewModel.getMindMapLiveData().getValue();
                    if (!StringUtil.isNullOrEmpty(markMap)) {
                        updateMarkmap(markMap);
                    }
                    return;
                } else if (viewModel.hasPendingMindMapTask()) {
                    viewModel.startQueryMindMapResult();
                    return;
                } else if (viewModel.isInMindMap()) {
                    return;
                }
                generateMindMap();
            }
        });

        binding.ivMore.setOnClickListener(this::showMorePop);

        // The button's selected state is not set here; the player's onStart and onPause events
        // update it.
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

        // Only the release of the thumb seeks. The bar's progress is passed to seekToPercent
        // unchanged, so the bar's range must match what that method takes.
        binding.sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged (SeekBar seekBar,int progress, boolean
            fromUser){

            }

            @Override
            public void onStartTrackingTouch (SeekBar seekBar){

            }

            @Override
            public void onStopTrackingTouch (SeekBar seekBar){
                mediaPlayerUtil.seekToPercent(seekBar.getProgress());
            }
        });

        // Leaving edit mode saves the EditText's text through the view model and shows the
        // rendered view again. Entering edit mode only swaps the visible view and the icon;
        // nothing is saved until the next click.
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

    /**
     * Both kinds of polling can restart together, one for the summary and one for the mind map;
     * onDestroy stops both.
     */
    @Override
    protected void onResume() {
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

    /**
     * The player is stopped, then released, and polling ends so no result arrives after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayerUtil.stop();
        mediaPlayerUtil.release();
        if (viewModel != null) {
            viewModel.stopQueryTaskResult();
            viewModel.stopQueryMindMapResult();
        }
    }

    /**
     * Does nothing for empty or null markdown. Otherwise it escapes the text so it fits inside a
     * single-quoted JavaScript string and runs it in both WebViews. Backslashes are doubled first,
     * so the backslashes added for quotes and newlines are not doubled again. Example: it's, a
     * line break, then x, becomes it\'s\nx inside updateMarkmap('...').
     */
    public void updateMarkmap(String markdown) {
        if (StringUtil.isNullOrEmpty(markdown)) return;
        LogUtil.debug(TAG, "updateMarkmap " + markdown);
        String safeMd = markdown.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "");

        // Posting queues each script on the view's message queue instead of running it at once.
        binding.wvMindMap.post(() -> {
            binding.wvMindMap.evaluateJavascript("updateMarkmap('" + safeMd + "')", null);
        });
        binding.wvMindMapHide.post(() -> {
            binding.wvMindMapHide.evaluateJavascript("updateMarkmap('" + safeMd + "')", null);
        });

        // 设置主题
        String theme = "dark";
        // The theme and colour are fixed strings, sent after the content on every update.
        String color = "false";
        binding.wvMindMap.post(() -> {
            binding.wvMindMap.evaluateJavascript("setMarkmapTheme('" + theme + "','" + color + "')", null);
        });
        binding.wvMindMapHide.post(() -> {
            binding.wvMindMapHide.evaluateJavascript("setMarkmapTheme('" + theme + "','" + color + "')", null);
        });
    }

    /**
     * Warns and stops while a summary task is running; otherwise the template sheet opens, and a
     * chosen template leads to textSummary(int).
     */
    private void textSummary() {

        if (viewModel.isInSummary()) {
            ToastUtil.showToast(this, getString(R.string.ysai_task_wait_tip));
            return;
        }

        showTemplateSelectDialog();
    }

    /**
     * onSuccess means the task was accepted, so polling starts from there. A failure shows the
     * error dialog. The estimated cost is ignored.
     */
    private void textSummary(int templateId) {

        viewModel.textSummary(templateId, new RecordSummaryViewModel.SummaryCallback() {

            @Override
            public void onStart() {
                ToastUtil.showToast(RecordSummaryActivity.this, getString(R.string.ysai_task_wait_tip));
            }

            @Override
            public void onSuccess() {
                viewModel.startQueryTaskResult();
            }

            @Override
            public void onFail(String msg) {
                showMsgDialog(false, msg);
            }

            @Override
            public void onEstimatedCost(int estimatedCostInMillis) {

            }
        });

    }

    /**
     * Same pattern as the summary, with no template step: refuse while running, start the task,
     * poll on success, show the dialog on failure.
     */
    private void generateMindMap() {

        if (viewModel.isInMindMap()) {
            ToastUtil.showToast(this, getString(R.string.ysai_task_wait_tip));
            return;
        }

        viewModel.generateMindMap(new RecordSummaryViewModel.MindMapCallback() {

            @Override
            public void onStart() {
                ToastUtil.showToast(RecordSummaryActivity.this, getString(R.string.ysai_task_wait_tip));
            }

            @Override
            public void onSuccess() {
                viewModel.startQueryMindMapResult();
            }

            @Override
            public void onFail(String msg) {
                showMsgDialog(false, msg);
            }

            @Override
            public void onEstimatedCost(int estimatedCostInMillis) {

            }
        });

    }

    /**
     * PROCESSING shows the loading text, empties the EditText and jumps to the summary tab. FAILED
     * shows the failure text. Other statuses and null change nothing here; the finished text comes
     * through the summary LiveData.
     */
    private void updateSummaryStatus(RecordSummaryViewModel.SummaryStatus summaryStatus) {

        if (summaryStatus != null) {
            switch (summaryStatus) {
                case PROCESSING:
                    binding.tvSummary.setText(R.string.ysai_summary_loading_tip);
                    binding.etSummary.setText("");
                    selectType(ShowType.SUMMARY);
                    break;
                case FAILED:
                    binding.tvSummary.setText(R.string.ysai_summary_failed);
                    break;
            }
        }
    }

    /**
     * SUCCESS clears the status text, because the map itself comes through the mind map LiveData
     * and updateMarkmap.
     */
    private void updateMindMapStatus(RecordSummaryViewModel.SummaryStatus summaryStatus) {

        if (summaryStatus != null) {
            switch (summaryStatus) {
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

    }

    /**
     * onSeekComplete always calls start, so any seek, whether from a transcript click or the seek
     * bar, resumes playback. onStart, onSeekComplete and onProgressUpdate each refresh the time
     * label and the highlighted row.
     */
    private void initPlayer() {

        mediaPlayerUtil.setOnMediaPlayerEventListener(new MediaPlayerUtil.OnMediaPlayerEventListener() {
            @Override
            public void onPrepared() {
                LogUtil.debug(TAG, "onPrepared");
                binding.tvDuration.setText(DateUtil.convertMillisecondsToHHMMSS(mediaPlayerUtil.getDuration()));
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
                updatePlaybackProgress();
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

            @Override
            public void onError(int what, int extra) {
            }

            @Override
            public void onSeekComplete() {
                LogUtil.debug(TAG, "onSeekComplete");
                mediaPlayerUtil.start();
                updatePlaybackProgress();
            }

            @Override
            public void onProgressUpdate(int progress) {

                LogUtil.debug(TAG, "onProgressUpdate " + progress);

                binding.sbProgress.setProgress(progress);
                updatePlaybackProgress();
            }
        });

    }

    /**
     * Picks the first transcript item whose time is later than the current position, which is the
     * segment now playing. Example: times 5000, 12000, 20000 and position 7000 give index 1. Past
     * the last time the index stays -1 and nothing changes. The time label updates on every tab,
     * but the highlight moves only on the transcript tab. The list scrolls only when the row is
     * off screen, and then puts it at the top.
     */
    private void updatePlaybackProgress() {
        long nowTime = mediaPlayerUtil.getCurrentPosition();
        binding.tvNowDuration.setText(DateUtil.convertMillisecondsToHHMMSS(nowTime));
        List<RecordPartListItem> currentList = recordPartListAdapter.getCurrentList();
        int index = -1;
        for (int i = 0; i < currentList.size(); i++) {
            RecordPartListItem recordPartListItem = currentList.get(i);
            if (recordPartListItem.getTime() > nowTime) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        if (showType != ShowType.ORIGIN) return;
        recordPartListAdapter.setPlayingPosition(index);

        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvContent.getLayoutManager();
        if (layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            if (index < firstVisibleItemPosition || index > lastVisibleItemPosition) {
                layoutManager.scrollToPositionWithOffset(index, 0);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays up until the converting flag turns false.
     */
    private void showLoadingDialog() {

        if (loadingDialogFragment.isAdded()) return;

        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);

    }

    private void setLoadingDialogText(String text) {
        loadingDialogFragment.setLoadingText(text);
    }

    private void hideLoadingDialog() {
        if (!loadingDialogFragment.isAdded()) return;
        loadingDialogFragment.dismiss();
    }

    /**
     * Clears every tab and hides every pane with GONE, then selects and shows only the one asked
     * for.
     */
    private void selectType(ShowType showType) {
        this.showType = showType;
        binding.tvTextOrigin.setSelected(false);
        binding.tvTextSummary.setSelected(false);
        binding.tvTextMindMap.setSelected(false);
        binding.rvContent.setVisibility(View.GONE);
        binding.svSummary.setVisibility(View.GONE);
        binding.llMindMap.setVisibility(View.GONE);

        switch (showType) {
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

    /**
     * Both dialog callbacks do nothing; the dialog only reports the message, with a success or
     * failure icon.
     */
    private void showMsgDialog(boolean success, String msg) {

        if (msgDialogFragment.isAdded()) return;

        int iconId = success ? R.drawable.ai_ic_success : R.drawable.ai_ic_failed;

        msgDialogFragment.setIconResId(iconId);
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);

    }

    /**
     * One value for each pane selectType can show.
     */
    enum ShowType {
        ORIGIN, SUMMARY, MIND_MAP
    }

    /**
     * A new popup is built on each call. Every item dismisses the popup before running its action.
     */
    private void showMorePop(View view) {
        // 加载布局文件
        BubbleLayout aiPopupRecord = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.ai_popup_record, null);
        PopupWindow popupWindow = BubblePopupHelper.create(this, aiPopupRecord);

        TextView tvRename = aiPopupRecord.findViewById(R.id.tv_rename);
        TextView tvDelete = aiPopupRecord.findViewById(R.id.tv_delete);
        TextView tvReSummary = aiPopupRecord.findViewById(R.id.tv_re_summary);
        TextView tvExportAudio = aiPopupRecord.findViewById(R.id.tv_export_audio);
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
        aiPopupRecord.<TextView>findViewById(R.id.tv_re_mindmap).setOnClickListener(v -> {
            popupWindow.dismiss();
            showReMindMapDialog();
        });
        tvExportAudio.setOnClickListener(v -> {
            popupWindow.dismiss();
            exportAudio();
        });
        aiPopupRecord.<TextView>findViewById(R.id.tv_export_mindmap).setOnClickListener(v -> {
            popupWindow.dismiss();
            exportMindMap();
        });

        // The anchor's window y plus its height places the popup just below the anchor. It sits at
        // the top end corner, 8dp from the edge, with its arrow 95dp along.
        int[] location = new int[2];
        view.getLocationInWindow(location);

        aiPopupRecord.setArrowDirection(ArrowDirection.TOP);
        aiPopupRecord.setArrowPosition(DisplayUtil.dpToPx(this, 95));

        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.END, DisplayUtil.dpToPx(this, 8), location[1] + view.getHeight());

    }

    /**
     * Reads the LiveData's current value; an empty or null path shows a toast instead of sharing.
     */
    private void exportAudio() {

        String audioFilePath = viewModel.getAudioFilePathLiveData().getValue();

        if (StringUtil.isNullOrEmpty(audioFilePath)) {
            ToastUtil.showToast(this, getString(R.string.ysai_import_failed));
            return;
        }

        ShareUtil.shareFile(this, audioFilePath, "*/*", getString(R.string.ysai_export_audio), new ShareUtil.ShareCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String message) {
            }
        });

    }

    /**
     * Empty input is ignored. The title is set right away as well as saved through the view model.
     */
    private void showRecordNameDialog() {

        if (editDialogFragment.isAdded()) return;

        editDialogFragment.setTitle(getString(R.string.ysai_record_name));
        editDialogFragment.setHintText(getString(R.string.ysai_please_input_record_name));
        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm(String text) {
                if (StringUtil.isNullOrEmpty(text)) return;
                viewModel.editRecordName(text);
                binding.tvTitle.setText(text);
            }

            @Override
            public void onCancel() {
            }

        });
        editDialogFragment.show(getSupportFragmentManager(), TAG);

    }

    /**
     * On confirm the record is deleted and the activity closes.
     */
    private void showDeleteDialog() {

        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                viewModel.deleteRecord();
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);

    }

    /**
     * Goes through textSummary again, so the running-task check and the template sheet both apply.
     */
    private void showReSummaryDialog() {

        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_re_summary_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                textSummary();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);

    }

    private void showReMindMapDialog() {

        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_re_mindmap_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                generateMindMap();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);

    }

    /**
     * Works only after a mind map exists. The hidden WebView is drawn into a bitmap of its current
     * size. The canvas is filled black first because the WebViews have transparent backgrounds.
     */
    private void exportMindMap() {

        if (!viewModel.isMindMap()) {
            ToastUtil.showToast(this, getString(R.string.ysai_please_mindmap_first));
            return;
        }

        binding.wvMindMapHide.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(binding.wvMindMapHide.getWidth(), binding.wvMindMapHide.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            binding.wvMindMapHide.draw(canvas);
            saveAndShareBitmap(bitmap);
        });

    }

    /**
     * Saves a PNG named with the current millisecond time into the app's external files directory,
     * then shares it. PNG is lossless, so the quality value 100 has no effect. Any exception is
     * logged and reported with a toast.
     */
    private void saveAndShareBitmap(Bitmap bitmap) {
        try {
            File file = new File(getExternalFilesDir(null), "mindmap_" + System.currentTimeMillis() + ".png");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            ShareUtil.shareFile(this, file.getAbsolutePath(), "image/png", getString(R.string.ysai_export_mindmap), new ShareUtil.ShareCallback() {

                @Override
                public void onSuccess() {
                    LogUtil.info(TAG, "exportMindMap success");
                }

                @Override
                public void onError(String message) {
                    ToastUtil.showToast(RecordSummaryActivity.this, message);
                }
            });
        } catch (Exception e) {
            LogUtil.error(TAG, "exportMindMap error " + e.getMessage());
            ToastUtil.showToast(this, getString(R.string.ysai_export_mindmap_fail));
        }
    }

    /**
     * Confirm passes the chosen template's id on. The summary tab was selected before the sheet
     * opened, so cancelling goes back to the transcript tab unless a summary already exists.
     */
    private void showTemplateSelectDialog() {

        if (templateSelectBottomSheet.isAdded()) return;

        templateSelectBottomSheet.setOnDialogClickListener(new TemplateSelectBottomSheet.OnDialogClickListener() {

            @Override
            public void onConfirm(TemplateItem templateItem) {
                int templateId = templateItem.getTemplateId();
                textSummary(templateId);
            }

            @Override
            public void onCancel() {
                if (!viewModel.isSummary()) {
                    selectType(ShowType.ORIGIN);
                }
            }
        });

        templateSelectBottomSheet.show(getSupportFragmentManager(), TAG);

    }

    /**
     * Copies whatever belongs to the current tab. The summary comes from tvSummary, so the copy is
     * the rendered text as displayed, which can be the loading or failure message. The mind map is
     * copied as raw markdown.
     */
    private void copyText() {

        String originText = viewModel.getOriginText();
        String summary = binding.tvSummary.getText().toString();
        String mindMap = viewModel.getMindMapLiveData().getValue();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        switch (showType) {
            case ORIGIN:
                ClipData clipData = ClipData.newPlainText("", originText);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtil.showToast(this, getString(R.string.ysai_copied_original_text));
                break;
            case SUMMARY:
                clipData = ClipData.newPlainText("", summary);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtil.showToast(this, getString(R.string.ysai_copied_summary));
                break;
            case MIND_MAP:
                clipData = ClipData.newPlainText("", mindMap);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtil.showToast(this, getString(R.string.ysai_copied_map_mind));
                break;
        }
    }

}
