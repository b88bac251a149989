/*
 * Maps the item_claw_daily_schedule_timeline layout to eight final view fields under a
 * LinearLayout root. inflate builds the tree and passes it to bind, which looks up each child by
 * id in declaration order. The binding is created only if none is missing, and otherwise a
 * NullPointerException names the first absent id.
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

import com.selviro.claw.R;

public final class ItemClawDailyScheduleTimelineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, like lineTop and timelineDot, so any view class under these ids passes
   * the cast in bind. Only the TextView and LinearLayout fields restrict the class.
   */
  @NonNull
  public final View lineBottom;

  @NonNull
  public final View lineTop;

  @NonNull
  public final LinearLayout scheduleCard;

  @NonNull
  public final View timelineDot;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvScheduleNote;

  @NonNull
  public final TextView tvScheduleTitle;

  @NonNull
  public final TextView tvTimeRange;

  /**
   * Private. bind is the sole caller and passes only views it found.
   */
  private ItemClawDailyScheduleTimelineBinding(@NonNull LinearLayout rootView,
      @NonNull View lineBottom, @NonNull View lineTop, @NonNull LinearLayout scheduleCard,
      @NonNull View timelineDot, @NonNull TextView tvCategory, @NonNull TextView tvScheduleNote,
      @NonNull TextView tvScheduleTitle, @NonNull TextView tvTimeRange) {
    this.rootView = rootView;
    this.lineBottom = lineBottom;
    this.lineTop = lineTop;
    this.scheduleCard = scheduleCard;
    this.timelineDot = timelineDot;
    this.tvCategory = tvCategory;
    this.tvScheduleNote = tvScheduleNote;
    this.tvScheduleTitle = tvScheduleTitle;
    this.tvTimeRange = tvTimeRange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawDailyScheduleTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root comes back detached with no parent-generated layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawDailyScheduleTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params. If attachToParent is true, parent must be non-null, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_claw_daily_schedule_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawDailyScheduleTimelineBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before each lookup means a break leaves the first missing id in place. For
    // example, if lineBottom is found but lineTop is not, id holds R.id.lineTop and the other six
    // lookups are skipped.
    missingId: {
      id = R.id.lineBottom;
      View lineBottom = ViewBindings.findChildViewById(rootView, id);
      if (lineBottom == null) {
        break missingId;
      }

      id = R.id.lineTop;
      View lineTop = ViewBindings.findChildViewById(rootView, id);
      if (lineTop == null) {
        break missingId;
      }

      id = R.id.scheduleCard;
      LinearLayout scheduleCard = ViewBindings.findChildViewById(rootView, id);
      if (scheduleCard == null) {
        break missingId;
      }

      id = R.id.timelineDot;
      View timelineDot = ViewBindings.findChildViewById(rootView, id);
      if (timelineDot == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvScheduleNote;
      TextView tvScheduleNote = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleNote == null) {
        break missingId;
      }

      id = R.id.tvScheduleTitle;
      TextView tvScheduleTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleTitle == null) {
        break missingId;
      }

      id = R.id.tvTimeRange;
      TextView tvTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeRange == null) {
        break missingId;
      }

      // Casting the root to LinearLayout happens only after all eight children were found. A root
      // of another class throws ClassCastException here.
      return new ItemClawDailyScheduleTimelineBinding((LinearLayout) rootView, lineBottom, lineTop,
          scheduleCard, timelineDot, tvCategory, tvScheduleNote, tvScheduleTitle, tvTimeRange);
    }
    // Reached only via a break. getResourceName yields a package:type/entry name, which ends in
    // id/lineTop in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
