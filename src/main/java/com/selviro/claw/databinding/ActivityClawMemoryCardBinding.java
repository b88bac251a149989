/*
 * Gives the memory-card screen typed access to its title bar, two ImageViews, an empty-state
 * LinearLayout, a load-more ProgressBar, a RecyclerView, a ShapeLinearLayout and a
 * SwipeRefreshLayout. The inflate overloads inflate the layout and pass its root to bind. bind
 * finds all eight children by ID and builds the object, or throws naming the first ID it could not
 * find.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.selviro.claw.R;

public final class ActivityClawMemoryCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTitlebar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDebug;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final ProgressBar progressLoadMore;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final ShapeLinearLayout sllAdd;

  @NonNull
  public final SwipeRefreshLayout srlRefresh;

  private ActivityClawMemoryCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTitlebar, @NonNull ImageView ivBack, @NonNull ImageView ivDebug,
      @NonNull LinearLayout llEmpty, @NonNull ProgressBar progressLoadMore,
      @NonNull RecyclerView rvList, @NonNull ShapeLinearLayout sllAdd,
      @NonNull SwipeRefreshLayout srlRefresh) {
    this.rootView = rootView;
    this.clTitlebar = clTitlebar;
    this.ivBack = ivBack;
    this.ivDebug = ivDebug;
    this.llEmpty = llEmpty;
    this.progressLoadMore = progressLoadMore;
    this.rvList = rvList;
    this.sllAdd = sllAdd;
    this.srlRefresh = srlRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClawMemoryCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached, so the caller must attach it, for
    // example via setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawMemoryCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed at false; parent only supplies layout params, and the addView below performs
    // the single attach when requested.
    View root = inflater.inflate(R.layout.activity_claw_memory_card, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClawMemoryCardBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup, so breaking out leaves it naming the view that was not
    // found; the first missing one in this order is reported.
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

      id = R.id.iv_debug;
      ImageView ivDebug = ViewBindings.findChildViewById(rootView, id);
      if (ivDebug == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.progress_load_more;
      // The lookup's generic result is cast on assignment, so a view of the wrong class under an
      // ID throws ClassCastException instead of reaching the missing-ID message.
      ProgressBar progressLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (progressLoadMore == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.sll_add;
      ShapeLinearLayout sllAdd = ViewBindings.findChildViewById(rootView, id);
      if (sllAdd == null) {
        break missingId;
      }

      id = R.id.srl_refresh;
      SwipeRefreshLayout srlRefresh = ViewBindings.findChildViewById(rootView, id);
      if (srlRefresh == null) {
        break missingId;
      }

      // Arguments follow constructor order; ivBack and ivDebug are both ImageView, so swapping
      // them would compile and bind each to the other's view.
      return new ActivityClawMemoryCardBinding((ConstraintLayout) rootView, clTitlebar, ivBack,
          ivDebug, llEmpty, progressLoadMore, rvList, sllAdd, srlRefresh);
    }
    // Reached only through a break; resolves the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
