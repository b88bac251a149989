/*
 * Shows call messages as single-text rows, each prefixed by a side label chosen from the item's
 * role. There is one view type. bindViewData clears the text view and then writes "label: src"
 * only when src is non-empty. The adapter wires no click handling.
 */
package com.selviro.ai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.databinding.ItemCallTarnsMsgFloatBinding;
import com.selviro.ai.util.StringUtil;

public class CallTransMsgListAdapter extends ListAdapter<ChatListItem, RecyclerView.ViewHolder> {
    private final static String TAG = "CallTransMsgListAdapter";

    public CallTransMsgListAdapter() {
        super(new DiffUtil.ItemCallback<ChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // The old item's getId() must be non-null, since equals is called on it.
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Contents never match, so every surviving row is rebound on each submitted list.
                return false;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemCallTarnsMsgFloatBinding binding = ItemCallTarnsMsgFloatBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemMsgViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatListItem chatListItem = getItem(position);
        bindViewData((ItemMsgViewHolder) holder, chatListItem);
    }

    private void bindViewData(@NonNull ItemMsgViewHolder holder, ChatListItem chatListItem) {
        ItemCallTarnsMsgFloatBinding binding = holder.binding;
        Context context = binding.getRoot().getContext();
        // Clearing first matters for recycled holders: with an empty src nothing else is written,
        // and the row would otherwise keep the previous message.
        binding.tvMsg.setText("");

        // Role.A takes the ysai_our_side label and any other role takes ysai_other_side. Example:
        // Role.A with src "hello" shows the our-side string followed by ": hello".
        if (chatListItem.getRole() == Role.A) {
            String src = chatListItem.getSrc();
            if (!StringUtil.isNullOrEmpty(src)) {
                binding.tvMsg.setText(context.getString(R.string.ysai_our_side) + ": " + src);
            }
        } else {
            String src = chatListItem.getSrc();
            if (!StringUtil.isNullOrEmpty(src)) {
                binding.tvMsg.setText(context.getString(R.string.ysai_other_side) + ": " + src);
            }
        }
    }

    private static class ItemMsgViewHolder extends RecyclerView.ViewHolder {
        ItemCallTarnsMsgFloatBinding binding;

        public ItemMsgViewHolder(ItemCallTarnsMsgFloatBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            binding.getRoot().setOnClickListener(listener);
        }
    }
}
