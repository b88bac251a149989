/*
 * Takes one memory through its whole life on the memory-card page: an empty page, an add refused
 * for a blank title, a successful add, an edit and a delete, all by clicks on the real views. The
 * helpers read whichever dialog or popup window Robolectric recorded last. So each click that
 * opens a dialog or popup must come before the helper that reads it. After each change the test
 * waits on the list's adapter count, because the data returns asynchronously.
 */
package com.selviro.claw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.ui.ClawMemoryCardActivity;
import com.selviro.claw.ui.dialog.MsgDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Memories against the gateway stand-in: categories, list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemoryJobsTest {
    private ClawSession session;

    @Before
    public void setUp() {
        session = new ClawSession().signIn("memory-user").alibaba();
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * The page's memory list; its adapter count is what the waits below watch.
     */
    private static RecyclerView list(ClawMemoryCardActivity page) {
        return page.findViewById(R.id.rv_list);
    }

    /**
     * Fills in and confirms the most recently shown dialog, so it must follow the click that opens
     * the add or edit dialog. When validation refuses the input, the same dialog is still the
     * latest one and can be filled again.
     */
    private static void fill(String title, String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.set_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.set_content)).setText(content);
        dialog.findViewById(R.id.stv_confirm).performClick();
    }

    /**
     * Content view of the latest popup window, which is the row's action menu holding the edit and
     * delete entries.
     */
    private static android.view.View popup() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) ClawSession.row(list, position).findViewById(R.id.stv_title)).getText().toString();
    }

    @Test
    public void addEditAndDeleteAMemory() {
        ClawMemoryCardActivity page = ClawSession.open(new Intent(session.app, ClawMemoryCardActivity.class),
                ClawMemoryCardActivity.class);
        // A new user has no memories, so the empty view must be visible before anything is added.
        ClawSession.await(() -> page.findViewById(R.id.ll_empty).getVisibility() == android.view.View.VISIBLE);

        page.findViewById(R.id.sll_add).performClick();
        // A blank title is refused. The toast is compared with the app's own string resource, not
        // with literal text.
        fill("", "likes green tea");
        assertEquals(page.getString(R.string.ysclaw_memoc_edit_input_empty), ShadowToast.getTextOfLatestToast());
        // The same dialog is filled again; this time the list grows to one row showing the given
        // title.
        fill("Tea", "likes green tea");
        ClawSession.await(() -> list(page).getAdapter().getItemCount() == 1);
        assertEquals("Tea", rowTitle(list(page), 0));

        // Clicking the row opens the action menu, and popup() is read only after that click.
        ClawSession.row(list(page), 0).findViewById(R.id.sll_item).performClick();
        ((TextView) popup().findViewById(R.id.tv_edit)).performClick();
        fill("Tea time", "likes green tea at four");
        ClawSession.await(() -> "Tea time".equals(rowTitle(list(page), 0)));

        // The menu is opened again for delete, and its label is checked to read Delete.
        ClawSession.row(list(page), 0).findViewById(R.id.sll_item).performClick();
        assertEquals("Delete", ((TextView) popup().findViewById(R.id.tv_delete)).getText().toString());
        popup().findViewById(R.id.tv_delete).performClick();
        // The confirm dialog fragment is added asynchronously, so the main looper is drained
        // first. The fragment is then found by its tag, which is the activity's simple class name.
        ShadowLooper.idleMainLooper();
        MsgDialogFragment confirm = (MsgDialogFragment) page.getSupportFragmentManager().findFragmentByTag(ClawMemoryCardActivity.class.getSimpleName());
        confirm.getDialog().findViewById(R.id.tv_ok).performClick();
        ClawSession.await(() -> list(page).getAdapter().getItemCount() == 0);
        // isShown also needs every parent to be visible, which is a stronger check than the
        // visibility test at the start.
        assertTrue(page.findViewById(R.id.ll_empty).isShown());
    }
}
