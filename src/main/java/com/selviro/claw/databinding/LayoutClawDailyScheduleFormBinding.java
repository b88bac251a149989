/*
 * Exposes typed references to the fifteen views of a schedule form layout: fourteen found among
 * the root's descendants and one, formSheet, that is the root itself. inflate loads the layout
 * unattached, adds it to a parent only on request, and hands it to bind. bind resolves the
 * children in a fixed order, alphabetical by field name, and returns the wrapper only when all
 * fourteen are present; otherwise it throws NullPointerException naming the first missing id.
 * Because every field is final and set once, callers can read any of them without null checks.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class LayoutClawDailyScheduleFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnFormCancel;

  @NonNull
  public final TextView btnFormSubmit;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  @NonNull
  public final EditText editRemark;

  @NonNull
  public final EditText editScheduleName;

  @NonNull
  public final NestedScrollView formContentScroll;

  /**
   * Same object as rootView and getRoot(); it is never searched for by id.
   */
  @NonNull
  public final LinearLayout formSheet;

  @NonNull
  public final RecyclerView repeatRecyclerView;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvEndTime;

  /**
   * Declared as ImageView, so only image and View methods apply to it, and bind casts the found
   * view to ImageView.
   */
  @NonNull
  public final ImageView tvFormBack;

  @NonNull
  public final TextView tvFormTitle;

  @NonNull
  public final TextView tvRemarkLabel;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final TextView tvStartTime;

  private LayoutClawDailyScheduleFormBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnFormCancel, @NonNull TextView btnFormSubmit,
      @NonNull RecyclerView categoryRecyclerView, @NonNull EditText editRemark,
      @NonNull EditText editScheduleName, @NonNull NestedScrollView formContentScroll,
      @NonNull LinearLayout formSheet, @NonNull RecyclerView repeatRecyclerView,
      @NonNull TextView tvEndDate, @NonNull TextView tvEndTime, @NonNull ImageView tvFormBack,
      @NonNull TextView tvFormTitle, @NonNull TextView tvRemarkLabel, @NonNull TextView tvStartDate,
      @NonNull TextView tvStartTime) {
    this.rootView = rootView;
    this.btnFormCancel = btnFormCancel;
    this.btnFormSubmit = btnFormSubmit;
    this.categoryRecyclerView = categoryRecyclerView;
    this.editRemark = editRemark;
    this.editScheduleName = editScheduleName;
    this.formContentScroll = formContentScroll;
    this.formSheet = formSheet;
    this.repeatRecyclerView = repeatRecyclerView;
    this.tvEndDate = tvEndDate;
    this.tvEndTime = tvEndTime;
    this.tvFormBack = tvFormBack;
    this.tvFormTitle = tvFormTitle;
    this.tvRemarkLabel = tvRemarkLabel;
    this.tvStartDate = tvStartDate;
    this.tvStartTime = tvStartTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutClawDailyScheduleFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes from the XML have no parent params
    // to resolve against until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutClawDailyScheduleFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent lets the root's layout attributes resolve; attaching is left to
    // addView below so the returned view is the root itself, which bind must cast to LinearLayout.
    // With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.layout_claw_daily_schedule_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutClawDailyScheduleFormBinding bind(@NonNull View rootView) {

    int id;
    // Each lookup first writes its id, then breaks out of the labeled block on null, so the code
    // after the block knows which view was missing; a missing tvEndDate, for instance, is the one
    // reported even if tvStartTime is missing too, because lookups stop at the first failure.
    missingId: {
      id = R.id.btnFormCancel;
      TextView btnFormCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnFormCancel == null) {
        break missingId;
      }

      id = R.id.btnFormSubmit;
      TextView btnFormSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnFormSubmit == null) {
        break missingId;
      }

      id = R.id.categoryRecyclerView;
      RecyclerView categoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.editRemark;
      EditText editRemark = ViewBindings.findChildViewById(rootView, id);
      if (editRemark == null) {
        break missingId;
      }

      id = R.id.editScheduleName;
      EditText editScheduleName = ViewBindings.findChildViewById(rootView, id);
      if (editScheduleName == null) {
        break missingId;
      }

      id = R.id.formContentScroll;
      NestedScrollView formContentScroll = ViewBindings.findChildViewById(rootView, id);
      if (formContentScroll == null) {
        break missingId;
      }

      // The root is the sheet, so it is cast rather than searched; findChildViewById looks only
      // among descendants. id keeps formContentScroll's value here but is overwritten before the
      // next lookup.
      LinearLayout formSheet = (LinearLayout) rootView;

      id = R.id.repeatRecyclerView;
      RecyclerView repeatRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (repeatRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvEndDate;
      TextView tvEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tvEndTime;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tvFormBack;
      ImageView tvFormBack = ViewBindings.findChildViewById(rootView, id);
      if (tvFormBack == null) {
        break missingId;
      }

      id = R.id.tvFormTitle;
      TextView tvFormTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFormTitle == null) {
        break missingId;
      }

      id = R.id.tvRemarkLabel;
      TextView tvRemarkLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkLabel == null) {
        break missingId;
      }

      id = R.id.tvStartDate;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      id = R.id.tvStartTime;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      return new LayoutClawDailyScheduleFormBinding((LinearLayout) rootView, btnFormCancel,
          btnFormSubmit, categoryRecyclerView, editRemark, editScheduleName, formContentScroll,
          formSheet, repeatRecyclerView, tvEndDate, tvEndTime, tvFormBack, tvFormTitle,
          tvRemarkLabel, tvStartDate, tvStartTime);
    }
    // The message joins the fixed prefix with the resource name, for example ending in
    // id/tvStartTime when the last lookup is the one that fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
