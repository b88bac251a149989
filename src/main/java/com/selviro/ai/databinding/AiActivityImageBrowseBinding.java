/*
 * Wraps the ai_activity_image_browse layout, whose root is cast to FrameLayout, so its three
 * ImageView children can be reached as final fields. inflate builds the tree and passes its root
 * to bind, which finds iv_back, iv_save and photo_view in that order and throws on the first one
 * that is missing. The fields are set once in the private constructor and never change afterwards.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_image_browse layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityImageBrowseBinding implements ViewBinding {
  /**
   * Typed FrameLayout, so getRoot returns a FrameLayout, and bind fails with ClassCastException
   * for any root that is not one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSave;

  @NonNull
  public final ImageView photoView;

  private AiActivityImageBrowseBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivSave, @NonNull ImageView photoView) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivSave = ivSave;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityImageBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with parent null and attachToParent false, so the result is detached and the caller
    // must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityImageBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ai_activity_image_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityImageBrowseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_save;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.photo_view;
      ImageView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      return new AiActivityImageBrowseBinding((FrameLayout) rootView, ivBack, ivSave, photoView);
    }
    // The exception text joins a fixed prefix with the resource name. For example, a missing
    // iv_save gives "Missing required view with ID: package:id/iv_save".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
