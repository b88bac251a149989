/*
 * Binds an onboarding badge item whose root is a ClawSquareLayout holding an icon ImageView and a
 * TextView. Inflating feeds the root into bind, which resolves iconView then textView and throws
 * naming the first id it could not find.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.ui.customview.ClawSquareLayout;

/**
 * All three fields are final and non-null; only bind creates instances, through the private
 * constructor.
 */
public final class ItemClawOnboardingBadgeBinding implements ViewBinding {
  @NonNull
  private final ClawSquareLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView textView;

  private ItemClawOnboardingBadgeBinding(@NonNull ClawSquareLayout rootView,
      @NonNull ImageView iconView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ClawSquareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawOnboardingBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawOnboardingBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached, so parent supplies the layout params even when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.item_claw_onboarding_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawOnboardingBadgeBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    missingId: {
      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast holds only if the layout's root element is a ClawSquareLayout; otherwise it
      // throws ClassCastException.
      return new ItemClawOnboardingBadgeBinding((ClawSquareLayout) rootView, iconView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
