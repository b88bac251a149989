/*
 * Binds a recording-summary row that shows two text views, a time and a time range, under a
 * LinearLayout root. inflate builds the tree and passes it to bind; bind finds both children or
 * throws naming the first one missing.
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

public final class ItemClawRecordingSummaryOriginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimeRange;

  private ItemClawRecordingSummaryOriginBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvTime, @NonNull TextView tvTimeRange) {
    // Only bind supplies these arguments, after both lookups returned non-null views.
    this.rootView = rootView;
    this.tvTime = tvTime;
    this.tvTimeRange = tvTimeRange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawRecordingSummaryOriginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawRecordingSummaryOriginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params; when attachToParent is true it must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.item_claw_recording_summary_origin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawRecordingSummaryOriginBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // If tvTime is missing, the block exits at once and tvTimeRange is never looked up, so only
    // tvTime is reported.
    missingId: {
      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTimeRange;
      TextView tvTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeRange == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; otherwise ClassCastException is thrown
      // here.
      return new ItemClawRecordingSummaryOriginBinding((LinearLayout) rootView, tvTime,
          tvTimeRange);
    }
    // getResourceName converts the failing ID into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
