/*
 * Lists the devices handed to setDeviceListItemList in a RecyclerView, highlights one row as
 * selected, and returns that row's item on confirm. Each build resets the selection to the first
 * item whose isConnected is true, or to -1 when there is none. Tapping a row moves the selection
 * and redraws the old and new rows. Confirm closes the dialog and calls onConfirm with the
 * selected item, or onCancel when nothing valid is selected; cancel closes it and calls onCancel.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.data.DeviceListItem;
import com.selviro.ai.databinding.AiDialogListSelectBinding;
import com.selviro.ai.databinding.AiItemDeviceBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备选择弹窗：lists the paired earphones; confirm hands the chosen one (the connected one until
 * the user picks another) to the listener.
 */
public class DeviceSelectDialogFragment extends DialogFragment {

    private OnDialogClick onDialogClick;
    private List<DeviceListItem> deviceListItemList = new ArrayList<>();
    private int selectedPosition = -1;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        AiDialogListSelectBinding binding = AiDialogListSelectBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        binding.tvTitle.setText(R.string.ysai_earphone);

        // Reset on every build so a re-shown dialog starts from the current connection state; with
        // two connected devices, the earlier one is chosen.
        selectedPosition = -1;
        for (int i = 0; i < deviceListItemList.size(); i++) {
            if (deviceListItemList.get(i).isConnected()) {
                selectedPosition = i;
                break;
            }
        }
        DeviceAdapter adapter = new DeviceAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvContent.setAdapter(adapter);

        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick == null) {
                return;
            }
            // The range check turns -1, or an index beyond a list that has since shrunk, into
            // onCancel instead of an out-of-range get.
            if (selectedPosition >= 0 && selectedPosition < deviceListItemList.size()) {
                onDialogClick.onConfirm(deviceListItemList.get(selectedPosition));
            } else {
                onDialogClick.onCancel();
            }
        });
        binding.tvCancel.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onCancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    /**
     * Null is ignored and the previous list kept; the list must be set before show, because the
     * selection is computed from it in onCreateDialog.
     */
    public void setDeviceListItemList(List<DeviceListItem> deviceListItemList) {
        if (deviceListItemList == null) {
            return;
        }
        this.deviceListItemList = deviceListItemList;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public interface OnDialogClick {
        void onCancel();

        void onConfirm(DeviceListItem selectDeviceListItem);
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(AiItemDeviceBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            holder.binding.setDeviceInfo(deviceListItemList.get(position));
            holder.binding.executePendingBindings();
            // The selected row gets both the selected state and the highlight background. Other
            // rows have their background cleared with resource 0, so a recycled view does not keep
            // a previous row's highlight.
            holder.binding.clDevice.setSelected(position == selectedPosition);
            holder.binding.clDevice.setBackgroundResource(position == selectedPosition ? R.drawable.ai_bg_selectable : 0);
            holder.binding.clDevice.setOnClickListener(v -> {
                // Redraws only the previously and newly selected rows, so the highlight swaps
                // without rebinding the whole list.
                int old = selectedPosition;
                selectedPosition = holder.getBindingAdapterPosition();
                notifyItemChanged(old);
                notifyItemChanged(selectedPosition);
            });
        }

        @Override
        public int getItemCount() {
            return deviceListItemList.size();
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            final AiItemDeviceBinding binding;

            DeviceViewHolder(AiItemDeviceBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
