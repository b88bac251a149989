/*
 * Binds an onboarding color swatch: a FrameLayout root containing a colorDot view, an icon image
 * and a selectionRing view. inflate creates the tree and bind resolves the three children once, so
 * callers reach them through fields without searching again.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class ItemClawOnboardingColorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so the layout may use any View subclass here but callers only get the
   * View API.
   */
  @NonNull
  public final View colorDot;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final View selectionRing;

  private ItemClawOnboardingColorBinding(@NonNull FrameLayout rootView, @NonNull View colorDot,
      @NonNull ImageView iconView, @NonNull View selectionRing) {
    this.rootView = rootView;
    this.colorDot = colorDot;
    this.iconView = iconView;
    this.selectionRing = selectionRing;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawOnboardingColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Root is inflated with no parent, so its own layout_* attributes are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawOnboardingColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_claw_onboarding_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawOnboardingColorBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    missingId: {
      // Three lookups in the order colorDot, iconView, selectionRing; the constructor runs only
      // when all three return non-null.
      id = R.id.colorDot;
      View colorDot = ViewBindings.findChildViewById(rootView, id);
      if (colorDot == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.selectionRing;
      View selectionRing = ViewBindings.findChildViewById(rootView, id);
      if (selectionRing == null) {
        break missingId;
      }

      // The root must be a FrameLayout; its type is not checked until this cast.
      return new ItemClawOnboardingColorBinding((FrameLayout) rootView, colorDot, iconView,
          selectionRing);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name, e.g. selectionRing's name when only that
    // view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
