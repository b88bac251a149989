/*
 * Gives typed access to an ImageView, four TextViews and a plain View inside a tree inflated from
 * R.layout.ai_dialog_common, rooted at a LinearLayout. Callers either inflate through one of the
 * two inflate overloads or bind an existing tree directly. Either way, bind looks up all six ids
 * in a fixed order and returns a binding only if every one is found; otherwise it throws with the
 * resource name of the first missing id.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_dialog_common layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiDialogCommonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMsgIcon;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvMsgTitle;

  @NonNull
  public final TextView tvOk;

  /**
   * Typed as a plain View, so the lookup accepts any view type with this id and callers get only
   * View methods.
   */
  @NonNull
  public final View viewWidthLine;

  /**
   * Reached only from bind after all six lookups succeed, so no field is null.
   */
  private AiDialogCommonBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivMsgIcon,
      @NonNull TextView tvCancel, @NonNull TextView tvMsg, @NonNull TextView tvMsgTitle,
      @NonNull TextView tvOk, @NonNull View viewWidthLine) {
    this.rootView = rootView;
    this.ivMsgIcon = ivMsgIcon;
    this.tvCancel = tvCancel;
    this.tvMsg = tvMsg;
    this.tvMsgTitle = tvMsgTitle;
    this.tvOk = tvOk;
    this.viewWidthLine = viewWidthLine;
  }

  /**
   * Returns the LinearLayout stored at construction.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiDialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; adding to it happens below
    // and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ai_dialog_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiDialogCommonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break exits to the exception code with id still holding the id that failed.
    missingId: {
      id = R.id.iv_msg_icon;
      ImageView ivMsgIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMsgIcon == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_msg_title;
      TextView tvMsgTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMsgTitle == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      // Example: if only view_width_line is absent, the five earlier lookups succeed, id becomes
      // R.id.view_width_line, and the message names that resource.
      id = R.id.view_width_line;
      View viewWidthLine = ViewBindings.findChildViewById(rootView, id);
      if (viewWidthLine == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new AiDialogCommonBinding((LinearLayout) rootView, ivMsgIcon, tvCancel, tvMsg,
          tvMsgTitle, tvOk, viewWidthLine);
    }
    // Resolving the resource name makes the message name the view rather than show a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
