/*
 * Wraps a BubbleLayout popup holding four text views, exposed as public final fields. A binding is
 * created by calling inflate, which calls bind, which calls the private constructor. bind checks
 * the four ids in a fixed order and stops at the first absent one with a NullPointerException that
 * names it.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daasuu.bl.BubbleLayout;
import com.selviro.claw.R;

public final class PopupClawRecordingSummaryDetailMoreBinding implements ViewBinding {
  @NonNull
  private final BubbleLayout rootView;

  @NonNull
  public final TextView tvExportAudio;

  @NonNull
  public final TextView tvExportOri;

  @NonNull
  public final TextView tvExportSummary;

  @NonNull
  public final TextView tvReSummary;

  private PopupClawRecordingSummaryDetailMoreBinding(@NonNull BubbleLayout rootView,
      @NonNull TextView tvExportAudio, @NonNull TextView tvExportOri,
      @NonNull TextView tvExportSummary, @NonNull TextView tvReSummary) {
    this.rootView = rootView;
    this.tvExportAudio = tvExportAudio;
    this.tvExportOri = tvExportOri;
    this.tvExportSummary = tvExportSummary;
    this.tvReSummary = tvReSummary;
  }

  @Override
  @NonNull
  public BubbleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupClawRecordingSummaryDetailMoreBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupClawRecordingSummaryDetailMoreBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the popup root, not the parent. If
    // attachToParent is true, the view is then added with addView, and a null parent would throw a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.popup_claw_recording_summary_detail_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupClawRecordingSummaryDetailMoreBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned just before each lookup. For example, if tvExportOri is missing, id still
    // equals R.id.tvExportOri when the break fires, so the message names that id even if
    // tvExportSummary is also missing.
    missingId: {
      id = R.id.tvExportAudio;
      // A null result means no view under the root has this id. A view of another class fails the
      // assignment with ClassCastException.
      TextView tvExportAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvExportAudio == null) {
        break missingId;
      }

      id = R.id.tvExportOri;
      TextView tvExportOri = ViewBindings.findChildViewById(rootView, id);
      if (tvExportOri == null) {
        break missingId;
      }

      id = R.id.tvExportSummary;
      TextView tvExportSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvExportSummary == null) {
        break missingId;
      }

      id = R.id.tvReSummary;
      TextView tvReSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvReSummary == null) {
        break missingId;
      }

      // All four lookups have succeeded at this point. The root must be a BubbleLayout, or this
      // cast throws ClassCastException.
      return new PopupClawRecordingSummaryDetailMoreBinding((BubbleLayout) rootView, tvExportAudio,
          tvExportOri, tvExportSummary, tvReSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
