/*
 * Binds the schedule value picker popup layout, whose LinearLayout root holds a single
 * ClawWheelColumnView. inflate creates the root detached and attaches it to parent only when
 * asked. bind then finds the one wheel by id, or throws with its resource name.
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

public final class LayoutClawScheduleValuePickerPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClawWheelColumnView valueWheel;

  private LayoutClawScheduleValuePickerPopupBinding(@NonNull LinearLayout rootView,
      @NonNull ClawWheelColumnView valueWheel) {
    this.rootView = rootView;
    this.valueWheel = valueWheel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutClawScheduleValuePickerPopupBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutClawScheduleValuePickerPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_claw_schedule_value_picker_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutClawScheduleValuePickerPopupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With only one required view, the error path below can only ever report valueWheel.
      id = R.id.valueWheel;
      ClawWheelColumnView valueWheel = ViewBindings.findChildViewById(rootView, id);
      if (valueWheel == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, so a root of another type fails after the
      // wheel lookup has already succeeded.
      return new LayoutClawScheduleValuePickerPopupBinding((LinearLayout) rootView, valueWheel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
