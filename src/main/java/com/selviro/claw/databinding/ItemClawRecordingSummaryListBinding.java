/*
 * Binds one recording-summary list item: a ShapeLinearLayout root, an inner ShapeLinearLayout,
 * three ShapeButtons and four ShapeTextViews. inflate creates the tree and delegates to bind,
 * which resolves all eight children in a fixed order and throws on the first one absent. Field
 * names are camel-case forms of the layout IDs; some IDs use underscores, such as sll_item and
 * stv_upload_state, so renaming an ID in the layout also changes the constant that bind reads.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.shape.view.ShapeTextView;
import com.selviro.claw.R;

public final class ItemClawRecordingSummaryListBinding implements ViewBinding {
  @NonNull
  private final ShapeLinearLayout rootView;

  @NonNull
  public final ShapeButton sbDelete;

  @NonNull
  public final ShapeButton sbDetail;

  @NonNull
  public final ShapeButton sbRename;

  @NonNull
  public final ShapeLinearLayout sllItem;

  @NonNull
  public final ShapeTextView stvContent;

  @NonNull
  public final ShapeTextView stvTimeDate;

  @NonNull
  public final ShapeTextView stvTitle;

  @NonNull
  public final ShapeTextView stvUploadState;

  /**
   * Private and fed only by bind, so each of the eight view fields is non-null once an instance
   * exists.
   */
  private ItemClawRecordingSummaryListBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeButton sbDelete, @NonNull ShapeButton sbDetail, @NonNull ShapeButton sbRename,
      @NonNull ShapeLinearLayout sllItem, @NonNull ShapeTextView stvContent,
      @NonNull ShapeTextView stvTimeDate, @NonNull ShapeTextView stvTitle,
      @NonNull ShapeTextView stvUploadState) {
    this.rootView = rootView;
    this.sbDelete = sbDelete;
    this.sbDetail = sbDetail;
    this.sbRename = sbRename;
    this.sllItem = sllItem;
    this.stvContent = stvContent;
    this.stvTimeDate = stvTimeDate;
    this.stvTitle = stvTitle;
    this.stvUploadState = stvUploadState;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawRecordingSummaryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawRecordingSummaryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; attachToParent true adds the view afterwards and
    // therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.item_claw_recording_summary_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawRecordingSummaryListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // The eight checks run in declaration order, and a break leaves id on the failing lookup. For
    // example, a layout lacking sll_item and stv_title reports only sll_item, because the block
    // exits before reaching stv_title.
    missingId: {
      id = R.id.sbDelete;
      ShapeButton sbDelete = ViewBindings.findChildViewById(rootView, id);
      if (sbDelete == null) {
        break missingId;
      }

      id = R.id.sbDetail;
      ShapeButton sbDetail = ViewBindings.findChildViewById(rootView, id);
      if (sbDetail == null) {
        break missingId;
      }

      id = R.id.sbRename;
      ShapeButton sbRename = ViewBindings.findChildViewById(rootView, id);
      if (sbRename == null) {
        break missingId;
      }

      // The ID uses underscores while the field is camel-case; the constant read here must match
      // the layout ID exactly.
      id = R.id.sll_item;
      ShapeLinearLayout sllItem = ViewBindings.findChildViewById(rootView, id);
      if (sllItem == null) {
        break missingId;
      }

      id = R.id.stv_content;
      ShapeTextView stvContent = ViewBindings.findChildViewById(rootView, id);
      if (stvContent == null) {
        break missingId;
      }

      id = R.id.stvTimeDate;
      ShapeTextView stvTimeDate = ViewBindings.findChildViewById(rootView, id);
      if (stvTimeDate == null) {
        break missingId;
      }

      id = R.id.stv_title;
      ShapeTextView stvTitle = ViewBindings.findChildViewById(rootView, id);
      if (stvTitle == null) {
        break missingId;
      }

      id = R.id.stv_upload_state;
      ShapeTextView stvUploadState = ViewBindings.findChildViewById(rootView, id);
      if (stvUploadState == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the root must be a ShapeLinearLayout or this
      // cast throws ClassCastException.
      return new ItemClawRecordingSummaryListBinding((ShapeLinearLayout) rootView, sbDelete,
          sbDetail, sbRename, sllItem, stvContent, stvTimeDate, stvTitle, stvUploadState);
    }
    // Only reachable through a break; the message carries the resource name, in package:type/entry
    // form, of the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
