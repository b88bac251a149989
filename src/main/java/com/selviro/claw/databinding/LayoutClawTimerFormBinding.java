/*
 * Binds the timer-form layout to typed view fields. Either inflate method builds the view tree
 * from R.layout.layout_claw_timer_form and hands its root to bind. bind looks up each required
 * child by id and passes all of them to the private constructor. The instance holds only final
 * references, so it never changes once built. Callers reach views through the public fields, and
 * reach the LinearLayout root through getRoot. If any child is absent, binding stops with a
 * NullPointerException that names that id, so the layout must declare the same ids and view types
 * this class expects.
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

/**
 * Instances come only from inflate or bind, because the constructor is private. Each field is
 * assigned exactly once, in that constructor.
 */
public final class LayoutClawTimerFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView timerCategories;

  @NonNull
  public final TextView timerEndTime;

  @NonNull
  public final ImageView timerFormBack;

  @NonNull
  public final TextView timerFormCancel;

  @NonNull
  public final TextView timerFormError;

  /**
   * This is the same object as rootView. bind assigns the root itself here instead of searching
   * for a child, so this field and getRoot return the same outer LinearLayout.
   */
  @NonNull
  public final LinearLayout timerFormRoot;

  @NonNull
  public final NestedScrollView timerFormScroll;

  @NonNull
  public final TextView timerFormSubmit;

  @NonNull
  public final TextView timerFormTitle;

  @NonNull
  public final TextView timerIntervalUnit;

  @NonNull
  public final TextView timerIntervalValue;

  @NonNull
  public final EditText timerNameInput;

  @NonNull
  public final TextView timerStartTime;

  @NonNull
  public final LinearLayout timerWeekdays;

  private LayoutClawTimerFormBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView timerCategories, @NonNull TextView timerEndTime,
      @NonNull ImageView timerFormBack, @NonNull TextView timerFormCancel,
      @NonNull TextView timerFormError, @NonNull LinearLayout timerFormRoot,
      @NonNull NestedScrollView timerFormScroll, @NonNull TextView timerFormSubmit,
      @NonNull TextView timerFormTitle, @NonNull TextView timerIntervalUnit,
      @NonNull TextView timerIntervalValue, @NonNull EditText timerNameInput,
      @NonNull TextView timerStartTime, @NonNull LinearLayout timerWeekdays) {
    this.rootView = rootView;
    this.timerCategories = timerCategories;
    this.timerEndTime = timerEndTime;
    this.timerFormBack = timerFormBack;
    this.timerFormCancel = timerFormCancel;
    this.timerFormError = timerFormError;
    this.timerFormRoot = timerFormRoot;
    this.timerFormScroll = timerFormScroll;
    this.timerFormSubmit = timerFormSubmit;
    this.timerFormTitle = timerFormTitle;
    this.timerIntervalUnit = timerIntervalUnit;
    this.timerIntervalValue = timerIntervalValue;
    this.timerNameInput = timerNameInput;
    this.timerStartTime = timerStartTime;
    this.timerWeekdays = timerWeekdays;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutClawTimerFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutClawTimerFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params. If inflation
    // attached the view, it would return the parent instead of the form's own root, and bind casts
    // that root.
    View root = inflater.inflate(R.layout.layout_claw_timer_form, parent, false);
    // When attachToParent is true, parent must be non-null; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutClawTimerFormBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path after it. id is set
    // before each lookup, so after a break it still holds the id that was not found. The view
    // reported is the first missing one in this lookup order.
    missingId: {
      id = R.id.timerCategories;
      // findChildViewById returns null when no view under the root carries the id. A view of a
      // different class fails this assignment with ClassCastException instead.
      RecyclerView timerCategories = ViewBindings.findChildViewById(rootView, id);
      if (timerCategories == null) {
        break missingId;
      }

      id = R.id.timerEndTime;
      TextView timerEndTime = ViewBindings.findChildViewById(rootView, id);
      if (timerEndTime == null) {
        break missingId;
      }

      id = R.id.timerFormBack;
      ImageView timerFormBack = ViewBindings.findChildViewById(rootView, id);
      if (timerFormBack == null) {
        break missingId;
      }

      id = R.id.timerFormCancel;
      TextView timerFormCancel = ViewBindings.findChildViewById(rootView, id);
      if (timerFormCancel == null) {
        break missingId;
      }

      id = R.id.timerFormError;
      TextView timerFormError = ViewBindings.findChildViewById(rootView, id);
      if (timerFormError == null) {
        break missingId;
      }

      // No lookup happens here, because the layout's root is itself the timerFormRoot view. The
      // root is cast and reused, and a root that is not a LinearLayout throws ClassCastException.
      LinearLayout timerFormRoot = (LinearLayout) rootView;

      id = R.id.timerFormScroll;
      NestedScrollView timerFormScroll = ViewBindings.findChildViewById(rootView, id);
      if (timerFormScroll == null) {
        break missingId;
      }

      id = R.id.timerFormSubmit;
      TextView timerFormSubmit = ViewBindings.findChildViewById(rootView, id);
      if (timerFormSubmit == null) {
        break missingId;
      }

      id = R.id.timerFormTitle;
      TextView timerFormTitle = ViewBindings.findChildViewById(rootView, id);
      if (timerFormTitle == null) {
        break missingId;
      }

      id = R.id.timerIntervalUnit;
      TextView timerIntervalUnit = ViewBindings.findChildViewById(rootView, id);
      if (timerIntervalUnit == null) {
        break missingId;
      }

      id = R.id.timerIntervalValue;
      TextView timerIntervalValue = ViewBindings.findChildViewById(rootView, id);
      if (timerIntervalValue == null) {
        break missingId;
      }

      id = R.id.timerNameInput;
      EditText timerNameInput = ViewBindings.findChildViewById(rootView, id);
      if (timerNameInput == null) {
        break missingId;
      }

      id = R.id.timerStartTime;
      TextView timerStartTime = ViewBindings.findChildViewById(rootView, id);
      if (timerStartTime == null) {
        break missingId;
      }

      id = R.id.timerWeekdays;
      LinearLayout timerWeekdays = ViewBindings.findChildViewById(rootView, id);
      if (timerWeekdays == null) {
        break missingId;
      }

      // This is reached only when all thirteen lookups succeed; the root is cast again to fill the
      // private rootView field.
      return new LayoutClawTimerFormBinding((LinearLayout) rootView, timerCategories, timerEndTime,
          timerFormBack, timerFormCancel, timerFormError, timerFormRoot, timerFormScroll,
          timerFormSubmit, timerFormTitle, timerIntervalUnit, timerIntervalValue, timerNameInput,
          timerStartTime, timerWeekdays);
    }
    // Example: if timerEndTime is absent, the break leaves id at R.id.timerEndTime.
    // getResourceName turns that into a name of the form package:id/timerEndTime, which ends the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
