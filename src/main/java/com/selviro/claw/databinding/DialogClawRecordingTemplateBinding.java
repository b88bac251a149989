/*
 * Connects the dialog_claw_recording_template layout to typed view fields. Either inflate overload
 * builds the view tree and passes its root to bind. bind finds each required child by id and
 * builds the holder, or throws a NullPointerException naming the first child it could not find.
 * The root must be a ShapeLinearLayout because bind casts it to that type.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.selviro.claw.R;

/**
 * Holds the inflated root and five of its descendants; every field is final and set once by the
 * private constructor, so an instance can only come from bind.
 */
public final class DialogClawRecordingTemplateBinding implements ViewBinding {
  @NonNull
  private final ShapeLinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvTemplates;

  @NonNull
  public final ShapeTextView stvCancel;

  @NonNull
  public final ShapeTextView stvConfirm;

  @NonNull
  public final TextView tvEmpty;

  private DialogClawRecordingTemplateBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ImageView ivBack, @NonNull RecyclerView rvTemplates,
      @NonNull ShapeTextView stvCancel, @NonNull ShapeTextView stvConfirm,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvTemplates = rvTemplates;
    this.stvCancel = stvCancel;
    this.stvConfirm = stvConfirm;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawRecordingTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached; the caller
    // places it, for example as a dialog's content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawRecordingTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with false only so its layout params apply to the root; attaching
    // happens below, so attachToParent may be true only when parent is non-null.
    View root = inflater.inflate(R.layout.dialog_claw_recording_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawRecordingTemplateBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // id is reassigned before each lookup, so at a break it names the view that failed; for
    // example, if ivBack is found and rvTemplates is absent, id equals R.id.rvTemplates when the
    // block exits.
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rvTemplates;
      RecyclerView rvTemplates = ViewBindings.findChildViewById(rootView, id);
      if (rvTemplates == null) {
        break missingId;
      }

      id = R.id.stvCancel;
      ShapeTextView stvCancel = ViewBindings.findChildViewById(rootView, id);
      if (stvCancel == null) {
        break missingId;
      }

      id = R.id.stvConfirm;
      ShapeTextView stvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (stvConfirm == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new DialogClawRecordingTemplateBinding((ShapeLinearLayout) rootView, ivBack, rvTemplates,
          stvCancel, stvConfirm, tvEmpty);
    }
    // getResourceName returns the id in package:type/entry form; this path runs only after a
    // lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
