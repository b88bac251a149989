/*
 * Bottom-sheet dialog for adding or editing a memo. It has title and content fields with length
 * limits, a five-column category grid, and cancel and confirm buttons. It edits the given memoItem
 * in place: text watchers and category clicks write straight into it. The same object goes to the
 * listener on cancel or confirm, so cancel also carries any edits. The back arrow dismisses the
 * dialog, but cancel and confirm leave dismissal to the listener.
 */
package com.selviro.claw.ui.memory_card;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selviro.claw.R;
import com.selviro.claw.databinding.DialogClawMemoAddBinding;
import com.selviro.claw.utils.ClawInputFilters;

import java.util.List;

public class ClawMemocEditDialog extends BottomSheetDialog {
    private Context mContext;

    private DialogClawMemoAddBinding binding;
    private boolean isUpdate;
    private ClawMemocClassAdapter memoClassAdapter;
    private List<ClawMemocClassEntity> memoClassList;
    private ClawMemocItemEntity memoItem;
    private OnItemClickListener onItemClickListener;

    public ClawMemocEditDialog(Context context,
                               boolean isUpdate,
                               List<ClawMemocClassEntity> memoClassList,
                               ClawMemocItemEntity memoItem) {
        super(context, R.style.Theme_ClawMemoSkills_BottomSheet);
        this.mContext = context;
        this.isUpdate = isUpdate;
        this.memoClassList = memoClassList;
        this.memoItem = memoItem;
        initView();
        // initData runs before initListener, so filling the fields does not fire the watchers. If
        // the order were swapped, add mode's empty content would be written into memoItem.
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart, after the content has been set on the window. The sheet opens
        // fully expanded and can't be dragged down or hidden by swiping. If the container is
        // missing, the default sheet behavior stays.
        View bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setDraggable(false);
            behavior.setHideable(false);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void initView() {
        binding = DialogClawMemoAddBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // setFilters replaces the field's existing filters. The title is limited to 50 characters
        // and the content to 500, and each limit is also passed to the toast string.
        binding.setTitle.setFilters(new InputFilter[]{
                ClawInputFilters.characterLimitToast(getContext(), 50,
                        getContext().getString(R.string.claw_input_max_length_toast, 50))
        });
        binding.setContent.setFilters(new InputFilter[]{
                ClawInputFilters.characterLimitToast(getContext(), 500,
                        getContext().getString(R.string.claw_input_max_length_toast, 500))
        });

        binding.tvTitle.setText(isUpdate ? mContext.getString(R.string.ysclaw_memoc_edit_title_edit) :
                mContext.getString(R.string.ysclaw_memoc_edit_title_add));
        binding.stvConfirm.setText(isUpdate ? mContext.getString(R.string.ysclaw_memoc_edit_save) :
                mContext.getString(R.string.ysclaw_memoc_edit_confirm));

        // 设置 5 个一行的网格布局
        binding.rvList.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));

        memoClassAdapter = new ClawMemocClassAdapter();
        binding.rvList.setAdapter(memoClassAdapter);
    }

    private void initData() {
        // The chip whose key equals the memo's category is drawn as selected.
        memoClassAdapter.setSelectedCategoryKey(memoItem.getCategory());

        // After the list is committed, every row is rebound so each one reflects the selection set
        // just above.
        memoClassAdapter.submitList(memoClassList, () -> memoClassAdapter.notifyDataSetChanged());

        binding.setTitle.setText(memoItem.getTitle());
        // The title is prefilled in both modes. The content field starts empty when adding,
        // whatever memoItem holds.
        binding.setContent.setText(isUpdate ? memoItem.getContent() : "");
    }

    private void initListener() {
        binding.ivBack.setOnClickListener(v -> dismiss());

        memoClassAdapter.setOnItemClickListener((item, position) -> {
            memoItem.setCategory(item.getCategoryKey()); // 存 categoryKey
            memoItem.setCategoryLabel(item.getLabel()); // 存显示文本
            memoClassAdapter.setSelectedCategoryKey(item.getCategoryKey());
            // A full refresh is needed because the adapter does not notify on its own, and both
            // the old and the new selected chip must repaint.
            memoClassAdapter.notifyDataSetChanged();
        });

        binding.setTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the whole current text into memoItem.
                memoItem.setTitle(s.toString());
            }
        });

        binding.setContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                memoItem.setContent(s.toString());
            }
        });

        // With no listener set, cancel and confirm do nothing and the dialog stays open.
        binding.stvCancel.setOnClickListener(v -> {
            if (null != onItemClickListener) {
                onItemClickListener.onCancel(memoItem);
            }
        });

        binding.stvConfirm.setOnClickListener(v -> {
            if (null != onItemClickListener) {
                onItemClickListener.onConfirm(memoItem);
            }
        });
    }

    /**
     * This can be set after construction because the click lambdas read the field at click time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Both callbacks get the same memoItem instance that was passed to the constructor.
     */
    public interface OnItemClickListener {
        void onCancel(final ClawMemocItemEntity item);

        void onConfirm(final ClawMemocItemEntity item);
    }
}
