/*
 * Binds the item_chat_b layout to typed fields: a LinearLayout root, a FrameLayout, two
 * ImageViews, two TextViews and a plain View. Either inflate method inflates the layout and hands
 * it to bind, which looks each child up by id before calling the private constructor. Any instance
 * that is returned therefore holds every view non-null.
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
 * View binding for the item_chat_b layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class ItemChatBBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; the LinearLayout type forces the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flPlay;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivPlaying;

  @NonNull
  public final TextView tvSrc;

  @NonNull
  public final TextView tvTrans;

  @NonNull
  public final View viewLine;

  private ItemChatBBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flPlay,
      @NonNull ImageView ivPlay, @NonNull ImageView ivPlaying, @NonNull TextView tvSrc,
      @NonNull TextView tvTrans, @NonNull View viewLine) {
    this.rootView = rootView;
    this.flPlay = flPlay;
    this.ivPlay = ivPlay;
    this.ivPlaying = ivPlaying;
    this.tvSrc = tvSrc;
    this.tvTrans = tvTrans;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the inflated root is detached and carries no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatBBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params without
    // attaching. A null parent with attachToParent true fails at addView with
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_chat_b, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatBBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before every lookup, so after a break it names the first missing child in the
    // order fl_play, iv_play, iv_playing, tv_src, tv_trans, view_line.
    missingId: {
      id = R.id.fl_play;
      FrameLayout flPlay = ViewBindings.findChildViewById(rootView, id);
      if (flPlay == null) {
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

      id = R.id.tv_src;
      TextView tvSrc = ViewBindings.findChildViewById(rootView, id);
      if (tvSrc == null) {
        break missingId;
      }

      id = R.id.tv_trans;
      TextView tvTrans = ViewBindings.findChildViewById(rootView, id);
      if (tvTrans == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a LinearLayout.
      return new ItemChatBBinding((LinearLayout) rootView, flPlay, ivPlay, ivPlaying, tvSrc,
          tvTrans, viewLine);
    }
    // Only a break reaches this line; the error message carries the missing id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
