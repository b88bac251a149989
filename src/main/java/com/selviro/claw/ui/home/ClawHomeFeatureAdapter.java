/*
 * Feeds feature tiles into a RecyclerView and picks a wide or normal row layout from each item's
 * wide flag. Unavailable tiles are dimmed and disabled, and taps go to an optional listener.
 * getSpanSize reads the same wide flag, so a grid's span lookup can give wide tiles two columns.
 */
package com.selviro.claw.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;

import java.util.Objects;

public class ClawHomeFeatureAdapter extends ListAdapter<ClawHomeFeature, ClawHomeFeatureAdapter.FeatureViewHolder> {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_WIDE = 1;

    private static final DiffUtil.ItemCallback<ClawHomeFeature> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<ClawHomeFeature>() {
                @Override
                public boolean areItemsTheSame(@NonNull ClawHomeFeature oldItem,
                                               @NonNull ClawHomeFeature newItem) {
                    // Identity is the id alone, so a tile whose title changes under the same id is
                    // updated in place, not removed and re-inserted.
                    return Objects.equals(oldItem.getId(), newItem.getId());
                }

                @Override
                public boolean areContentsTheSame(@NonNull ClawHomeFeature oldItem,
                                                  @NonNull ClawHomeFeature newItem) {
                    // Covers every field the row shows, the wide flag that picks its layout, and
                    // the availability that sets its enabled state and alpha.
                    return Objects.equals(oldItem.getTitle(), newItem.getTitle())
                        && oldItem.isAvailable() == newItem.isAvailable()
                        && Objects.equals(oldItem.getSummary(), newItem.getSummary())
                        && oldItem.getIconResId() == newItem.getIconResId()
                        && oldItem.isWide() == newItem.isWide();
                }
            };

    private final OnFeatureClickListener listener;

    public ClawHomeFeatureAdapter(OnFeatureClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 makes onCreateViewHolder inflate the wide layout, so both layouts must
        // define the three ids FeatureViewHolder looks up.
        return getItem(position).isWide() ? TYPE_WIDE : TYPE_NORMAL;
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutRes = viewType == TYPE_WIDE
            ? R.layout.item_claw_home_feature_wide
            : R.layout.item_claw_home_feature;
        // With attachToRoot false, RecyclerView attaches the row itself, and the parent only
        // resolves layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new FeatureViewHolder(view);
    }

    // 不可用的功能入口禁用并半透明显示
    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder holder, int position) {
        ClawHomeFeature item = getItem(position);
        holder.bind(item);
        // Enabled state and alpha are set on every bind because holders are recycled; otherwise a
        // holder reused from an unavailable tile would stay dimmed. A disabled view delivers no
        // clicks, so the listener fires only for available tiles.
        holder.itemView.setEnabled(item.isAvailable());
        holder.itemView.setAlpha(item.isAvailable() ? 1f : 0.5f);
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onFeatureClick(item);
            }
        });
    }

    // 宽条目占两列，其余占一列
    public int getSpanSize(int position) {
        // Positions outside the list, such as -1, fall back to one column instead of letting
        // getItem throw. For three items with only the first wide, spans are 2, 1, 1.
        return position >= 0 && position < getItemCount() && getItem(position).isWide() ? 2 : 1;
    }

    public interface OnFeatureClickListener {
        void onFeatureClick(@NonNull ClawHomeFeature feature);
    }

    static class FeatureViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final TextView titleView;
        private final TextView summaryView;

        FeatureViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            iconView = itemView.findViewById(R.id.ivFeatureIcon);
            titleView = itemView.findViewById(R.id.tvFeatureTitle);
            summaryView = itemView.findViewById(R.id.tvFeatureSummary);
        }

        void bind(@NonNull ClawHomeFeature feature) {
            iconView.setImageResource(feature.getIconResId());
            titleView.setText(feature.getTitle());
            summaryView.setText(feature.getSummary());
        }
    }
}
