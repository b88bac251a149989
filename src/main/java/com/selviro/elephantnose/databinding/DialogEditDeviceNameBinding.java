/*
 * Binds the views of a dialog layout with one editable message field, a title, two action
 * TextViews, a header ConstraintLayout and two plain View fields. Either inflate overload inflates
 * the layout and forwards its root to bind; bind checks seven ids in a fixed order, builds the
 * holder only when all are found and otherwise throws, naming the first missing id.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

public final class DialogEditDeviceNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout msgHeaderContainer;

  @NonNull
  public final TextView tvCancel;

  /**
   * EditText despite the tv prefix, so text typed into it can be read back through this field.
   */
  @NonNull
  public final EditText tvMsg;

  @NonNull
  public final TextView tvMsgTitle;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final View viewHeightLine;

  @NonNull
  public final View viewWidthLine;

  private DialogEditDeviceNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout msgHeaderContainer, @NonNull TextView tvCancel,
      @NonNull EditText tvMsg, @NonNull TextView tvMsgTitle, @NonNull TextView tvOk,
      @NonNull View viewHeightLine, @NonNull View viewWidthLine) {
    this.rootView = rootView;
    this.msgHeaderContainer = msgHeaderContainer;
    this.tvCancel = tvCancel;
    this.tvMsg = tvMsg;
    this.tvMsgTitle = tvMsgTitle;
    this.tvOk = tvOk;
    this.viewHeightLine = viewHeightLine;
    this.viewWidthLine = viewWidthLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditDeviceNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so root layout_* attributes are ignored and the result is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditDeviceNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attaching happens below only when asked, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.dialog_edit_device_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditDeviceNameBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Lookup order is msg_header_container, tv_cancel, tv_msg, tv_msg_title, tv_ok,
    // view_height_line, view_width_line; if tv_msg and tv_ok are both absent, tv_msg is the one
    // reported.
    missingId: {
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
      EditText tvMsg = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.view_height_line;
      View viewHeightLine = ViewBindings.findChildViewById(rootView, id);
      if (viewHeightLine == null) {
        break missingId;
      }

      id = R.id.view_width_line;
      View viewWidthLine = ViewBindings.findChildViewById(rootView, id);
      if (viewWidthLine == null) {
        break missingId;
      }

      // All seven views exist at this point; the cast requires the root itself to be a
      // ConstraintLayout.
      return new DialogEditDeviceNameBinding((ConstraintLayout) rootView, msgHeaderContainer,
          tvCancel, tvMsg, tvMsgTitle, tvOk, viewHeightLine, viewWidthLine);
    }
    // Converts the stored id to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
