/*
 * Keeps the loaded record's fields in LiveData and runs two independent Task instances, one for
 * summaries and one for mind maps. The order of calls is setId, then fetchRecordInfo; the
 * subclass's fetchRecordInfo then calls onRecordLoaded, which posts every field and may convert
 * PCM audio on a background thread. textSummary and generateMindMap send a prompt followed by the
 * transcript to the model. A finished result or error is saved and posted only while that task is
 * being queried, between its startQuery and stopQuery calls. onCleared stops both models.
 */
package com.selviro.ai.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.ai.R;
import com.selviro.ai.constant.SolTemplate;
import com.selviro.ai.data.LLMData;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.model.LLMModel;
import com.selviro.ai.model.LLMModelImplGptAzure;
import com.selviro.ai.model.LLMModelImplIfApi;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * Common part of the summary screens (recording, card recording, call transcript): the record's
 * transcript, audio, name, summary and mind map. A summary or mind map is a task for the language
 * model of the AI platform: the template prompt plus the transcript. The task runs once; its
 * result is delivered (and saved) while the screen queries it, and kept pending while it does not.
 * Subclasses read and write their own kind of record; P is the type of its transcript parts.
 */
public abstract class SummaryViewModel<P> extends ViewModel {

    private static final String TAG = "SummaryViewModel";
    /**
     * This is joined to the transcript with a blank line in between, the same way the template
     * prompt is joined for summaries.
     */
    private static final String MIND_MAP_PROMPT = "Turn the following transcript into a mind map written as Markdown: "
            + "one level-1 heading with the topic, then level-2 and level-3 headings for the main points and their details. "
            + "Use only information from the transcript and answer in the transcript's language. Output only the Markdown.";

    public enum SummaryStatus {
        PROCESSING, SUCCESS, FAILED
    }

    /**
     * onSuccess means the task was accepted; the result arrives through startQueryTaskResult.
     */
    public interface SummaryCallback {
        void onStart();

        void onSuccess();

        void onFail(String msg);

        void onEstimatedCost(int estimatedCostInMillis);
    }

    public interface MindMapCallback {
        void onStart();

        void onSuccess();

        void onFail(String msg);

        void onEstimatedCost(int estimatedCostInMillis);
    }

    /**
     * Stays -1 until setId is called. Subclasses pass it to every database call, so setId must
     * come before fetchRecordInfo or any save.
     */
    protected long id = -1;
    /**
     * The transcript. It is empty until a record is loaded, and both tasks refuse to start while
     * it is empty.
     */
    protected String originText = "";

    private final MutableLiveData<List<P>> recordPartListLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> summaryLiveData = new MutableLiveData<>();
    private final MutableLiveData<SummaryStatus> summaryStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> mindMapLiveData = new MutableLiveData<>();
    private final MutableLiveData<SummaryStatus> mindMapStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> recordNameLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> audioFilePathLiveData = new MutableLiveData<>();
    /**
     * Starts as false. It is true only while a PCM file is being converted to AAC.
     */
    private final MutableLiveData<Boolean> audioConvertingLiveData = new MutableLiveData<>(false);

    /**
     * A delivered summary is written through saveSummary, so the record keeps the latest generated
     * text.
     */
    private final Task summaryTask = new Task(summaryLiveData, summaryStatusLiveData) {
        @Override
        void save(String result) {
            saveSummary(result);
        }
    };
    private final Task mindMapTask = new Task(mindMapLiveData, mindMapStatusLiveData) {
        @Override
        void save(String result) {
            saveMindMap(result);
        }
    };

    /**
     * One language-model request and its result. The result is held until the screen queries it.
     */
    private abstract static class Task {
        private final MutableLiveData<String> resultLiveData;
        private final MutableLiveData<SummaryStatus> statusLiveData;
        /**
         * Replaced on every start, so clean only reaches the model created most recently.
         */
        private LLMModel llmModel;
        /**
         * True from start until a final result or an error arrives. While it is true, a second
         * start is refused.
         */
        private boolean running;
        /**
         * Set by the screen. While it is false, a finished result or error waits in the pending
         * fields.
         */
        private boolean querying;
        /**
         * Holds one undelivered result. start clears it, so starting a new request discards
         * anything not yet delivered.
         */
        private String pendingResult;
        private String pendingError;

        Task(MutableLiveData<String> resultLiveData, MutableLiveData<SummaryStatus> statusLiveData) {
            this.resultLiveData = resultLiveData;
            this.statusLiveData = statusLiveData;
        }

        abstract void save(String result);

