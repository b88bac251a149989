/*
 * Shows the devices found by a scan, one row per MAC. A newly submitted list is diffed against the
 * current one, so rows for devices already shown move or update in place instead of the whole list
 * being redrawn. A row only reports taps, through a single optional listener that is read when the
 * tap happens.
 */
package com.selviro.elephantnose.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.elephantnose.data.DeviceListItem;
import com.selviro.elephantnose.databinding.ItemDeviceScannedBinding;

/**
 * 扫描到的设备列表适配器
 */
public class DeviceScanListAdapter extends ListAdapter<DeviceListItem, DeviceScanListAdapter.DeviceViewHolder> {
    private OnItemClickListener onItemClickListener;

    public DeviceScanListAdapter() {
        super(new DiffUtil.ItemCallback<DeviceListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull DeviceListItem oldItem, @NonNull DeviceListItem newItem) {
                // Matching on MAC keeps a device's row stable while repeated scan results replace
                // it with a new object; a null MAC on the old item would throw.
                return oldItem.getMac().equals(newItem.getMac());
            }

            @Override
            public boolean areContentsTheSame(@NonNull DeviceListItem oldItem, @NonNull DeviceListItem newItem) {
                // A matched row is bound again only when equals reports a difference.
                return oldItem.equals(newItem);
            }
        });
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder(ItemDeviceScannedBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        DeviceListItem item = getItem(position);
        holder.binding.setDeviceInfo(item);
        // Forces the binding now so a reused row doesn't briefly show the previous device.
        holder.binding.executePendingBindings();
        // The lambda holds the item from bind time; when the row is bound to another item, its
        // listener is replaced.
        holder.binding.getRoot().setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onClick(item);
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final ItemDeviceScannedBinding binding;

        DeviceViewHolder(ItemDeviceScannedBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OnItemClickListener {
        void onClick(DeviceListItem item);
    }
}
