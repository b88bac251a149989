/*
 * Binds the ai_activity_edit_account layout by resolving eight child views into final fields
 * alongside the LinearLayout root: two EditTexts, one ImageView, one LinearLayout and four
 * TextViews. Calls flow from inflate to bind, and bind can also be used directly on an already
 * inflated root. It either returns a complete binding or throws.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * View binding for the ai_activity_edit_account layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityEditAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etUserId;

  @NonNull
  public final EditText etVcode;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llPhoneCode;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvGetVcode;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Arguments map to fields by position, and the four TextView parameters are interchangeable to
   * the type checker, so their order must match the call in bind.
   */
  private AiActivityEditAccountBinding(@NonNull LinearLayout rootView, @NonNull EditText etUserId,
      @NonNull EditText etVcode, @NonNull ImageView ivBack, @NonNull LinearLayout llPhoneCode,
      @NonNull TextView tvConfirm, @NonNull TextView tvGetVcode, @NonNull TextView tvPhoneCode,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etUserId = etUserId;
    this.etVcode = etVcode;
    this.ivBack = ivBack;
    this.llPhoneCode = llPhoneCode;
    this.tvConfirm = tvConfirm;
    this.tvGetVcode = tvGetVcode;
    this.tvPhoneCode = tvPhoneCode;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityEditAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, the only combination that never
    // touches parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityEditAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is the layout's LinearLayout root, while
    // LayoutParams still come from parent when one is given.
    View root = inflater.inflate(R.layout.ai_activity_edit_account, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; null here throws NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityEditAccountBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups proceed from et_user_id and et_vcode through iv_back and on to tv_title; the first
    // null result breaks out with id still set to that view's id.
    missingId: {
      id = R.id.et_user_id;
      EditText etUserId = ViewBindings.findChildViewById(rootView, id);
      if (etUserId == null) {
        break missingId;
      }

      id = R.id.et_vcode;
      EditText etVcode = ViewBindings.findChildViewById(rootView, id);
      if (etVcode == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_phone_code;
      // ll_phone_code must be a LinearLayout; another view type under that id throws
      // ClassCastException here instead of the missing-view error.
      LinearLayout llPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (llPhoneCode == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_get_vcode;
      TextView tvGetVcode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetVcode == null) {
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

      // Reached only after eight successful lookups; the root cast throws ClassCastException for a
      // root that is not a LinearLayout.
      return new AiActivityEditAccountBinding((LinearLayout) rootView, etUserId, etVcode, ivBack,
          llPhoneCode, tvConfirm, tvGetVcode, tvPhoneCode, tvTitle);
    }
    // Example: a layout missing tv_confirm and tv_title fails at tv_confirm, the fifth lookup, so
    // the message ends in id/tv_confirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
