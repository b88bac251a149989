/*
 * Wraps the ai_activity_login layout in a holder of twelve child views of five widget types, plus
 * the root LinearLayout. The three-argument inflate builds the tree and hands the root to bind,
 * and the one-argument form forwards to it with no parent. bind performs twelve lookups in the
 * order of the constructor's parameters and aborts on the first null, so either every field is
 * filled or no binding exists. Callers read the public final fields directly; no method here
 * changes a view.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_login layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field below, this is assigned once in the constructor from the view bind
   * found under the matching snake_case ID, cb_password_preview here.
   */
  @NonNull
  public final CheckBox cbPasswordPreview;

  @NonNull
  public final CheckBox cbUserAgreeCheck;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUserId;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivWechat;

  @NonNull
  public final LinearLayout llPhoneCode;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvForgetPassword;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvRegister;

  /**
   * The argument order must match the call in bind. With thirteen parameters of only five types,
   * swapping two of the same type, such as the two EditTexts, would still compile but wire fields
   * to the wrong views.
   */
  private AiActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbPasswordPreview, @NonNull CheckBox cbUserAgreeCheck,
      @NonNull EditText etPassword, @NonNull EditText etUserId, @NonNull ImageView ivBack,
      @NonNull ImageView ivWechat, @NonNull LinearLayout llPhoneCode, @NonNull TextView tvAgreement,
      @NonNull TextView tvForgetPassword, @NonNull TextView tvLogin, @NonNull TextView tvPhoneCode,
      @NonNull TextView tvRegister) {
    this.rootView = rootView;
    this.cbPasswordPreview = cbPasswordPreview;
    this.cbUserAgreeCheck = cbUserAgreeCheck;
    this.etPassword = etPassword;
    this.etUserId = etUserId;
    this.ivBack = ivBack;
    this.ivWechat = ivWechat;
    this.llPhoneCode = llPhoneCode;
    this.tvAgreement = tvAgreement;
    this.tvForgetPassword = tvForgetPassword;
    this.tvLogin = tvLogin;
    this.tvPhoneCode = tvPhoneCode;
    this.tvRegister = tvRegister;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added separately, so addView happens before bind. When
    // attachToParent is false, the parent, if any, is used only for layout params.
    View root = inflater.inflate(R.layout.ai_activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step sets id before its lookup so that, on a break, id names the view that was missing.
    missingId: {
      id = R.id.cb_password_preview;
      CheckBox cbPasswordPreview = ViewBindings.findChildViewById(rootView, id);
      if (cbPasswordPreview == null) {
        break missingId;
      }

      id = R.id.cb_user_agree_check;
      CheckBox cbUserAgreeCheck = ViewBindings.findChildViewById(rootView, id);
      if (cbUserAgreeCheck == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_user_id;
      EditText etUserId = ViewBindings.findChildViewById(rootView, id);
      if (etUserId == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_wechat;
      ImageView ivWechat = ViewBindings.findChildViewById(rootView, id);
      if (ivWechat == null) {
        break missingId;
      }

      id = R.id.ll_phone_code;
      LinearLayout llPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (llPhoneCode == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_forget_password;
      TextView tvForgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPassword == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_phone_code;
      TextView tvPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneCode == null) {
        break missingId;
      }

      id = R.id.tv_register;
      // This is the last lookup; reaching the return below means all twelve views were found.
      TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      // The root cast happens only after every child is found, so a missing child is reported
      // before a wrongly typed root would be.
      return new AiActivityLoginBinding((LinearLayout) rootView, cbPasswordPreview,
          cbUserAgreeCheck, etPassword, etUserId, ivBack, ivWechat, llPhoneCode, tvAgreement,
          tvForgetPassword, tvLogin, tvPhoneCode, tvRegister);
    }
    // For example, if the layout lacked tv_agreement, the first seven lookups succeed and id is
    // R.id.tv_agreement at the break. The thrown message then ends with package:id/tv_agreement.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
