/*
 * Holds typed, non-null references to the thirteen child views of the
 * activity_claw_recording_summary_detail layout, whose root must be a LinearLayout. Besides
 * platform widgets, it reaches a Material TabLayout and the custom SummaryOriginView, SummaryView,
 * SummaryTodoView and TextProgressBar classes. The inflate methods create the layout and hand its
 * root to bind, which finds each view by id in a fixed order and calls the private constructor
 * only when every view is present. The first absent id stops the lookups with a
 * NullPointerException naming it, so no partly filled binding is ever returned.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.selviro.claw.R;
import com.selviro.claw.ui.recording_summary.view.SummaryOriginView;
import com.selviro.claw.ui.recording_summary.view.SummaryTodoView;
import com.selviro.claw.ui.recording_summary.view.SummaryView;
import com.selviro.claw.ui.recording_summary.view.TextProgressBar;

public final class ActivityClawRecordingSummaryDetailBinding implements ViewBinding {
  /**
   * The view bind received, cast to LinearLayout; all public fields are views found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clTitlebar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivStartOrPause;

  @NonNull
  public final ProgressBar myProgressBar;

  /**
   * A plain FrameLayout looked up by id summaryView; it is a separate view from viewSummary, which
   * has the custom SummaryView type.
   */
  @NonNull
  public final FrameLayout summaryView;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Custom TextProgressBar type, separate from myProgressBar, which is a platform ProgressBar.
   */
  @NonNull
  public final TextProgressBar textProgressBar;

  @NonNull
  public final TextView tvDetailTitle;

  @NonNull
  public final TextView tvRecordTime;

  @NonNull
  public final SummaryOriginView viewOrigin;

  @NonNull
  public final SummaryView viewSummary;

  @NonNull
  public final SummaryTodoView viewTodo;

  /**
   * Only bind calls this, and only after all thirteen lookups succeeded, so no field is ever null.
   */
  private ActivityClawRecordingSummaryDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clTitlebar, @NonNull ImageView ivBack, @NonNull ImageView ivMore,
      @NonNull ImageView ivStartOrPause, @NonNull ProgressBar myProgressBar,
      @NonNull FrameLayout summaryView, @NonNull TabLayout tabLayout,
      @NonNull TextProgressBar textProgressBar, @NonNull TextView tvDetailTitle,
      @NonNull TextView tvRecordTime, @NonNull SummaryOriginView viewOrigin,
      @NonNull SummaryView viewSummary, @NonNull SummaryTodoView viewTodo) {
    this.rootView = rootView;
    this.clTitlebar = clTitlebar;
    this.ivBack = ivBack;
    this.ivMore = ivMore;
    this.ivStartOrPause = ivStartOrPause;
    this.myProgressBar = myProgressBar;
    this.summaryView = summaryView;
    this.tabLayout = tabLayout;
    this.textProgressBar = textProgressBar;
    this.tvDetailTitle = tvDetailTitle;
    this.tvRecordTime = tvRecordTime;
    this.viewOrigin = viewOrigin;
    this.viewSummary = viewSummary;
    this.viewTodo = viewTodo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClawRecordingSummaryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned root is detached and has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawRecordingSummaryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets attachToParent false so it can use parent for layout params without
    // adding the view; addView below then attaches it when asked. A true attachToParent with a
    // null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.activity_claw_recording_summary_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClawRecordingSummaryDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every step assigns id before its search, so after a break id holds the first view in this
    // order that was not found; with both tabLayout and viewTodo absent, tabLayout is the one
    // reported.
    missingId: {
      id = R.id.cl_titlebar;
      ConstraintLayout clTitlebar = ViewBindings.findChildViewById(rootView, id);
      if (clTitlebar == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivMore;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.ivStartOrPause;
      ImageView ivStartOrPause = ViewBindings.findChildViewById(rootView, id);
      if (ivStartOrPause == null) {
        break missingId;
      }

      id = R.id.myProgressBar;
      ProgressBar myProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (myProgressBar == null) {
        break missingId;
      }

      id = R.id.summaryView;
      FrameLayout summaryView = ViewBindings.findChildViewById(rootView, id);
      if (summaryView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textProgressBar;
      TextProgressBar textProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (textProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_detail_title;
      TextView tvDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailTitle == null) {
        break missingId;
      }

      id = R.id.tv_record_time;
      TextView tvRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTime == null) {
        break missingId;
      }

      id = R.id.viewOrigin;
      // The lookup result is cast to the declared custom type on assignment, so a view with this
      // id that is not a SummaryOriginView fails with ClassCastException rather than a null check;
      // the same holds for the other custom types.
      SummaryOriginView viewOrigin = ViewBindings.findChildViewById(rootView, id);
      if (viewOrigin == null) {
        break missingId;
      }

      id = R.id.viewSummary;
      SummaryView viewSummary = ViewBindings.findChildViewById(rootView, id);
      if (viewSummary == null) {
        break missingId;
      }

      id = R.id.viewTodo;
      SummaryTodoView viewTodo = ViewBindings.findChildViewById(rootView, id);
      if (viewTodo == null) {
        break missingId;
      }

      // Reached only once all thirteen views were found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityClawRecordingSummaryDetailBinding((LinearLayout) rootView, clTitlebar,
          ivBack, ivMore, ivStartOrPause, myProgressBar, summaryView, tabLayout, textProgressBar,
          tvDetailTitle, tvRecordTime, viewOrigin, viewSummary, viewTodo);
    }
    // getResourceName gives the id in package:type/entry form, so a missing viewTodo yields a
    // message ending in id/viewTodo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
