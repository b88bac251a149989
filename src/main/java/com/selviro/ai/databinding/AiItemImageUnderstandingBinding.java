/*
 * Gives typed access to a layout with a LinearLayout root holding six views: a FrameLayout, three
 * ImageViews, a nested LinearLayout and a TextView. inflate builds the view tree and hands it to
 * bind. bind resolves each child by ID in the same order as the fields, and only then constructs
 * the instance. A tree missing any of those IDs never yields a partial binding; it fails with
 * NullPointerException naming the first absent ID.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_item_image_understanding layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiItemImageUnderstandingBinding implements ViewBinding {
  /**
   * Returned by getRoot and private, so the root is reachable only through the ViewBinding
   * interface.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flPlay;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivPlaying;

  @NonNull
  public final LinearLayout llBubble;

  @NonNull
  public final TextView tvMsg;

  private AiItemImageUnderstandingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flPlay, @NonNull ImageView ivImage, @NonNull ImageView ivPlay,
      @NonNull ImageView ivPlaying, @NonNull LinearLayout llBubble, @NonNull TextView tvMsg) {
    this.rootView = rootView;
    this.flPlay = flPlay;
    this.ivImage = ivImage;
    this.ivPlay = ivPlay;
    this.ivPlaying = ivPlaying;
    this.llBubble = llBubble;
    this.tvMsg = tvMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiItemImageUnderstandingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiItemImageUnderstandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root rather than the parent. The parent,
    // if any, is only used to build layout params.
    View root = inflater.inflate(R.layout.ai_item_image_understanding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiItemImageUnderstandingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its ID in id before the lookup, so the code after the block can report
    // exactly which child failed. With fl_play and iv_image found but iv_play missing, the break
    // leaves id equal to R.id.iv_play and the later lookups are skipped.
    missingId: {
      id = R.id.fl_play;
      FrameLayout flPlay = ViewBindings.findChildViewById(rootView, id);
      if (flPlay == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.iv_playing;
      ImageView ivPlaying = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaying == null) {
        break missingId;
      }

      id = R.id.ll_bubble;
      LinearLayout llBubble = ViewBindings.findChildViewById(rootView, id);
      if (llBubble == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views; rootView must be a LinearLayout
      // for the cast.
      return new AiItemImageUnderstandingBinding((LinearLayout) rootView, flPlay, ivImage, ivPlay,
          ivPlaying, llBubble, tvMsg);
    }
    // getResourceName turns the int ID into a readable package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
