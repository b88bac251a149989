/*
 * Wraps the view tree of the activity_edit_email layout with typed, non-null references to two
 * text inputs and their two row containers, a button, two labels, the title bar and an arrow
 * image. The inflate methods build the tree and pass its root to bind, and bind can also take a
 * root inflated elsewhere. Only after all nine lookups succeed does bind call the private
 * constructor, so a binding never holds a null view.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

public final class ActivityEditEmailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btChange;

  @NonNull
  public final EditText etUserId;

  @NonNull
  public final EditText etVerifyCode;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llUserId;

  @NonNull
  public final LinearLayout llVerifyCode;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so bind is its only caller; each argument has already passed bind's null check.
   */
  private ActivityEditEmailBinding(@NonNull ConstraintLayout rootView, @NonNull Button btChange,
      @NonNull EditText etUserId, @NonNull EditText etVerifyCode, @NonNull ImageView ivArrow,
      @NonNull LinearLayout llUserId, @NonNull LinearLayout llVerifyCode,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvGetCode, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btChange = btChange;
    this.etUserId = etUserId;
    this.etVerifyCode = etVerifyCode;
    this.ivArrow = ivArrow;
    this.llUserId = llUserId;
    this.llVerifyCode = llVerifyCode;
    this.titleBar = titleBar;
    this.tvGetCode = tvGetCode;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the root's layout_ attributes are not applied, and the caller
    // must add the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout parameters; when attachToParent
    // is true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_edit_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditEmailBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // Order matters only for the message: if et_user_id and et_verify_code are both absent, the
    // check for et_user_id runs first and breaks, so that is the id reported.
    missingId: {
      id = R.id.bt_change;
      Button btChange = ViewBindings.findChildViewById(rootView, id);
      if (btChange == null) {
        break missingId;
      }

      id = R.id.et_user_id;
      EditText etUserId = ViewBindings.findChildViewById(rootView, id);
      if (etUserId == null) {
        break missingId;
      }

      id = R.id.et_verify_code;
      EditText etVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerifyCode == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ll_user_id;
      LinearLayout llUserId = ViewBindings.findChildViewById(rootView, id);
      if (llUserId == null) {
        break missingId;
      }

      id = R.id.ll_verify_code;
      LinearLayout llVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (llVerifyCode == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_get_code;
      TextView tvGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; otherwise ClassCastException
      // is thrown after every lookup has passed.
      return new ActivityEditEmailBinding((ConstraintLayout) rootView, btChange, etUserId,
          etVerifyCode, ivArrow, llUserId, llVerifyCode, titleBar, tvGetCode, tvTitle);
    }
    // Turns the numeric id into its package:type/entry name for the message, for example ending in
    // :id/tv_get_code when that view is the first one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
