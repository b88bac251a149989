/*
 * Holds typed references to the eight required views of a skills card layout: two image views, two
 * ShapeConstraintLayout containers, two text views and two plain spacer views. Inflation loads the
 * layout without attaching it, optionally adds it to the parent, then bind resolves every child by
 * id in a fixed order and stops at the first one absent. A wrapper is returned only once all eight
 * are found, so callers can use every field without null checks. bind may also be given a view
 * inflated elsewhere, as long as its root is a LinearLayout.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.selviro.claw.R;

public final class ItemClawSkillsCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEnter;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ShapeConstraintLayout sclIcon;

  @NonNull
  public final ShapeConstraintLayout sclItem;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  /**
   * viewSpaceBottom and viewSpaceTop are typed as plain View, so only View methods such as
   * setVisibility are available on them without a cast.
   */
  @NonNull
  public final View viewSpaceBottom;

  @NonNull
  public final View viewSpaceTop;

  private ItemClawSkillsCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEnter,
      @NonNull ImageView ivIcon, @NonNull ShapeConstraintLayout sclIcon,
      @NonNull ShapeConstraintLayout sclItem, @NonNull TextView tvTips, @NonNull TextView tvTitle,
      @NonNull View viewSpaceBottom, @NonNull View viewSpaceTop) {
    this.rootView = rootView;
    this.ivEnter = ivEnter;
    this.ivIcon = ivIcon;
    this.sclIcon = sclIcon;
    this.sclItem = sclItem;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
    this.viewSpaceBottom = viewSpaceBottom;
    this.viewSpaceTop = viewSpaceTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawSkillsCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent, so the root gets no layout params from a
    // container at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawSkillsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_claw_skills_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawSkillsCardBinding bind(@NonNull View rootView) {

    int id;
    // Each id is assigned just before its lookup, so the labeled break leaves id pointing at the
    // view that was not found; for example, if tv_tips is absent, ivEnter through sclItem are
    // found, the break happens at tv_tips and the message names that id.
    missingId: {
      id = R.id.iv_enter;
      ImageView ivEnter = ViewBindings.findChildViewById(rootView, id);
      if (ivEnter == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.scl_icon;
      ShapeConstraintLayout sclIcon = ViewBindings.findChildViewById(rootView, id);
      if (sclIcon == null) {
        break missingId;
      }

      id = R.id.scl_item;
      ShapeConstraintLayout sclItem = ViewBindings.findChildViewById(rootView, id);
      if (sclItem == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_space_bottom;
      View viewSpaceBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewSpaceBottom == null) {
        break missingId;
      }

      id = R.id.view_space_top;
      View viewSpaceTop = ViewBindings.findChildViewById(rootView, id);
      if (viewSpaceTop == null) {
        break missingId;
      }

      return new ItemClawSkillsCardBinding((LinearLayout) rootView, ivEnter, ivIcon, sclIcon,
          sclItem, tvTips, tvTitle, viewSpaceBottom, viewSpaceTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
