/*
 * Shows the timer list held by a ClawTimerStore and sends every user action back into that store.
 * initView builds the store, whose change callback is render, and the adapter, whose switch and
 * action-bubble callbacks lead to setEnabled, showForm and confirmDelete. initData then applies
 * categories and starts the first refresh. render redraws the list, the status line and the add
 * card from store.state() each time it runs. Once the list has loaded, render also opens the timer
 * named in the launch intent; busyIds is shared between the toggle and delete calls and is passed
 * to the adapter on each submit.
 */
package com.selviro.claw.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.claw.R;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessTimers;
import com.selviro.claw.category.ClawCategoryRepository;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.databinding.ActivityClawTimerTasksBinding;
import com.selviro.claw.timer.ClawTimerReminderStore;
import com.selviro.claw.timer.ClawTimerReminders;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.helper.ClawHomeMessageRouter;
import com.selviro.claw.ui.schedule.ClawScheduleActionPopup;
import com.selviro.claw.ui.schedule.ClawScheduleCategory;
import com.selviro.claw.ui.timer.ClawTimerDeleteConfirmDialog;
import com.selviro.claw.ui.timer.ClawTimerFormSheet;
import com.selviro.claw.ui.timer.ClawTimerStore;
import com.selviro.claw.ui.timer.ClawTimerTaskAdapter;
import com.selviro.claw.utils.ClawErrorText;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Periodic reminders (timers) of the business backend: the list with an on/off switch per timer,
 * add by the card at the top, edit or delete through the action bubble of a row. A timer opened
 * from a home message or push (claw_timer_id) opens its form once the list has loaded.
 */
public class ClawTimerTaskActivity extends BaseActivity<ActivityClawTimerTasksBinding> {

    /**
     * Intent extra holding the id of a timer to open; it is removed from the intent once that
     * timer's form is shown.
     */
    public static final String EXTRA_TIMER_ID = "claw_timer_id";
    /**
     * Category type used both for the cached lookup and for the fetch in initData.
     */
    private static final String CATEGORY_TYPE = "PERIODIC_REMINDER";

    /**
     * Ids of tasks with a toggle or delete call in flight; each is added before the store call and
     * removed in its callback before render.
     */
    private final Set<String> busyIds = new HashSet<>();
    private final ClawScheduleActionPopup actionPopup = new ClawScheduleActionPopup();
    private ClawTimerStore store;
    private ClawTimerTaskAdapter adapter;
    private ClawTimerFormSheet formSheet;
    private ClawTimerDeleteConfirmDialog deleteDialog;
    private List<ClawScheduleCategory> categories;
    /**
     * Timer id still to open from the launch intent; openPending clears it on its first run, so
     * the form opens at most once.
     */
    private String pendingTimerId;

