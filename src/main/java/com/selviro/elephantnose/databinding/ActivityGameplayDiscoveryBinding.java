/*
 * Binds the views of the activity_gameplay_discovery layout to six typed final fields. inflate
 * builds the tree from that layout and passes it to bind. bind resolves each required child by id
 * in a fixed order, then builds the holder through its private constructor; a missing child ends
 * the lookups with an exception naming its id.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

public final class ActivityGameplayDiscoveryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llCleaning;

  @NonNull
  public final LinearLayout llDrain;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvSleepMusic;

  @NonNull
  public final TextView tvTitle;

  private ActivityGameplayDiscoveryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivArrow, @NonNull LinearLayout llCleaning, @NonNull LinearLayout llDrain,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvSleepMusic,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.llCleaning = llCleaning;
    this.llDrain = llDrain;
    this.titleBar = titleBar;
    this.tvSleepMusic = tvSleepMusic;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameplayDiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached. With no parent the root gets no parent layout params, and the caller must
    // attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameplayDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and the parent is null, addView throws, so a parent is required in
    // that case.
    View root = inflater.inflate(R.layout.activity_gameplay_discovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameplayDiscoveryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // Breaking out of this labelled block skips the return and lands on the throw below, with id
    // holding the id of the lookup that failed.
    missingId: {
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      // Example: with ll_cleaning and tv_title both absent, the block breaks here and the message
      // names ll_cleaning, because tv_title is never looked up.
      id = R.id.ll_cleaning;
      LinearLayout llCleaning = ViewBindings.findChildViewById(rootView, id);
      if (llCleaning == null) {
        break missingId;
      }

      id = R.id.ll_drain;
      LinearLayout llDrain = ViewBindings.findChildViewById(rootView, id);
      if (llDrain == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_sleep_music;
      TextView tvSleepMusic = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepMusic == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityGameplayDiscoveryBinding((ConstraintLayout) rootView, ivArrow, llCleaning,
          llDrain, titleBar, tvSleepMusic, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, e.g. "com.selviro.elephantnose:id/ll_drain".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
