/*
 * Shows ClawHomeUpdate items in a RecyclerView as rows of title, time and description, with list
 * changes diffed by DiffUtil. Items match by id and are rebound only when one of the three shown
 * fields differs. Each holder looks up its three TextViews once, and bind() copies the fields into
 * them.
 */
package com.selviro.claw.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;

import java.util.Objects;

public class ClawHomeUpdateAdapter extends ListAdapter<ClawHomeUpdate, ClawHomeUpdateAdapter.UpdateViewHolder> {

    private static final DiffUtil.ItemCallback<ClawHomeUpdate> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<ClawHomeUpdate>() {
                @Override
                public boolean areItemsTheSame(@NonNull ClawHomeUpdate oldItem, @NonNull ClawHomeUpdate newItem) {
                    // Identity is the id alone; two null ids count as the same item, since
                    // Objects.equals treats null as equal to null.
                    return Objects.equals(oldItem.getId(), newItem.getId());
                }

                @Override
                public boolean areContentsTheSame(@NonNull ClawHomeUpdate oldItem, @NonNull ClawHomeUpdate newItem) {
                    // Compares exactly the three fields bind() shows, so a change to any other
                    // field of an update does not cause a rebind.
                    return Objects.equals(oldItem.getTitle(), newItem.getTitle())
                            && Objects.equals(oldItem.getTime(), newItem.getTime())
                            && Objects.equals(oldItem.getDescription(), newItem.getDescription());
                }
            };

    public ClawHomeUpdateAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public UpdateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_claw_home_update, parent, false);
        return new UpdateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UpdateViewHolder holder, int position) {
        // getItem reads from the list last committed through submitList.
        holder.bind(getItem(position));
    }

    static class UpdateViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView timeView;
        private final TextView descView;

        UpdateViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvUpdateTitle);
            timeView = itemView.findViewById(R.id.tvUpdateTime);
            descView = itemView.findViewById(R.id.tvUpdateDesc);
        }

        void bind(ClawHomeUpdate update) {
            titleView.setText(update.getTitle());
            timeView.setText(update.getTime());
            descView.setText(update.getDescription());
        }
    }
}
