/*
 * Renders an image-understanding chat in which each row is a bubble placed at the start for role 1
 * and at the end otherwise, showing either a decoded image for type 1 or text. DiffUtil treats sid
 * plus role as row identity, so two rows sharing a sid but differing in role are separate items,
 * and a row redraws when its message or playing flag changes. Taps on play, stop and the whole row
 * all go to one listener set through setOnItemClickListener and do nothing before one is set.
 * Callers reach rows through getCurrentList via getLastItem, getLastImageItem and
 * updateItemPlayState.
 */
package com.selviro.ai.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.data.AIChatImageUnderstandingListItem;
import com.selviro.ai.databinding.AiItemImageUnderstandingBinding;

import java.util.List;

/**
 * Image understanding conversation: the user's photos and questions on the right, the AI's answers
 * on the left with a play/stop button. Type 1 rows are images.
 */
public class AIChatImageUnderstandingListAdapter extends ListAdapter<AIChatImageUnderstandingListItem, AIChatImageUnderstandingListAdapter.ItemViewHolder> {

    /**
     * Role value that marks an AI row; any other role is drawn as the user's.
     */
    private static final int ROLE_AI = 1;
    /**
     * Type value for image rows; any other type shows the text view.
     */
    private static final int TYPE_IMAGE = 1;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onPlay(AIChatImageUnderstandingListItem chatListItem);

        void onStop(AIChatImageUnderstandingListItem chatListItem);

        void onClick(AIChatImageUnderstandingListItem item);
    }

    public AIChatImageUnderstandingListAdapter() {
        super(new DiffUtil.ItemCallback<AIChatImageUnderstandingListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AIChatImageUnderstandingListItem oldItem, @NonNull AIChatImageUnderstandingListItem newItem) {
                return TextUtils.equals(oldItem.getSid(), newItem.getSid()) && oldItem.getRole() == newItem.getRole();
            }

            @Override
            public boolean areContentsTheSame(@NonNull AIChatImageUnderstandingListItem oldItem, @NonNull AIChatImageUnderstandingListItem newItem) {
                // Only message text and the playing flag are compared, so a change to the file
                // path or type alone does not rebind the row.
                return TextUtils.equals(oldItem.getMsg(), newItem.getMsg()) && oldItem.isPlaying() == newItem.isPlaying();
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(AiItemImageUnderstandingBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        AIChatImageUnderstandingListItem item = getItem(position);
        AiItemImageUnderstandingBinding binding = holder.binding;
        boolean isAi = item.getRole() == ROLE_AI;
        // Only the gravity of the bubble's existing LinearLayout params is changed, keeping its
        // size settings; it is set both ways on every bind because views are recycled.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.llBubble.getLayoutParams();
        params.gravity = isAi ? Gravity.START : Gravity.END;
        binding.llBubble.setLayoutParams(params);
        binding.llBubble.setBackgroundResource(isAi ? R.drawable.ai_bg_chat_b : R.drawable.ai_bg_chat_a);

        boolean isImage = item.getType() == TYPE_IMAGE;
        binding.ivImage.setVisibility(isImage ? View.VISIBLE : View.GONE);
        binding.tvMsg.setVisibility(isImage ? View.GONE : View.VISIBLE);
        // The image is decoded from the file on each bind, sampled toward the screen size; with an
        // empty path the image view is left untouched.
        if (isImage && !TextUtils.isEmpty(item.getFilePath())) {
            DisplayMetrics metrics = binding.ivImage.getResources().getDisplayMetrics();
            binding.ivImage.setImageBitmap(decodeSampled(item.getFilePath(), metrics.widthPixels, metrics.heightPixels));
        }
        binding.tvMsg.setText(item.getMsg());

        // The play control appears only on AI text rows; ivPlaying and ivPlay swap by the playing
        // flag, and INVISIBLE keeps their space so the bubble does not resize.
        binding.flPlay.setVisibility(isAi && !isImage ? View.VISIBLE : View.GONE);
        binding.ivPlaying.setVisibility(item.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(item.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        // Each bind replaces the listeners with ones that capture this bind's item, so a recycled
        // view reports the row it now shows.
        binding.ivPlay.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onPlay(item);
            }
        });
        binding.ivPlaying.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onStop(item);
            }
        });
        binding.getRoot().setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(item);
            }
        });
    }

    /**
     * Rebinds the row with this sid so its play state redraws; null or an unknown sid does nothing.
     */
    public void updateItemPlayState(String sid) {
        // An empty sid returns as well as null. notifyItemChanged only rebinds from the item's
        // current isPlaying, so the caller must change the flag on the item before calling; every
        // row with a matching sid is notified, covering both roles.
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        List<AIChatImageUnderstandingListItem> list = getCurrentList();
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getSid(), sid)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Null when the list is empty.
     */
    public AIChatImageUnderstandingListItem getLastItem() {
        List<AIChatImageUnderstandingListItem> list = getCurrentList();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * The newest image row, which the next question is asked about; null when no image was sent.
     */
    public AIChatImageUnderstandingListItem getLastImageItem() {
        // Walks backward from the end so the newest image wins; for example types [1, 0, 1, 0]
        // return the item at index 2.
        List<AIChatImageUnderstandingListItem> list = getCurrentList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getType() == TYPE_IMAGE) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * A first pass with inJustDecodeBounds reads only the dimensions; the sample then doubles
     * while halving once more would still keep width or height at least the requested size.
     * Example: a 4000x3000 file and a 1080x2340 screen: 4000/2 = 2000 ≥ 1080 gives 2; then 4000/4
     * = 1000 < 1080 and 3000/4 = 750 < 2340, so it stops at 2 and decodes 2000x1500. A zero or
     * negative requested size keeps the sample at 1.
     */
    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0
                && (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the row binding so onBindViewHolder reaches its views directly.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final AiItemImageUnderstandingBinding binding;

        ItemViewHolder(AiItemImageUnderstandingBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
