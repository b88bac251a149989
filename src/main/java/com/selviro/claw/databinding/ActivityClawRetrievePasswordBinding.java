/*
 * Binds the retrieve-password screen's inflated layout to typed fields, so callers reach its views
 * without repeated findViewById calls. An instance can only come from inflate or bind. Both
 * inflate overloads inflate R.layout.activity_claw_retrieve_password and pass the root to bind.
 * bind looks up 27 required descendants by id in a fixed order. It either builds the object or
 * throws, naming the first id it could not find. Every field is final and set once in the private
 * constructor, so a returned binding holds each view non-null.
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

public final class ActivityClawRetrievePasswordBinding implements ViewBinding {
  /**
   * Private so callers reach the root only through getRoot, which returns it typed as
   * ConstraintLayout rather than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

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
   * Typed EditText, so unlike the TextView fields this one accepts user input; the same holds for
   * tvPasswordAgain, tvUserId and tvVcode.
   */
  @NonNull
  public final EditText tvPassword;

  @NonNull
  public final EditText tvPasswordAgain;

  @NonNull
  public final TextView tvPasswordTip2;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvRetrievePassword;

  @NonNull
  public final TextView tvRetrievePasswordWelcomeTip;

  @NonNull
  public final EditText tvUserId;

  @NonNull
  public final EditText tvVcode;

  private ActivityClawRetrievePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeView bgPassword, @NonNull ShapeView bgPasswordAgain,
      @NonNull ShapeView bgUserId, @NonNull ShapeView bgVcode,
      @NonNull CheckBox cbPasswordPreview, @NonNull CheckBox cbPasswordPreviewAgain,
      @NonNull ConstraintLayout clPassword, @NonNull ConstraintLayout clPasswordAgain,
      @NonNull ConstraintLayout clUserId, @NonNull ConstraintLayout clVcode,
      @NonNull LinearLayout llIdEmail, @NonNull LinearLayout llIdPhone,
      @NonNull LinearLayout llIdType, @NonNull LinearLayout llPhoneCode,
      @NonNull ShapeView tabIdTypeEmail, @NonNull ShapeView tabIdTypePhone,
      @NonNull TextView tvGetVcode, @NonNull TextView tvIdTypeEmail,
      @NonNull TextView tvIdTypePhone, @NonNull EditText tvPassword,
      @NonNull EditText tvPasswordAgain, @NonNull TextView tvPasswordTip2,
      @NonNull TextView tvPhoneCode, @NonNull TextView tvRetrievePassword,
      @NonNull TextView tvRetrievePasswordWelcomeTip, @NonNull EditText tvUserId,
      @NonNull EditText tvVcode) {
    this.rootView = rootView;
    this.bgPassword = bgPassword;
    this.bgPasswordAgain = bgPasswordAgain;
    this.bgUserId = bgUserId;
    this.bgVcode = bgVcode;
    this.cbPasswordPreview = cbPasswordPreview;
    this.cbPasswordPreviewAgain = cbPasswordPreviewAgain;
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
    this.tvPasswordTip2 = tvPasswordTip2;
    this.tvPhoneCode = tvPhoneCode;
    this.tvRetrievePassword = tvRetrievePassword;
    this.tvRetrievePasswordWelcomeTip = tvRetrievePasswordWelcomeTip;
    this.tvUserId = tvUserId;
    this.tvVcode = tvVcode;
  }

  /**
   * Satisfies ViewBinding; the covariant ConstraintLayout return type lets callers pass the root
   * straight to setContentView or add it to a container without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater cannot build LayoutParams for the root, so the root's layout_
   * attributes from XML are not applied until some container supplies its own.
   */
  @NonNull
  public static ActivityClawRetrievePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawRetrievePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps inflate returning the inflated root itself rather than the parent;
    // the parent is still used to generate LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_claw_retrieve_password, parent, false);
    // Attachment is done by hand after inflation, so parent must be non-null whenever
    // attachToParent is true, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the detached or freshly attached root either way, so the same lookups and
    // failure message apply to both inflate overloads.
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere, but the root must be a ConstraintLayout, or the cast
   * at the return throws ClassCastException after every lookup has succeeded.
   */
  @NonNull
  public static ActivityClawRetrievePasswordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Any null lookup breaks out of this labelled block and skips the return, so control reaches
    // the throw below only through a break. id is declared outside the block so it still holds the
    // failing id there.
    missingId: {
      id = R.id.bg_password;
      // findChildViewById searches rootView's descendants for the id. Its generic result is cast
      // to ShapeView on assignment, so a view with this id but a different class throws
      // ClassCastException here rather than breaking.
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

      // Lookups run in field order and stop at the first miss. If cb_password_preview were absent,
      // the four ShapeView lookups above succeed, id becomes R.id.cb_password_preview, and no
      // later id is ever tried.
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
      EditText tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tv_password_again;
      EditText tvPasswordAgain = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordAgain == null) {
        break missingId;
      }

      id = R.id.tv_password_tip2;
      TextView tvPasswordTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordTip2 == null) {
        break missingId;
      }

      id = R.id.tv_phone_code;
      TextView tvPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneCode == null) {
        break missingId;
      }

      id = R.id.tv_retrieve_password;
      TextView tvRetrievePassword = ViewBindings.findChildViewById(rootView, id);
      if (tvRetrievePassword == null) {
        break missingId;
      }

      id = R.id.tv_retrieve_password_welcome_tip;
      TextView tvRetrievePasswordWelcomeTip = ViewBindings.findChildViewById(rootView, id);
      if (tvRetrievePasswordWelcomeTip == null) {
        break missingId;
      }

      id = R.id.tv_user_id;
      EditText tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      // Last check; passing it means all 27 locals are non-null, which is the only way to reach
      // the constructor call below.
      id = R.id.tv_vcode;
      EditText tvVcode = ViewBindings.findChildViewById(rootView, id);
      if (tvVcode == null) {
        break missingId;
      }

      // The cast uses the caller's rootView unchanged, so the binding's root is the same object
      // that was searched, not a copy or child.
      return new ActivityClawRetrievePasswordBinding((ConstraintLayout) rootView, bgPassword,
          bgPasswordAgain, bgUserId, bgVcode, cbPasswordPreview, cbPasswordPreviewAgain, clPassword,
          clPasswordAgain, clUserId, clVcode, llIdEmail, llIdPhone, llIdType, llPhoneCode,
          tabIdTypeEmail, tabIdTypePhone, tvGetVcode, tvIdTypeEmail, tvIdTypePhone, tvPassword,
          tvPasswordAgain, tvPasswordTip2, tvPhoneCode, tvRetrievePassword,
          tvRetrievePasswordWelcomeTip, tvUserId, tvVcode);
    }
    // getResourceName gives the full package:type/entry form; for a missing tv_vcode the message
    // ends in ...:id/tv_vcode, naming the layout id exactly as written in XML.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown even though nothing was dereferenced, so callers see the same
    // exception type a null view access would give, but with the missing id in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
