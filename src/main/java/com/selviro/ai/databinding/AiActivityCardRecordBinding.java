/*
 * Wraps an inflated ai_activity_card_record view tree and exposes seven of its children as typed
 * fields. Both inflate overloads inflate the layout and pass the root to bind. bind looks each
 * child up in a fixed order and then either builds the binding or throws, naming the first id it
 * could not find.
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

import com.airbnb.lottie.LottieAnimationView;
import com.selviro.ai.R;
import com.selviro.ai.ui.customview.PcmVisualizerView;

/**
 * View binding for the ai_activity_card_record layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityCardRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flPlayPause;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final LottieAnimationView lavRecordEnd;

  @NonNull
  public final PcmVisualizerView pcmVisualizer;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTime;

  private AiActivityCardRecordBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flPlayPause, @NonNull ImageView ivBack, @NonNull ImageView ivPlay,
      @NonNull LottieAnimationView lavRecordEnd, @NonNull PcmVisualizerView pcmVisualizer,
      @NonNull TextView tvSave, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.flPlayPause = flPlayPause;
    this.ivBack = ivBack;
    this.ivPlay = ivPlay;
    this.lavRecordEnd = lavRecordEnd;
    this.pcmVisualizer = pcmVisualizer;
    this.tvSave = tvSave;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityCardRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityCardRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only supplies LayoutParams and the call returns the
    // inflated root rather than the parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.ai_activity_card_record, parent, false);
    // Passing true with a null parent makes addView throw a NullPointerException, so a parent is
    // required whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityCardRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id in id before searching, so a break leaves id holding the id that
    // failed; lookups run alphabetically by id name and stop at the first missing view, so only
    // one is ever reported.
    missingId: {
      id = R.id.fl_play_pause;
      // findChildViewById searches the root's descendants, not the root itself; a view found under
      // this id that is not a FrameLayout makes the assignment throw ClassCastException.
      FrameLayout flPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (flPlayPause == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.lav_record_end;
      LottieAnimationView lavRecordEnd = ViewBindings.findChildViewById(rootView, id);
      if (lavRecordEnd == null) {
        break missingId;
      }

      id = R.id.pcm_visualizer;
      PcmVisualizerView pcmVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (pcmVisualizer == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new AiActivityCardRecordBinding((LinearLayout) rootView, flPlayPause, ivBack, ivPlay,
          lavRecordEnd, pcmVisualizer, tvSave, tvTime);
    }
    // Example: with only tv_save absent, the first five lookups pass and id equals R.id.tv_save,
    // so the message ends with that id's package-qualified resource name, ending in id/tv_save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
