/*
 * Binds the views of the activity_edit_phone layout to typed final fields, so callers can reach
 * them without repeated lookups. Either inflate overload builds the view tree and hands it to
 * bind. bind looks up each required child by id, then either builds the holder or throws, naming
 * the first id it did not find. Instances never change after construction, and getRoot returns the
 * top-level view that callers set as content or add to a parent.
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

public final class ActivityEditPhoneBinding implements ViewBinding {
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
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null.
   */
  private ActivityEditPhoneBinding(@NonNull ConstraintLayout rootView, @NonNull Button btChange,
      @NonNull EditText etUserId, @NonNull EditText etVerifyCode, @NonNull ImageView ivArrow,
      @NonNull LinearLayout llUserId, @NonNull LinearLayout llVerifyCode,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvGetCode,
      @NonNull TextView tvPhoneCode, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btChange = btChange;
    this.etUserId = etUserId;
    this.etVerifyCode = etVerifyCode;
    this.ivArrow = ivArrow;
    this.llUserId = llUserId;
    this.llVerifyCode = llVerifyCode;
    this.titleBar = titleBar;
    this.tvGetCode = tvGetCode;
    this.tvPhoneCode = tvPhoneCode;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root is inflated without parent layout
    // params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the parent supply layout params, while
    // the add happens below. When attachToParent is true the parent must be non-null, or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_edit_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditPhoneBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // The first lookup that returns null breaks out of this block. That skips the constructor call
    // and reaches the throw with id still holding that view's id.
    missingId: {
      id = R.id.bt_change;
      // Lookups run in a fixed order. If both bt_change and tv_title are absent, the exception
      // names bt_change because it is checked first.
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

      id = R.id.tv_phone_code;
      TextView tvPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneCode == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded.
      return new ActivityEditPhoneBinding((ConstraintLayout) rootView, btChange, etUserId,
          etVerifyCode, ivArrow, llUserId, llVerifyCode, titleBar, tvGetCode, tvPhoneCode,
          tvTitle);
    }
    // The full name, e.g. "com.selviro.elephantnose:id/bt_change", names the exact layout id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, keeps the NonNull contract on the return value of
    // bind and both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
