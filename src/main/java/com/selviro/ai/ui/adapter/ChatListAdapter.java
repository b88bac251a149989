/*
 * Shows a two-layout chat list in which each ChatListItem picks layout A or B from its role and
 * shows source text, translation and a play or playing icon. The translation text is set on every
 * bind but its visibility is never changed, so it follows the layout. On A rows the play and stop
 * taps go through DebounceListener subclasses; on B rows they go through plain lambdas. Both
 * forward to the single OnItemClickListener, read at tap time.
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
import com.selviro.claw.utils.DebounceListener;

import java.util.Objects;

public class ChatListAdapter extends ListAdapter<ChatListItem, RecyclerView.ViewHolder> {
    /**
     * These view type ids are shared by getItemViewType, onCreateViewHolder and onBindViewHolder;
     * anything other than VIEW_TYPE_B means the A layout.
     */
    public static final int VIEW_TYPE_A = 1;
    public static final int VIEW_TYPE_B = 2;
    
    private OnItemClickListener onItemClickListener;
    
    public interface OnItemClickListener {
        void onPlay(ChatListItem item);
        void onStop(ChatListItem item);
    }
    
    public ChatListAdapter() {
        super(new DiffUtil.ItemCallback<ChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Objects.equals makes two null ids count as the same row.
                return Objects.equals(oldItem.getId(), newItem.getId());
            }
            
            @Override
            public boolean areContentsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                return false; // 总是触发更新
            }
        });
    }
    
    @Override
    public int getItemViewType(int position) {
        ChatListItem item = getItem(position);
        // Role B gives the B layout; A and any other role give the A layout.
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
            return new ItemChatBViewHolder(binding);
        } else {
            ItemChatABinding binding = ItemChatABinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemChatAViewHolder(binding);
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the item, and the cast relies on it matching the type the
        // holder was created with.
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
        binding.tvSrc.setText(chatListItem.getSrc());
        // A null or empty translation still leaves tvTrans with whatever visibility the layout
        // gives it, because nothing here hides it.
        binding.tvTrans.setText(chatListItem.getTrans());
        
        // INVISIBLE rather than GONE keeps the icon's space, so swapping play and playing does not
        // shift the row.
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        
        // The play tap goes through a DebounceListener built with 3000L that overrides its
        // no-argument onClick(). The listener field is reached through ChatListAdapter.this and
        // read only when the tap is handled.
        binding.ivPlay.setOnClickListener(new DebounceListener(3000L) {
            @Override
            protected void onClick() {
                if (ChatListAdapter.this.onItemClickListener == null) {
                    return;
                }
                ChatListAdapter.this.onItemClickListener.onPlay(chatListItem);
            }
        });
        // The stop icon uses DebounceListener's no-argument constructor.
        binding.ivPlaying.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (ChatListAdapter.this.onItemClickListener == null) {
                    return;
                }
                ChatListAdapter.this.onItemClickListener.onStop(chatListItem);
            }
        });
    }
    
    /**
     * B rows bind the same fields as A rows, but their icon handlers are plain lambdas with no
     * DebounceListener.
     */
    private void bindTypeBViewData(@NonNull ItemChatBViewHolder holder, ChatListItem chatListItem) {
        ItemChatBBinding binding = holder.binding;
        binding.tvSrc.setText(chatListItem.getSrc());
        binding.tvTrans.setText(chatListItem.getTrans());
        
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        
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
     * One listener serves all rows; null makes taps do nothing.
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

        /**
         * Sets a handler on the whole row; the bind methods attach handlers only to the icons.
         */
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
