/*
 * Binds the ai_activity_feedback layout by finding two EditTexts, three ImageViews and two
 * TextViews under the LinearLayout root and keeping them in final fields. bind holds all lookup
 * and validation. The inflate overloads only produce a root for it and, on request, attach that
 * root to a parent first.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_feedback layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editContact;

  @NonNull
  public final EditText editDescription;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvDescCount;

  @NonNull
  public final TextView tvSubmit;

  /**
   * The three ImageView parameters share a type, as do the two EditText ones, so the argument
   * order in bind must follow this signature exactly.
   */
  private AiActivityFeedbackBinding(@NonNull LinearLayout rootView, @NonNull EditText editContact,
      @NonNull EditText editDescription, @NonNull ImageView ivBack, @NonNull ImageView ivDelete,
      @NonNull ImageView ivImage, @NonNull TextView tvDescCount, @NonNull TextView tvSubmit) {
    this.rootView = rootView;
    this.editContact = editContact;
    this.editDescription = editDescription;
    this.ivBack = ivBack;
    this.ivDelete = ivDelete;
    this.ivImage = ivImage;
    this.tvDescCount = tvDescCount;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root receives no LayoutParams from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root rather than parent.
    View root = inflater.inflate(R.layout.ai_activity_feedback, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityFeedbackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Setting id ahead of each search lets the single throw below report whichever lookup broke
    // out, from edit_contact first to tv_submit last.
    missingId: {
      id = R.id.edit_contact;
      EditText editContact = ViewBindings.findChildViewById(rootView, id);
      if (editContact == null) {
        break missingId;
      }

      id = R.id.edit_description;
      EditText editDescription = ViewBindings.findChildViewById(rootView, id);
      if (editDescription == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_image;
      // iv_image must be an ImageView or a subclass; a different view type throws
      // ClassCastException rather than the missing-view exception.
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_desc_count;
      TextView tvDescCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDescCount == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      // Built only when all seven children exist; the root cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new AiActivityFeedbackBinding((LinearLayout) rootView, editContact, editDescription,
          ivBack, ivDelete, ivImage, tvDescCount, tvSubmit);
    }
    // Example: without iv_delete, the lookups for edit_contact, edit_description and iv_back pass
    // and the fourth breaks, so the message ends in id/iv_delete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
