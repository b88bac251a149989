/*
 * Gives typed access to one summary row: a LinearLayout root with a badge preview FrameLayout, a
 * badge icon, badge text, a colour dot, a label and a value. Views come only from inflate or bind;
 * bind resolves all six children and throws on the first absent one, so a returned instance never
 * has a null field. colorDot is typed as plain View, so any widget carrying that ID satisfies the
 * lookup.
 */
package com.selviro.claw.databinding;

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

import com.selviro.claw.R;

public final class ItemClawOnboardingSummaryRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView badgeIconView;

  @NonNull
  public final FrameLayout badgePreview;

  @NonNull
  public final TextView badgeTextView;

  @NonNull
  public final View colorDot;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final TextView valueView;

  /**
   * Only bind calls this, after each child has been found, which keeps every public field
   * non-null.
   */
  private ItemClawOnboardingSummaryRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView badgeIconView, @NonNull FrameLayout badgePreview,
      @NonNull TextView badgeTextView, @NonNull View colorDot, @NonNull TextView labelView,
      @NonNull TextView valueView) {
    this.rootView = rootView;
    this.badgeIconView = badgeIconView;
    this.badgePreview = badgePreview;
    this.badgeTextView = badgeTextView;
    this.colorDot = colorDot;
    this.labelView = labelView;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawOnboardingSummaryRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawOnboardingSummaryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params even when the view is not attached yet; attachToParent true
    // requires a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.item_claw_onboarding_summary_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawOnboardingSummaryRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // The lookups run in declaration order and each miss jumps past the return with id set to the
    // failing ID. For example, a layout missing only labelView passes four checks and then reports
    // labelView.
    missingId: {
      id = R.id.badgeIconView;
      ImageView badgeIconView = ViewBindings.findChildViewById(rootView, id);
      if (badgeIconView == null) {
        break missingId;
      }

      id = R.id.badgePreview;
      FrameLayout badgePreview = ViewBindings.findChildViewById(rootView, id);
      if (badgePreview == null) {
        break missingId;
      }

      id = R.id.badgeTextView;
      TextView badgeTextView = ViewBindings.findChildViewById(rootView, id);
      if (badgeTextView == null) {
        break missingId;
      }

      id = R.id.colorDot;
      // Declared as View rather than a subclass, so this lookup fails only when the ID is absent,
      // never because of the widget type.
      View colorDot = ViewBindings.findChildViewById(rootView, id);
      if (colorDot == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.valueView;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails here with ClassCastException
      // after all children were found.
      return new ItemClawOnboardingSummaryRowBinding((LinearLayout) rootView, badgeIconView,
          badgePreview, badgeTextView, colorDot, labelView, valueView);
    }
    // Only reachable through a break, so id always holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
