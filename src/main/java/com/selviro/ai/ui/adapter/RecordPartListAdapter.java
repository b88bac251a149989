/*
 * Lists transcript parts of a recording, each with its text and a time line that gains a speaker
 * label when the part's role is above zero. One playingPosition index, changed through
 * setPlayingPosition, picks the row whose text takes the primary colour; every other row uses the
 * normal text colour. DiffUtil matches parts by pid and rebinds when text, time or role change.
 * Row taps go to the listener once setOnItemClickListener has set it.
 */
package com.selviro.ai.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.databinding.AiItemRecordPartBinding;
import com.selviro.claw.utils.DateUtil;

import java.util.Objects;

/**
 * Transcript parts of a recording: speaker, time and text. The part being played back is drawn in
 * the primary colour; a tap hands the part to the listener.
 */
public class RecordPartListAdapter extends ListAdapter<RecordPartListItem, RecordPartListAdapter.ItemViewHolder> {

    private OnItemClickListener onItemClickListener;
    /**
     * Adapter position of the highlighted part, -1 for none. It is a position, not a pid, so after
     * a resubmit that inserts or removes items before it, it marks whichever part now sits at that
     * slot.
     */
    private int playingPosition = -1;

    public interface OnItemClickListener {
        void onClick(RecordPartListItem item);
    }

    public RecordPartListAdapter() {
        super(new DiffUtil.ItemCallback<RecordPartListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull RecordPartListItem oldItem, @NonNull RecordPartListItem newItem) {
                return Objects.equals(oldItem.getPid(), newItem.getPid());
            }

            @Override
            public boolean areContentsTheSame(@NonNull RecordPartListItem oldItem, @NonNull RecordPartListItem newItem) {
                // The playing state is not compared; highlight changes reach the rows only through
                // setPlayingPosition's notifications.
                return Objects.equals(oldItem.getText(), newItem.getText()) && oldItem.getTime() == newItem.getTime()
                        && oldItem.getRole() == newItem.getRole();
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(AiItemRecordPartBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        RecordPartListItem item = getItem(position);
        holder.binding.tvSrc.setText(item.getText());
        // Role 0 means no speaker separation; separated speakers are numbered from 1.
        String time = DateUtil.convertMillisecondsToHHMMSS(item.getTime());
        // Example: role 2 gives the speaker string formatted with "2", two spaces, then the time
        // text; role 0 or below shows the time alone.
        holder.binding.tvTime.setText(item.getRole() > 0
                ? holder.itemView.getContext().getString(R.string.ysai_speaker_format, String.valueOf(item.getRole())) + "  " + time : time);
        // The check uses the bind position, so the highlight follows the adapter slot rather than
        // the item.
        holder.binding.tvSrc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                position == playingPosition ? R.color.ai_primary_color : R.color.ai_text_color));
        holder.binding.getRoot().setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(item);
            }
        });
    }

    /**
     * Marks the part being played back; -1 marks none.
     */
    public void setPlayingPosition(int position) {
        // Repeating the current position returns early, so repeated calls during playback cause no
        // redraws.
        if (position == playingPosition) {
            return;
        }
        int old = playingPosition;
        playingPosition = position;
        // Only the old and new rows are rebound so just these two change colour; out-of-range
        // values, including -1, are stored but trigger no notification.
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the part binding so binds reach its views directly.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final AiItemRecordPartBinding binding;

        ItemViewHolder(AiItemRecordPartBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
