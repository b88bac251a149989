/*
 * Binds the view_recording_summary_loading layout: both inflate overloads inflate it and pass the
 * root to bind, which looks up the progress bar and label by ID and keeps them with the root. bind
 * also works on a root inflated elsewhere, as long as that root is a ShapeLinearLayout and both
 * children exist.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.selviro.claw.R;

public final class ViewRecordingSummaryLoadingBinding implements ViewBinding {
  @NonNull
  private final ShapeLinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvLabel;

  private ViewRecordingSummaryLoadingBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRecordingSummaryLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRecordingSummaryLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false and added explicitly, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_recording_summary_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRecordingSummaryLoadingBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so after a break it names the first view that was not
    // found.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is any other view type.
      return new ViewRecordingSummaryLoadingBinding((ShapeLinearLayout) rootView, progressBar,
          tvLabel);
    }
    // getResourceName gives the full package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
