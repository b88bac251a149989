/*
 * Shows database entries as cards through CardRecordListAdapter. Subclasses supply how entries are
 * loaded, converted to cards and removed, plus the screen a row opens. Loading happens in onResume
 * rather than initData, and the converted list reaches the adapter on the UI thread. Views are
 * looked up by id because the binding type is generic. A confirmed delete is followed by a fresh
 * load.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.selviro.ai.R;
import com.selviro.ai.data.CardRecordListItem;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.ui.adapter.CardRecordListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of saved entries from the database, newest first, reloaded on every resume; a row opens
 * the entry's screen with its id, and deleting asks first. The layout has iv_back, rv_content and
 * ll_no_record.
 */
public abstract class SavedListActivity<T extends ViewBinding, E> extends BaseActivity<T> {

    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    /**
     * Activity class started for a tapped row, with the row id passed as the extra "id".
     */
    private final Class<?> entryScreen;
    private CardRecordListAdapter adapter;

    protected SavedListActivity(Class<?> entryScreen) {
        this.entryScreen = entryScreen;
    }

    /** Loads the saved entries, newest first. */
    protected abstract void load(DatabaseManager.IDataCallback<List<E>> callback);

    /**
     * Converts one loaded entity into a list card; it is called for each entity on the thread that
     * delivers the load result.
     */
    protected abstract CardRecordListItem toItem(E entity);

    /**
     * Deletes the entry with this id; its callback is where the list gets reloaded.
     */
    protected abstract void remove(long id, DatabaseManager.IDataCallback<Boolean> callback);

    @Override
    protected void initView() {
        adapter = new CardRecordListAdapter();
        // Found by id because the generic binding type has no rv_content field.
        RecyclerView list = binding.getRoot().findViewById(R.id.rv_content);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * Left empty because the first load comes from onResume.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        binding.getRoot().findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        adapter.setOnItemClickListener(new CardRecordListAdapter.OnItemClickListener() {
            @Override
            public void onClick(CardRecordListItem item) {
                Intent intent = new Intent(SavedListActivity.this, entryScreen);
                intent.putExtra("id", item.getId());
                startActivity(intent);
            }

            @Override
            public void onDelete(CardRecordListItem item) {
                showDeleteDialog(item.getId());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so an entry saved by another screen shows on return.
        fetchList();
    }

    private void fetchList() {
        load(entities -> {
            List<CardRecordListItem> items = new ArrayList<>();
            // A null result counts as no entries, which shows the empty view.
            if (entities != null) {
                for (E entity : entities) {
                    items.add(toItem(entity));
                }
            }
            // The adapter and empty view are updated on the UI thread, whatever thread delivered
            // the result.
            runOnUiThread(() -> {
                adapter.submitList(items);
                binding.getRoot().findViewById(R.id.ll_no_record).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    private void showDeleteDialog(long id) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        // The cancel button lets the user back out, and onCancel does nothing.
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Reloads whatever the delete result is, so the list shows what the database holds
                // afterwards.
                remove(id, result -> fetchList());
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
