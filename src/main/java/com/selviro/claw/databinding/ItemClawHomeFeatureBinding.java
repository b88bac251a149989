/*
 * Maps the item_claw_home_feature layout to a LinearLayout root with three child views. inflate
 * passes the inflated root to bind. bind looks up the icon, summary and title by id and fails with
 * a NullPointerException that names the first one missing.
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

public final class ItemClawHomeFeatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivFeatureIcon;

  @NonNull
  public final TextView tvFeatureSummary;

  @NonNull
  public final TextView tvFeatureTitle;

  /**
   * Private. Instances come only from bind after all three lookups succeed.
   */
  private ItemClawHomeFeatureBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivFeatureIcon, @NonNull TextView tvFeatureSummary,
      @NonNull TextView tvFeatureTitle) {
    this.rootView = rootView;
    this.ivFeatureIcon = ivFeatureIcon;
    this.tvFeatureSummary = tvFeatureSummary;
    this.tvFeatureTitle = tvFeatureTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawHomeFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawHomeFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attaching is done separately. With
    // attachToParent true, a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.item_claw_home_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawHomeFeatureBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break keeps the first missing id. If only tvFeatureTitle
    // is absent, id ends as R.id.tvFeatureTitle.
    missingId: {
      id = R.id.ivFeatureIcon;
      ImageView ivFeatureIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFeatureIcon == null) {
        break missingId;
      }

      id = R.id.tvFeatureSummary;
      TextView tvFeatureSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureSummary == null) {
        break missingId;
      }

      id = R.id.tvFeatureTitle;
      TextView tvFeatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureTitle == null) {
        break missingId;
      }

      // The root cast runs after the children are found, and it throws ClassCastException if the
      // root is not a LinearLayout.
      return new ItemClawHomeFeatureBinding((LinearLayout) rootView, ivFeatureIcon,
          tvFeatureSummary, tvFeatureTitle);
    }
    // Only reached through a break. The message carries the package:type/entry name, such as one
    // ending in id/tvFeatureTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
