/*
 * Checks that a summary requested for a stored recording is accepted at once but held as a pending
 * task, not shown. It is delivered to LiveData and written back to the database only after the
 * view model queries the result. The test inserts a record through DatabaseManager and loads it
 * into RecordSummaryViewModel by id. It then calls textSummary and checks the pending state, calls
 * startQueryTaskResult, and polls the database until the saved summary equals the shown one. setUp
 * and tearDown switch a translation setting on the SettingsManager singleton and back, so other
 * tests see it unchanged.
 */
package com.selviro.ai.viewmodel;

import static com.selviro.ai.ui.AiUiTestSupport.awaitIdle;
import static com.selviro.ai.ui.AiUiTestSupport.awaitKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selviro.ai.constant.SolTemplate;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A recording's summary is a task for the language model: it is delivered and saved only while the
 * summary screen asks for it, and kept until then.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryViewModelTest {

    @Before
    public void setUp() throws Exception {
        awaitKeys();
        SettingsManager.getInstance().setUseMicrosoftTranslation(true);
    }

    @After
    public void tearDown() {
        SettingsManager.getInstance().setUseMicrosoftTranslation(false);
    }

    @Test
    public void summaryFinishedWhileAway_isDeliveredAndSavedWhenAskedFor() {
        RecordInfoEntity record = new RecordInfoEntity();
        record.setTitle("Standup");
        record.setTextData("Ship the release on Friday.");
        AtomicReference<Long> id = new AtomicReference<>();
        // The new row id arrives through the callback, off the test thread; the wait below blocks
        // on it.
        DatabaseManager.getInstance().addRecordInfo(record, id::set);
        awaitIdle(() -> id.get() != null);

        RecordSummaryViewModel viewModel = new RecordSummaryViewModel();
        viewModel.setId(id.get());
        // Loading is asynchronous; the origin text equal to the stored text shows the record has
        // loaded.
        viewModel.fetchRecordInfo();
        awaitIdle(() -> "Ship the release on Friday.".equals(viewModel.getOriginText()));

        AtomicReference<String> accepted = new AtomicReference<>();
        viewModel.textSummary(SolTemplate.GENERAL, new SummaryViewModel.SummaryCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                accepted.set("ok");
            }

            @Override
            public void onFail(String msg) {
                accepted.set(msg);
            }

            @Override
            public void onEstimatedCost(int estimatedCostInMillis) {
            }
        });
        // Asserted right after the call, so onSuccess must have run before textSummary returned.
        assertEquals("ok", accepted.get());
        // Nobody asks for the result yet: it is kept as pending, not shown.
        awaitIdle(viewModel::hasPendingTask);
        assertFalse(viewModel.isInSummary());
        String shown = viewModel.getSummaryLiveData().getValue();
        assertTrue(shown == null || shown.isEmpty());

        // The screen now asks for the result; the pending task is delivered to the summary
        // LiveData.
        viewModel.startQueryTaskResult();
        awaitIdle(() -> viewModel.getSummaryLiveData().getValue() != null && !viewModel.getSummaryLiveData().getValue().isEmpty());
        assertTrue(viewModel.getSummaryLiveData().getValue().contains("Ship the release on Friday."));
        // The status LiveData moves to SUCCESS together with the text, and the pending flag is
        // cleared.
        assertEquals(SummaryViewModel.SummaryStatus.SUCCESS, viewModel.getSummaryStatusLiveData().getValue());
        assertFalse(viewModel.hasPendingTask());

        // Saved from the database worker thread; read back until it is there.
        String summary = viewModel.getSummaryLiveData().getValue();
        AtomicReference<String> saved = new AtomicReference<>();
        awaitIdle(() -> {
            // Each poll starts a fresh read, but the comparison uses whatever the previous read's
            // callback stored, so a match can show up one round later.
            DatabaseManager.getInstance().getRecordInfo(id.get(), info -> saved.set(info == null ? null : info.getSummaryData()));
            return summary.equals(saved.get());
        }, () -> "saved: " + saved.get() + " / shown: " + summary);
    }

}