        /**
         * Returns false without changing anything while a request is in flight. Otherwise it
         * clears old pending values, builds a fresh model, connects that model's listeners to this
         * task and posts PROCESSING before sending the prompt. Being synchronized with the
         * callbacks keeps running consistent between threads.
         */
        synchronized boolean start(String prompt) {
            if (running) {
                return false;
            }
            running = true;
            pendingResult = null;
            pendingError = null;
            // The backend is chosen again on each start, so a changed setting applies from the
            // next request onward.
            llmModel = SettingsManager.getInstance().isUseMsTranslation() ? new LLMModelImplGptAzure() : new LLMModelImplIfApi();
            llmModel.setLLMTextListener(this::onResult);
            llmModel.setErrorListener(errorMsg -> onError(errorMsg.toString()));
            statusLiveData.postValue(SummaryStatus.PROCESSING);
            llmModel.chat(prompt);
            return true;
        }

        private synchronized void onResult(LLMData data) {
            // Only the final result (state 2) ends the task.
            if (data == null || data.getState() != 2) {
                return;
            }
            running = false;
            // Only the complete final text is kept; earlier partial states are never posted.
            pendingResult = data.getText();
            deliver();
        }

        private synchronized void onError(String msg) {
            // Clearing running lets the user start the task again after a failure.
            running = false;
            pendingError = msg;
            deliver();
        }

        /**
         * This method is not synchronized itself, but it is called only from synchronized methods,
         * so it always runs under the task's lock.
         */
        private void deliver() {
            if (!querying) {
                return;
            }
            if (pendingResult != null) {
                // Saving before posting means the stored record already holds the text by the time
                // observers see SUCCESS.
                save(pendingResult);
                resultLiveData.postValue(pendingResult);
                statusLiveData.postValue(SummaryStatus.SUCCESS);
                // Each pending value is cleared once it is posted, so a later startQuery cannot
                // deliver it a second time.
                pendingResult = null;
            } else if (pendingError != null) {
                LogUtil.error(TAG, "task failed " + pendingError);
                statusLiveData.postValue(SummaryStatus.FAILED);
                pendingError = null;
            }
        }

        /**
         * Delivers anything that finished while the screen was not querying. For example, if a
         * result arrives with querying false, it is held; the next startQuery saves it, posts it
         * and posts SUCCESS.
         */
        synchronized void startQuery() {
            querying = true;
            deliver();
        }

        synchronized void stopQuery() {
            querying = false;
        }

        /**
         * True for a finished but undelivered result or error, and false while the request is
         * still running.
         */
        synchronized boolean hasPending() {
            return pendingResult != null || pendingError != null;
        }

        synchronized boolean isRunning() {
            return running;
        }

