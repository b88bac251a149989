/*
 * Shows the list of saved call transcription records. The view model's list LiveData feeds the
 * adapter and switches between the list and an empty-state view, and the list is fetched again on
 * every resume. Tapping an item opens its summary page by id, and the delete action asks for
 * confirmation before the view model deletes that id.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.data.CallTransInfoListItem;
import com.selviro.ai.databinding.AiActivityCallTransListBinding;
import com.selviro.ai.ui.adapter.CallTransInfoListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.EditDialogFragment;
import com.selviro.ai.ui.dialog.LangSelectDialogFragment;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.viewmodel.CallTransInfoListViewModel;

import java.util.List;

/**
 * 通话列表页
 */
public class CallTransInfoListActivity extends BaseActivity<AiActivityCallTransListBinding> {

    private CallTransInfoListViewModel viewModel;
    private CallTransInfoListAdapter callTransInfoListAdapter;

    /**
     * Dialog instances are reused; the delete dialog checks isAdded, so repeated delete taps do
     * not show it twice.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    private final EditDialogFragment editDialogFragment = new EditDialogFragment();
    private final LangSelectDialogFragment selectDialogFragment = new LangSelectDialogFragment();

    @Override
    protected AiActivityCallTransListBinding getViewBinding() {
        return AiActivityCallTransListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        callTransInfoListAdapter = new CallTransInfoListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        // A fixed size lets RecyclerView skip remeasuring itself when adapter contents change, so
        // its height comes from the layout and not from its items.
        binding.rvContent.setHasFixedSize(true);
        binding.rvContent.setAdapter(callTransInfoListAdapter);
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(CallTransInfoListViewModel.class);
        viewModel.getCallTransInfoListLiveData().observe(this, new Observer<List<CallTransInfoListItem>>() {
            @Override
            public void onChanged(List<CallTransInfoListItem> callTransInfoListItems) {
                // An empty list hides the RecyclerView and shows the no-record view, and INVISIBLE
                // keeps both in the layout. The list is still submitted, so old rows are cleared.
                if (callTransInfoListItems.isEmpty()) {//没有数据
                    binding.rvContent.setVisibility(View.INVISIBLE);
                    binding.llNoRecord.setVisibility(View.VISIBLE);
                } else {
                    binding.rvContent.setVisibility(View.VISIBLE);
                    binding.llNoRecord.setVisibility(View.INVISIBLE);
                }
                callTransInfoListAdapter.submitList(callTransInfoListItems);
            }
        });
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());

        // Item callbacks carry the whole item, but only its id is passed on, either to the summary
        // page or to the delete request.
        callTransInfoListAdapter.setOnItemClickListener(new CallTransInfoListAdapter.OnItemClickListener() {
            @Override
            public void onClick(CallTransInfoListItem callTransInfoListItem) {
                jumpCallSummaryActivity(callTransInfoListItem.getId());
            }

            @Override
            public void onDelete(CallTransInfoListItem callTransInfoListItem) {
                showDeleteRecordDialog(callTransInfoListItem);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume, and not once in initData, lets records saved or deleted on
        // other screens appear when the user returns, for example after leaving a summary page.
        viewModel.fetchCallTransInfoList();
    }

    private void showDeleteRecordDialog(CallTransInfoListItem callTransInfoListItem) {
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Deletion runs only on confirm; cancel does nothing.
                viewModel.deleteRecord(callTransInfoListItem.getId());
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showMsgDialog(String msg) {
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Opens CallTransSummaryActivity with the same "id" extra key that CallRecordActivity uses,
     * passed here as a long.
     */
    private void jumpCallSummaryActivity(long id) {
        Intent intent = new Intent(this, CallTransSummaryActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void showLoadingDialog() {
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void setLoadingDialogText(String loadingText) {
        loadingDialogFragment.setLoadingText(loadingText);
    }

    private void hideLoadingDialog() {
        loadingDialogFragment.dismiss();
    }
}
