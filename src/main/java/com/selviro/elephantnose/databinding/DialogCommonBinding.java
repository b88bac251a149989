/*
 * Gives typed access to the six views of the dialog_common layout. Both inflate overloads build
 * the view tree and pass its root to bind, which finds each child by id and returns the binding;
 * bind also works on a tree inflated elsewhere. The fields are set once, and getRoot hands back
 * the top ConstraintLayout.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * Binding for R.layout.dialog_common: title or icon, message, OK and cancel.
 */
public final class DialogCommonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final View viewWidthLine;

  private DialogCommonBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivMsgIcon, @NonNull TextView tvCancel, @NonNull TextView tvMsg, @NonNull TextView tvMsgTitle, @NonNull TextView tvOk, @NonNull View viewWidthLine) {
    this.rootView = rootView;
    this.ivMsgIcon = ivMsgIcon;
    this.tvCancel = tvCancel;
    this.tvMsg = tvMsg;
    this.tvMsgTitle = tvMsgTitle;
    this.tvOk = tvOk;
    this.viewWidthLine = viewWidthLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML have no container to be resolved
    // against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but with false lets the inflater make layout params for that
    // parent, while attaching is done in the next step; attachToParent true therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the first missing view's id: if
    // tv_msg is absent, iv_msg_icon and tv_cancel pass and the exception names tv_msg.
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

      id = R.id.view_width_line;
      View viewWidthLine = ViewBindings.findChildViewById(rootView, id);
      if (viewWidthLine == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view; a root that is not a ConstraintLayout
      // fails here with ClassCastException.
      return new DialogCommonBinding((ConstraintLayout) rootView, ivMsgIcon, tvCancel, tvMsg, tvMsgTitle, tvOk, viewWidthLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
