/*
 * Opens the module's screens under Robolectric and checks what they show: the drawing screen's
 * title, saved interpretations and recordings loaded into lists and detail pages, deleting a
 * recording through its confirm dialog, a web page with its title, the log file list, and the
 * device picker handing back the tapped earphone. Rows are first written through DatabaseManager
 * and awaited on its callback. The screen is then opened and the main looper is run until the
 * adapter fills, because the loads finish off the main thread.
 */
package com.selviro.ai.ui;

import static com.selviro.ai.ui.AiUiTestSupport.awaitIdle;
import static com.selviro.ai.ui.AiUiTestSupport.open;
import static com.selviro.ai.ui.AiUiTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selviro.ai.R;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.database.entity.SimulInterpInfoEntity;
import com.selviro.ai.manager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The AI screens open with their layouts and texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selviro.ai"})
public class AIScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Database callbacks come from its worker thread; this waits for the one started by action.
     */
    private static <R> R await(java.util.function.Consumer<DatabaseManager.IDataCallback<R>> action) throws InterruptedException {
        // The callback counts this down once. The test thread blocks on the latch rather than on
        // the looper, because the callback runs on the database's own thread.
        java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        // A one-slot array carries the callback's value out of the lambda. The latch's countDown
        // and await pair makes that write visible to the test thread.
        Object[] result = new Object[1];
        action.accept(data -> {
            result[0] = data;
            latch.countDown();
        });
        // If no callback arrives within 30 seconds, the test fails here instead of hanging.
        assertTrue(latch.await(30, java.util.concurrent.TimeUnit.SECONDS));
        // Whatever the callback delivered is returned, null included; the delete test relies on
        // that to see a row is gone.
        @SuppressWarnings("unchecked") R r = (R) result[0];
        return r;
    }

    @Test
    public void aiDraw_opensWithItsTitle() {
        AIDrawActivity activity = open(AIDrawActivity.class);
        // The title must read the draw string, and the listen icon must stay hidden on this
        // screen.
        assertEquals(activity.getString(R.string.ysai_ai_draw), text(activity, R.id.tv_title));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_listen).getVisibility());
    }

    @Test
    public void simulInterpList_showsSavedInterpretation_andOpensIt() throws Exception {
        SimulInterpInfoEntity entity = new SimulInterpInfoEntity();
        entity.setTitle("");
        entity.setStartTime(1_700_000_000_000L);
        entity.setSrcLanguage("cn");
        entity.setTranLanguage("en");
        // The stored data holds one sentence, so the show screen below is expected to list exactly
        // one row.
        entity.setData("[{\"sid\":\"s1\",\"src\":\"你好\",\"tran\":\"Hello\"}]");
        // The new row's id comes back through the callback and is passed later as the show
        // screen's id extra.
        long id = await(cb -> DatabaseManager.getInstance().addSimulInterpInfo(entity, cb));

        SimulInterpListActivity list = open(SimulInterpListActivity.class);
        androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.rv_content);
        // The list loads on the database thread, so the looper runs until the single saved row
        // appears. Only then is the empty placeholder expected to be gone.
        awaitIdle(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.ll_no_record).getVisibility());

        Intent show = new Intent(app, SimulInterpShowActivity.class).putExtra("id", id);
        SimulInterpShowActivity activity = open(show, SimulInterpShowActivity.class);
        androidx.recyclerview.widget.RecyclerView content = activity.findViewById(R.id.rv_content);
        awaitIdle(() -> content.getAdapter().getItemCount() == 1);
    }

    @Test
    public void recordList_deletesARowThroughItsConfirmDialog() throws Exception {
        RecordInfoEntity entity = new RecordInfoEntity();
        entity.setTitle("Old memo");
        entity.setAddTime(System.currentTimeMillis());
        long id = await(cb -> DatabaseManager.getInstance().addRecordInfo(entity, cb));

        RecordListActivity list = open(RecordListActivity.class);
        androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.rv_content);
        // The adapter's current list is read afresh on each call, so the waits below see the rows
        // as they stand after each reload.
        java.util.function.Supplier<java.util.List<com.selviro.ai.data.CardRecordListItem>> rows = ((com.selviro.ai.ui.adapter.CardRecordListAdapter) rv.getAdapter())::getCurrentList;
        // The newest recording is the first row.
        awaitIdle(() -> !rows.get().isEmpty() && rows.get().get(0).getId() == id);
        // Row 0 is clicked only after the wait has confirmed it holds this recording, so the
        // delete reaches the right row.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals(list.getString(R.string.ysai_delete_confirm_tip), AiUiTestSupport.awaitDialogMessage(list));
        // Index 0 is taken as the confirm dialog, which the test expects to be the list screen's
        // only fragment at this point.
        com.selviro.ai.ui.dialog.MsgDialogFragment confirm = (com.selviro.ai.ui.dialog.MsgDialogFragment) list.getSupportFragmentManager().getFragments().get(0);
        confirm.getDialog().findViewById(R.id.tv_ok).performClick();
        // The test waits until no row carries the id, then asks the database directly and expects
        // null.
        awaitIdle(() -> rows.get().stream().noneMatch(row -> row.getId() == id));
        RecordInfoEntity gone = await(cb -> DatabaseManager.getInstance().getRecordInfo(id, cb));
        assertEquals(null, gone);
    }

    @Test
    public void recordSummary_showsTheRecordingsNameAndTranscript() throws Exception {
        RecordInfoEntity entity = new RecordInfoEntity();
        entity.setTitle("Weekly meeting");
        entity.setAddTime(1_700_000_000_000L);
        entity.setTextData("We agreed on the plan.");
        // The list data holds one part, matching the single transcript row awaited on the summary
        // screen.
        entity.setListData("[{\"pid\":\"p1\",\"text\":\"We agreed on the plan.\",\"time\":1000,\"role\":0}]");
        long id = await(cb -> DatabaseManager.getInstance().addRecordInfo(entity, cb));

        RecordSummaryActivity activity = open(new Intent(app, RecordSummaryActivity.class).putExtra("id", id), RecordSummaryActivity.class);
        // The title appears only after the record has been read, so the test waits for it rather
        // than asserting at once.
        awaitIdle(() -> "Weekly meeting".equals(text(activity, R.id.tv_title)));
        androidx.recyclerview.widget.RecyclerView parts = activity.findViewById(R.id.rv_content);
        awaitIdle(() -> parts.getAdapter().getItemCount() == 1);
    }

    @Test
    public void web_loadsTheGivenPageWithItsTitle() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", "http://127.0.0.1/page").putExtra("title", "DeepSeek");
        WebActivity activity = open(intent, WebActivity.class);
        assertEquals("DeepSeek", text(activity, R.id.tv_title));
        // The URL extra is checked on the WebView's shadow, which records the last loaded address
        // without fetching it.
        assertEquals("http://127.0.0.1/page", org.robolectric.Shadows.shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void logFiles_listTheModulesLogs() throws Exception {
        // Lines are written on the log thread; the day's file exists once one has been written.
        com.selviro.ai.util.LogUtil.info("AIScreensTest", "log files listed");
        awaitIdle(() -> !com.selviro.ai.util.LogUtil.getLogFiles().isEmpty());
        LogFileActivity activity = open(LogFileActivity.class);
        androidx.recyclerview.widget.RecyclerView rv = activity.findViewById(R.id.rv_content);
        // Each log file the utility reports is expected to become one row.
        assertEquals(com.selviro.ai.util.LogUtil.getLogFiles().size(), rv.getAdapter().getItemCount());
    }

    @Test
    public void deviceChoice_listsEarphonesThroughTheDataBoundRow_andHandsOnThePickedOne() {
        AIDrawActivity activity = open(AIDrawActivity.class);
        com.selviro.ai.data.DeviceListItem earphone = new com.selviro.ai.data.DeviceListItem();
        earphone.setDeviceName("Buds Pro");
        earphone.setMac("AA:BB:CC:DD:EE:07");
        com.selviro.ai.ui.dialog.DeviceSelectDialogFragment dialog = new com.selviro.ai.ui.dialog.DeviceSelectDialogFragment();
        com.selviro.ai.data.DeviceListItem[] picked = new com.selviro.ai.data.DeviceListItem[1];
        // The dialog gets its single item before it is shown.
        dialog.setDeviceListItemList(java.util.Collections.singletonList(earphone));
        dialog.setOnDialogClick(new com.selviro.ai.ui.dialog.DeviceSelectDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(com.selviro.ai.data.DeviceListItem selectDeviceListItem) {
                picked[0] = selectDeviceListItem;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "device");
        // Showing commits a fragment transaction, and idling the main looper runs it so the dialog
        // and its list exist.
        ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView list = dialog.getDialog().findViewById(R.id.rv_content);
        // A RecyclerView creates row views only during layout, so the list is measured and laid
        // out by hand at 600 by 600 before child 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        View row = list.getChildAt(0);
        assertEquals("Buds Pro", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("AA:BB:CC:DD:EE:07", ((TextView) row.findViewById(R.id.tv_mac)).getText().toString());

        // Tapping the row picks it, and OK then passes that item to onConfirm.
        row.performClick();
        dialog.getDialog().findViewById(R.id.tv_ok).performClick();
        // The same item object that was handed to the dialog is expected back.
        assertEquals(earphone, picked[0]);
    }
}
