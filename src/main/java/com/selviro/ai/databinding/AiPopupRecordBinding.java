/*
 * Binds a popup menu layout whose root is a BubbleLayout from the com.daasuu.bl library and which
 * holds six text-view menu entries. The inflate overloads inflate the layout and hand its root to
 * bind. bind looks up all six entries by ID in a fixed order and builds the binding only if every
 * one is found. Otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daasuu.bl.BubbleLayout;
import com.selviro.ai.R;

public final class AiPopupRecordBinding implements ViewBinding {
  /**
   * The popup's top view; bind requires the root passed to it to be a BubbleLayout.
   */
  @NonNull
  private final BubbleLayout rootView;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvExportAudio;

  @NonNull
  public final TextView tvExportMindmap;

  @NonNull
  public final TextView tvReMindmap;

  @NonNull
  public final TextView tvReSummary;

  @NonNull
  public final TextView tvRename;

  /**
   * Private, so instances come only from bind with all six entries already resolved.
   */
  private AiPopupRecordBinding(@NonNull BubbleLayout rootView, @NonNull TextView tvDelete,
      @NonNull TextView tvExportAudio, @NonNull TextView tvExportMindmap,
      @NonNull TextView tvReMindmap, @NonNull TextView tvReSummary, @NonNull TextView tvRename) {
    this.rootView = rootView;
    this.tvDelete = tvDelete;
    this.tvExportAudio = tvExportAudio;
    this.tvExportMindmap = tvExportMindmap;
    this.tvReMindmap = tvReMindmap;
    this.tvReSummary = tvReSummary;
    this.tvRename = tvRename;
  }

  @Override
  @NonNull
  public BubbleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPopupRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiPopupRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes inflate return the popup root rather than the parent, and the
    // manual addView keeps attaching optional; attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.ai_popup_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiPopupRecordBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each lookup records its ID in id first, so the error message names the first absent entry.
    // For example, if tv_re_summary is missing, the four entries before it are found, id is left
    // at R.id.tv_re_summary, and that name is reported.
    missingId: {
      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_export_audio;
      TextView tvExportAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvExportAudio == null) {
        break missingId;
      }

      id = R.id.tv_export_mindmap;
      TextView tvExportMindmap = ViewBindings.findChildViewById(rootView, id);
      if (tvExportMindmap == null) {
        break missingId;
      }

      id = R.id.tv_re_mindmap;
      TextView tvReMindmap = ViewBindings.findChildViewById(rootView, id);
      if (tvReMindmap == null) {
        break missingId;
      }

      id = R.id.tv_re_summary;
      TextView tvReSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvReSummary == null) {
        break missingId;
      }

      id = R.id.tv_rename;
      TextView tvRename = ViewBindings.findChildViewById(rootView, id);
      if (tvRename == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed; a root that is not a BubbleLayout fails this cast
      // with ClassCastException.
      return new AiPopupRecordBinding((BubbleLayout) rootView, tvDelete, tvExportAudio,
          tvExportMindmap, tvReMindmap, tvReSummary, tvRename);
    }
    // Resolves the numeric ID to its package-qualified resource name so the message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
