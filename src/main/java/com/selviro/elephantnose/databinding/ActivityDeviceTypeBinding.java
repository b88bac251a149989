/*
 * Wraps the view tree of the activity_device_type layout, giving typed, non-null references to its
 * title bar, an arrow image, seven row containers and eight text labels. Callers either inflate
 * the layout through one of the inflate methods, which hand the new root to bind, or pass a root
 * inflated elsewhere straight to bind. bind resolves each id beneath the root, and only when every
 * lookup succeeds does it call the private constructor, so a held instance never has a null field.
 * The fields are fixed once built, and the binding keeps no other state.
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

/**
 * Only bind creates instances, through the private constructor, so every public field below is set
 * once and was checked non-null before construction; final keeps each one from being reassigned.
 */
public final class ActivityDeviceTypeBinding implements ViewBinding {
  /**
   * Held privately and handed out through getRoot; it is the same view bind was given, after the
   * cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llHalfInEarHeadphones;

  @NonNull
  public final LinearLayout llHeadsets;

  @NonNull
  public final LinearLayout llInEarHeadphones;

  @NonNull
  public final LinearLayout llIntelligentProduct;

  @NonNull
  public final LinearLayout llOpenHeadphones;

  @NonNull
  public final LinearLayout llOverseasZone;

  @NonNull
  public final LinearLayout llWiredEarphones;

  /**
   * A ConstraintLayout found beneath the root by id, separate from the root view itself.
   */
  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvHalfInEarHeadphones;

  @NonNull
  public final TextView tvHeadsets;

  @NonNull
  public final TextView tvInEarHeadphones;

  @NonNull
  public final TextView tvIntelligentProduct;

  @NonNull
  public final TextView tvOpenHeadphones;

  @NonNull
  public final TextView tvOverseasZone;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWiredEarphones;

  /**
   * Private, so no caller can build a binding with unchecked or null views; it only stores the
   * references bind resolved.
   */
  private ActivityDeviceTypeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrow,
      @NonNull LinearLayout llHalfInEarHeadphones, @NonNull LinearLayout llHeadsets,
      @NonNull LinearLayout llInEarHeadphones, @NonNull LinearLayout llIntelligentProduct,
      @NonNull LinearLayout llOpenHeadphones, @NonNull LinearLayout llOverseasZone,
      @NonNull LinearLayout llWiredEarphones, @NonNull ConstraintLayout titleBar,
      @NonNull TextView tvHalfInEarHeadphones, @NonNull TextView tvHeadsets,
      @NonNull TextView tvInEarHeadphones, @NonNull TextView tvIntelligentProduct,
      @NonNull TextView tvOpenHeadphones, @NonNull TextView tvOverseasZone,
      @NonNull TextView tvTitle, @NonNull TextView tvWiredEarphones) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.llHalfInEarHeadphones = llHalfInEarHeadphones;
    this.llHeadsets = llHeadsets;
    this.llInEarHeadphones = llInEarHeadphones;
    this.llIntelligentProduct = llIntelligentProduct;
    this.llOpenHeadphones = llOpenHeadphones;
    this.llOverseasZone = llOverseasZone;
    this.llWiredEarphones = llWiredEarphones;
    this.titleBar = titleBar;
    this.tvHalfInEarHeadphones = tvHalfInEarHeadphones;
    this.tvHeadsets = tvHeadsets;
    this.tvInEarHeadphones = tvInEarHeadphones;
    this.tvIntelligentProduct = tvIntelligentProduct;
    this.tvOpenHeadphones = tvOpenHeadphones;
    this.tvOverseasZone = tvOverseasZone;
    this.tvTitle = tvTitle;
    this.tvWiredEarphones = tvWiredEarphones;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's own layout_ attributes are not turned into layout
    // parameters and the view stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent, when given, only supplies layout parameters; attaching
    // is done separately below. A non-null parent is required when attachToParent is true,
    // otherwise addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_device_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is absent the root is already in parent
    // when the exception leaves this method.
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceTypeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // Lookups run in field order and only the first absent view is reported: with iv_arrow and
    // ll_half_in_ear_headphones found but ll_headsets absent, the third check breaks out and the
    // message names ll_headsets, even if later views are absent too.
    missingId: {
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ll_half_in_ear_headphones;
      LinearLayout llHalfInEarHeadphones = ViewBindings.findChildViewById(rootView, id);
      if (llHalfInEarHeadphones == null) {
        break missingId;
      }

      id = R.id.ll_headsets;
      LinearLayout llHeadsets = ViewBindings.findChildViewById(rootView, id);
      if (llHeadsets == null) {
        break missingId;
      }

      id = R.id.ll_in_ear_headphones;
      LinearLayout llInEarHeadphones = ViewBindings.findChildViewById(rootView, id);
      if (llInEarHeadphones == null) {
        break missingId;
      }

      id = R.id.ll_intelligent_product;
      LinearLayout llIntelligentProduct = ViewBindings.findChildViewById(rootView, id);
      if (llIntelligentProduct == null) {
        break missingId;
      }

      id = R.id.ll_open_headphones;
      LinearLayout llOpenHeadphones = ViewBindings.findChildViewById(rootView, id);
      if (llOpenHeadphones == null) {
        break missingId;
      }

      id = R.id.ll_overseas_zone;
      LinearLayout llOverseasZone = ViewBindings.findChildViewById(rootView, id);
      if (llOverseasZone == null) {
        break missingId;
      }

      id = R.id.ll_wired_earphones;
      LinearLayout llWiredEarphones = ViewBindings.findChildViewById(rootView, id);
      if (llWiredEarphones == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_half_in_ear_headphones;
      TextView tvHalfInEarHeadphones = ViewBindings.findChildViewById(rootView, id);
      if (tvHalfInEarHeadphones == null) {
        break missingId;
      }

      id = R.id.tv_headsets;
      TextView tvHeadsets = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadsets == null) {
        break missingId;
      }

      id = R.id.tv_in_ear_headphones;
      TextView tvInEarHeadphones = ViewBindings.findChildViewById(rootView, id);
      if (tvInEarHeadphones == null) {
        break missingId;
      }

      id = R.id.tv_intelligent_product;
      TextView tvIntelligentProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvIntelligentProduct == null) {
        break missingId;
      }

      id = R.id.tv_open_headphones;
      TextView tvOpenHeadphones = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenHeadphones == null) {
        break missingId;
      }

      id = R.id.tv_overseas_zone;
      TextView tvOverseasZone = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseasZone == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_wired_earphones;
      TextView tvWiredEarphones = ViewBindings.findChildViewById(rootView, id);
      if (tvWiredEarphones == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null. The cast needs the layout's
      // root to be a ConstraintLayout; any other root type throws ClassCastException here.
      return new ActivityDeviceTypeBinding((ConstraintLayout) rootView, ivArrow,
          llHalfInEarHeadphones, llHeadsets, llInEarHeadphones, llIntelligentProduct,
          llOpenHeadphones, llOverseasZone, llWiredEarphones, titleBar, tvHalfInEarHeadphones,
          tvHeadsets, tvInEarHeadphones, tvIntelligentProduct, tvOpenHeadphones, tvOverseasZone,
          tvTitle, tvWiredEarphones);
    }
    // getResourceName gives the package:type/entry form, such as a name ending in :id/ll_headsets;
    // it throws Resources.NotFoundException itself if id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
