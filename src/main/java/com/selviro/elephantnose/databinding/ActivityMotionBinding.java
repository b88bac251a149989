/*
 * Builds a typed holder for the activity_motion layout, with a ConstraintLayout root and 24 child
 * views, among them three Switch controls. inflate creates the tree and passes it to bind. bind
 * resolves each child by id, stopping at the first one not found, and only then calls the private
 * constructor. The result exposes each view as a final non-null field, with the root available
 * through getRoot.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * Created only by bind; every field is assigned once and never changes.
 */
public final class ActivityMotionBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the view it was given, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three ConstraintLayout fields are nested containers found by id, separate from rootView
   * and titleBar.
   */
  @NonNull
  public final ConstraintLayout clNodMotion;

  @NonNull
  public final ConstraintLayout clTurnMotionDesc1;

  @NonNull
  public final ConstraintLayout clTurnMotionDesc2;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llMotion;

  @NonNull
  public final LinearLayout llNodMotion;

  @NonNull
  public final LinearLayout llShakeMotion;

  @NonNull
  public final LinearLayout llTurnMotion;

  /**
   * The Switch fields are typed as android.widget.Switch, so the layout must declare views of that
   * class (or a subclass) under these ids.
   */
  @NonNull
  public final Switch swNodMotion;

  @NonNull
  public final Switch swShakeMotion;

  @NonNull
  public final Switch swTurnMotion;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvBobblehead;

  @NonNull
  public final TextView tvBobbleheadState;

  @NonNull
  public final TextView tvNod;

  @NonNull
  public final TextView tvNodMotion;

  @NonNull
  public final TextView tvNodState;

  @NonNull
  public final TextView tvShakeMotion;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTurnLeft;

  @NonNull
  public final TextView tvTurnLeftState;

  @NonNull
  public final TextView tvTurnMotion;

  @NonNull
  public final TextView tvTurnRight;

  @NonNull
  public final TextView tvTurnRightState;

  /**
   * Parameter order mirrors the lookup order in bind after the root; swapping two same-typed
   * arguments would still compile but bind the wrong views.
   */
  private ActivityMotionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clNodMotion, @NonNull ConstraintLayout clTurnMotionDesc1,
      @NonNull ConstraintLayout clTurnMotionDesc2, @NonNull ImageView ivArrow,
      @NonNull LinearLayout llMotion, @NonNull LinearLayout llNodMotion,
      @NonNull LinearLayout llShakeMotion, @NonNull LinearLayout llTurnMotion,
      @NonNull Switch swNodMotion, @NonNull Switch swShakeMotion, @NonNull Switch swTurnMotion,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvBobblehead,
      @NonNull TextView tvBobbleheadState, @NonNull TextView tvNod, @NonNull TextView tvNodMotion,
      @NonNull TextView tvNodState, @NonNull TextView tvShakeMotion, @NonNull TextView tvTitle,
      @NonNull TextView tvTurnLeft, @NonNull TextView tvTurnLeftState,
      @NonNull TextView tvTurnMotion, @NonNull TextView tvTurnRight,
      @NonNull TextView tvTurnRightState) {
    this.rootView = rootView;
    this.clNodMotion = clNodMotion;
    this.clTurnMotionDesc1 = clTurnMotionDesc1;
    this.clTurnMotionDesc2 = clTurnMotionDesc2;
    this.ivArrow = ivArrow;
    this.llMotion = llMotion;
    this.llNodMotion = llNodMotion;
    this.llShakeMotion = llShakeMotion;
    this.llTurnMotion = llTurnMotion;
    this.swNodMotion = swNodMotion;
    this.swShakeMotion = swShakeMotion;
    this.swTurnMotion = swTurnMotion;
    this.titleBar = titleBar;
    this.tvBobblehead = tvBobblehead;
    this.tvBobbleheadState = tvBobbleheadState;
    this.tvNod = tvNod;
    this.tvNodMotion = tvNodMotion;
    this.tvNodState = tvNodState;
    this.tvShakeMotion = tvShakeMotion;
    this.tvTitle = tvTitle;
    this.tvTurnLeft = tvTurnLeft;
    this.tvTurnLeftState = tvTurnLeftState;
    this.tvTurnMotion = tvTurnMotion;
    this.tvTurnRight = tvTurnRight;
    this.tvTurnRightState = tvTurnRightState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMotionBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root receives no LayoutParams derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the returned View is this layout's root, which bind needs;
    // any attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_motion, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    // If bind throws here, the tree has already been added to parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static ActivityMotionBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    // The labeled block is left early only by break; falling through its end is impossible because
    // it ends in return.
    missingId: {
      id = R.id.cl_nod_motion;
      // A match whose class differs from the declared local type throws ClassCastException at this
      // assignment, bypassing the missing-view message.
      ConstraintLayout clNodMotion = ViewBindings.findChildViewById(rootView, id);
      if (clNodMotion == null) {
        break missingId;
      }

      id = R.id.cl_turn_motion_desc1;
      ConstraintLayout clTurnMotionDesc1 = ViewBindings.findChildViewById(rootView, id);
      if (clTurnMotionDesc1 == null) {
        break missingId;
      }

      id = R.id.cl_turn_motion_desc2;
      ConstraintLayout clTurnMotionDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (clTurnMotionDesc2 == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ll_motion;
      LinearLayout llMotion = ViewBindings.findChildViewById(rootView, id);
      if (llMotion == null) {
        break missingId;
      }

      id = R.id.ll_nod_motion;
      LinearLayout llNodMotion = ViewBindings.findChildViewById(rootView, id);
      if (llNodMotion == null) {
        break missingId;
      }

      id = R.id.ll_shake_motion;
      LinearLayout llShakeMotion = ViewBindings.findChildViewById(rootView, id);
      if (llShakeMotion == null) {
        break missingId;
      }

      id = R.id.ll_turn_motion;
      LinearLayout llTurnMotion = ViewBindings.findChildViewById(rootView, id);
      if (llTurnMotion == null) {
        break missingId;
      }

      id = R.id.sw_nod_motion;
      // The same lookup pattern applies to the switches: a missing sw_nod_motion stops binding
      // here, after the eight container and image lookups above it have succeeded.
      Switch swNodMotion = ViewBindings.findChildViewById(rootView, id);
      if (swNodMotion == null) {
        break missingId;
      }

      id = R.id.sw_shake_motion;
      Switch swShakeMotion = ViewBindings.findChildViewById(rootView, id);
      if (swShakeMotion == null) {
        break missingId;
      }

      id = R.id.sw_turn_motion;
      Switch swTurnMotion = ViewBindings.findChildViewById(rootView, id);
      if (swTurnMotion == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_bobblehead;
      TextView tvBobblehead = ViewBindings.findChildViewById(rootView, id);
      if (tvBobblehead == null) {
        break missingId;
      }

      id = R.id.tv_bobblehead_state;
      TextView tvBobbleheadState = ViewBindings.findChildViewById(rootView, id);
      if (tvBobbleheadState == null) {
        break missingId;
      }

      id = R.id.tv_nod;
      TextView tvNod = ViewBindings.findChildViewById(rootView, id);
      if (tvNod == null) {
        break missingId;
      }

      id = R.id.tv_nod_motion;
      TextView tvNodMotion = ViewBindings.findChildViewById(rootView, id);
      if (tvNodMotion == null) {
        break missingId;
      }

      id = R.id.tv_nod_state;
      TextView tvNodState = ViewBindings.findChildViewById(rootView, id);
      if (tvNodState == null) {
        break missingId;
      }

      id = R.id.tv_shake_motion;
      TextView tvShakeMotion = ViewBindings.findChildViewById(rootView, id);
      if (tvShakeMotion == null) {
        break missingId;
      }

      // tv_title is checked in alphabetical position, so when several views are missing, the error
      // names whichever comes first in this sequence, not the first one in the layout file.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_turn_left;
      TextView tvTurnLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnLeft == null) {
        break missingId;
      }

      id = R.id.tv_turn_left_state;
      TextView tvTurnLeftState = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnLeftState == null) {
        break missingId;
      }

      id = R.id.tv_turn_motion;
      TextView tvTurnMotion = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnMotion == null) {
        break missingId;
      }

      id = R.id.tv_turn_right;
      TextView tvTurnRight = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnRight == null) {
        break missingId;
      }

      id = R.id.tv_turn_right_state;
      TextView tvTurnRightState = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnRightState == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout happens only after all 24 lookups succeed.
      return new ActivityMotionBinding((ConstraintLayout) rootView, clNodMotion,
          clTurnMotionDesc1, clTurnMotionDesc2, ivArrow, llMotion, llNodMotion, llShakeMotion,
          llTurnMotion, swNodMotion, swShakeMotion, swTurnMotion, titleBar, tvBobblehead,
          tvBobbleheadState, tvNod, tvNodMotion, tvNodState, tvShakeMotion, tvTitle, tvTurnLeft,
          tvTurnLeftState, tvTurnMotion, tvTurnRight, tvTurnRightState);
    }
    // Turns the numeric id into its readable name. For example, a missing tv_nod_state yields a
    // message ending in id/tv_nod_state.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
