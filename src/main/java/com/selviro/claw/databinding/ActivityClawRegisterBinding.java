/*
 * Holds typed, non-null references to the twenty-nine child views of the activity_claw_register
 * layout, whose root must be a ConstraintLayout. The views come in related groups, such as
 * ShapeView backgrounds, ConstraintLayout containers, password preview checkboxes, text inputs and
 * the two ShapeView and TextView pairs for the email and phone id types. The inflate methods
 * create the layout and pass its root to bind, which searches for each id in a fixed order and
 * builds the binding only when all twenty-nine are present. The first id that cannot be found
 * stops the search and is reported by name in a NullPointerException, so a binding is either
 * complete or not returned.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeView;
import com.selviro.claw.R;
import com.selviro.claw.ui.customview.AgreementCheckBox;

public final class ActivityClawRegisterBinding implements ViewBinding {
  /**
   * The view bind received, cast to ConstraintLayout; each public field is a descendant found
   * under it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four bg fields and the two tab fields are ShapeView instances from the hjq shape library,
   * not plain views, so the layout must declare them with that type.
   */
  @NonNull
  public final ShapeView bgPassword;

  @NonNull
  public final ShapeView bgPasswordAgain;

  @NonNull
  public final ShapeView bgUserId;

  @NonNull
  public final ShapeView bgVcode;

  @NonNull
  public final CheckBox cbPasswordPreview;

  @NonNull
  public final CheckBox cbPasswordPreviewAgain;

  /**
   * A custom AgreementCheckBox, unlike the two password preview fields, which are platform
   * CheckBox views.
   */
  @NonNull
  public final AgreementCheckBox cbUserAgreeCheck;

  @NonNull
  public final ConstraintLayout clPassword;

  @NonNull
  public final ConstraintLayout clPasswordAgain;

  @NonNull
  public final ConstraintLayout clUserId;

  @NonNull
  public final ConstraintLayout clVcode;

  @NonNull
  public final LinearLayout llIdEmail;

  @NonNull
  public final LinearLayout llIdPhone;

  @NonNull
  public final LinearLayout llIdType;

  @NonNull
  public final LinearLayout llPhoneCode;

  @NonNull
  public final ShapeView tabIdTypeEmail;

  @NonNull
  public final ShapeView tabIdTypePhone;

  @NonNull
  public final TextView tvGetVcode;

  @NonNull
  public final TextView tvIdTypeEmail;

  @NonNull
  public final TextView tvIdTypePhone;

  /**
   * Although named with a tv prefix, tvPassword, tvPasswordAgain, tvUserId and tvVcode are
   * EditText fields, so callers can read and edit their text; the remaining tv fields are plain
   * TextView.
   */
  @NonNull
  public final EditText tvPassword;

  @NonNull
  public final EditText tvPasswordAgain;

  @NonNull
  public final TextView tvPasswordTip;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final TextView tvRegisterWelcomeTip;

  @NonNull
  public final TextView tvToLogin;

  @NonNull
  public final EditText tvUserId;

  @NonNull
  public final EditText tvVcode;

  /**
   * Private, so bind is the only caller, and it calls this only after all twenty-nine lookups
   * succeeded; every field is therefore non-null for the life of the binding.
   */
  private ActivityClawRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeView bgPassword, @NonNull ShapeView bgPasswordAgain,
      @NonNull ShapeView bgUserId, @NonNull ShapeView bgVcode, @NonNull CheckBox cbPasswordPreview,
      @NonNull CheckBox cbPasswordPreviewAgain, @NonNull AgreementCheckBox cbUserAgreeCheck,
      @NonNull ConstraintLayout clPassword, @NonNull ConstraintLayout clPasswordAgain,
      @NonNull ConstraintLayout clUserId, @NonNull ConstraintLayout clVcode,
      @NonNull LinearLayout llIdEmail, @NonNull LinearLayout llIdPhone,
      @NonNull LinearLayout llIdType, @NonNull LinearLayout llPhoneCode,
      @NonNull ShapeView tabIdTypeEmail, @NonNull ShapeView tabIdTypePhone,
      @NonNull TextView tvGetVcode, @NonNull TextView tvIdTypeEmail, @NonNull TextView tvIdTypePhone,
      @NonNull EditText tvPassword, @NonNull EditText tvPasswordAgain,
      @NonNull TextView tvPasswordTip, @NonNull TextView tvPhoneCode, @NonNull TextView tvRegister,
      @NonNull TextView tvRegisterWelcomeTip, @NonNull TextView tvToLogin,
      @NonNull EditText tvUserId, @NonNull EditText tvVcode) {
    this.rootView = rootView;
    this.bgPassword = bgPassword;
    this.bgPasswordAgain = bgPasswordAgain;
    this.bgUserId = bgUserId;
    this.bgVcode = bgVcode;
    this.cbPasswordPreview = cbPasswordPreview;
    this.cbPasswordPreviewAgain = cbPasswordPreviewAgain;
    this.cbUserAgreeCheck = cbUserAgreeCheck;
    this.clPassword = clPassword;
    this.clPasswordAgain = clPasswordAgain;
    this.clUserId = clUserId;
    this.clVcode = clVcode;
    this.llIdEmail = llIdEmail;
    this.llIdPhone = llIdPhone;
    this.llIdType = llIdType;
    this.llPhoneCode = llPhoneCode;
    this.tabIdTypeEmail = tabIdTypeEmail;
    this.tabIdTypePhone = tabIdTypePhone;
    this.tvGetVcode = tvGetVcode;
    this.tvIdTypeEmail = tvIdTypeEmail;
    this.tvIdTypePhone = tvIdTypePhone;
    this.tvPassword = tvPassword;
    this.tvPasswordAgain = tvPasswordAgain;
    this.tvPasswordTip = tvPasswordTip;
    this.tvPhoneCode = tvPhoneCode;
    this.tvRegister = tvRegister;
    this.tvRegisterWelcomeTip = tvRegisterWelcomeTip;
    this.tvToLogin = tvToLogin;
    this.tvUserId = tvUserId;
    this.tvVcode = tvVcode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the layout root, the view that contains every field above.
    return rootView;
  }

  @NonNull
  public static ActivityClawRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is returned detached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the parent is used only for layout
    // params, and the view is added by hand below. If attachToParent is true, parent must not be
    // null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_claw_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so a layout missing a required view fails
    // here even after it has been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityClawRegisterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step assigns id before it searches, so after a break id holds the first view in this
    // order that was not found. With both bg_user_id and tv_vcode absent, bg_user_id is reported,
    // since its lookup comes earlier.
    missingId: {
      id = R.id.bg_password;
      // The lookup result is cast to the declared type on assignment, so a view with this id of
      // another class throws ClassCastException here instead of being treated as missing.
      ShapeView bgPassword = ViewBindings.findChildViewById(rootView, id);
      if (bgPassword == null) {
        break missingId;
      }

      id = R.id.bg_password_again;
      ShapeView bgPasswordAgain = ViewBindings.findChildViewById(rootView, id);
      if (bgPasswordAgain == null) {
        break missingId;
      }

      id = R.id.bg_user_id;
      ShapeView bgUserId = ViewBindings.findChildViewById(rootView, id);
      if (bgUserId == null) {
        break missingId;
      }

      id = R.id.bg_vcode;
      ShapeView bgVcode = ViewBindings.findChildViewById(rootView, id);
      if (bgVcode == null) {
        break missingId;
      }

      id = R.id.cb_password_preview;
      CheckBox cbPasswordPreview = ViewBindings.findChildViewById(rootView, id);
      if (cbPasswordPreview == null) {
        break missingId;
      }

      id = R.id.cb_password_preview_again;
      CheckBox cbPasswordPreviewAgain = ViewBindings.findChildViewById(rootView, id);
      if (cbPasswordPreviewAgain == null) {
        break missingId;
      }

      id = R.id.cb_user_agree_check;
      // A view with this id that is a plain CheckBox rather than an AgreementCheckBox fails with
      // ClassCastException, not with the missing view error.
      AgreementCheckBox cbUserAgreeCheck = ViewBindings.findChildViewById(rootView, id);
      if (cbUserAgreeCheck == null) {
        break missingId;
      }

      id = R.id.cl_password;
      ConstraintLayout clPassword = ViewBindings.findChildViewById(rootView, id);
      if (clPassword == null) {
        break missingId;
      }

      id = R.id.cl_password_again;
      ConstraintLayout clPasswordAgain = ViewBindings.findChildViewById(rootView, id);
      if (clPasswordAgain == null) {
        break missingId;
      }

      id = R.id.cl_user_id;
      ConstraintLayout clUserId = ViewBindings.findChildViewById(rootView, id);
      if (clUserId == null) {
        break missingId;
      }

      id = R.id.cl_vcode;
      ConstraintLayout clVcode = ViewBindings.findChildViewById(rootView, id);
      if (clVcode == null) {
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

      id = R.id.tv_get_vcode;
      TextView tvGetVcode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetVcode == null) {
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

      id = R.id.tv_password;
      // The layout must declare this id as an EditText or a subclass; a plain TextView with the
      // same id makes this assignment throw ClassCastException.
      EditText tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tv_password_again;
      EditText tvPasswordAgain = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordAgain == null) {
        break missingId;
      }

      id = R.id.tv_password_tip;
      TextView tvPasswordTip = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordTip == null) {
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

      id = R.id.tv_register_welcome_tip;
      TextView tvRegisterWelcomeTip = ViewBindings.findChildViewById(rootView, id);
      if (tvRegisterWelcomeTip == null) {
        break missingId;
      }

      id = R.id.tv_to_login;
      TextView tvToLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvToLogin == null) {
        break missingId;
      }

      id = R.id.tv_user_id;
      EditText tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.tv_vcode;
      EditText tvVcode = ViewBindings.findChildViewById(rootView, id);
      if (tvVcode == null) {
        break missingId;
      }

      // Reached only when all twenty-nine lookups succeeded. The root cast throws
      // ClassCastException if the layout root is not a ConstraintLayout, even though every child
      // was found.
      return new ActivityClawRegisterBinding((ConstraintLayout) rootView, bgPassword, bgPasswordAgain,
          bgUserId, bgVcode, cbPasswordPreview, cbPasswordPreviewAgain, cbUserAgreeCheck, clPassword,
          clPasswordAgain, clUserId, clVcode, llIdEmail, llIdPhone, llIdType, llPhoneCode,
          tabIdTypeEmail, tabIdTypePhone, tvGetVcode, tvIdTypeEmail, tvIdTypePhone, tvPassword,
          tvPasswordAgain, tvPasswordTip, tvPhoneCode, tvRegister, tvRegisterWelcomeTip, tvToLogin,
          tvUserId, tvVcode);
    }
    // getResourceName turns the numeric id into package:type/entry form, so a missing tv_vcode
    // gives a message ending in id/tv_vcode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
