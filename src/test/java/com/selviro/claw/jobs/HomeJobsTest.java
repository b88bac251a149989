/*
 * Drives the home screen for one signed-in user on the ALIBABA backend. Two memories are first
 * created directly through ClawBusinessManager.rpc, before any activity opens. The entry activity
 * then routes to home, and the test reads home's feature cards and recent-updates section. Marking
 * the updates read is checked twice: on screen, and by a fresh stats RPC. Finally, the first
 * memory's returned id opens the memory detail page.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.ClawEntryActivity;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.ui.ClawHomeActivity;
import com.selviro.claw.ui.home.ClawHomeMemoryDetailActivity;
import com.selviro.claw.ui.home.ClawHomeMessagesView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Home on ALIBABA against the gateway stand-in: the cards count what the user has, the recent
 * updates list the new creations, and marking them read clears them on the server and on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeJobsTest {
    /**
     * Signed-in session for this test's user; a new one is built before each test and closed after
     * it.
     */
    private ClawSession session;

    @Before
    public void setUp() {
        // Signs in as home-user and selects the ALIBABA backend before any RPC or activity runs in
        // the test.
        session = new ClawSession().signIn("home-user").alibaba();
    }

    @After
    public void tearDown() {
        // Closing here keeps one test's sign-in and backend choice from carrying into the next
        // test.
        session.close();
    }

    /**
     * Turns the callback RPC into a blocking call. The one-element array lets the lambda store the
     * reply, and await holds the test until it is set. An error comes back as text starting with
     * "error ", so a caller checking JSON sees a mismatch.
     */
    private static String create(String method, String json) {
        String[] reply = {null};
        ClawBusinessManager.rpc(method, json, (data, error) -> reply[0] = error == null ? data : "error " + error);
        ClawSession.await(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * Reads the summary text of the feature card at adapter position card. The test uses 0 for
     * schedules, 2 for memories and 4 for skills.
     */
    private static String summary(ClawHomeActivity home, int card) {
        RecyclerView features = home.findViewById(R.id.featureRecyclerView);
        return ((TextView) ClawSession.row(features, card).findViewById(R.id.tvFeatureSummary)).getText().toString();
    }

    @Test
    public void homeCountsNewCreationsAndMarksThemRead() {
        // The resolved id goes into each request body so the memories belong to the signed-in
        // user.
        String user = ClawBusinessManager.getResolvedUserId();
        // The first reply is kept because its memoryId opens the detail page at the end of the
        // test.
        String memory = create("rpcCreateMemory", "{\"user_id\":\"" + user
                + "\",\"_requestBody\":{\"title\":\"Tea\",\"content\":\"likes green tea\",\"category\":\"LIFE\"}}");
        // The second memory carries only content, with no title or category; its reply is not
        // needed.
        create("rpcCreateMemory", "{\"user_id\":\"" + user + "\",\"_requestBody\":{\"content\":\"runs on Sundays\"}}");

        // Launching the entry activity starts the next screen; session.next() hands over that
        // intent, and home is opened from it.
        Robolectric.buildActivity(ClawEntryActivity.class).setup();
        ClawHomeActivity home = ClawSession.open(session.next(), ClawHomeActivity.class);
        // The memory count arrives asynchronously, so the test waits on it. Once it reads 2, the
        // schedule card (0, none made) and the skill card (3, none added by the test) are asserted
        // directly.
        ClawSession.await(() -> summary(home, 2).equals("2 memories"));
        assertEquals("0 schedules", summary(home, 0));
        assertEquals("3 skills", summary(home, 4));

        ClawHomeMessagesView updates = home.findViewById(R.id.recentUpdatesSection);
        // Both creations are grouped into a single update message, and its collapsed description
        // mentions the count 2.
        ClawSession.await(() -> updates.messageCount() == 1);
        assertTrue(((TextView) updates.findViewById(R.id.tvCollapsedUpdateDesc)).getText().toString().contains("2"));
        // The section is expanded first so that the mark-all-read control clicked next can be
        // reached.
        updates.findViewById(R.id.ivExpandUpdates).performClick();
        updates.findViewById(R.id.markAllMessagesRead).performClick();
        // After mark-all-read the list empties, and the stats RPC shows the server-side total is
        // also 0, not just the screen.
        ClawSession.await(() -> updates.messageCount() == 0);
        assertTrue(create("rpcFetchOperationLogsStats", "{\"user_id\":\"" + user + "\"}").contains("\"total\":0"));

        // One memory opened by its id (as a memory message does) shows what was saved.
        String id = com.google.gson.JsonParser.parseString(memory).getAsJsonObject().get("memoryId").getAsString();
        // claw_memory_id is the extra the detail page reads. Content loads asynchronously and is
        // awaited; the title is then checked directly.
        ClawHomeMemoryDetailActivity detail = ClawSession.open(new Intent(session.app, ClawHomeMemoryDetailActivity.class)
                .putExtra("claw_memory_id", id), ClawHomeMemoryDetailActivity.class);
        ClawSession.await(() -> "likes green tea".equals(((TextView) detail.findViewById(R.id.memoryContent)).getText().toString()));
        assertEquals("Tea", ((TextView) detail.findViewById(R.id.memoryTitle)).getText().toString());
    }
}
