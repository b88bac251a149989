/*
 * Holds typed, non-null references to the eleven child views of the
 * activity_claw_recording_summary layout, whose root must be a ConstraintLayout. Callers either
 * inflate the layout through one of the inflate methods, which pass the new root on to bind, or
 * call bind directly on a root they already have. bind looks up each view id in a fixed order and
 * builds an instance only when every lookup succeeds; the first absent id ends the lookups with a
 * NullPointerException naming that id. Fields are final, so a binding never changes after it is
 * built.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class ActivityClawRecordingSummaryBinding implements ViewBinding {
  /**
   * The same object bind received, cast to ConstraintLayout; every public field below was found by
   * searching beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTitlebar;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSave;

  @NonNull
  public final ImageView ivStartOrPause;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final ProgressBar progressLoadMore;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final SwipeRefreshLayout srlRefresh;

  @NonNull
  public final TextView tvRecordStatus;

  @NonNull
  public final TextView tvRecordTime;

  /**
   * Private, so bind is the only way to create an instance, and bind calls it only after all
   * eleven lookups returned non-null, which makes every field of a built binding non-null.
   */
  private ActivityClawRecordingSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTitlebar, @NonNull ImageView ivAdd, @NonNull ImageView ivBack,
      @NonNull ImageView ivSave, @NonNull ImageView ivStartOrPause, @NonNull LinearLayout llEmpty,
      @NonNull ProgressBar progressLoadMore, @NonNull RecyclerView rvList,
      @NonNull SwipeRefreshLayout srlRefresh, @NonNull TextView tvRecordStatus,
      @NonNull TextView tvRecordTime) {
    this.rootView = rootView;
    this.clTitlebar = clTitlebar;
    this.ivAdd = ivAdd;
    this.ivBack = ivBack;
    this.ivSave = ivSave;
    this.ivStartOrPause = ivStartOrPause;
    this.llEmpty = llEmpty;
    this.progressLoadMore = progressLoadMore;
    this.rvList = rvList;
    this.srlRefresh = srlRefresh;
    this.tvRecordStatus = tvRecordStatus;
    this.tvRecordTime = tvRecordTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClawRecordingSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawRecordingSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater but attachToParent is always false there, so layout
    // params can be derived from the parent without adding the view; attaching happens separately
    // below. When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_claw_recording_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClawRecordingSummaryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before it searches, so a break leaves id naming the view that was not
    // found. The order of the steps decides which view is reported when several are absent: with
    // both iv_add and rv_list missing, iv_add is reported because it is looked up first.
    missingId: {
      id = R.id.cl_titlebar;
      ConstraintLayout clTitlebar = ViewBindings.findChildViewById(rootView, id);
      if (clTitlebar == null) {
        break missingId;
      }

      id = R.id.iv_add;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivSave;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.ivStartOrPause;
      ImageView ivStartOrPause = ViewBindings.findChildViewById(rootView, id);
      if (ivStartOrPause == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.progress_load_more;
      ProgressBar progressLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (progressLoadMore == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.srl_refresh;
      SwipeRefreshLayout srlRefresh = ViewBindings.findChildViewById(rootView, id);
      if (srlRefresh == null) {
        break missingId;
      }

      id = R.id.tv_record_status;
      TextView tvRecordStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordStatus == null) {
        break missingId;
      }

      id = R.id.tv_record_time;
      TextView tvRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTime == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast still throws ClassCastException
      // if the root is not a ConstraintLayout, even when every child was found.
      return new ActivityClawRecordingSummaryBinding((ConstraintLayout) rootView, clTitlebar, ivAdd,
          ivBack, ivSave, ivStartOrPause, llEmpty, progressLoadMore, rvList, srlRefresh,
          tvRecordStatus, tvRecordTime);
    }
    // getResourceName turns the numeric id into package:type/entry form, so a missing rv_list
    // gives a message ending in id/rv_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
