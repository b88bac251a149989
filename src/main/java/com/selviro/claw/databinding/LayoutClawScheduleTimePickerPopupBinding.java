/*
 * Binds the schedule time picker popup layout, a LinearLayout root holding an hour wheel and a
 * minute wheel of the ClawWheelColumnView type. Callers get an instance from inflate, which builds
 * the root detached and optionally adds it to a parent, or from bind on an existing root. bind
 * requires both wheels and throws if either is absent.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.ui.schedule.ClawWheelColumnView;

public final class LayoutClawScheduleTimePickerPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClawWheelColumnView hourWheel;

  @NonNull
  public final ClawWheelColumnView minuteWheel;

  @NonNull
  public final LinearLayout timePickerRoot;

  private LayoutClawScheduleTimePickerPopupBinding(@NonNull LinearLayout rootView,
      @NonNull ClawWheelColumnView hourWheel, @NonNull ClawWheelColumnView minuteWheel,
      @NonNull LinearLayout timePickerRoot) {
    this.rootView = rootView;
    this.hourWheel = hourWheel;
    this.minuteWheel = minuteWheel;
    this.timePickerRoot = timePickerRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutClawScheduleTimePickerPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutClawScheduleTimePickerPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is applied by hand after inflation, so a true attachToParent needs a non-null
    // parent or addView fails.
    View root = inflater.inflate(R.layout.layout_claw_schedule_time_picker_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutClawScheduleTimePickerPopupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run hour first, then minute. If both wheels are absent the message names
      // hourWheel, because the first break ends the search.
      id = R.id.hourWheel;
      ClawWheelColumnView hourWheel = ViewBindings.findChildViewById(rootView, id);
      if (hourWheel == null) {
        break missingId;
      }

      id = R.id.minuteWheel;
      ClawWheelColumnView minuteWheel = ViewBindings.findChildViewById(rootView, id);
      if (minuteWheel == null) {
        break missingId;
      }

      // timePickerRoot is the root cast to LinearLayout, the same object getRoot returns.
      LinearLayout timePickerRoot = (LinearLayout) rootView;

      return new LayoutClawScheduleTimePickerPopupBinding((LinearLayout) rootView, hourWheel,
          minuteWheel, timePickerRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
