/*
 * Fills one NumberPicker wheel with the strings from setData and starts it on defaultPosition,
 * kept within the list's range. The title is hidden when it is null or empty. OK closes the dialog
 * and passes the wheel's index and the string at that index to the listener; cancel only closes
 * it. All setters must run before show, because onCreateDialog copies their values into the views
 * once.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.databinding.AiDialogPickerBinding;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-wheel picker dialog. It reports the selected position and item when OK is pressed.
 */
public class PickerDialogFragment extends DialogFragment {

    private OnSelectedListener listener;
    private List<String> data = new ArrayList<>();
    private int defaultPosition;
    private String title;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        AiDialogPickerBinding binding = AiDialogPickerBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        if (StringUtil.isNullOrEmpty(title)) {
            binding.tvTitle.setVisibility(View.GONE);
        } else {
            binding.tvTitle.setVisibility(View.VISIBLE);
            binding.tvTitle.setText(title);
        }

        // An empty list leaves the wheel unconfigured, and OK then reports nothing.
        if (!data.isEmpty()) {
            binding.npOption.setMinValue(0);
            binding.npOption.setMaxValue(data.size() - 1);
            binding.npOption.setDisplayedValues(data.toArray(new String[0]));
            // Wrapping is off, so scrolling past the last item does not lead back to the first.
            binding.npOption.setWrapSelectorWheel(false);
            // Clamps into 0..size-1: with five items, 7 becomes 4 and -2 becomes 0.
            binding.npOption.setValue(Math.max(0, Math.min(defaultPosition, data.size() - 1)));
        }

        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            if (listener == null || data.isEmpty()) {
                return;
            }
            int position = binding.npOption.getValue();
            listener.onSelected(position, data.get(position));
        });
        binding.tvCancel.setOnClickListener(v -> dismiss());

        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    /**
     * Null is ignored and the previous list is kept.
     */
    public void setData(List<String> data) {
        if (data == null) {
            return;
        }
        this.data = data;
    }

    public void setSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only defaultPosition returns to 0; the list, listener and title stay on the instance, so a
     * reused dialog shows them again unless they are replaced.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each show sets its own list, listener and position.
        this.defaultPosition = 0;
    }

    public interface OnSelectedListener {
        /**
         * 选中
         */
        void onSelected(int position, String item);
    }
}
