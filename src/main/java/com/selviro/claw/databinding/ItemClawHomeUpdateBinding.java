/*
 * Maps the item_claw_home_update layout to a LinearLayout root and three TextView fields for
 * description, time and title. inflate passes its result to bind. bind finds each text view by id
 * and throws a NullPointerException that names the first id it cannot find.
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

public final class ItemClawHomeUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvUpdateDesc;

  @NonNull
  public final TextView tvUpdateTime;

  @NonNull
  public final TextView tvUpdateTitle;

  /**
   * Private. bind calls it only once all three views are found.
   */
  private ItemClawHomeUpdateBinding(@NonNull LinearLayout rootView, @NonNull TextView tvUpdateDesc,
      @NonNull TextView tvUpdateTime, @NonNull TextView tvUpdateTitle) {
    this.rootView = rootView;
    this.tvUpdateDesc = tvUpdateDesc;
    this.tvUpdateTime = tvUpdateTime;
    this.tvUpdateTitle = tvUpdateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawHomeUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawHomeUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here. If attachToParent is true, parent must be
    // non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_claw_home_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawHomeUpdateBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order desc, time, title, with id assigned first each time. If both time
    // and title are missing, the message names tvUpdateTime.
    missingId: {
      id = R.id.tvUpdateDesc;
      TextView tvUpdateDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateDesc == null) {
        break missingId;
      }

      id = R.id.tvUpdateTime;
      TextView tvUpdateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateTime == null) {
        break missingId;
      }

      id = R.id.tvUpdateTitle;
      TextView tvUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateTitle == null) {
        break missingId;
      }

      // The LinearLayout cast runs after the three lookups and throws ClassCastException for any
      // other root class.
      return new ItemClawHomeUpdateBinding((LinearLayout) rootView, tvUpdateDesc, tvUpdateTime,
          tvUpdateTitle);
    }
    // Only reached by a break. getResourceName gives a package:type/entry name, for example ending
    // in id/tvUpdateTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
