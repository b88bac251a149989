/*
 * Holds direct references to the views of the activity_claw_daily_schedule layout, so screen code
 * need not look them up by id. inflate creates the layout and passes its root to bind. bind finds
 * fifteen descendant views by id and builds the object through the private constructor. If any
 * view is absent, bind throws a NullPointerException naming that id, and the layout root must be a
 * FrameLayout.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.calendarview.CalendarLayout;
import com.selviro.claw.calendarview.CalendarView;
import com.selviro.claw.ui.customview.ClawDirectionalNestedScrollView;

public final class ActivityClawDailyScheduleBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; every other field is found inside it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout addScheduleCard;

  @NonNull
  public final LinearLayout calendarCard;

  @NonNull
  public final FrameLayout calendarContentStub;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final ImageView ivCalendarToggle;

  /**
   * CalendarLayout and CalendarView come from the project's calendarview package, not
   * android.widget; the layout must declare those exact classes under these ids.
   */
  @NonNull
  public final CalendarLayout scheduleCalendarLayout;

  @NonNull
  public final CalendarView scheduleCalendarView;

  @NonNull
  public final RecyclerView scheduleRecyclerView;

  @NonNull
  public final TextView scheduleSdkStatus;

  /**
   * The view under id scrollView must be a ClawDirectionalNestedScrollView or a subclass, or the
   * typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ClawDirectionalNestedScrollView scrollView;

  /**
   * The view under this id must be an AppCompat SwitchCompat or a subclass.
   */
  @NonNull
  public final SwitchCompat sdkCalendarMirrorSwitch;

  @NonNull
  public final TextView sdkCalendarSyncStatus;

  /**
   * Bound from the id srl_refresh; the field name is that id in camel case.
   */
  @NonNull
  public final SwipeRefreshLayout srlRefresh;

  @NonNull
  public final LinearLayout timelineSection;

  @NonNull
  public final TextView tvMonth;

  /**
   * Only bind calls this, after every view has been found, so no field is ever null.
   */
  private ActivityClawDailyScheduleBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout addScheduleCard, @NonNull LinearLayout calendarCard,
      @NonNull FrameLayout calendarContentStub, @NonNull LinearLayout emptyLayout,
      @NonNull ImageView ivCalendarToggle, @NonNull CalendarLayout scheduleCalendarLayout,
      @NonNull CalendarView scheduleCalendarView, @NonNull RecyclerView scheduleRecyclerView,
      @NonNull TextView scheduleSdkStatus, @NonNull ClawDirectionalNestedScrollView scrollView,
      @NonNull SwitchCompat sdkCalendarMirrorSwitch, @NonNull TextView sdkCalendarSyncStatus,
      @NonNull SwipeRefreshLayout srlRefresh, @NonNull LinearLayout timelineSection,
      @NonNull TextView tvMonth) {
    this.rootView = rootView;
    this.addScheduleCard = addScheduleCard;
    this.calendarCard = calendarCard;
    this.calendarContentStub = calendarContentStub;
    this.emptyLayout = emptyLayout;
    this.ivCalendarToggle = ivCalendarToggle;
    this.scheduleCalendarLayout = scheduleCalendarLayout;
    this.scheduleCalendarView = scheduleCalendarView;
    this.scheduleRecyclerView = scheduleRecyclerView;
    this.scheduleSdkStatus = scheduleSdkStatus;
    this.scrollView = scrollView;
    this.sdkCalendarMirrorSwitch = sdkCalendarMirrorSwitch;
    this.sdkCalendarSyncStatus = sdkCalendarSyncStatus;
    this.srlRefresh = srlRefresh;
    this.timelineSection = timelineSection;
    this.tvMonth = tvMonth;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes from the XML are not resolved
   * against any container.
   */
  @NonNull
  public static ActivityClawDailyScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawDailyScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because inflate with true returns parent
    // rather than the new root, and bind needs the root itself.
    View root = inflater.inflate(R.layout.activity_claw_daily_schedule, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds all fifteen required ids, not only one made by inflate.
   */
  @NonNull
  public static ActivityClawDailyScheduleBinding bind(@NonNull View rootView) {
    // Holds the id of the view currently being looked up, so on a miss it names the first absent
    // view.
    int id;
    // Labeled block: a failed lookup breaks out past the return to the error path, and reaching
    // the end means all fifteen views exist.
    missingId: {
      // Lookups run in constructor-parameter order. The first missing view stops the search, so a
      // later absent view is reported only once earlier ones are present.
      id = R.id.addScheduleCard;
      LinearLayout addScheduleCard = ViewBindings.findChildViewById(rootView, id);
      if (addScheduleCard == null) {
        break missingId;
      }

      id = R.id.calendarCard;
      LinearLayout calendarCard = ViewBindings.findChildViewById(rootView, id);
      if (calendarCard == null) {
        break missingId;
      }

      id = R.id.calendarContentStub;
      FrameLayout calendarContentStub = ViewBindings.findChildViewById(rootView, id);
      if (calendarContentStub == null) {
        break missingId;
      }

      id = R.id.emptyLayout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.ivCalendarToggle;
      ImageView ivCalendarToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivCalendarToggle == null) {
        break missingId;
      }

      id = R.id.scheduleCalendarLayout;
      CalendarLayout scheduleCalendarLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleCalendarLayout == null) {
        break missingId;
      }

      id = R.id.scheduleCalendarView;
      CalendarView scheduleCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleCalendarView == null) {
        break missingId;
      }

      id = R.id.scheduleRecyclerView;
      RecyclerView scheduleRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleRecyclerView == null) {
        break missingId;
      }

      id = R.id.scheduleSdkStatus;
      TextView scheduleSdkStatus = ViewBindings.findChildViewById(rootView, id);
      if (scheduleSdkStatus == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ClawDirectionalNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sdkCalendarMirrorSwitch;
      SwitchCompat sdkCalendarMirrorSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sdkCalendarMirrorSwitch == null) {
        break missingId;
      }

      id = R.id.sdkCalendarSyncStatus;
      TextView sdkCalendarSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (sdkCalendarSyncStatus == null) {
        break missingId;
      }

      id = R.id.srl_refresh;
      SwipeRefreshLayout srlRefresh = ViewBindings.findChildViewById(rootView, id);
      if (srlRefresh == null) {
        break missingId;
      }

      id = R.id.timelineSection;
      LinearLayout timelineSection = ViewBindings.findChildViewById(rootView, id);
      if (timelineSection == null) {
        break missingId;
      }

      id = R.id.tvMonth;
      TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonth == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityClawDailyScheduleBinding((FrameLayout) rootView, addScheduleCard,
          calendarCard, calendarContentStub, emptyLayout, ivCalendarToggle, scheduleCalendarLayout,
          scheduleCalendarView, scheduleRecyclerView, scheduleSdkStatus, scrollView,
          sdkCalendarMirrorSwitch, sdkCalendarSyncStatus, srlRefresh, timelineSection, tvMonth);
    }
    // getResourceName gives the id in package:type/name form, so the message identifies the absent
    // view by its resource name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
