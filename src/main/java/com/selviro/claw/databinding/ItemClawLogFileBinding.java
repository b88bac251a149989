/*
 * Gives typed access to the info and file-name text views of one log-file row, so callers do not
 * repeat view lookups. Inflating calls bind on the new root, and bind looks up tvLogFileInfo then
 * tvLogFileName, stopping at the first one missing.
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

/**
 * Fields are set only in the private constructor, which bind calls after both lookups succeed, so
 * they are never null.
 */
public final class ItemClawLogFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvLogFileInfo;

  @NonNull
  public final TextView tvLogFileName;

  private ItemClawLogFileBinding(@NonNull LinearLayout rootView, @NonNull TextView tvLogFileInfo,
      @NonNull TextView tvLogFileName) {
    this.rootView = rootView;
    this.tvLogFileInfo = tvLogFileInfo;
    this.tvLogFileName = tvLogFileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawLogFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes are not turned into layout params, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawLogFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_claw_log_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a child is missing the exception is thrown while the root
    // is already inside parent.
    return bind(root);
  }

  @NonNull
  public static ItemClawLogFileBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    missingId: {
      id = R.id.tvLogFileInfo;
      TextView tvLogFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvLogFileInfo == null) {
        break missingId;
      }

      id = R.id.tvLogFileName;
      TextView tvLogFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvLogFileName == null) {
        break missingId;
      }

      return new ItemClawLogFileBinding((LinearLayout) rootView, tvLogFileInfo, tvLogFileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
