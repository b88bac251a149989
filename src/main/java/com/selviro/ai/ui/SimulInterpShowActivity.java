/*
 * Shows one saved interpretation record as a list and lets the user delete it. initData reads the
 * record id from the "id" extra. When the extra is absent (-1) it returns before the view model is
 * created, so the list stays empty and a confirmed delete only closes the screen. Otherwise the
 * view model's list LiveData feeds the adapter once fetchData runs.
 */
package com.selviro.ai.ui;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.databinding.ActivitySimulInterpShowBinding;
import com.selviro.ai.ui.adapter.SimulInterpListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.viewmodel.SimulInterpShowViewModel;

public class SimulInterpShowActivity extends BaseActivity<ActivitySimulInterpShowBinding> {

    private SimulInterpListAdapter simulInterpListAdapter;
    private SimulInterpShowViewModel viewModel;
    /**
     * Set only when a valid id arrived; the delete confirm passes it to the view model.
     */
    private long dataId;

    /**
     * Reused dialog; showDeleteDialog returns if it is already added, so repeated taps open only
     * one.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    @Override
    protected ActivitySimulInterpShowBinding getViewBinding() {
        return ActivitySimulInterpShowBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        simulInterpListAdapter = new SimulInterpListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(simulInterpListAdapter);

    }

    @Override
    protected void initData() {
        // A local copy shadows the field, so the field keeps its default unless the id is valid.
        long dataId = getIntent().getLongExtra("id", -1);
        if (dataId == -1) {
            return;
        }
        this.dataId = dataId;

        viewModel = new ViewModelProvider(this).get(SimulInterpShowViewModel.class);
        viewModel.getSimulInterpListLiveData().observe(this, items -> {
            simulInterpListAdapter.submitList(items);
        });
        viewModel.fetchData(dataId);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> {
            finish();
        });
        binding.ivClear.setOnClickListener(v -> {
            showDeleteDialog();
        });
    }

    /**
     * On confirm, the record is deleted only when the view model was created, and the screen
     * finishes either way; cancel leaves everything unchanged.
     */
    private void showDeleteDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                if (viewModel != null) {
                    viewModel.deleteData(dataId);
                }
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
