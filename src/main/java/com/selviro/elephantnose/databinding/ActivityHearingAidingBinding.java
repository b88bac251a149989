/*
 * Binds the views of the activity_hearing_aiding layout to seventeen typed final fields besides
 * the root: a title bar, an arrow, a title, and paired left and right rows and labels. Both
 * inflate overloads create the tree from that layout and hand it to bind. bind resolves every
 * child by id in declaration order and builds the holder only if all are found. A child that is
 * not found stops the sequence and raises an exception carrying that id's resource name, so
 * callers get either every field non-null or no binding at all.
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

public final class ActivityHearingAidingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llLeftEq;

  @NonNull
  public final LinearLayout llLeftKey;

  @NonNull
  public final LinearLayout llLeftVolume;

  @NonNull
  public final LinearLayout llRightEq;

  @NonNull
  public final LinearLayout llRightKey;

  @NonNull
  public final LinearLayout llRightVolume;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvLeftEar;

  @NonNull
  public final TextView tvLeftEqState;

  @NonNull
  public final TextView tvLeftReset;

  @NonNull
  public final TextView tvLeftVolumeState;

  @NonNull
  public final TextView tvRightEar;

  @NonNull
  public final TextView tvRightEqState;

  @NonNull
  public final TextView tvRightReset;

  @NonNull
  public final TextView tvRightVolumeState;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that only bind calls it. bind checks every child argument for null first, so the
   * NonNull annotations on the fields hold.
   */
  private ActivityHearingAidingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivArrow, @NonNull LinearLayout llLeftEq, @NonNull LinearLayout llLeftKey,
      @NonNull LinearLayout llLeftVolume, @NonNull LinearLayout llRightEq,
      @NonNull LinearLayout llRightKey, @NonNull LinearLayout llRightVolume,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvLeftEar,
      @NonNull TextView tvLeftEqState, @NonNull TextView tvLeftReset,
      @NonNull TextView tvLeftVolumeState, @NonNull TextView tvRightEar,
      @NonNull TextView tvRightEqState, @NonNull TextView tvRightReset,
      @NonNull TextView tvRightVolumeState, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.llLeftEq = llLeftEq;
    this.llLeftKey = llLeftKey;
    this.llLeftVolume = llLeftVolume;
    this.llRightEq = llRightEq;
    this.llRightKey = llRightKey;
    this.llRightVolume = llRightVolume;
    this.titleBar = titleBar;
    this.tvLeftEar = tvLeftEar;
    this.tvLeftEqState = tvLeftEqState;
    this.tvLeftReset = tvLeftReset;
    this.tvLeftVolumeState = tvLeftVolumeState;
    this.tvRightEar = tvRightEar;
    this.tvRightEqState = tvRightEqState;
    this.tvRightReset = tvRightReset;
    this.tvRightVolumeState = tvRightVolumeState;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHearingAidingBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the root without a parent, so it has no parent layout params and stays unattached
    // until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHearingAidingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to derive layout params, and attaching is done separately below.
    // When attachToParent is true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_hearing_aiding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches the children of root, not of the parent, so attaching it first does not widen
    // the lookup.
    return bind(root);
  }

  @NonNull
  public static ActivityHearingAidingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // Every null check breaks out of this labelled block. That skips the return and falls to the
    // throw with id still set to the id just tried.
    missingId: {
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      // Example: if ll_left_eq and tv_right_reset are both missing, the block stops here and the
      // message names ll_left_eq; tv_right_reset is never looked up.
      id = R.id.ll_left_eq;
      LinearLayout llLeftEq = ViewBindings.findChildViewById(rootView, id);
      if (llLeftEq == null) {
        break missingId;
      }

      id = R.id.ll_left_key;
      LinearLayout llLeftKey = ViewBindings.findChildViewById(rootView, id);
      if (llLeftKey == null) {
        break missingId;
      }

      id = R.id.ll_left_volume;
      LinearLayout llLeftVolume = ViewBindings.findChildViewById(rootView, id);
      if (llLeftVolume == null) {
        break missingId;
      }

      id = R.id.ll_right_eq;
      LinearLayout llRightEq = ViewBindings.findChildViewById(rootView, id);
      if (llRightEq == null) {
        break missingId;
      }

      id = R.id.ll_right_key;
      LinearLayout llRightKey = ViewBindings.findChildViewById(rootView, id);
      if (llRightKey == null) {
        break missingId;
      }

      id = R.id.ll_right_volume;
      LinearLayout llRightVolume = ViewBindings.findChildViewById(rootView, id);
      if (llRightVolume == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_left_ear;
      TextView tvLeftEar = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftEar == null) {
        break missingId;
      }

      id = R.id.tv_left_eq_state;
      TextView tvLeftEqState = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftEqState == null) {
        break missingId;
      }

      id = R.id.tv_left_reset;
      TextView tvLeftReset = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftReset == null) {
        break missingId;
      }

      id = R.id.tv_left_volume_state;
      TextView tvLeftVolumeState = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftVolumeState == null) {
        break missingId;
      }

      id = R.id.tv_right_ear;
      TextView tvRightEar = ViewBindings.findChildViewById(rootView, id);
      if (tvRightEar == null) {
        break missingId;
      }

      id = R.id.tv_right_eq_state;
      TextView tvRightEqState = ViewBindings.findChildViewById(rootView, id);
      if (tvRightEqState == null) {
        break missingId;
      }

      id = R.id.tv_right_reset;
      TextView tvRightReset = ViewBindings.findChildViewById(rootView, id);
      if (tvRightReset == null) {
        break missingId;
      }

      id = R.id.tv_right_volume_state;
      TextView tvRightVolumeState = ViewBindings.findChildViewById(rootView, id);
      if (tvRightVolumeState == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups returned non-null views, so the constructor never
      // receives a null child.
      return new ActivityHearingAidingBinding((ConstraintLayout) rootView, ivArrow, llLeftEq,
          llLeftKey, llLeftVolume, llRightEq, llRightKey, llRightVolume, titleBar, tvLeftEar,
          tvLeftEqState, tvLeftReset, tvLeftVolumeState, tvRightEar, tvRightEqState, tvRightReset,
          tvRightVolumeState, tvTitle);
    }
    // getResourceName yields the full name, e.g. "com.selviro.elephantnose:id/tv_right_reset", so a
    // renamed or deleted id in the layout shows up directly in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // Any absent child surfaces as this one NullPointerException, thrown from bind and from both
    // inflate overloads that call it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
