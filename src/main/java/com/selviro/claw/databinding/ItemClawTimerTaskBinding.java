/*
 * Binds the timer task item layout, exposing its icons, text fields, enable switch and card
 * container. inflate loads the layout unattached and passes it to bind, which checks six children
 * by id in order and throws naming the first one not found. The card container is not looked up:
 * it is the root view itself, so timerCard and getRoot() return the same object.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class ItemClawTimerTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView timerBellIcon;

  /**
   * Same object as rootView, so changes made to it, such as padding or a click listener, apply to
   * the whole item.
   */
  @NonNull
  public final LinearLayout timerCard;

  @NonNull
  public final TextView timerCategory;

  @NonNull
  public final ImageView timerClockIcon;

  /**
   * An AndroidX AppCompat switch, so the view under timerEnabled must be a SwitchCompat or a
   * subclass for the cast in bind to succeed.
   */
  @NonNull
  public final SwitchCompat timerEnabled;

  @NonNull
  public final TextView timerIntervalText;

  @NonNull
  public final TextView timerRepeatText;

  @NonNull
  public final TextView timerTitle;

  private ItemClawTimerTaskBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView timerBellIcon, @NonNull LinearLayout timerCard,
      @NonNull TextView timerCategory, @NonNull ImageView timerClockIcon,
      @NonNull SwitchCompat timerEnabled, @NonNull TextView timerIntervalText,
      @NonNull TextView timerRepeatText, @NonNull TextView timerTitle) {
    this.rootView = rootView;
    this.timerBellIcon = timerBellIcon;
    this.timerCard = timerCard;
    this.timerCategory = timerCategory;
    this.timerClockIcon = timerClockIcon;
    this.timerEnabled = timerEnabled;
    this.timerIntervalText = timerIntervalText;
    this.timerRepeatText = timerRepeatText;
    this.timerTitle = timerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawTimerTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawTimerTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_claw_timer_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawTimerTaskBinding bind(@NonNull View rootView) {

    int id;
    missingId: {
      id = R.id.timerBellIcon;
      ImageView timerBellIcon = ViewBindings.findChildViewById(rootView, id);
      if (timerBellIcon == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants and never matches the root itself,
      // so the root is cast directly here; it needs no lookup or null check, and id still holds
      // timerBellIcon's value.
      LinearLayout timerCard = (LinearLayout) rootView;

      id = R.id.timerCategory;
      TextView timerCategory = ViewBindings.findChildViewById(rootView, id);
      if (timerCategory == null) {
        break missingId;
      }

      id = R.id.timerClockIcon;
      ImageView timerClockIcon = ViewBindings.findChildViewById(rootView, id);
      if (timerClockIcon == null) {
        break missingId;
      }

      id = R.id.timerEnabled;
      SwitchCompat timerEnabled = ViewBindings.findChildViewById(rootView, id);
      if (timerEnabled == null) {
        break missingId;
      }

      id = R.id.timerIntervalText;
      TextView timerIntervalText = ViewBindings.findChildViewById(rootView, id);
      if (timerIntervalText == null) {
        break missingId;
      }

      id = R.id.timerRepeatText;
      TextView timerRepeatText = ViewBindings.findChildViewById(rootView, id);
      if (timerRepeatText == null) {
        break missingId;
      }

      id = R.id.timerTitle;
      TextView timerTitle = ViewBindings.findChildViewById(rootView, id);
      if (timerTitle == null) {
        break missingId;
      }

      return new ItemClawTimerTaskBinding((LinearLayout) rootView, timerBellIcon, timerCard,
          timerCategory, timerClockIcon, timerEnabled, timerIntervalText, timerRepeatText,
          timerTitle);
    }
    // Reached only by a break, when id holds the missing view's id; for example, a layout without
    // timerEnabled stops there after three successful lookups, and the message names timerEnabled.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
