/*
 * Binds a ShapeFrameLayout panel holding a SummaryLoadingView and a RecyclerView. inflate creates
 * the tree from view_recording_summary_detail_origin, and bind resolves both children. bind then
 * stores them with the root in an immutable binding. If either id is absent, a
 * NullPointerException naming it is thrown instead.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.selviro.claw.R;
import com.selviro.claw.ui.recording_summary.view.SummaryLoadingView;

public final class ViewRecordingSummaryDetailOriginBinding implements ViewBinding {
  @NonNull
  private final ShapeFrameLayout rootView;

  @NonNull
  public final SummaryLoadingView loadView;

  @NonNull
  public final RecyclerView recyclerView;

  private ViewRecordingSummaryDetailOriginBinding(@NonNull ShapeFrameLayout rootView,
      @NonNull SummaryLoadingView loadView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.loadView = loadView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ShapeFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRecordingSummaryDetailOriginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRecordingSummaryDetailOriginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the returned view the ShapeFrameLayout root that bind
    // casts. Attaching, when asked, uses addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_recording_summary_detail_origin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRecordingSummaryDetailOriginBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup. If loadView is missing, the break fires with id equal to
    // R.id.loadView, and recyclerView is never searched.
    missingId: {
      id = R.id.loadView;
      SummaryLoadingView loadView = ViewBindings.findChildViewById(rootView, id);
      if (loadView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Both children were found to reach this point. A root of any other type than
      // ShapeFrameLayout throws ClassCastException here.
      return new ViewRecordingSummaryDetailOriginBinding((ShapeFrameLayout) rootView, loadView,
          recyclerView);
    }
    // The numeric id is turned into its resource name so that the message shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
