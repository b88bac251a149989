/*
 * Shows a two-layout chat list: each ChatListItem row picks a layout from its role and shows its
 * source text, an optional translation under a divider, and a play or playing icon.
 * getItemViewType maps the role to a view type. onCreateViewHolder inflates the matching binding
 * and hides its flPlay container, and onBindViewHolder casts the holder by the same type and fills
 * it. Taps on the icons go to the single OnItemClickListener, which is read at tap time, so it may
 * be set or replaced at any point.
 */
package com.selviro.ai.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.databinding.ItemChatABinding;
import com.selviro.ai.databinding.ItemChatBBinding;

import java.util.Objects;

public class CallChatListAdapter extends ListAdapter<ChatListItem, RecyclerView.ViewHolder> {
    /**
     * These view type ids are returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder; any value other than VIEW_TYPE_B is treated as the A layout.
     */
    public static final int VIEW_TYPE_A = 1;
    public static final int VIEW_TYPE_B = 2;
    
    private OnItemClickListener onItemClickListener;
    
    /**
     * Callbacks for the two icons of a row; each receives the item that the row was last bound to.
     */
    public interface OnItemClickListener {
        void onPlay(ChatListItem item);
        void onStop(ChatListItem item);
    }
    
    public CallChatListAdapter() {
        super(new DiffUtil.ItemCallback<ChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Objects.equals keeps the id check null-tolerant, so two null ids count as the
                // same row.
                return Objects.equals(oldItem.getId(), newItem.getId());
            }
            
            @Override
            public boolean areContentsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Because contents never compare equal, every row whose id survives a submitList
                // is rebound, so text and playing-state changes always reach the screen.
                return false; // 总是触发更新
            }
        });
    }
    
    @Override
    public int getItemViewType(int position) {
        ChatListItem item = getItem(position);
        // Role B gives the B layout; A and any other role fall through to the A layout.
        switch (item.getRole()) {
            case B:
            {
                return VIEW_TYPE_B;
            }
            
            case A:
            default: {
                return VIEW_TYPE_A;
            }
        }
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_B) {
            ItemChatBBinding binding = ItemChatBBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // flPlay is hidden once at inflation and never touched during bind, so it stays hidden
            // on recycled holders too.
            binding.flPlay.setVisibility(View.GONE);
            return new ItemChatBViewHolder(binding);
        } else {
            ItemChatABinding binding = ItemChatABinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            binding.flPlay.setVisibility(View.GONE);
            return new ItemChatAViewHolder(binding);
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the item rather than read from the holder, and the cast
        // below relies on it matching the type the holder was created with.
        int itemViewType = getItemViewType(position);
        ChatListItem chatListItem = getItem(position);
        if (itemViewType == VIEW_TYPE_B) {
            bindTypeBViewData((ItemChatBViewHolder) holder, chatListItem);
        } else {
            bindTypeAViewData((ItemChatAViewHolder) holder, chatListItem);
        }
    }
    
    private void bindTypeAViewData(@NonNull ItemChatAViewHolder holder, ChatListItem chatListItem) {
        ItemChatABinding binding = holder.binding;
        
        // 设置主消息文本
        binding.tvSrc.setText(chatListItem.getSrc());
        
        // 处理翻译文本的显示逻辑
        String trans = chatListItem.getTrans();
        // Example: a trans of null or "" hides both the divider and the translation; "hola" shows
        // both.
        boolean hasTranslation = trans != null && !trans.isEmpty();
        
        binding.tvTrans.setText(trans);
        binding.viewLine.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);
        binding.tvTrans.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);
        
        // 处理播放/暂停按钮显示
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE rather than GONE keeps each icon's space, so swapping between play and playing
        // does not shift the row.
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        
        // 设置点击监听器
        binding.ivPlay.setOnClickListener(view -> {
            // The null check runs at tap time, so taps before setOnItemClickListener are ignored.
            // Each bind replaces the previous lambda, so a recycled row reports its current item.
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
    
    /**
     * Performs the same steps as bindTypeAViewData against the B binding, including the
     * translation hiding and icon swap.
     */
    private void bindTypeBViewData(@NonNull ItemChatBViewHolder holder, ChatListItem chatListItem) {
        ItemChatBBinding binding = holder.binding;
        
        // 设置主消息文本
        binding.tvSrc.setText(chatListItem.getSrc());
        
        // 处理翻译文本的显示逻辑
        String trans = chatListItem.getTrans();
        boolean hasTranslation = trans != null && !trans.isEmpty();
        
        binding.tvTrans.setText(trans);
        binding.viewLine.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);
        binding.tvTrans.setVisibility(hasTranslation ? View.VISIBLE : View.GONE);
        
        // 处理播放/暂停按钮显示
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
    
    /**
     * One listener serves all rows; null makes later taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private static class ItemChatAViewHolder extends RecyclerView.ViewHolder {
        ItemChatABinding binding;

        public ItemChatAViewHolder(ItemChatABinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            binding.getRoot().setOnClickListener(listener);
        }
    }

    private static class ItemChatBViewHolder extends RecyclerView.ViewHolder {
        ItemChatBBinding binding;

        public ItemChatBViewHolder(ItemChatBBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            binding.getRoot().setOnClickListener(listener);
        }
    }
    
}
