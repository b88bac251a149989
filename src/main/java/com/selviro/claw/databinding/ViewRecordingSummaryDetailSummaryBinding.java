/*
 * Binds a ShapeFrameLayout panel containing a SummaryLoadingView and a ShapeTextView for content.
 * inflate builds the tree from view_recording_summary_detail_summary and passes the root to bind.
 * bind resolves loadView and stv_content in that order before calling the private constructor. The
 * first id that is not found produces a NullPointerException that names it.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.view.ShapeTextView;
import com.selviro.claw.R;
import com.selviro.claw.ui.recording_summary.view.SummaryLoadingView;

public final class ViewRecordingSummaryDetailSummaryBinding implements ViewBinding {
  @NonNull
  private final ShapeFrameLayout rootView;

  @NonNull
  public final SummaryLoadingView loadView;

  @NonNull
  public final ShapeTextView stvContent;

  private ViewRecordingSummaryDetailSummaryBinding(@NonNull ShapeFrameLayout rootView,
      @NonNull SummaryLoadingView loadView, @NonNull ShapeTextView stvContent) {
    this.rootView = rootView;
    this.loadView = loadView;
    this.stvContent = stvContent;
  }

  @Override
  @NonNull
  public ShapeFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRecordingSummaryDetailSummaryBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRecordingSummaryDetailSummaryBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is this panel's root, which bind casts. If
    // attaching is requested, addView does it, and a null parent would throw.
    View root = inflater.inflate(R.layout.view_recording_summary_detail_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRecordingSummaryDetailSummaryBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends any failed lookup to the throw after it. Because id is set first, it
    // names the missing view.
    missingId: {
      id = R.id.loadView;
      SummaryLoadingView loadView = ViewBindings.findChildViewById(rootView, id);
      if (loadView == null) {
        break missingId;
      }

      id = R.id.stv_content;
      // A view under this id that is not a ShapeTextView fails this assignment with
      // ClassCastException rather than returning null.
      ShapeTextView stvContent = ViewBindings.findChildViewById(rootView, id);
      if (stvContent == null) {
        break missingId;
      }

      // This runs only after both lookups succeed, and the root must be a ShapeFrameLayout.
      return new ViewRecordingSummaryDetailSummaryBinding((ShapeFrameLayout) rootView, loadView,
          stvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
