/*
 * Gives typed, non-null access to the views of the activity_key_settings layout: 25 child views
 * plus its ConstraintLayout root. Both inflate overloads create the view tree and hand it to bind.
 * bind looks up each required child by id in a fixed order and only calls the private constructor
 * once all 25 are found. Otherwise it throws, naming the first id it could not find. Every field
 * is final and set once, so a binding always reflects the view tree it was built from.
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
 * Instances come only from bind, directly or through inflate.
 */
public final class ActivityKeySettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object passed to bind, narrowed
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public view fields can be marked non-null because the constructor is reached only after
   * every lookup in bind returned a view.
   */
  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llLeftClick;

  @NonNull
  public final LinearLayout llLeftDoubleClick;

  @NonNull
  public final LinearLayout llLeftKey;

  @NonNull
  public final LinearLayout llLeftLongPress;

  @NonNull
  public final LinearLayout llLeftTripleClick;

  @NonNull
  public final LinearLayout llRightClick;

  @NonNull
  public final LinearLayout llRightDoubleClick;

  @NonNull
  public final LinearLayout llRightKey;

  @NonNull
  public final LinearLayout llRightLongPress;

  @NonNull
  public final LinearLayout llRightTripleClick;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvLeftClickState;

  @NonNull
  public final TextView tvLeftDoubleClickState;

  @NonNull
  public final TextView tvLeftEar;

  @NonNull
  public final TextView tvLeftLongPressState;

  @NonNull
  public final TextView tvLeftReset;

  @NonNull
  public final TextView tvLeftTripleClickState;

  @NonNull
  public final TextView tvRightClickState;

  @NonNull
  public final TextView tvRightDoubleClickState;

  @NonNull
  public final TextView tvRightEar;

  @NonNull
  public final TextView tvRightLongPressState;

  @NonNull
  public final TextView tvRightReset;

  @NonNull
  public final TextView tvRightTripleClickState;

  @NonNull
  public final TextView tvTitle;

  /**
   * Arguments are positional, so their order must match the call at the end of bind, which passes
   * the root first and then the children in lookup order.
   */
  private ActivityKeySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrow,
      @NonNull LinearLayout llLeftClick, @NonNull LinearLayout llLeftDoubleClick,
      @NonNull LinearLayout llLeftKey, @NonNull LinearLayout llLeftLongPress,
      @NonNull LinearLayout llLeftTripleClick, @NonNull LinearLayout llRightClick,
      @NonNull LinearLayout llRightDoubleClick, @NonNull LinearLayout llRightKey,
      @NonNull LinearLayout llRightLongPress, @NonNull LinearLayout llRightTripleClick,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvLeftClickState,
      @NonNull TextView tvLeftDoubleClickState, @NonNull TextView tvLeftEar,
      @NonNull TextView tvLeftLongPressState, @NonNull TextView tvLeftReset,
      @NonNull TextView tvLeftTripleClickState, @NonNull TextView tvRightClickState,
      @NonNull TextView tvRightDoubleClickState, @NonNull TextView tvRightEar,
      @NonNull TextView tvRightLongPressState, @NonNull TextView tvRightReset,
      @NonNull TextView tvRightTripleClickState, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.llLeftClick = llLeftClick;
    this.llLeftDoubleClick = llLeftDoubleClick;
    this.llLeftKey = llLeftKey;
    this.llLeftLongPress = llLeftLongPress;
    this.llLeftTripleClick = llLeftTripleClick;
    this.llRightClick = llRightClick;
    this.llRightDoubleClick = llRightDoubleClick;
    this.llRightKey = llRightKey;
    this.llRightLongPress = llRightLongPress;
    this.llRightTripleClick = llRightTripleClick;
    this.titleBar = titleBar;
    this.tvLeftClickState = tvLeftClickState;
    this.tvLeftDoubleClickState = tvLeftDoubleClickState;
    this.tvLeftEar = tvLeftEar;
    this.tvLeftLongPressState = tvLeftLongPressState;
    this.tvLeftReset = tvLeftReset;
    this.tvLeftTripleClickState = tvLeftTripleClickState;
    this.tvRightClickState = tvRightClickState;
    this.tvRightDoubleClickState = tvRightDoubleClickState;
    this.tvRightEar = tvRightEar;
    this.tvRightLongPressState = tvRightLongPressState;
    this.tvRightReset = tvRightReset;
    this.tvRightTripleClickState = tvRightTripleClickState;
    this.tvTitle = tvTitle;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to ConstraintLayout, so callers can use it
   * without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means LayoutInflater creates no LayoutParams from the parent for the
   * root; the caller sets those when adding the view to a container.
   */
  @NonNull
  public static ActivityKeySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKeySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so inflate returns the layout's own root rather
    // than the parent, and bind receives the view it expects.
    View root = inflater.inflate(R.layout.activity_key_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required view is missing, the exception is thrown with the
    // inflated tree already attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityKeySettingsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    // The block ends in a return, so code after it runs only when a break leaves the block with id
    // set to the failing lookup.
    missingId: {
      id = R.id.iv_arrow;
      // findChildViewById searches below rootView; the generic result is cast on assignment, so a
      // view with this id but a different type fails with ClassCastException instead of the
      // message at the end.
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ll_left_click;
      LinearLayout llLeftClick = ViewBindings.findChildViewById(rootView, id);
      if (llLeftClick == null) {
        break missingId;
      }

      id = R.id.ll_left_double_click;
      LinearLayout llLeftDoubleClick = ViewBindings.findChildViewById(rootView, id);
      if (llLeftDoubleClick == null) {
        break missingId;
      }

      id = R.id.ll_left_key;
      LinearLayout llLeftKey = ViewBindings.findChildViewById(rootView, id);
      if (llLeftKey == null) {
        break missingId;
      }

      id = R.id.ll_left_long_press;
      LinearLayout llLeftLongPress = ViewBindings.findChildViewById(rootView, id);
      if (llLeftLongPress == null) {
        break missingId;
      }

      id = R.id.ll_left_triple_click;
      LinearLayout llLeftTripleClick = ViewBindings.findChildViewById(rootView, id);
      if (llLeftTripleClick == null) {
        break missingId;
      }

      id = R.id.ll_right_click;
      LinearLayout llRightClick = ViewBindings.findChildViewById(rootView, id);
      if (llRightClick == null) {
        break missingId;
      }

      id = R.id.ll_right_double_click;
      LinearLayout llRightDoubleClick = ViewBindings.findChildViewById(rootView, id);
      if (llRightDoubleClick == null) {
        break missingId;
      }

      id = R.id.ll_right_key;
      LinearLayout llRightKey = ViewBindings.findChildViewById(rootView, id);
      if (llRightKey == null) {
        break missingId;
      }

      id = R.id.ll_right_long_press;
      LinearLayout llRightLongPress = ViewBindings.findChildViewById(rootView, id);
      if (llRightLongPress == null) {
        break missingId;
      }

      id = R.id.ll_right_triple_click;
      LinearLayout llRightTripleClick = ViewBindings.findChildViewById(rootView, id);
      if (llRightTripleClick == null) {
        break missingId;
      }

      // The title bar is a separate ConstraintLayout inside the root, not the root itself.
      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_left_click_state;
      TextView tvLeftClickState = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftClickState == null) {
        break missingId;
      }

      id = R.id.tv_left_double_click_state;
      TextView tvLeftDoubleClickState = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftDoubleClickState == null) {
        break missingId;
      }

      id = R.id.tv_left_ear;
      TextView tvLeftEar = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftEar == null) {
        break missingId;
      }

      id = R.id.tv_left_long_press_state;
      TextView tvLeftLongPressState = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftLongPressState == null) {
        break missingId;
      }

      id = R.id.tv_left_reset;
      TextView tvLeftReset = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftReset == null) {
        break missingId;
      }

      id = R.id.tv_left_triple_click_state;
      TextView tvLeftTripleClickState = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTripleClickState == null) {
        break missingId;
      }

      id = R.id.tv_right_click_state;
      TextView tvRightClickState = ViewBindings.findChildViewById(rootView, id);
      if (tvRightClickState == null) {
        break missingId;
      }

      id = R.id.tv_right_double_click_state;
      TextView tvRightDoubleClickState = ViewBindings.findChildViewById(rootView, id);
      if (tvRightDoubleClickState == null) {
        break missingId;
      }

      id = R.id.tv_right_ear;
      TextView tvRightEar = ViewBindings.findChildViewById(rootView, id);
      if (tvRightEar == null) {
        break missingId;
      }

      id = R.id.tv_right_long_press_state;
      TextView tvRightLongPressState = ViewBindings.findChildViewById(rootView, id);
      if (tvRightLongPressState == null) {
        break missingId;
      }

      id = R.id.tv_right_reset;
      TextView tvRightReset = ViewBindings.findChildViewById(rootView, id);
      if (tvRightReset == null) {
        break missingId;
      }

      id = R.id.tv_right_triple_click_state;
      TextView tvRightTripleClickState = ViewBindings.findChildViewById(rootView, id);
      if (tvRightTripleClickState == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast is checked only here, after all 25 children were found, so a root that is
      // not a ConstraintLayout surfaces as ClassCastException.
      return new ActivityKeySettingsBinding((ConstraintLayout) rootView, ivArrow, llLeftClick,
          llLeftDoubleClick, llLeftKey, llLeftLongPress, llLeftTripleClick, llRightClick,
          llRightDoubleClick, llRightKey, llRightLongPress, llRightTripleClick, titleBar,
          tvLeftClickState, tvLeftDoubleClickState, tvLeftEar, tvLeftLongPressState, tvLeftReset,
          tvLeftTripleClickState, tvRightClickState, tvRightDoubleClickState, tvRightEar,
          tvRightLongPressState, tvRightReset, tvRightTripleClickState, tvTitle);
    }
    // getResourceName gives the full package:type/entry form. For example, if ll_left_key is
    // absent, the first five lookups succeed, id holds R.id.ll_left_key, and the message ends in
    // id/ll_left_key.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
