/*
 * Wraps the claw_dialog_common layout in a holder of final view references: a message dialog with
 * an icon, a header container, title and body text, and OK and cancel labels. Both inflate
 * overloads end in bind, which resolves each child by id in a fixed order. Only after that does
 * bind call the private constructor, so a returned instance always has every field set. The first
 * id that is not found is turned into its resource name and reported through a
 * NullPointerException.
 */
package com.selviro.claw.databinding;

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

import com.selviro.claw.R;

public final class ClawDialogCommonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMsgIcon;

  @NonNull
  public final ConstraintLayout msgHeaderContainer;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvMsgTitle;

  @NonNull
  public final TextView tvOk;

  private ClawDialogCommonBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivMsgIcon,
      @NonNull ConstraintLayout msgHeaderContainer, @NonNull TextView tvCancel,
      @NonNull TextView tvMsg, @NonNull TextView tvMsgTitle, @NonNull TextView tvOk) {
    this.rootView = rootView;
    this.ivMsgIcon = ivMsgIcon;
    this.msgHeaderContainer = msgHeaderContainer;
    this.tvCancel = tvCancel;
    this.tvMsg = tvMsg;
    this.tvMsgTitle = tvMsgTitle;
    this.tvOk = tvOk;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClawDialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClawDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the root comes back rather than the parent,
    // while the parent still supplies layout params. A true attachToParent with a null parent
    // fails on addView.
    View root = inflater.inflate(R.layout.claw_dialog_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClawDialogCommonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view not found.
    int id;
    missingId: {
      // Checks run in field order, and only the first missing view's id reaches the exception. For
      // example, with both iv_msg_icon and tv_ok missing, the message names iv_msg_icon.
      id = R.id.iv_msg_icon;
      ImageView ivMsgIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMsgIcon == null) {
        break missingId;
      }

      id = R.id.msg_header_container;
      ConstraintLayout msgHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (msgHeaderContainer == null) {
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

      // This cast requires the layout's top element to be a ConstraintLayout; any other type
      // throws ClassCastException here.
      return new ClawDialogCommonBinding((ConstraintLayout) rootView, ivMsgIcon, msgHeaderContainer,
          tvCancel, tvMsg, tvMsgTitle, tvOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
