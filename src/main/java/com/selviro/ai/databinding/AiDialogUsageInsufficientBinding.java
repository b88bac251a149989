/*
 * Binds a message dialog layout made of a header container, five text views and three plain
 * divider views to typed fields. The inflate overloads inflate the layout and delegate to bind,
 * and bind resolves all nine children by ID in a fixed order. It returns a binding only when every
 * view exists. Otherwise it throws a NullPointerException carrying the resource name of the first
 * view it could not find.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

public final class AiDialogUsageInsufficientBinding implements ViewBinding {
  /**
   * The dialog's top view; bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final TextView tvRecharge;

  /**
   * Typed only as View, so any view class with this ID satisfies the lookup; the same holds for
   * both width-line fields.
   */
  @NonNull
  public final View viewHeightLine;

  @NonNull
  public final View viewWidthLine1;

  @NonNull
  public final View viewWidthLine2;

  /**
   * Only bind calls this, after confirming that all nine views exist.
   */
  private AiDialogUsageInsufficientBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout msgHeaderContainer, @NonNull TextView tvCancel,
      @NonNull TextView tvMsg, @NonNull TextView tvMsgTitle, @NonNull TextView tvOk,
      @NonNull TextView tvRecharge, @NonNull View viewHeightLine, @NonNull View viewWidthLine1,
      @NonNull View viewWidthLine2) {
    this.rootView = rootView;
    this.msgHeaderContainer = msgHeaderContainer;
    this.tvCancel = tvCancel;
    this.tvMsg = tvMsg;
    this.tvMsgTitle = tvMsgTitle;
    this.tvOk = tvOk;
    this.tvRecharge = tvRecharge;
    this.viewHeightLine = viewHeightLine;
    this.viewWidthLine1 = viewWidthLine1;
    this.viewWidthLine2 = viewWidthLine2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiDialogUsageInsufficientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiDialogUsageInsufficientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so inflate returns the layout root rather than the parent, then attaches
    // manually when asked; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.ai_dialog_usage_insufficient, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiDialogUsageInsufficientBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // id is updated before each lookup, so breaking out leaves it on the failed view. If tv_ok is
    // missing, for instance, four views are found first, id holds R.id.tv_ok, and the exception
    // reports that name.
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

      id = R.id.tv_recharge;
      TextView tvRecharge = ViewBindings.findChildViewById(rootView, id);
      if (tvRecharge == null) {
        break missingId;
      }

      id = R.id.view_height_line;
      View viewHeightLine = ViewBindings.findChildViewById(rootView, id);
      if (viewHeightLine == null) {
        break missingId;
      }

      id = R.id.view_width_line_1;
      View viewWidthLine1 = ViewBindings.findChildViewById(rootView, id);
      if (viewWidthLine1 == null) {
        break missingId;
      }

      id = R.id.view_width_line_2;
      View viewWidthLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewWidthLine2 == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the cast fails with ClassCastException if the
      // root is not a ConstraintLayout.
      return new AiDialogUsageInsufficientBinding((ConstraintLayout) rootView, msgHeaderContainer,
          tvCancel, tvMsg, tvMsgTitle, tvOk, tvRecharge, viewHeightLine, viewWidthLine1,
          viewWidthLine2);
    }
    // getResourceName turns the stored numeric ID into readable text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
