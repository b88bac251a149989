/*
 * Shows an AI chat in two layouts. Items with role 1 use the B layout with a preset avatar and
 * play and playing icons, and all other roles use a text-only A layout. DiffUtil matches rows by
 * sid and treats a row as changed when its message text or playing flag differs. After every
 * committed list, onCurrentListChanged rebuilds sidIndexMap from sid to position.
 * updateItemPlayState uses that map to rebind one row by sid, falling back to a linear scan when
 * the map misses.
 */
package com.selviro.ai.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.constant.DeepSeekRolePreset;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.databinding.ItemAiChatABinding;
import com.selviro.ai.databinding.ItemDsChatBBinding;
import com.selviro.ai.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSChatListAdapter extends ListAdapter<AIChatListItem, RecyclerView.ViewHolder> {

    private static final String TAG = "DSChatListAdapter";

    public static final int VIEW_TYPE_A = 1;
    public static final int VIEW_TYPE_B = 2;

    private OnItemClickListener onItemClickListener;
    /**
     * Read on each B-row bind to pick the avatar; it is 0 until setRolePresetId is called.
     */
    private int rolePresetId = 0;

    /**
     * Rebuilt from scratch on every list change so positions refer to the current list; when sids
     * repeat, the last position wins.
     */
    private Map<String, Integer> sidIndexMap = new HashMap<>();

    public DSChatListAdapter() {
        super(new DiffUtil.ItemCallback<AIChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AIChatListItem oldItem, @NonNull AIChatListItem newItem) {
                // The old item's sid must be non-null, since equals is called on it.
                return oldItem.getSid().equals(newItem.getSid());
            }

            @Override
            public boolean areContentsTheSame(@NonNull AIChatListItem oldItem, @NonNull AIChatListItem newItem) {
                // Example: same sid and same msg with isPlaying going from false to true makes the
                // contents differ, so the row is rebound and the icons swap. TextUtils.equals
                // treats two null messages as equal.
                return TextUtils.equals(oldItem.getMsg(), newItem.getMsg()) && oldItem.isPlaying() == newItem.isPlaying();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        AIChatListItem item = getItem(position);
        // Only role 1 maps to B; for example roles 0 or 2 map to A.
        if (item.getRole() != 1) {
            return VIEW_TYPE_A;
        } else {
            return VIEW_TYPE_B;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_B) {
            ItemDsChatBBinding binding = ItemDsChatBBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemAIChatBViewHolder(binding);
        } else {
            ItemAiChatABinding binding = ItemAiChatABinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemAIChatAViewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        AIChatListItem chatListItem = getItem(position);

        if (itemViewType == VIEW_TYPE_B) {
            bindTypeBViewData((ItemAIChatBViewHolder) holder, chatListItem);
        } else {
            bindTypeAViewData((ItemAIChatAViewHolder) holder, chatListItem);
        }
    }

    private void bindTypeAViewData(@NonNull ItemAIChatAViewHolder holder, AIChatListItem chatListItem) {
        ItemAiChatABinding binding = holder.binding;
        // A rows show only the message, with no icons or listeners.
        binding.tvSrc.setText(chatListItem.getMsg());
    }

    private void bindTypeBViewData(@NonNull ItemAIChatBViewHolder holder, AIChatListItem chatListItem) {
        ItemDsChatBBinding binding = holder.binding;

        // 设置角色头像
        binding.ivRole.setBackgroundColor(binding.getRoot().getContext().getColor((R.color.ai_primary_color)));
        // The preset is looked up on every bind with the current rolePresetId, so a changed id
        // shows up on rows as they are rebound.
        binding.ivRole.setImageResource(DeepSeekRolePreset.getPresetById(rolePresetId).getImageResId());

        // 设置消息内容
        binding.tvSrc.setText(chatListItem.getMsg());

        // 设置播放状态
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);

        // 设置点击监听器
        binding.ivPlay.setOnClickListener(view -> {
            if (onItemClickListener == null) {
                return;
            }
            onItemClickListener.onPlay(chatListItem);
        });
        binding.ivPlaying.setOnClickListener(view -> {
            if (onItemClickListener == null) {
                return;
            }
            onItemClickListener.onStop(chatListItem);
        });
    }

    @Override
    public void onCurrentListChanged(@NonNull List<AIChatListItem> previousList, @NonNull List<AIChatListItem> currentList) {
        // Runs after ListAdapter commits a submitted list, so the index is rebuilt against exactly
        // the list getItem now reads.
        super.onCurrentListChanged(previousList, currentList);

        int previousSize = previousList.size();
        int currentSize = currentList.size();

        LogUtil.debug(TAG, "onCurrentListChanged ----->" + "previousSize:" + previousSize + "currentSize:" + currentSize);

        // 列表每次变化都重建索引：同样长度的新列表也可能换了或重排了条目
        buildSidIndexMap(currentList);
    }

    /**
     * 构建SID到位置的映射表
     */
    private void buildSidIndexMap(List<AIChatListItem> list) {
        // 清空索引缓存
        sidIndexMap.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            AIChatListItem item = list.get(i);
            sidIndexMap.put(item.getSid(), i);
        }
    }

    public void updateItemPlayState(String sid) {
        // A null or empty sid or an empty list returns without any notification.
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        List<AIChatListItem> currentList = getCurrentList();
        if (currentList.isEmpty()) {
            return;
        }
        Integer position = sidIndexMap.get(sid);

        // A miss or out-of-range index falls back to scanning for the first row with this sid.
        // With duplicate sids that is the first match, while the map holds the last one.
        if (position == null || position < 0 || position >= currentList.size()) {
            LogUtil.debug(TAG, "updateItemPlayState ----->哈希表没有找到，降级使用线性查找");

            for (int i = 0; i < currentList.size(); i++) {
                if (TextUtils.equals(currentList.get(i).getSid(), sid)) {
                    position = i;
                    break;
                }
            }
        }

        // 更新UI
        if (position != null && position >= 0 && position < currentList.size()) {
            // No item data changes here: notifyItemChanged only rebinds the row, so it shows
            // whatever isPlaying() and getMsg() return at bind time. If no row has the sid,
            // nothing happens.
            notifyItemChanged(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onPlay(AIChatListItem item);
        void onStop(AIChatListItem item);
    }

    /**
     * Does not notify the adapter, so rows already on screen keep their old avatar until they are
     * rebound.
     */
    public void setRolePresetId(int rolePresetId) {
        this.rolePresetId = rolePresetId;
    }

    private static class ItemAIChatAViewHolder extends RecyclerView.ViewHolder {
        ItemAiChatABinding binding;

        public ItemAIChatAViewHolder(ItemAiChatABinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            binding.getRoot().setOnClickListener(listener);
        }
    }

    private static class ItemAIChatBViewHolder extends RecyclerView.ViewHolder {
        ItemDsChatBBinding binding;

        public ItemAIChatBViewHolder(ItemDsChatBBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            binding.getRoot().setOnClickListener(listener);
        }
    }
}
