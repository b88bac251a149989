/*
 * Binds the schedule week bar layout, which exposes no child views, so the binding carries only
 * its root. inflate attaches the layout's content into parent and binds parent itself, making
 * parent the value getRoot returns.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.selviro.claw.R;

public final class LayoutClawScheduleWeekBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutClawScheduleWeekBarBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutClawScheduleWeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.layout_claw_schedule_week_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutClawScheduleWeekBarBinding bind(@NonNull View rootView) {
    // Nothing is looked up, so this null check is the only validation bind performs: any non-null
    // view is accepted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutClawScheduleWeekBarBinding(rootView);
  }
}
