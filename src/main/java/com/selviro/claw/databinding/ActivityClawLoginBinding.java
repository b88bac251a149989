/*
 * Gives the login screen typed access to 26 child views plus its ConstraintLayout root, among them
 * two EditText inputs, a CheckBox, a custom AgreementCheckBox, a ProgressBar and several ShapeView
 * and LinearLayout groups. The inflate overloads inflate the login layout and hand its root to
 * bind. bind resolves every child by ID, in the same order as the fields, and constructs the
 * object only if none is missing; otherwise it throws naming the first missing ID. Callers reach
 * the top view through getRoot.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeView;
import com.selviro.claw.R;
import com.selviro.claw.ui.customview.AgreementCheckBox;

public final class ActivityClawLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeView bgPassword;

  @NonNull
  public final ShapeView bgUserId;

  @NonNull
  public final CheckBox cbPasswordPreview;

  /**
   * Declared with the custom AgreementCheckBox type, so the view under cb_user_agree_check must be
   * that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AgreementCheckBox cbUserAgreeCheck;

  @NonNull
  public final ConstraintLayout clPassword;

  @NonNull
  public final ConstraintLayout clUserId;

  @NonNull
  public final FrameLayout flLogin;

  @NonNull
  public final ImageView imageLine;

  @NonNull
  public final LinearLayout llIdEmail;

  @NonNull
  public final LinearLayout llIdPhone;

  @NonNull
  public final LinearLayout llIdType;

  @NonNull
  public final LinearLayout llPhoneCode;

  @NonNull
  public final LinearLayout llThreeLogin;

  @NonNull
  public final LinearLayout llWechat;

  @NonNull
  public final TextView loginWelcomeTip;

  @NonNull
  public final ProgressBar progressLogin;

  @NonNull
  public final ShapeView tabIdTypeEmail;

  @NonNull
  public final ShapeView tabIdTypePhone;

  @NonNull
  public final TextView tvForgetPassword;

  @NonNull
  public final TextView tvIdTypeEmail;

  @NonNull
  public final TextView tvIdTypePhone;

  @NonNull
  public final TextView tvLogin;

  /**
   * Typed EditText despite the tv prefix, so callers can read and change its text as input;
   * tvUserId below is typed the same way.
   */
  @NonNull
  public final EditText tvPassword;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final EditText tvUserId;

  /**
   * Private, so instances come only from bind, which passes each argument only after checking it
   * for null; the constructor itself does no checks.
   */
  private ActivityClawLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeView bgPassword, @NonNull ShapeView bgUserId,
      @NonNull CheckBox cbPasswordPreview, @NonNull AgreementCheckBox cbUserAgreeCheck,
      @NonNull ConstraintLayout clPassword, @NonNull ConstraintLayout clUserId,
      @NonNull FrameLayout flLogin, @NonNull ImageView imageLine, @NonNull LinearLayout llIdEmail,
      @NonNull LinearLayout llIdPhone, @NonNull LinearLayout llIdType,
      @NonNull LinearLayout llPhoneCode, @NonNull LinearLayout llThreeLogin,
      @NonNull LinearLayout llWechat, @NonNull TextView loginWelcomeTip,
      @NonNull ProgressBar progressLogin, @NonNull ShapeView tabIdTypeEmail,
      @NonNull ShapeView tabIdTypePhone, @NonNull TextView tvForgetPassword,
      @NonNull TextView tvIdTypeEmail, @NonNull TextView tvIdTypePhone, @NonNull TextView tvLogin,
      @NonNull EditText tvPassword, @NonNull TextView tvPhoneCode, @NonNull TextView tvRegister,
      @NonNull EditText tvUserId) {
    this.rootView = rootView;
    this.bgPassword = bgPassword;
    this.bgUserId = bgUserId;
    this.cbPasswordPreview = cbPasswordPreview;
    this.cbUserAgreeCheck = cbUserAgreeCheck;
    this.clPassword = clPassword;
    this.clUserId = clUserId;
    this.flLogin = flLogin;
    this.imageLine = imageLine;
    this.llIdEmail = llIdEmail;
    this.llIdPhone = llIdPhone;
    this.llIdType = llIdType;
    this.llPhoneCode = llPhoneCode;
    this.llThreeLogin = llThreeLogin;
    this.llWechat = llWechat;
    this.loginWelcomeTip = loginWelcomeTip;
    this.progressLogin = progressLogin;
    this.tabIdTypeEmail = tabIdTypeEmail;
    this.tabIdTypePhone = tabIdTypePhone;
    this.tvForgetPassword = tvForgetPassword;
    this.tvIdTypeEmail = tvIdTypeEmail;
    this.tvIdTypePhone = tvIdTypePhone;
    this.tvLogin = tvLogin;
    this.tvPassword = tvPassword;
    this.tvPhoneCode = tvPhoneCode;
    this.tvRegister = tvRegister;
    this.tvUserId = tvUserId;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClawLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so layout
    // attributes on the layout's root are dropped until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the attach happens only in the addView below; parent is
    // still passed so the root gets matching layout params.
    View root = inflater.inflate(R.layout.activity_claw_login, parent, false);
    // Requires a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClawLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before its lookup and breaks on null, so control reaches the throw with
    // id set to the first missing view. Reordering these steps changes which ID a broken layout
    // reports.
    missingId: {
      id = R.id.bg_password;
      ShapeView bgPassword = ViewBindings.findChildViewById(rootView, id);
      if (bgPassword == null) {
        break missingId;
      }

      id = R.id.bg_user_id;
      ShapeView bgUserId = ViewBindings.findChildViewById(rootView, id);
      if (bgUserId == null) {
        break missingId;
      }

      id = R.id.cb_password_preview;
      CheckBox cbPasswordPreview = ViewBindings.findChildViewById(rootView, id);
      if (cbPasswordPreview == null) {
        break missingId;
      }

      id = R.id.cb_user_agree_check;
      // The lookup's generic result is assigned to AgreementCheckBox, so a view of another class
      // under this ID throws ClassCastException here rather than a missing-view error.
      AgreementCheckBox cbUserAgreeCheck = ViewBindings.findChildViewById(rootView, id);
      if (cbUserAgreeCheck == null) {
        break missingId;
      }

      id = R.id.cl_password;
      ConstraintLayout clPassword = ViewBindings.findChildViewById(rootView, id);
      if (clPassword == null) {
        break missingId;
      }

      id = R.id.cl_user_id;
      ConstraintLayout clUserId = ViewBindings.findChildViewById(rootView, id);
      if (clUserId == null) {
        break missingId;
      }

      id = R.id.fl_login;
      FrameLayout flLogin = ViewBindings.findChildViewById(rootView, id);
      if (flLogin == null) {
        break missingId;
      }

      id = R.id.image_line;
      ImageView imageLine = ViewBindings.findChildViewById(rootView, id);
      if (imageLine == null) {
        break missingId;
      }

      id = R.id.ll_id_email;
      LinearLayout llIdEmail = ViewBindings.findChildViewById(rootView, id);
      if (llIdEmail == null) {
        break missingId;
      }

      id = R.id.ll_id_phone;
      LinearLayout llIdPhone = ViewBindings.findChildViewById(rootView, id);
      if (llIdPhone == null) {
        break missingId;
      }

      id = R.id.ll_id_type;
      LinearLayout llIdType = ViewBindings.findChildViewById(rootView, id);
      if (llIdType == null) {
        break missingId;
      }

      id = R.id.ll_phone_code;
      LinearLayout llPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (llPhoneCode == null) {
        break missingId;
      }

      id = R.id.ll_three_login;
      LinearLayout llThreeLogin = ViewBindings.findChildViewById(rootView, id);
      if (llThreeLogin == null) {
        break missingId;
      }

      id = R.id.ll_wechat;
      LinearLayout llWechat = ViewBindings.findChildViewById(rootView, id);
      if (llWechat == null) {
        break missingId;
      }

      id = R.id.login_welcome_tip;
      TextView loginWelcomeTip = ViewBindings.findChildViewById(rootView, id);
      if (loginWelcomeTip == null) {
        break missingId;
      }

      id = R.id.progress_login;
      ProgressBar progressLogin = ViewBindings.findChildViewById(rootView, id);
      if (progressLogin == null) {
        break missingId;
      }

      id = R.id.tab_id_type_email;
      ShapeView tabIdTypeEmail = ViewBindings.findChildViewById(rootView, id);
      if (tabIdTypeEmail == null) {
        break missingId;
      }

      id = R.id.tab_id_type_phone;
      ShapeView tabIdTypePhone = ViewBindings.findChildViewById(rootView, id);
      if (tabIdTypePhone == null) {
        break missingId;
      }

      id = R.id.tv_forget_password;
      TextView tvForgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPassword == null) {
        break missingId;
      }

      id = R.id.tv_id_type_email;
      TextView tvIdTypeEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvIdTypeEmail == null) {
        break missingId;
      }

      id = R.id.tv_id_type_phone;
      TextView tvIdTypePhone = ViewBindings.findChildViewById(rootView, id);
      if (tvIdTypePhone == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_password;
      // Same cast rule: tv_password must be an EditText in the layout for this assignment to pass.
      EditText tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tv_phone_code;
      TextView tvPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneCode == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_user_id;
      EditText tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      // Arguments must stay in constructor parameter order. Many neighbours share a type
      // (TextView, LinearLayout, ShapeView), so swapping two of them would still compile and would
      // bind the wrong views.
      return new ActivityClawLoginBinding((ConstraintLayout) rootView, bgPassword, bgUserId,
          cbPasswordPreview, cbUserAgreeCheck, clPassword, clUserId, flLogin, imageLine, llIdEmail,
          llIdPhone, llIdType, llPhoneCode, llThreeLogin, llWechat, loginWelcomeTip, progressLogin,
          tabIdTypeEmail, tabIdTypePhone, tvForgetPassword, tvIdTypeEmail, tvIdTypePhone, tvLogin,
          tvPassword, tvPhoneCode, tvRegister, tvUserId);
    }
    // getResourceName turns the numeric id into its full resource name so the exception says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
