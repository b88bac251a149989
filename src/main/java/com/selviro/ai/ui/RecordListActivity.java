package com.selviro.ai.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.data.CardRecordListItem;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.databinding.AiActivityRecordListBinding;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.ui.adapter.CardRecordListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LangSelectDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音列表：saved recordings, newest first. A row opens its summary; the record button asks for the
 * spoken language and opens the recorder.
 */
public class RecordListActivity extends BaseActivity<AiActivityRecordListBinding> {

    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final LangSelectDialogFragment langSelectDialogFragment = new LangSelectDialogFragment();
    private CardRecordListAdapter adapter;

    @Override
    protected AiActivityRecordListBinding getViewBinding() {
        return AiActivityRecordListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        adapter = new CardRecordListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.ivRecordStart.setOnClickListener(v -> showLangSelectDialog());
        adapter.setOnItemClickListener(new CardRecordListAdapter.OnItemClickListener() {
            @Override
            public void onClick(CardRecordListItem item) {
                Intent intent = new Intent(RecordListActivity.this, RecordSummaryActivity.class);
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
        // Reloaded on every resume, so a recording saved by the recorder shows on return.
        fetchRecordList();
    }

    private void fetchRecordList() {
        DatabaseManager.getInstance().getRecordInfoListDesc(entities -> {
            List<CardRecordListItem> items = new ArrayList<>();
            if (entities != null) {
                for (RecordInfoEntity entity : entities) {
                    CardRecordListItem item = new CardRecordListItem();
                    item.setId(entity.getId());
                    item.setTitle(entity.getTitle());
                    item.setTag(entity.getTag());
                    item.setAddTime(entity.getAddTime());
                    items.add(item);
                }
            }
            runOnUiThread(() -> {
                adapter.submitList(items);
                binding.llNoRecord.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    private void showLangSelectDialog() {
        if (langSelectDialogFragment.isAdded()) {
            return;
        }
        langSelectDialogFragment.setLanguageList(LanguageConstant.getRecordSummaryLanguageList());
        langSelectDialogFragment.setOnDialogClick(item -> {
            Intent intent = new Intent(this, RecordActivity.class);
            intent.putExtra("lang", item.getLang());
            startActivity(intent);
        });
        langSelectDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showDeleteDialog(long id) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                DatabaseManager.getInstance().removeRecordInfo(id, result -> fetchRecordList());
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
