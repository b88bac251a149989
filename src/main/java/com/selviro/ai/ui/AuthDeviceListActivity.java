/*
 * Lists the devices activated for the account. initData fetches them once from OriginalSoundApi
 * and fills deviceList only on a successful reply with error code 0. showList then refreshes the
 * inner DeviceAdapter and toggles the empty view. The adapter reads deviceList directly, so both
 * share that one field. Rows reuse the card record item layout with the delete button hidden, and
 * show name and MAC, licence and expiry.
 */
package com.selviro.ai.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.api.OriginalSoundApi;
import com.selviro.ai.data.response.AuthDeviceInfo;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.databinding.AiActivityAuthDeviceListBinding;
import com.selviro.ai.databinding.AiItemCardRecordBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设备激活列表：the devices activated with the logged-in account, with licence and expiry.
 */
public class AuthDeviceListActivity extends BaseActivity<AiActivityAuthDeviceListBinding> {

    /**
     * The only data source: it is filled by the network callback and read by DeviceAdapter on each
     * bind, so every change must be followed by showList's notify.
     */
    private final List<AuthDeviceInfo> deviceList = new ArrayList<>();

    @Override
    protected AiActivityAuthDeviceListBinding getViewBinding() {
        return AiActivityAuthDeviceListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is an inner class reading this activity's deviceList; it shows nothing until
        // the request returns.
        binding.rvContent.setAdapter(new DeviceAdapter());
    }

    @Override
    protected void initData() {
        // Retrofit on Android delivers these callbacks on the main thread, which lets them touch
        // deviceList and the views directly.
        OriginalSoundApi.create().getAuthDeviceList().enqueue(new Callback<CommonResponse<List<AuthDeviceInfo>>>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse<List<AuthDeviceInfo>>> call, @NonNull Response<CommonResponse<List<AuthDeviceInfo>>> response) {
                CommonResponse<List<AuthDeviceInfo>> body = response.body();
                // Cleared before the checks, so any unsuccessful reply (HTTP error, null body,
                // non-zero error code or null data) ends in the empty state rather than in stale
                // rows.
                deviceList.clear();
                if (response.isSuccessful() && body != null && body.getErrorCode() == 0 && body.getData() != null) {
                    deviceList.addAll(body.getData());
                }
                showList();
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse<List<AuthDeviceInfo>>> call, @NonNull Throwable t) {
                // A network failure shows a toast and still calls showList, so the empty view
                // appears when nothing was loaded.
                ToastUtil.showToast(AuthDeviceListActivity.this, getString(R.string.ysai_activation_failed_network_error));
                showList();
            }
        });
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
    }

    private void showList() {
        // The reply can arrive after the screen has closed; in that case no view is touched.
        if (isDestroyed()) {
            return;
        }
        // The whole list is rebound at once because each reply replaces it entirely.
        binding.rvContent.getAdapter().notifyDataSetChanged();
        binding.llNoRecord.setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the card record row layout; its delete icon has no use here, so it is hidden
            // once per created holder.
            AiItemCardRecordBinding itemBinding = AiItemCardRecordBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            itemBinding.ivDelete.setVisibility(View.GONE);
            return new ItemViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            AuthDeviceInfo info = deviceList.get(position);
            // Falls back to the MAC when the name is null or empty, so an unnamed device shows its
            // MAC in both places of the title format.
            String name = StringUtil.isNullOrEmpty(info.getDeviceName()) ? info.getMac() : info.getDeviceName();
            holder.itemBinding.tvTitle.setText(getString(R.string.ysai_device_name_mac_format, name, info.getMac()));
            // The licence and the expiry are shown as the strings in the reply, without
            // formatting.
            holder.itemBinding.tvTag.setText(info.getLicense());
            holder.itemBinding.tvDateTime.setText(info.getExpiresAt());
        }

        @Override
        public int getItemCount() {
            return deviceList.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final AiItemCardRecordBinding itemBinding;

            ItemViewHolder(AiItemCardRecordBinding itemBinding) {
                super(itemBinding.getRoot());
                this.itemBinding = itemBinding;
            }
        }
    }
}
