/*
 * Binds a recording-summary schedule card: a ShapeLinearLayout root with a time row, four
 * ShapeButtons and four text views. inflate produces the tree and hands it to bind, which looks up
 * all nine children in turn and builds the binding only if each exists. Callers then update the
 * card through the public fields without further lookups.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.selviro.claw.R;

public final class ItemClawRecordingSummaryScheduleBinding implements ViewBinding {
  @NonNull
  private final ShapeLinearLayout rootView;

  @NonNull
  public final LinearLayout rowTime;

  @NonNull
  public final ShapeButton sbDelete;

  @NonNull
  public final ShapeButton sbEdit;

  @NonNull
  public final ShapeButton sbSchedule;

  /**
   * Typed as ShapeButton despite its prefix, so the view under this ID must be a ShapeButton for
   * bind to succeed.
   */
  @NonNull
  public final ShapeButton tvCategory;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTimeRange;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only from bind once all nine lookups succeed, so no field here is ever null.
   */
  private ItemClawRecordingSummaryScheduleBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull LinearLayout rowTime, @NonNull ShapeButton sbDelete, @NonNull ShapeButton sbEdit,
      @NonNull ShapeButton sbSchedule, @NonNull ShapeButton tvCategory,
      @NonNull TextView tvContent, @NonNull TextView tvDate, @NonNull TextView tvTimeRange,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rowTime = rowTime;
    this.sbDelete = sbDelete;
    this.sbEdit = sbEdit;
    this.sbSchedule = sbSchedule;
    this.tvCategory = tvCategory;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
    this.tvTimeRange = tvTimeRange;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawRecordingSummaryScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawRecordingSummaryScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; attachToParent true requires it to be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.item_claw_recording_summary_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawRecordingSummaryScheduleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // The nine checks run top to bottom, and a break leaves id on the failing lookup. For example,
    // when only tvDate is missing, six lookups pass and then tvDate is reported.
    missingId: {
      id = R.id.rowTime;
      LinearLayout rowTime = ViewBindings.findChildViewById(rootView, id);
      if (rowTime == null) {
        break missingId;
      }

      id = R.id.sbDelete;
      ShapeButton sbDelete = ViewBindings.findChildViewById(rootView, id);
      if (sbDelete == null) {
        break missingId;
      }

      id = R.id.sbEdit;
      ShapeButton sbEdit = ViewBindings.findChildViewById(rootView, id);
      if (sbEdit == null) {
        break missingId;
      }

      id = R.id.sbSchedule;
      ShapeButton sbSchedule = ViewBindings.findChildViewById(rootView, id);
      if (sbSchedule == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      // findChildViewById is generic, so the type check happens at this assignment; a
      // non-ShapeButton view under this ID throws ClassCastException instead of producing the
      // missing-view message.
      ShapeButton tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvTimeRange;
      TextView tvTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeRange == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // A root that is not a ShapeLinearLayout fails this cast with ClassCastException after every
      // child was found.
      return new ItemClawRecordingSummaryScheduleBinding((ShapeLinearLayout) rootView, rowTime,
          sbDelete, sbEdit, sbSchedule, tvCategory, tvContent, tvDate, tvTimeRange, tvTitle);
    }
    // Only reachable through a break; it reports the resource name, in package:type/entry form, of
    // the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
