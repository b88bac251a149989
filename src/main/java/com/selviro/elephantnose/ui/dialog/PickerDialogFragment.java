/*
 * Shows a single-column wheel picker over a list supplied by the caller, and on confirm reports
 * the chosen position and item. The setters store data, title, preselected position, cancelability
 * and listener, and onCreateDialog applies them, so they must be set before the dialog is shown.
 * onDestroyView clears the listener and resets position, title and cancelability, but keeps the
 * data list.
 */
package com.selviro.elephantnose.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.github.gzuliyujiang.wheelpicker.widget.BaseWheelLayout;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.DialogPickerBinding;
import com.selviro.lib.util.DisplayUtil;
import com.selviro.lib.util.StringUtil;

import java.util.List;

public class PickerDialogFragment extends DialogFragment {

    private static final String TAG = "PickerDialogFragment";

    /**
     * A wildcard type lets one dialog serve any item type. The click handler uses it raw so it can
     * pass the wheel's current item straight through.
     */
    private OnSelectedListener<?> listener;

    private List<?> data;
    private int preSelectPosition;
    private String title;
    private boolean isCancelable = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        DialogPickerBinding binding = DialogPickerBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        //title
        if (StringUtil.isNullOrEmpty(title)) {
            binding.tvTitle.setVisibility(View.GONE);
        } else {
            binding.tvTitle.setVisibility(View.VISIBLE);
            binding.tvTitle.setText(title);
        }

        initPickerStyle(binding.wheelOption);

        if (data != null) {
            // setData ignores null, so once a list is stored it stays until it is replaced.
            binding.wheelOption.setData(this.data);
        }

        binding.wheelOption.setDefaultPosition(preSelectPosition);

        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            OnSelectedListener listener = this.listener;
            if (listener == null) {
                return;
            }
            // The position and item are read from the wheel when the button is clicked, after
            // dismiss has been requested.
            listener.onSelected(binding.wheelOption.getWheelView().getCurrentPosition(), binding.wheelOption.getWheelView().getCurrentItem());
        });

        Dialog dialog = builder.create();
        // One flag controls both touch-outside dismissal and the fragment's cancelable state.
        dialog.setCanceledOnTouchOutside(this.isCancelable);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        setCancelable(this.isCancelable);
        return dialog;
    }

    private void initPickerStyle(BaseWheelLayout wheelOption) {
        wheelOption.setIndicatorEnabled(false);
        wheelOption.setCurtainEnabled(true);
        wheelOption.setAtmosphericEnabled(true);
        wheelOption.setCurtainColor(getContext().getColor(R.color.bg_selected_color));
        wheelOption.setCurtainCorner(1);
        wheelOption.setCurtainRadius(DisplayUtil.dpToPx(getContext(), 5));
        // Three visible rows, with a rounded colored curtain behind the middle row, mark the
        // selected item. Text sizes are converted from sp to pixels.
        wheelOption.setVisibleItemCount(3);
        wheelOption.setSelectedTextBold(true);
        wheelOption.setSelectedTextColor(getContext().getColor(R.color.text_color));
        wheelOption.setTextColor(getContext().getColor(R.color.text_color));
        wheelOption.setSelectedTextSize(DisplayUtil.spToPx(getContext(), 18));
        wheelOption.setTextSize(DisplayUtil.spToPx(getContext(), 15));
    }

    public void setData(List<?> data) {
        // Null is ignored, so a list that has been set cannot be cleared through this setter.
        if (data == null) {
            return;
        }

        this.data = data;
    }

    public void setSelectedListener(OnSelectedListener<?> listener) {
        // Null is ignored here. Only onDestroyView clears the listener.
        if (listener == null) {
            return;
        }

        this.listener = listener;
    }

    public void setPreSelectPosition(int preSelectPosition) {
        this.preSelectPosition = preSelectPosition;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.listener = null;
        this.preSelectPosition = 0;
        this.title = "";
        this.isCancelable = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    public interface OnSelectedListener<T> {
        /**
         * 选中
         */
        void onSelected(int position, T item);
    }
}