        synchronized void clean() {
            if (llmModel != null) {
                llmModel.stopChat();
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the chats of both models when the ViewModel is cleared.
        summaryTask.clean();
        mindMapTask.clean();
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Loads the record with the id set before; see onRecordLoaded.
     */
    public abstract void fetchRecordInfo();

    public abstract void editRecordName(String name);

    public abstract void deleteRecord();

    protected abstract void saveSummary(String summary);

    protected abstract void saveMindMap(String mindMap);

    /**
     * Saves a summary the user edited.
     */
    public void saveRecordInfoSummary(String summary) {
        // Saves first, then posts. Unlike a task result, this leaves the summary status unchanged.
        saveSummary(summary);
        summaryLiveData.postValue(summary);
    }

    /**
     * Posts a loaded record. An audio file still in PCM is converted to AAC first (16 kHz mono),
     * and the new path is handed to onAudioConverted.
     */
    protected void onRecordLoaded(String name, List<P> parts, String text, String summary, String mindMap, String audioPath) {
        // Null text, summary and mind map become empty strings, so the isSummary and isMindMap
        // checks and the task preconditions see an empty string rather than null.
        originText = StringUtil.nullToEmpty(text);
        recordNameLiveData.postValue(name);
        recordPartListLiveData.postValue(parts);
        summaryLiveData.postValue(StringUtil.nullToEmpty(summary));
        mindMapLiveData.postValue(StringUtil.nullToEmpty(mindMap));
        // Any path that does not end in ".pcm", including null or empty, is posted unchanged and
        // no conversion happens.
        if (StringUtil.isNullOrEmpty(audioPath) || !audioPath.endsWith(".pcm")) {
            audioFilePathLiveData.postValue(audioPath);
            return;
        }
        // Set before the thread starts, so observers see the converting state before any path is
        // posted.
        audioConvertingLiveData.postValue(true);
        new Thread(() -> {
            // Swaps the four-character suffix. For example, "/a/rec.pcm" becomes "/a/rec.aac" in
            // the same directory.
            String aacPath = audioPath.substring(0, audioPath.length() - ".pcm".length()) + ".aac";
            String path = audioPath;
            // On success the PCM file is deleted and the subclass can store the new path. On
            // failure the PCM file is kept and its original path is posted.
            if (PcmToAacUtil.convertAudioFiles(audioPath, aacPath, 16000, 1)) {
                //noinspection ResultOfMethodCallIgnored
                new File(audioPath).delete();
                path = aacPath;
                onAudioConverted(aacPath);
            }
            // Cleared on both outcomes, and cleared before the final path is posted.
            audioConvertingLiveData.postValue(false);
            audioFilePathLiveData.postValue(path);
        }).start();
    }

    /**
     * The default does nothing. RecordSummaryViewModel overrides it to write the new path into its
     * row.
     */
    protected void onAudioConverted(String aacPath) {
    }

    protected void postRecordName(String name) {
        recordNameLiveData.postValue(name);
    }

    public String getOriginText() {
        return originText;
    }

    /**
     * An empty transcript fails before onStart is called. A summary that is already running fails
     * after onStart with the wait tip. onSuccess means only that the request was sent.
     */
    public void textSummary(int templateId, SummaryCallback callback) {
        if (StringUtil.isNullOrEmpty(originText)) {
            callback.onFail(ContextUtil.getAppContext().getString(R.string.ysai_please_transcribe_first));
            return;
        }
        callback.onStart();
        // The template prompt is looked up by its id and joined to the transcript with a blank
        // line.
        if (!summaryTask.start(SolTemplate.getTemplatePrompt(templateId) + "\n\n" + originText)) {
            callback.onFail(ContextUtil.getAppContext().getString(R.string.ysai_task_wait_tip));
            return;
        }
        callback.onSuccess();
    }

    /**
     * Follows the same sequence as textSummary, but uses the fixed mind-map prompt and its own
     * task. Because of that, it can run at the same time as a summary.
     */
    public void generateMindMap(MindMapCallback callback) {
        if (StringUtil.isNullOrEmpty(originText)) {
            callback.onFail(ContextUtil.getAppContext().getString(R.string.ysai_please_transcribe_first));
            return;
        }
        callback.onStart();
        if (!mindMapTask.start(MIND_MAP_PROMPT + "\n\n" + originText)) {
            callback.onFail(ContextUtil.getAppContext().getString(R.string.ysai_task_wait_tip));
            return;
        }
        callback.onSuccess();
    }

    /**
     * Controls only the summary task; the mind map has its own start and stop pair below.
     */
    public void startQueryTaskResult() {
        summaryTask.startQuery();
    }

    public void stopQueryTaskResult() {
        summaryTask.stopQuery();
    }

    public void startQueryMindMapResult() {
        mindMapTask.startQuery();
    }

    public void stopQueryMindMapResult() {
        mindMapTask.stopQuery();
    }

    public boolean hasPendingTask() {
        return summaryTask.hasPending();
    }

    public boolean hasPendingMindMapTask() {
        return mindMapTask.hasPending();
    }

    /**
     * Reports whether a request is in flight. isSummary, by contrast, reports whether any summary
     * text is currently held.
     */
    public boolean isInSummary() {
        return summaryTask.isRunning();
    }

    public boolean isInMindMap() {
        return mindMapTask.isRunning();
    }

    public boolean isSummary() {
        // Reads the last value that was set. A postValue whose dispatch to the main thread has not
        // happened yet is not seen.
        return !StringUtil.isNullOrEmpty(summaryLiveData.getValue());
    }

    public boolean isMindMap() {
        return !StringUtil.isNullOrEmpty(mindMapLiveData.getValue());
    }

    public MutableLiveData<List<P>> getRecordPartListLiveData() {
        return recordPartListLiveData;
    }

    public MutableLiveData<String> getSummaryLiveData() {
        return summaryLiveData;
    }

    public MutableLiveData<SummaryStatus> getSummaryStatusLiveData() {
        return summaryStatusLiveData;
    }

    public MutableLiveData<String> getMindMapLiveData() {
        return mindMapLiveData;
    }

    public MutableLiveData<SummaryStatus> getMindMapStatusLiveData() {
        return mindMapStatusLiveData;
    }

    public MutableLiveData<String> getRecordNameLiveData() {
        return recordNameLiveData;
    }

    public MutableLiveData<String> getAudioFilePathLiveData() {
        return audioFilePathLiveData;
    }

    public MutableLiveData<Boolean> getAudioConvertingLiveData() {
        return audioConvertingLiveData;
    }
}
