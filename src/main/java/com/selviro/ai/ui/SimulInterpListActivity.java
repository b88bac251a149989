package com.selviro.ai.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.data.CardRecordListItem;
import com.selviro.ai.database.entity.SimulInterpInfoEntity;
import com.selviro.ai.databinding.AiActivitySimulInterpListBinding;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.ui.adapter.CardRecordListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 同声传译记录：saved interpretations, newest first; a row opens it in SimulInterpShowActivity.
 */
public class SimulInterpListActivity extends BaseActivity<AiActivitySimulInterpListBinding> {

    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private CardRecordListAdapter adapter;

    @Override
    protected AiActivitySimulInterpListBinding getViewBinding() {
        return AiActivitySimulInterpListBinding.inflate(getLayoutInflater());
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
        adapter.setOnItemClickListener(new CardRecordListAdapter.OnItemClickListener() {
            @Override
            public void onClick(CardRecordListItem item) {
                Intent intent = new Intent(SimulInterpListActivity.this, SimulInterpShowActivity.class);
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
        fetchList();
    }

    private void fetchList() {
        DatabaseManager.getInstance().getSimulInterpInfoListDesc(entities -> {
            List<CardRecordListItem> items = new ArrayList<>();
            if (entities != null) {
                for (SimulInterpInfoEntity entity : entities) {
                    CardRecordListItem item = new CardRecordListItem();
                    item.setId(entity.getId());
                    // Interpretations are saved without a title; the language pair names them.
                    String title = entity.getTitle();
                    if (StringUtil.isNullOrEmpty(title)) {
                        title = entity.getSrcLanguage() + " → " + entity.getTranLanguage();
                    }
                    item.setTitle(title);
                    item.setTag(entity.getSrcLanguage() + "/" + entity.getTranLanguage());
                    item.setAddTime(entity.getStartTime());
                    items.add(item);
                }
            }
            runOnUiThread(() -> {
                adapter.submitList(items);
                binding.llNoRecord.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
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
                DatabaseManager.getInstance().removeSimulInterpInfo(id, result -> fetchList());
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
