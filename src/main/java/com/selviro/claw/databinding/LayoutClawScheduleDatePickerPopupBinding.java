/*
 * Binds the schedule date picker popup layout: a LinearLayout root with previous and next month
 * images, a month label and a CalendarView from the app's calendarview package. inflate builds the
 * root detached, adds it to parent only when asked, and hands it to bind, which finds four
 * children by id. The root is exposed twice, through getRoot and the datePickerRoot field. A
 * missing child stops binding with an exception naming its resource.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.calendarview.CalendarView;

public final class LayoutClawScheduleDatePickerPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnNextMonth;

  @NonNull
  public final ImageView btnPrevMonth;

  @NonNull
  public final LinearLayout datePickerRoot;

  @NonNull
  public final CalendarView pickerCalendarView;

  @NonNull
  public final TextView tvPickerMonth;

  private LayoutClawScheduleDatePickerPopupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnNextMonth, @NonNull ImageView btnPrevMonth,
      @NonNull LinearLayout datePickerRoot, @NonNull CalendarView pickerCalendarView,
      @NonNull TextView tvPickerMonth) {
    this.rootView = rootView;
    this.btnNextMonth = btnNextMonth;
    this.btnPrevMonth = btnPrevMonth;
    this.datePickerRoot = datePickerRoot;
    this.pickerCalendarView = pickerCalendarView;
    this.tvPickerMonth = tvPickerMonth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutClawScheduleDatePickerPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the result is unattached and the root's layout attributes
    // have no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutClawScheduleDatePickerPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_claw_schedule_date_picker_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutClawScheduleDatePickerPopupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnNextMonth;
      ImageView btnNextMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnNextMonth == null) {
        break missingId;
      }

      id = R.id.btnPrevMonth;
      ImageView btnPrevMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevMonth == null) {
        break missingId;
      }

      // datePickerRoot needs no lookup because it is the root. The cast requires the layout's root
      // to be a LinearLayout.
      LinearLayout datePickerRoot = (LinearLayout) rootView;

      id = R.id.pickerCalendarView;
      // The result is cast to CalendarView at assignment, so a view with this id but another class
      // throws ClassCastException rather than the missing-view error.
      CalendarView pickerCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (pickerCalendarView == null) {
        break missingId;
      }

      id = R.id.tvPickerMonth;
      TextView tvPickerMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvPickerMonth == null) {
        break missingId;
      }

      return new LayoutClawScheduleDatePickerPopupBinding((LinearLayout) rootView, btnNextMonth,
          btnPrevMonth, datePickerRoot, pickerCalendarView, tvPickerMonth);
    }
    // id still holds the failed lookup, so if only the month label is absent the message names
    // tvPickerMonth.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
