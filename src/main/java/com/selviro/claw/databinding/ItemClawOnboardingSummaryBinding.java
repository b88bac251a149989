/*
 * Holds typed references to the onboarding summary layout: a LinearLayout root plus six children,
 * among them a card container, a mascot view, a badge image and three text views. Both inflate
 * overloads funnel into bind, which resolves every child once, so callers read the public fields
 * instead of searching the tree again. A layout lacking any of the six IDs fails inside bind
 * rather than at first use.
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
import com.selviro.claw.ui.customview.ClawFloatingMascotView;

public final class ItemClawOnboardingSummaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView badgeMarkView;

  @NonNull
  public final ClawFloatingMascotView mascotView;

  @NonNull
  public final LinearLayout summaryCard;

  @NonNull
  public final TextView tvSubtitle1;

  @NonNull
  public final TextView tvSubtitle2;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so an instance comes only from bind, which reaches this call only after all six
   * lookups returned non-null views.
   */
  private ItemClawOnboardingSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView badgeMarkView, @NonNull ClawFloatingMascotView mascotView,
      @NonNull LinearLayout summaryCard, @NonNull TextView tvSubtitle1,
      @NonNull TextView tvSubtitle2, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.badgeMarkView = badgeMarkView;
    this.mascotView = mascotView;
    this.summaryCard = summaryCard;
    this.tvSubtitle1 = tvSubtitle1;
    this.tvSubtitle2 = tvSubtitle2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawOnboardingSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawOnboardingSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to build the layout params. When
    // attachToParent is true the view is added explicitly on the next line, and parent must then
    // be non-null.
    View root = inflater.inflate(R.layout.item_claw_onboarding_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawOnboardingSummaryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // A failed lookup breaks out of this labelled block with id still holding that lookup's ID.
    // For example, if both mascotView and tvTitle are absent, the checks stop at mascotView and
    // only its name reaches the message.
    missingId: {
      id = R.id.badgeMarkView;
      ImageView badgeMarkView = ViewBindings.findChildViewById(rootView, id);
      if (badgeMarkView == null) {
        break missingId;
      }

      id = R.id.mascotView;
      ClawFloatingMascotView mascotView = ViewBindings.findChildViewById(rootView, id);
      if (mascotView == null) {
        break missingId;
      }

      id = R.id.summaryCard;
      LinearLayout summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.tvSubtitle1;
      TextView tvSubtitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle1 == null) {
        break missingId;
      }

      id = R.id.tvSubtitle2;
      TextView tvSubtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle2 == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The cast throws ClassCastException if the
      // inflated root is not a LinearLayout.
      return new ItemClawOnboardingSummaryBinding((LinearLayout) rootView, badgeMarkView,
          mascotView, summaryCard, tvSubtitle1, tvSubtitle2, tvTitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the exception
    // names the missing view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
