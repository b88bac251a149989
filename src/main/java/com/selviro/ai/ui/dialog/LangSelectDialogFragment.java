/*
 * Shows the languages from setLanguageList as a RecyclerView list in which one row carries a
 * visible check mark; confirm hands that row's item to onSelect. Every build resets the selection
 * to position 0, so the first language is marked no matter which one is current. Tapping a row
 * moves the mark by redrawing the old and new rows; cancel only closes the dialog and reports
 * nothing. The adapter reads the fragment's list and selectedPosition directly, so it draws the
 * fragment's current state.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.databinding.AiDialogListSelectBinding;
import com.selviro.ai.databinding.AiItemSelectBinding;
import com.selviro.ai.language.LanguageListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言选择弹窗：one language list; confirm hands the chosen language to the listener.
 */
public class LangSelectDialogFragment extends DialogFragment {

    private OnDialogClick onDialogClick;
    private List<LanguageListItem> languageList = new ArrayList<>();
    /**
     * Index into languageList of the marked row; it stays 0 even when the list is empty.
     */
    private int selectedPosition = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        AiDialogListSelectBinding binding = AiDialogListSelectBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        binding.tvTitle.setText(R.string.ysai_language_select);
        // Reset on every build, so a reused instance does not open on the row tapped last time.
        selectedPosition = 0;
        binding.rvContent.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvContent.setAdapter(new LanguageAdapter());
        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            // The size check keeps an empty list from reaching get(0), so confirming an empty
            // dialog just closes it.
            if (onDialogClick != null && selectedPosition < languageList.size()) {
                onDialogClick.onSelect(languageList.get(selectedPosition));
            }
        });
        binding.tvCancel.setOnClickListener(v -> dismiss());
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    /**
     * Null is ignored and the previous list kept; the list must be set before show, since the
     * adapter is not told about later changes.
     */
    public void setLanguageList(List<LanguageListItem> languageList) {
        if (languageList == null) {
            return;
        }
        this.languageList = languageList;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public interface OnDialogClick {
        void onSelect(LanguageListItem item);
    }

    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(AiItemSelectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.binding.tvName.setText(languageList.get(position).getLangNameResId());
            // INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a
            // row is marked.
            holder.binding.ivSelected.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
            holder.binding.getRoot().setOnClickListener(v -> {
                int old = selectedPosition;
                selectedPosition = holder.getBindingAdapterPosition();
                notifyItemChanged(old);
                notifyItemChanged(selectedPosition);
            });
        }

        @Override
        public int getItemCount() {
            return languageList.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final AiItemSelectBinding binding;

            ItemViewHolder(AiItemSelectBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
