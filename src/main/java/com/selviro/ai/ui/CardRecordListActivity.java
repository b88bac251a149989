/*
 * Lists saved recordings and links to the recorder and summary screens. The list is fetched again
 * through CardRecordListViewModel on every resume, so records saved on the recorder or summary
 * screen show up on return. Its observer switches between the list and an empty placeholder.
 * Tapping an item opens its summary by id, while delete asks for confirmation first. A second
 * observer switches the record button between the start icon and the in-progress animation.
 */
package com.selviro.ai.ui;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.data.CardRecordListItem;
import com.selviro.ai.databinding.AiActivityCardRecordListBinding;
import com.selviro.ai.ui.adapter.CardRecordListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.viewmodel.CardRecordListViewModel;

public class CardRecordListActivity extends BaseActivity<AiActivityCardRecordListBinding> {
    private static final String TAG = "CardRecordListActivity";
    private CardRecordListViewModel viewModel;
    private CardRecordListAdapter cardRecordListAdapter;
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    @Override
    protected AiActivityCardRecordListBinding getViewBinding() {
        return AiActivityCardRecordListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        this.cardRecordListAdapter = new CardRecordListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size tells RecyclerView that changes to the items do not resize the list view
        // itself.
        binding.rvContent.setHasFixedSize(true);
        binding.rvContent.setAdapter(cardRecordListAdapter);

    }

    @Override
    protected void initData() {
        this.viewModel = new ViewModelProvider(this).get(CardRecordListViewModel.class);
        viewModel.getCardRecordListLiveData().observe(this, cardRecordListItems -> {
            // A null or empty list shows the placeholder without calling submitList, so the
            // adapter keeps its old items, hidden.
            if (cardRecordListItems == null || cardRecordListItems.isEmpty()) {
                binding.rvContent.setVisibility(View.INVISIBLE);
                binding.llNoRecord.setVisibility(View.VISIBLE);
            } else {
                binding.rvContent.setVisibility(View.VISIBLE);
                binding.llNoRecord.setVisibility(View.INVISIBLE);
                cardRecordListAdapter.submitList(cardRecordListItems);
            }
        });
        viewModel.getIsRecordingLiveData().observe(this, isRecording -> {
            if (isRecording) {
                // GONE takes the hidden view out of layout, so the visible one takes its place.
                binding.lavRecordEnd.setVisibility(View.VISIBLE);
                binding.ivRecordStart.setVisibility(View.GONE);
            } else {
                binding.ivRecordStart.setVisibility(View.VISIBLE);
                binding.lavRecordEnd.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());

        cardRecordListAdapter.setOnItemClickListener(new CardRecordListAdapter.OnItemClickListener() {
            @Override
            public void onClick(CardRecordListItem data) {
                CardRecordSummaryActivity.startActivity(CardRecordListActivity.this, data.getId());
            }

            @Override
            public void onDelete(CardRecordListItem data) {
                showDeleteDialog(data.getId());
            }
        });

        binding.flRecord.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Opens the recorder screen; when the user comes back, onResume here fetches the
                // list again.
                ActivityUtil.jump(CardRecordListActivity.this, CardRecordActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel != null) {
            // Runs on every resume, including the first one after creation, so this is also the
            // initial load.
            viewModel.fetchCardRecordList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showDeleteDialog(long id) {
        // One dialog instance is reused, and an open dialog blocks a second delete prompt.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Deletes by the id captured when the prompt was opened.
                viewModel.deleteRecord(id);
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
