/*
 * Fills SavedListActivity with recordings. Entries come from the record table in descending order,
 * and each becomes a card carrying id, title, tag and add time. Deletion removes a record by its
 * id. The record button lets the user pick a language from the record-summary list and starts
 * RecordActivity with it. The list refreshes on return because the base class reloads on resume.
 */
package com.selviro.ai.ui;

import android.content.Intent;

import com.selviro.ai.data.CardRecordListItem;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.databinding.AiActivityRecordListBinding;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.ui.dialog.LangSelectDialogFragment;

import java.util.List;

/**
 * 录音列表：saved recordings, newest first. A row opens its summary; the record button asks for the
 * spoken language and opens the recorder.
 */
public class RecordListActivity extends SavedListActivity<AiActivityRecordListBinding, RecordInfoEntity> {

    private final LangSelectDialogFragment langSelectDialogFragment = new LangSelectDialogFragment();

    public RecordListActivity() {
        // Rows open RecordSummaryActivity with the record id under the extra "id".
        super(RecordSummaryActivity.class);
    }

    @Override
    protected AiActivityRecordListBinding getViewBinding() {
        return AiActivityRecordListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initListener() {
        // Keeps the base class's back, open and delete handlers before adding the record button.
        super.initListener();
        binding.ivRecordStart.setOnClickListener(v -> showLangSelectDialog());
    }

    @Override
    protected void load(DatabaseManager.IDataCallback<List<RecordInfoEntity>> callback) {
        DatabaseManager.getInstance().getRecordInfoListDesc(callback);
    }

    @Override
    protected CardRecordListItem toItem(RecordInfoEntity entity) {
        CardRecordListItem item = new CardRecordListItem();
        item.setId(entity.getId());
        item.setTitle(entity.getTitle());
        item.setTag(entity.getTag());
        item.setAddTime(entity.getAddTime());
        return item;
    }

    @Override
    protected void remove(long id, DatabaseManager.IDataCallback<Boolean> callback) {
        DatabaseManager.getInstance().removeRecordInfo(id, callback);
    }

    private void showLangSelectDialog() {
        // Skips reopening while the picker is already showing.
        if (langSelectDialogFragment.isAdded()) {
            return;
        }
        langSelectDialogFragment.setLanguageList(LanguageConstant.getRecordSummaryLanguageList());
        langSelectDialogFragment.setOnDialogClick(item -> {
            Intent intent = new Intent(this, RecordActivity.class);
            // The chosen language code is passed under "lang".
            intent.putExtra("lang", item.getLang());
            startActivity(intent);
        });
        langSelectDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
