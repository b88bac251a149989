/*
 * Shows one audio record by id in three tabs: the transcribed parts in a list, a markdown summary
 * that can be edited, and a mind map drawn in web views. initData connects the LiveData streams of
 * CardRecordSummaryViewModel to the views and then asks it to fetch the record. From then on, the
 * view model's summary, mind map and status streams decide what each tab shows. Tab clicks start
 * or resume the remote summary and mind map tasks, onResume restarts the polling for their results
 * and onDestroy stops it. A MediaPlayerUtil instance plays the audio, and its progress events
 * highlight the transcript part being played and scroll to it.
 */
package com.selviro.ai.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import com.selviro.ai.databinding.AiActivityCardRecordSummaryBinding;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.ui.adapter.RecordPartListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.EditDialogFragment;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.TemplateSelectBottomSheet;
import com.selviro.ai.ui.dialog.TranscribeLangBottomSheet;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MediaPlayerUtil;
import com.selviro.claw.utils.ShareUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.CardRecordSummaryViewModel;

import io.noties.markwon.Markwon;
import io.noties.markwon.editor.MarkwonEditor;
import io.noties.markwon.editor.MarkwonEditorTextWatcher;
import io.noties.markwon.ext.tables.TablePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class CardRecordSummaryActivity extends BaseActivity<AiActivityCardRecordSummaryBinding> {

    private static final String TAG = "CardRecordSummaryActivity";


    /**
     * Local page loaded into both web views. The code calls its global JavaScript functions
     * updateMarkmap and setMarkmapTheme through evaluateJavascript.
     */
    private final static String MARKMAP_URL = "file:///android_asset/markmap/index.html";


    /**
     * Each dialog is a single instance reused for every call. The show methods check isAdded, so a
     * second request while one is open is dropped instead of adding the fragment twice.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    private final EditDialogFragment editDialogFragment = new EditDialogFragment();
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    /**
     * One player for the screen. The listener set in initPlayer updates the play button, time
     * labels, seek bar and transcript highlight, and onDestroy stops and releases the player.
     */
    private final MediaPlayerUtil mediaPlayerUtil = new MediaPlayerUtil();

    /**
     * Stays null when the intent carries no id, because initData returns before creating it;
     * onResume and onDestroy check for that.
     */
    private CardRecordSummaryViewModel viewModel;

    private TranscribeLangBottomSheet transcribeBottomSheet = new TranscribeLangBottomSheet();

    private Markwon markwon;
    /**
     * True while the summary is shown in the editable field instead of the rendered text. It keeps
     * the summary observer from overwriting what is being typed.
     */
    private boolean isEdit = false;

    /**
     * Tab currently shown, set only by selectType. The mind map observer, updatePlaybackProgress
     * and copyText read it to decide what to do.
     */
    private ShowType showType;
    private RecordPartListAdapter recordPartListAdapter;

    private TemplateSelectBottomSheet templateSelectBottomSheet = new TemplateSelectBottomSheet();

    /**
     * The three tabs. selectType maps each one to a selected label, a visible container and an
     * empty-state image.
     */
    enum ShowType {
        ORIGIN, SUMMARY, MIND_MAP
    }

    @Override
    protected AiActivityCardRecordSummaryBinding getViewBinding() {
        return AiActivityCardRecordSummaryBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {


        // Fixed size lets the list skip measuring itself again when its items change.
        recordPartListAdapter = new RecordPartListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(recordPartListAdapter);
        binding.rvContent.setHasFixedSize(true);

        // Starts on the transcript tab before any data arrives, so exactly one container is
        // visible from the first frame.
        selectType(ShowType.ORIGIN);


        // The player listener is registered here, before initData can hand the player a data
        // source.
        initPlayer();

        initWebSettings(binding.wvMindMap);
        initWebSettings(binding.wvMindMapHide);

        binding.wvMindMap.setBackgroundColor(Color.TRANSPARENT);
        binding.wvMindMapHide.setBackgroundColor(Color.TRANSPARENT);


        // Both views load the same page. wvMindMap is the one shown in the tab; wvMindMapHide
        // receives the same markdown and is the view that exportMindMap draws into a bitmap.
        binding.wvMindMap.loadUrl(MARKMAP_URL);
        binding.wvMindMapHide.loadUrl(MARKMAP_URL);


        // Markwon with the table plugin renders the summary into tvSummary. The editor watcher
        // styles markdown syntax in etSummary as it is typed.
        markwon = Markwon.builder(this).usePlugin(TablePlugin.create(this)).build();

        final MarkwonEditor editor = MarkwonEditor.create(markwon);
        binding.etSummary.addTextChangedListener(MarkwonEditorTextWatcher.withProcess(editor));


    }


    private void initWebSettings(WebView webView) {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }


    @Override
    protected void initData() {
        // startActivity puts the record id under "id". When the extra is absent the default is -1,
        // and the screen is left without a view model.
        long id = getIntent().getLongExtra("id", -1);
        if (id == -1) {
            return;
        }
        viewModel = new ViewModelProvider(this).get(CardRecordSummaryViewModel.class);


        // An empty or null transcript shows the transcribe button and the empty-state image. A
        // non-empty one fills the list, hides both and switches to the transcript tab.
        viewModel.getRecordPartListLiveData().observe(this, recordPartListItems -> {
            if (recordPartListItems == null || recordPartListItems.isEmpty()) {
                binding.btnTranscribe.setVisibility(View.VISIBLE);
                binding.ivTranscription.setVisibility(View.VISIBLE);
            } else {
                recordPartListAdapter.submitList(recordPartListItems);
                binding.btnTranscribe.setVisibility(View.GONE);
                binding.ivTranscription.setVisibility(View.GONE);
                selectType(ShowType.ORIGIN);
            }
        });

        // A non-empty summary is rendered, and it is copied into the editor unless an edit is
        // under way, so typed changes are kept. An empty summary ends edit mode and hides the edit
        // icon.
        viewModel.getSummaryLiveData().observe(this, summary -> {
            if (!StringUtil.isNullOrEmpty(summary)) {
                markwon.setMarkdown(binding.tvSummary, summary);
                if (!isEdit) {
                    binding.etSummary.setText(summary);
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

        // Both status streams use the SummaryStatus type. Only the states handled in the two
        // update methods change the views.
        viewModel.getSummaryStatusLiveData().observe(this, this::updateSummaryStatus);
        viewModel.getMindMapStatusLiveData().observe(this, this::updateMindMapStatus);

        // The mind map is pushed into the web views only while its tab is showing. Otherwise the
        // mind map tab click renders the latest value when the tab is opened.
        viewModel.getMindMapLiveData().observe(this, mindMap -> {
            if (!StringUtil.isNullOrEmpty(mindMap) && showType == ShowType.MIND_MAP) {
                updateMarkmap(mindMap);
            }
        });

        viewModel.getRecordNameLiveData().observe(this, s -> binding.tvTitle.setText(s));

        // A non-empty path reveals the player controls and loads the audio into the player; a null
        // or empty path is ignored.
        viewModel.getAudioFilePathLiveData().observe(this, filepath -> {
            LogUtil.debug(TAG, "audioFilePath: " + filepath);
            if (StringUtil.isNullOrEmpty(filepath)) {
                return;
            }
            binding.llControlBar.setVisibility(View.VISIBLE);
            mediaPlayerUtil.setDataSource(filepath);
        });

        // The loading dialog is shown while conversion is true and hidden on false or null.
        viewModel.getAudioConvertingLiveData().observe(this, aBoolean -> {
            if (aBoolean == null || !aBoolean.booleanValue()) {
                hideLoadingDialog();
                return;
            }
            showLoadingDialog();
        });

        // All observers are attached before the id is set and the fetch starts, so the first
        // values already reach the views.
        viewModel.setId(id);
        viewModel.fetchRecordInfo();

    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.ivCopy.setOnClickListener(v -> copyText());

        // The code treats each part's time as the point where that part ends, so a part starts at
        // the previous part's time. Example: with times 5000, 12000 and 20000, a click on the
        // third part seeks to 12000. The first part, or an item not found (index -1), seeks to 0.
        // onSeekComplete then starts playback.
        recordPartListAdapter.setOnItemClickListener(item -> {
            List<RecordPartListItem> recordPartListItems = recordPartListAdapter.getCurrentList();
            int index = recordPartListItems.indexOf(item);
            int time = 0;
            if (index > 0) {
                RecordPartListItem recordPartListItem = recordPartListItems.get(index - 1);
                time = (int) recordPartListItem.getTime();
            }
            mediaPlayerUtil.seekTo(time);
        });

        binding.tvTextOrigin.setOnClickListener(v -> selectType(ShowType.ORIGIN));

        // Debounced, so repeated taps do not run the start logic twice in quick succession.
        binding.tvTextSummary.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                selectType(ShowType.SUMMARY);
                // With no summary yet, a pending task only needs its polling resumed. Otherwise
                // the template picker opens, but only when no summary is running and there is
                // transcript text to summarize.
                if (!viewModel.isSummary()) {
                    if (viewModel.hasPendingTask()) {
                        viewModel.startQueryTaskResult();
                        return;
                    }
                    if (!viewModel.isInSummary() && !StringUtil.isNullOrEmpty(viewModel.getOriginText())) {
                        textSummary();
                    }
                }
            }
        });

        binding.tvTextMindMap.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                selectType(ShowType.MIND_MAP);
                // Same flow as the summary tab, without a template step. An existing mind map is
                // rendered again here, because the observer skips rendering while another tab is
                // showing.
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


        binding.btnTranscribe.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                showTranscribeBottomSheet();
            }
        });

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

        // Seeks only when the thumb is released, not on every progress change while dragging; the
        // bar's progress is passed to seekToPercent.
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

        // Switches between the rendered text and the editor. Leaving edit mode saves the editor's
        // text through the view model and shows the rendered view again.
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
     * Resumes polling for any summary or mind map task that is still pending, for example after
     * returning from another screen.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and stops the result polling that was started by tab clicks, onResume
        // or the task callbacks.
        mediaPlayerUtil.stop();
        mediaPlayerUtil.release();
        if (viewModel != null) {
            viewModel.stopQueryTaskResult();
            viewModel.stopQueryMindMapResult();
        }
    }


    /**
     * Entry point for other screens; initData reads the id from the same "id" extra.
     */
    public static void startActivity(Context context, long id) {
        Intent intent = new Intent(context, CardRecordSummaryActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Only one summary runs at a time. While one is running a wait tip is shown; otherwise the
     * user picks a template, and confirming it calls textSummary(int).
     */
    private void textSummary() {
        if (viewModel.isInSummary()) {
            ToastUtil.showToast(this, getString(R.string.ysai_task_wait_tip));
            return;
        }

        showTemplateSelectDialog();
    }

    private void textSummary(int templateId) {
        // onSuccess starts polling for the result through startQueryTaskResult; a failure shows
        // the error in the message dialog.
        viewModel.textSummary(templateId, new CardRecordSummaryViewModel.SummaryCallback() {
            @Override
            public void onStart() {
                ToastUtil.showToast(CardRecordSummaryActivity.this, getString(R.string.ysai_task_wait_tip));
            }

            @Override
            public void onSuccess() {
                viewModel.startQueryTaskResult();
            }

            @Override
            public void onFail(String errorMsg) {
                showMsgDialog(false, errorMsg);
            }

            @Override
            public void onEstimatedCost(int milliseconds) {

            }
        });
    }

    private void generateMindMap() {
        // Same one-task guard as textSummary. It is used both by the tab and by the regenerate
        // confirmation.
        if (viewModel.isInMindMap()) {
            ToastUtil.showToast(this, getString(R.string.ysai_task_wait_tip));
            return;
        }

        viewModel.generateMindMap(new CardRecordSummaryViewModel.MindMapCallback() {
            @Override
            public void onStart() {
                ToastUtil.showToast(CardRecordSummaryActivity.this, getString(R.string.ysai_task_wait_tip));
            }

            @Override
            public void onSuccess() {
                viewModel.startQueryMindMapResult();
            }

            @Override
            public void onFail(String errorMsg) {
                showMsgDialog(false, errorMsg);
            }

            @Override
            public void onEstimatedCost(int milliseconds) {

            }
        });
    }

    /**
     * PROCESSING shows a loading tip in the rendered view, clears the editor and switches to the
     * summary tab. FAILED shows the failure text. Null and any other state leave the views as they
     * are; the text itself comes from the summary observer.
     */
    private void updateSummaryStatus(CardRecordSummaryViewModel.SummaryStatus status) {
        if (status == null) {
            return;
        }
        switch (status) {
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

    /**
     * Works like updateSummaryStatus but on the mind map label. SUCCESS clears the placeholder so
     * that only the web view content remains.
     */
    private void updateMindMapStatus(CardRecordSummaryViewModel.SummaryStatus status) {
        if (status == null) {
            return;
        }
        switch (status) {
            case SUCCESS:
                binding.tvMindMap.setText("");
                break;
            case PROCESSING:
                binding.tvMindMap.setText(R.string.ysai_summary_loading_tip);
                selectType(ShowType.MIND_MAP);
                break;
            case FAILED:
                binding.tvMindMap.setText(R.string.ysai_summary_failed);
                break;
        }
    }

    /**
     * The isAdded guard keeps the sheet from being shown twice. On confirm, the audio path is read
     * from LiveData at that moment; if there is none, nothing happens.
     */
    private void showTranscribeBottomSheet() {
        if (transcribeBottomSheet.isAdded()) {
            return;
        }
        transcribeBottomSheet.setOnDialogClickListener(new TranscribeLangBottomSheet.OnDialogClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(LanguageListItem selectedLang) {
                String audioFilePath = viewModel.getAudioFilePathLiveData().getValue();
                if (StringUtil.isNullOrEmpty(audioFilePath)) {
                    return;
                }
                startTranscribe(audioFilePath, selectedLang.getLang());
            }
        });
        transcribeBottomSheet.show(getSupportFragmentManager(), TAG);
    }

    private void startTranscribe(String filePath, String lang) {
        // The loading dialog stays from onStart until success or failure. onEstimatedCost rewrites
        // its text to add the remaining time, formatted by DateUtil.
        viewModel.transcribeAudio(filePath, lang, new CardRecordSummaryViewModel.TranscriptionCallback() {
            @Override
            public void onStart() {
                showLoadingDialog();
                setLoadingDialogText(getString(R.string.ysai_audio_file_trans_tip));
            }

            @Override
            public void onSuccess() {
                hideLoadingDialog();
                showMsgDialog(true, "转写成功");
                // The view changes go through runOnUiThread, so they run on the main thread
                // whichever thread calls the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.btnTranscribe.setVisibility(View.GONE);
                        binding.ivTranscription.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                hideLoadingDialog();
                showMsgDialog(false, errorMsg);
            }

            @Override
            public void onEstimatedCost(int milliseconds) {
                setLoadingDialogText(getString(R.string.ysai_audio_file_trans_tip) + "\n" + getString(R.string.ysai_time_left, DateUtil.convertMillisecondsToHHMMSS(milliseconds)));
            }
        });
    }

    /**
     * Shared by the summary tab and the re-summarize menu item. Cancelling returns to the
     * transcript tab only when no summary exists, so an empty summary tab is not left open.
     */
    private void showTemplateSelectDialog() {
        if (templateSelectBottomSheet.isAdded()) {
            return;
        }
        templateSelectBottomSheet.setOnDialogClickListener(new TemplateSelectBottomSheet.OnDialogClickListener() {
            @Override
            public void onConfirm(TemplateItem selectedTemplate) {
                int templateId = selectedTemplate.getTemplateId();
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
     * The play button's selected state follows playback: it is set on start and cleared on pause
     * and completion. Start, seek complete and each progress update refresh the time label and the
     * transcript highlight.
     */
    private void initPlayer() {

        mediaPlayerUtil.setOnMediaPlayerEventListener(new MediaPlayerUtil.OnMediaPlayerEventListener() {
            @Override
            public void onPrepared() {
                LogUtil.debug(TAG, "onPrepared");

                int duration = mediaPlayerUtil.getDuration();
                binding.tvDuration.setText(DateUtil.convertMillisecondsToHHMMSS(duration));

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
                // Because of this call, every seek also starts playback, whether it comes from the
                // seek bar or from a transcript click.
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
     * Finds the first part whose time is later than the current position; that is the part being
     * played. Example: with times 5000, 12000 and 20000, position 7000 gives index 1. Position
     * 25000 matches no part, so the highlight stays as it was. Highlighting and scrolling happen
     * only on the transcript tab.
     */
    private void updatePlaybackProgress() {
        long currentPosition = mediaPlayerUtil.getCurrentPosition();
        binding.tvNowDuration.setText(DateUtil.convertMillisecondsToHHMMSS(currentPosition));

        // 计算当前播放时间对应的文本条目
        List<RecordPartListItem> items = recordPartListAdapter.getCurrentList();
        int newPlayingPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            RecordPartListItem partTime = items.get(i);
            if (currentPosition < partTime.getTime()) {
                newPlayingPosition = i;
                break;
            }
        }

        if (newPlayingPosition != -1 && showType == ShowType.ORIGIN) {
            // 更新播放位置
            recordPartListAdapter.setPlayingPosition(newPlayingPosition);
            // 播放位置不可见时滚动到该位置
            LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvContent.getLayoutManager();
            if (layoutManager != null) {
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Scrolls only when the playing part is outside the visible range, and puts it at
                // the top; a part already on screen does not move the list.
                if (newPlayingPosition < firstVisiblePosition || newPlayingPosition > lastVisiblePosition) {
                    layoutManager.scrollToPositionWithOffset(newPlayingPosition, 0);
                }
            }
        }

    }


    /**
     * Not cancelable, so the dialog stays until hideLoadingDialog runs.
     */
    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) {
            return;
        }
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }


    /**
     * runOnUiThread makes the text update happen on the main thread whoever the caller is.
     */
    private void setLoadingDialogText(String msg) {
        runOnUiThread(() -> loadingDialogFragment.setLoadingText(msg));
    }

    /**
     * Dismisses only a dialog that is actually shown.
     */
    private void hideLoadingDialog() {
        if (!loadingDialogFragment.isAdded()) {
            return;
        }
        loadingDialogFragment.dismiss();
    }

    /**
     * Clears all three tabs and containers first and then enables the chosen one, so exactly one
     * container is visible after each call. The empty-state image is swapped to match the tab.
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
                binding.ivTranscription.setImageResource(R.drawable.ai_image_empty);
                break;
            case SUMMARY:
                binding.tvTextSummary.setSelected(true);
                binding.svSummary.setVisibility(View.VISIBLE);
                binding.ivTranscription.setImageResource(R.drawable.ai_image_empty_summary);
                break;
            case MIND_MAP:
                binding.tvTextMindMap.setSelected(true);
                binding.llMindMap.setVisibility(View.VISIBLE);
                binding.ivTranscription.setImageResource(R.drawable.ai_image_empty_mindmap);
                break;
        }
    }


    /**
     * Embeds the markdown in a single-quoted JavaScript string. Backslashes are doubled first, so
     * the escapes added next are not doubled again. Then quotes become \', line feeds become \n
     * and carriage returns are dropped. Example: a'b, a line feed and c become a\'b\nc inside the
     * quotes. Both views get the same map and the dark theme, each call queued through post on its
     * view.
     */
    public void updateMarkmap(String markdown) {
        if (StringUtil.isNullOrEmpty(markdown)) {
            return;
        }
        String newMarkdown = markdown.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "");
        binding.wvMindMap.post(() -> binding.wvMindMap.evaluateJavascript("updateMarkmap('" + newMarkdown + "')", null));
        binding.wvMindMapHide.post(() -> binding.wvMindMapHide.evaluateJavascript("updateMarkmap('" + newMarkdown + "')", null));
        binding.wvMindMap.post(() -> binding.wvMindMap.evaluateJavascript("setMarkmapTheme('" + "dark" + "','" + false + "')", null));
        binding.wvMindMapHide.post(() -> binding.wvMindMapHide.evaluateJavascript("setMarkmapTheme('" + "dark" + "','" + false + "')", null));

    }

    /**
     * Reuses the shared message dialog with a success or failure icon and no cancel button. Both
     * callbacks do nothing, so the dialog only informs.
     */
    private void showMsgDialog(boolean isSuccess, String msg) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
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
     * Each item in the popup dismisses the popup before it opens its dialog or runs its export.
     */
    private void showMorePop(View anchor) {
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.ai_popup_record, null);
        PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);

        TextView tvRename = bubbleLayout.findViewById(R.id.tv_rename);
        TextView tvDelete = bubbleLayout.findViewById(R.id.tv_delete);
        TextView tvReSummary = bubbleLayout.findViewById(R.id.tv_re_summary);
        TextView tvExportAudio = bubbleLayout.findViewById(R.id.tv_export_audio);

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

        TextView tvReMindMap = bubbleLayout.findViewById(R.id.tv_re_mindmap);
        tvReMindMap.setOnClickListener(v -> {
            popupWindow.dismiss();
            showReMindMapDialog();
        });

        tvExportAudio.setOnClickListener(v -> {
            popupWindow.dismiss();
            exportAudio();
        });

        TextView tvExportMindMap = bubbleLayout.findViewById(R.id.tv_export_mindmap);
        tvExportMindMap.setOnClickListener(v -> {
            popupWindow.dismiss();
            exportMindMap();
        });

        // The anchor's window position places the popup just below it: y is the anchor's top plus
        // its height. Because of Gravity.END, x is 8 dp in from the right edge, and the arrow sits
        // 95 dp along the bubble.
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        bubbleLayout.setArrowDirection(ArrowDirection.TOP);

        // 设置箭头位置
        int arrowPosition = DisplayUtil.dpToPx(this, 95f);
        bubbleLayout.setArrowPosition(arrowPosition);

        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.END,
                DisplayUtil.dpToPx(this, 8f),
                anchor.getHeight() + location[1]);
    }

    /**
     * Shares the audio file itself with a generic MIME type. Without a path, only a toast is
     * shown. The share callbacks do nothing.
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
            public void onError(String error) {

            }
        });
    }


    /**
     * Empty input is ignored. Otherwise the name is saved through the view model and shown in the
     * title at once.
     */
    private void showRecordNameDialog() {
        if (editDialogFragment.isAdded()) {
            return;
        }
        editDialogFragment.setTitle(getString(R.string.ysai_record_name));
        editDialogFragment.setHintText(getString(R.string.ysai_please_input_record_name));
        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String text) {
                if (StringUtil.isNullOrEmpty(text)) {
                    return;
                }
                viewModel.editRecordName(text);
                binding.tvTitle.setText(text);
            }
        });
        editDialogFragment.show(getSupportFragmentManager(), TAG);

    }

    /**
     * The confirm dialogs reuse msgDialogFragment, so each one sets the title, message, cancel
     * button and icon (0 for none) again. Confirming deletes the record through the view model and
     * closes the screen.
     */
    private void showDeleteDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                viewModel.deleteRecord();
                finish();
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Confirming calls generateMindMap, which still refuses to start while a mind map task is
     * running.
     */
    private void showReMindMapDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_re_mindmap_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                generateMindMap();
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }


    /**
     * Confirming opens the template picker; the chosen template starts a new summary through
     * textSummary(int).
     */
    private void showReSummaryDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_re_summary_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                showTemplateSelectDialog();
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Needs an existing mind map. The capture is posted on wvMindMapHide, so it runs after work
     * already queued on that view, such as the updateMarkmap calls. The page is drawn over a black
     * background into a bitmap the size of the view.
     */
    private void exportMindMap() {

        if (!viewModel.isMindMap()) {
            ToastUtil.showToast(this, getString(R.string.ysai_please_mindmap_first));
            return;
        }

        binding.wvMindMapHide.post(() -> {
            Bitmap bitmap;
            bitmap = Bitmap.createBitmap(binding.wvMindMapHide.getWidth(),
                    binding.wvMindMapHide.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            binding.wvMindMapHide.draw(canvas);
            saveAndShareBitmap(bitmap);
        });
    }

    /**
     * Writes a full-quality PNG to the app's external files directory and then shares it. The file
     * is named with the current time in milliseconds, so later exports do not overwrite earlier
     * ones. Any exception while writing or sharing is logged and shown as a failure toast.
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
                public void onError(String error) {
                    ToastUtil.showToast(CardRecordSummaryActivity.this, error);
                }
            });
        } catch (Exception e) {
            LogUtil.error(TAG, "exportMindMap error " + e.getMessage());
            ToastUtil.showToast(this, getString(R.string.ysai_export_mindmap_fail));
        }
    }

    /**
     * Copies what belongs to the current tab. Each case first checks that its content exists and
     * otherwise tells the user to create it first. The clip label is empty.
     */
    private void copyText() {
        String originText = viewModel.getOriginText();
        String summary = viewModel.getSummaryLiveData().getValue();
        String mindMap = viewModel.getMindMapLiveData().getValue();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        switch (showType) {
            case ORIGIN:
                if (!viewModel.isHasOriginText()) {
                    ToastUtil.showToast(this, getString(R.string.ysai_please_transcribe_first));
                    return;
                }
                clipboard.setPrimaryClip(ClipData.newPlainText("", originText));
                ToastUtil.showToast(this, getString(R.string.ysai_copied_original_text));
                break;
            case SUMMARY:
                if (!viewModel.isSummary()) {
                    ToastUtil.showToast(this, getString(R.string.ysai_please_summary_first));
                    return;
                }
                clipboard.setPrimaryClip(ClipData.newPlainText("", summary));
                ToastUtil.showToast(this, getString(R.string.ysai_copied_summary));
                break;
            case MIND_MAP:
                if (!viewModel.isMindMap()) {
                    ToastUtil.showToast(this, getString(R.string.ysai_please_mindmap_first));
                    return;
                }
                clipboard.setPrimaryClip(ClipData.newPlainText("", mindMap));
                ToastUtil.showToast(this, getString(R.string.ysai_copied_map_mind));
                break;
        }

    }

}