    @Override
    protected ActivityClawTimerTasksBinding getViewBinding() {
        return ActivityClawTimerTasksBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tvPageTitle)).setText(R.string.claw_timer_page_title);
        // These fallback categories stay in use until applyCategories receives a non-empty server
        // list.
        categories = ClawScheduleCategory.timerFallbacks(this);
        // The store reports each change through this::render; the two generation suppliers read
        // the current auth and business generations whenever the store calls them.
        store = new ClawTimerStore(this, ClawBusinessTimers.get(), ClawTimerReminderStore.local(),
                ClawTimerReminders.currentScope(),
                () -> ClawAuthManager.getInstance().getGeneration(),
                ClawBusinessManager::getGeneration,
                this::render);
        adapter = new ClawTimerTaskAdapter(new ClawTimerTaskAdapter.Listener() {
            @Override
            public void toggle(ClawTimerTask task, boolean enabled) {
                setEnabled(task, enabled);
            }

            @Override
            public void actions(ClawTimerTask task, View anchor) {
                actionPopup.show(anchor, new ClawScheduleActionPopup.OnActionClickListener() {
                    @Override
                    public void onEditClick() {
                        showForm(task);
                    }

                    @Override
                    public void onDeleteClick() {
                        confirmDelete(task);
                    }
                });
            }
        }, this::daysOf);
        binding.timerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.timerRecyclerView.setAdapter(adapter);
        // With no item animator, rows redraw on each submit without change animations.
        binding.timerRecyclerView.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        pendingTimerId = getIntent().getStringExtra(EXTRA_TIMER_ID);
        List<ClawScheduleCategory> cached = ClawScheduleCategory.serverList(
                ClawCategoryRepository.cached(this, CATEGORY_TYPE));
        // Cached categories are applied at once, before the fetch answers; a null or empty cache
        // keeps the fallbacks.
        applyCategories(cached);
        ClawCategoryRepository.fetch(this, CATEGORY_TYPE, (rows, error) -> runOnUiThread(() -> {
            // A failed fetch, or an answer arriving after the activity is finishing or destroyed,
            // leaves the current categories as they are.
            if (isFinishing() || isDestroyed() || error != null) return;
            applyCategories(ClawScheduleCategory.serverList(rows));
        }));
        store.refresh();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.ivPageBack).setOnClickListener(v -> finish());
        binding.srlRefresh.setOnRefreshListener(() -> {
            // When the store is not available no refresh will call render, so the spinner is
            // stopped here instead.
            if (store.available()) {
                store.refresh();
            } else {
                binding.srlRefresh.setRefreshing(false);
            }
        });
        binding.addTimerCard.setOnClickListener(v -> showForm(null));
        binding.timerStatus.setOnClickListener(v -> {
            // The status line retries only while an error is set; a click on the loading or
            // notification hint does nothing.
            if (!TextUtils.isEmpty(store.state().error)) store.refresh();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notification hint follows the system setting, which may change while away.
        render();
    }

    @Override
    protected void onDestroy() {
        actionPopup.dismiss();
        if (formSheet != null) formSheet.dismiss();
        if (deleteDialog != null) deleteDialog.dismiss();
        if (store != null) store.close();
        super.onDestroy();
    }

    private Set<Integer> daysOf(String taskId) {
        for (ClawTimerTask task : store.state().tasks) {
            if (task.taskId.equals(taskId)) return store.days(task);
        }
        // An id that is not in the current list gets an empty set.
        return new HashSet<>();
    }

    private void applyCategories(List<ClawScheduleCategory> values) {
        // Null or empty lists are ignored, so a server that returns no categories never removes
        // the fallbacks.
        if (values == null || values.isEmpty()) return;
        categories = values;
        adapter.setCategories(values);
        // A form that is already open receives the new list as well.
        if (formSheet != null && formSheet.isShowing()) formSheet.updateCategories(values);
    }

    private void render() {
        // Guards against calls made before the binding and the store exist.
        if (binding == null || store == null) return;
        ClawTimerStore.State state = store.state();
        adapter.submit(state.tasks, busyIds);
        binding.srlRefresh.setRefreshing(state.loading);
        binding.addTimerCard.setEnabled(!state.invalidated);
        binding.timerEmpty.setVisibility(state.loaded && state.tasks.isEmpty() ? View.VISIBLE : View.GONE);
        String status = null;
        // Status priority: an invalidated store shows its own error text; any other error shows
        // the generic retry text; a first load shows the loading text; only when none of these
        // apply does the notification hint show. For example, a reload with tasks already loaded
        // and notifications on shows no status at all.
        if (state.invalidated || !TextUtils.isEmpty(state.error)) {
            status = state.invalidated ? state.error : getString(R.string.claw_timer_error_load_retry);
        } else if (state.loading && !state.loaded) {
            status = getString(R.string.claw_timer_status_loading);
        } else if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            status = getString(R.string.claw_timer_status_notification_off);
        }
        binding.timerStatus.setText(status);
        binding.timerStatus.setVisibility(status == null ? View.GONE : View.VISIBLE);
        // The pending timer opens only after a load, so the lookup in openPending searches the
        // server list.
        if (state.loaded && !TextUtils.isEmpty(pendingTimerId) && store.available()) openPending(state);
    }

    private void openPending(ClawTimerStore.State state) {
        String id = pendingTimerId;
        // Cleared before the search, so a missing id gives one toast and later renders do not try
        // again.
        pendingTimerId = null;
        for (ClawTimerTask task : state.tasks) {
            if (task.taskId.equals(id)) {
                showForm(task);
                // Removing the extra and marking the intent opened stop the same timer from
                // opening again if the intent is read later.
                getIntent().removeExtra(EXTRA_TIMER_ID);
                ClawHomeMessageRouter.markOpened(getIntent());
                return;
            }
        }
        Toast.makeText(this, R.string.claw_timer_message_unavailable, Toast.LENGTH_SHORT).show();
    }

    /** task null adds a timer; otherwise the task is edited. */
    private void showForm(ClawTimerTask task) {
        // Returns early while a form is already open, so a second tap or a pending timer cannot
        // stack sheets.
        if (!store.available() || (formSheet != null && formSheet.isShowing())) return;
        Set<Integer> days = task == null
                ? new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)) : store.days(task);
        boolean create = task == null;
        // One key per opened form, so a retry after an error in the same sheet sends the same key
        // again.
        String idempotencyKey = UUID.randomUUID().toString();
        formSheet = new ClawTimerFormSheet(this, task, days, categories, (draft, weekdays) -> {
            // formSheet is read when the user submits; if it is null or the store is unavailable,
            // the submit is dropped.
            ClawTimerFormSheet sheet = formSheet;
            if (sheet == null || !store.available()) return;
            sheet.setSubmitting(true);
            store.save(draft, weekdays, create, idempotencyKey, (saved, error) -> {
                if (isFinishing() || isDestroyed()) return;
                sheet.setSubmitting(false);
                // On error the sheet stays open and shows the formatted message, so the user can
                // submit again.
                if (error != null) {
                    sheet.showError(ClawErrorText.format(this, error));
                    return;
                }
                sheet.dismiss();
            });
        });
        formSheet.show();
    }

    private void confirmDelete(ClawTimerTask task) {
        // Only one delete dialog exists at a time; the previous one is closed first.
        if (deleteDialog != null) deleteDialog.dismiss();
        deleteDialog = new ClawTimerDeleteConfirmDialog(this, () -> {
            if (!store.available()) return;
            busyIds.add(task.taskId);
            store.delete(task.taskId, (ignored, error) -> {
                // Removed before render, so the row leaves its busy state whether or not the
                // delete failed.
                busyIds.remove(task.taskId);
                render();
                if (error != null && !isFinishing()) {
                    Toast.makeText(this, getString(R.string.claw_timer_error_delete), Toast.LENGTH_SHORT).show();
                }
            });
        });
        deleteDialog.setOwnerActivity(this);
        deleteDialog.show();
    }

    private void setEnabled(ClawTimerTask task, boolean enabled) {
        if (!store.available()) {
            // The switch goes back to the stored state.
            render();
            return;
        }
        // The id stays in busyIds until the store calls back, and render then shows the saved
        // state.
        busyIds.add(task.taskId);
        store.setEnabled(task.taskId, enabled, (saved, error) -> {
            busyIds.remove(task.taskId);
            render();
            if (error != null && !isFinishing()) {
                Toast.makeText(this, getString(R.string.claw_timer_error_toggle), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
