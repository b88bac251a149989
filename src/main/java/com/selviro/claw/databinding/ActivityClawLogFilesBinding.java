/*
 * Gives the log-files screen typed access to its views: two buttons, a progress bar, a
 * RecyclerView list and two text views. Both inflate overloads inflate the same layout and pass
 * its root to bind. bind looks up each child by ID in a fixed order and builds the object only
 * when all six are found; otherwise it throws with the resource name of the first ID that was not
 * found.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class ActivityClawLogFilesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnClearLogs;

  @NonNull
  public final Button btnExportAllLogs;

  @NonNull
  public final ProgressBar logProgress;

  @NonNull
  public final RecyclerView logsRecyclerView;

  @NonNull
  public final TextView tvLogSummary;

  @NonNull
  public final TextView tvLogsEmpty;

  private ActivityClawLogFilesBinding(@NonNull FrameLayout rootView, @NonNull Button btnClearLogs,
      @NonNull Button btnExportAllLogs, @NonNull ProgressBar logProgress,
      @NonNull RecyclerView logsRecyclerView, @NonNull TextView tvLogSummary,
      @NonNull TextView tvLogsEmpty) {
    this.rootView = rootView;
    this.btnClearLogs = btnClearLogs;
    this.btnExportAllLogs = btnExportAllLogs;
    this.logProgress = logProgress;
    this.logsRecyclerView = logsRecyclerView;
    this.tvLogSummary = tvLogSummary;
    this.tvLogsEmpty = tvLogsEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClawLogFilesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root comes back detached and the caller must add
    // it somewhere, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawLogFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed at false, so the root is added at most once, by the addView below; parent is
    // still passed so the inflater can use it for the root's layout params.
    View root = inflater.inflate(R.layout.activity_claw_log_files, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClawLogFilesBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the missing ID; when several are
    // missing, the first in this order is the one reported.
    missingId: {
      id = R.id.btnClearLogs;
      Button btnClearLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLogs == null) {
        break missingId;
      }

      id = R.id.btnExportAllLogs;
      Button btnExportAllLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnExportAllLogs == null) {
        break missingId;
      }

      id = R.id.logProgress;
      ProgressBar logProgress = ViewBindings.findChildViewById(rootView, id);
      if (logProgress == null) {
        break missingId;
      }

      id = R.id.logsRecyclerView;
      RecyclerView logsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (logsRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvLogSummary;
      TextView tvLogSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvLogSummary == null) {
        break missingId;
      }

      id = R.id.tvLogsEmpty;
      TextView tvLogsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvLogsEmpty == null) {
        break missingId;
      }

      return new ActivityClawLogFilesBinding((FrameLayout) rootView, btnClearLogs,
          btnExportAllLogs, logProgress, logsRecyclerView, tvLogSummary, tvLogsEmpty);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
