/*
 * Maps the item_claw_home_feature_wide layout to the same three ids and field types used for the
 * narrower feature item, with a LinearLayout root. inflate hands the inflated root to bind, which
 * finds each child by id and builds the binding only when all three are present. Because the
 * lookups run against this layout alone, it must declare all three ids itself.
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

public final class ItemClawHomeFeatureWideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivFeatureIcon;

  @NonNull
  public final TextView tvFeatureSummary;

  @NonNull
  public final TextView tvFeatureTitle;

  /**
   * Private. bind creates instances only after finding all three views.
   */
  private ItemClawHomeFeatureWideBinding(@NonNull LinearLayout rootView,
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
  public static ItemClawHomeFeatureWideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawHomeFeatureWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout params. When attachToParent is true, parent
    // must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_claw_home_feature_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawHomeFeatureWideBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before searching, so the first failure leaves that id for the
    // message. If ivFeatureIcon is missing, id stays R.id.ivFeatureIcon and no further lookups
    // run.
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

      // The root must be a LinearLayout. The cast comes after all lookups and throws
      // ClassCastException otherwise.
      return new ItemClawHomeFeatureWideBinding((LinearLayout) rootView, ivFeatureIcon,
          tvFeatureSummary, tvFeatureTitle);
    }
    // Runs only after a break, and it turns the id into a package:type/entry name, for example one
    // ending in id/ivFeatureIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
