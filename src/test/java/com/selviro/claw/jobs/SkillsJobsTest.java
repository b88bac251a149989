/*
 * Walks the skills square from list to running skill. It waits for the category tabs and the full
 * skill list, taps the third tab and expects one skill, then opens that skill's detail. Starting
 * the skill from the detail must open a voice conversation sheet that carries the skill's id and
 * shows its example. text() reads a TextView inside a list row. noCallInFlight reads the business
 * instance's private coroutine scope by reflection and reports whether the scope still has child
 * jobs, which lets the test wait until the first list loads have settled.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.ui.ClawSkillsSquareDetailsActivity;
import com.selviro.claw.ui.ClawSkillsSquareListActivity;
import com.selviro.claw.ui.voice.ClawVoiceConversationSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The skills square against the gateway stand-in: category tabs, the list per category, a detail, starting the skill. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkillsJobsTest {
    /**
     * New for each test in setUp and closed in tearDown.
     */
    private ClawSession session;

    @Before
    public void setUp() {
        // Signs in as its own user and switches to the backend the skills come from.
        session = new ClawSession().signIn("skills-user").alibaba();
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Assumes the view with that id inside the row is a TextView; any other view type fails the
     * cast.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void browseByCategoryOpenADetailAndStartTheSkill() {
        ClawSkillsSquareListActivity square = ClawSession.open(
                new Intent(session.app, ClawSkillsSquareListActivity.class), ClawSkillsSquareListActivity.class);
        RecyclerView tabs = square.findViewById(R.id.rv_list_tab);
        RecyclerView skills = square.findViewById(R.id.rv_list);
        // The tabs' arrival loads all skills again; that answer is in before a tab is tapped, or it
        // would replace the tapped category's list.
        ClawSession.await(() -> tabs.getAdapter().getItemCount() == 3 && skills.getAdapter().getItemCount() == 3 && noCallInFlight());

        // Scrolls first so that row 2 is laid out and ClawSession.row can reach it.
        tabs.scrollToPosition(2);
        ClawSession.row(tabs, 2).findViewById(R.id.stv_text).performClick(); // 工作
        // Only one skill belongs to this category.
        ClawSession.await(() -> skills.getAdapter().getItemCount() == 1);
        assertEquals("会议纪要", text(ClawSession.row(skills, 0), R.id.tv_title));

        // Tapping the card starts the detail activity; session.next() returns that intent, and the
        // test then opens it itself.
        ClawSession.row(skills, 0).findViewById(R.id.scl_item).performClick();
        Intent next = session.next();
        assertEquals("skill-meeting", next.getStringExtra(ClawSkillsSquareDetailsActivity.EXTRA_SKILLS_ID));
        ClawSkillsSquareDetailsActivity detail = ClawSession.open(next, ClawSkillsSquareDetailsActivity.class);
        ClawSession.await(() -> "会议纪要".equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString()));
        assertEquals("整理会议要点与待办", ((TextView) detail.findViewById(R.id.stv_introduction)).getText().toString());

        // Audio permission is granted before the tap that starts the skill.
        shadowOf(session.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        detail.findViewById(R.id.sll_enter).performClick();
        // The sheet is added as a fragment. The wait ends once the fragment manager holds any
        // fragment, and the first fragment is taken as the sheet.
        ClawSession.await(() -> !detail.getSupportFragmentManager().getFragments().isEmpty());
        ClawVoiceConversationSheet sheet = (ClawVoiceConversationSheet) detail.getSupportFragmentManager().getFragments().get(0);
        // The sheet receives the skill's id in its arguments under skill_id.
        assertEquals("skill-meeting", sheet.getArguments().getString("skill_id"));
        assertNotNull(sheet.getView());
        // The example text is filled in later, so it is polled for rather than asserted at once.
        ClawSession.await(() -> ((TextView) sheet.getView().findViewById(R.id.tvCreationExample)).getText().toString()
                .contains("帮我整理会议要点与待办"));
    }

    /** No call of the business instance (here the square's list loads) is still running. */
    private static boolean noCallInFlight() {
        try {
            // Reads the private scope field of the business instance class. If that field is
            // renamed, this throws an AssertionError instead of returning false.
            java.lang.reflect.Field scope = com.calrira.business.CalriRaBusinessInstance.class.getDeclaredField("scope");
            scope.setAccessible(true);
            kotlinx.coroutines.CoroutineScope calls = (kotlinx.coroutines.CoroutineScope) scope.get(
                    com.calrira.business.CalriRaBusinessInstance.Companion.getInstance());
            // The scope's Job has a child for each coroutine still running, so an empty children
            // sequence means no call is in flight.
            return !kotlinx.coroutines.JobKt.getJob(calls.getCoroutineContext()).getChildren().iterator().hasNext();
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of being reported as idle.
            throw new AssertionError(e);
        }
    }
}
