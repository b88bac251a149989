/*
 * Gives typed access to the ten views of fragment_login: a Button, two CheckBoxes, two EditTexts,
 * two ImageViews and three TextViews. The layout is inflated by either inflate overload or
 * supplied to bind directly. bind resolves every id in a fixed order and builds the binding only
 * when all ten are found. Callers then read the public fields and place getRoot in their
 * hierarchy.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * Binding for R.layout.fragment_login.
 */
public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts the given root to ConstraintLayout before storing it
   * here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btLogin;

  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final CheckBox cbPreview;

  @NonNull
  public final EditText etUserId;

  @NonNull
  public final EditText etUserPassword;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvForgotPassword;

  @NonNull
  public final TextView tvPhoneCode;

  private FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button btLogin, @NonNull CheckBox cbAgreement, @NonNull CheckBox cbPreview, @NonNull EditText etUserId, @NonNull EditText etUserPassword, @NonNull ImageView ivArrow, @NonNull ImageView ivCancel, @NonNull TextView tvAgreement, @NonNull TextView tvForgotPassword, @NonNull TextView tvPhoneCode) {
    this.rootView = rootView;
    this.btLogin = btLogin;
    this.cbAgreement = cbAgreement;
    this.cbPreview = cbPreview;
    this.etUserId = etUserId;
    this.etUserPassword = etUserPassword;
    this.ivArrow = ivArrow;
    this.ivCancel = ivCancel;
    this.tvAgreement = tvAgreement;
    this.tvForgotPassword = tvForgotPassword;
    this.tvPhoneCode = tvPhoneCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root keeps no parent-derived layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only informs layout params; attaching is left to the explicit step
    // below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each of the ten checks sets id first and breaks on null, so the error always names the
    // earliest absent view in this order; if both et_user_password and iv_cancel were missing,
    // only et_user_password would be reported.
    missingId: {
      id = R.id.bt_login;
      Button btLogin = ViewBindings.findChildViewById(rootView, id);
      if (btLogin == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.cb_preview;
      CheckBox cbPreview = ViewBindings.findChildViewById(rootView, id);
      if (cbPreview == null) {
        break missingId;
      }

      id = R.id.et_user_id;
      EditText etUserId = ViewBindings.findChildViewById(rootView, id);
      if (etUserId == null) {
        break missingId;
      }

      id = R.id.et_user_password;
      EditText etUserPassword = ViewBindings.findChildViewById(rootView, id);
      if (etUserPassword == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_cancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_forgot_password;
      TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      id = R.id.tv_phone_code;
      TextView tvPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneCode == null) {
        break missingId;
      }

      // Only reached with all ten views non-null; the root cast throws ClassCastException for a
      // root of another type.
      return new FragmentLoginBinding((ConstraintLayout) rootView, btLogin, cbAgreement, cbPreview, etUserId, etUserPassword, ivArrow, ivCancel, tvAgreement, tvForgotPassword, tvPhoneCode);
    }
    // Turns the numeric id into its resource name so the thrown message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
