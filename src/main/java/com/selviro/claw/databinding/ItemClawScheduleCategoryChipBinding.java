/*
 * Wraps one inflated category chip layout and gives typed references to its three child views, all
 * checked to be present when the wrapper is built. Either inflate method loads the layout and
 * passes the resulting view to bind, which finds each child by id and throws if one is absent.
 * bind can also be called directly on a view inflated elsewhere, as long as its root is a
 * LinearLayout.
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

import com.selviro.claw.R;

public final class ItemClawScheduleCategoryChipBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the root to LinearLayout, so a root of
   * another type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chipContainer;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleView;

  private ItemClawScheduleCategoryChipBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chipContainer, @NonNull ImageView iconView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.chipContainer = chipContainer;
    this.iconView = iconView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawScheduleCategoryChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawScheduleCategoryChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater apply layout params to the root, while false keeps it
    // unattached; attachment happens only below, so attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.item_claw_schedule_category_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawScheduleCategoryChipBinding bind(@NonNull View rootView) {

    int id;
    // id is written before each lookup, so after a break it holds the first missing view, checked
    // in the order chipContainer, iconView, titleView.
    missingId: {
      id = R.id.chipContainer;
      LinearLayout chipContainer = ViewBindings.findChildViewById(rootView, id);
      if (chipContainer == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ItemClawScheduleCategoryChipBinding((LinearLayout) rootView, chipContainer,
          iconView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
