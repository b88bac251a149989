/*
 * Holds direct references to the views of the fragment_retrieve_password layout, so callers never
 * look them up by id themselves. There are two ways in: inflate a new view tree through either
 * inflate method, or pass an existing root to bind. Both end in bind, which finds each of the
 * fifteen child views by id in a fixed order and hands them to the private constructor. The
 * constructor only stores them, so every public field is set once and never changes. getRoot
 * returns the ConstraintLayout root the views were found under.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

public final class FragmentRetrievePasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btRetrievePassword;

  @NonNull
  public final CheckBox cbPreview;

  @NonNull
  public final CheckBox cbPreviewAgain;

  @NonNull
  public final EditText etUserId;

  @NonNull
  public final EditText etUserPassword;

  @NonNull
  public final EditText etUserPasswordAgain;

  @NonNull
  public final EditText etVerifyCode;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llUserId;

  @NonNull
  public final LinearLayout llUserPassword;

  @NonNull
  public final LinearLayout llUserPasswordAgain;

  @NonNull
  public final LinearLayout llVerifyCode;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvRetrievePassword;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentRetrievePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btRetrievePassword, @NonNull CheckBox cbPreview,
      @NonNull CheckBox cbPreviewAgain, @NonNull EditText etUserId, @NonNull EditText etUserPassword,
      @NonNull EditText etUserPasswordAgain, @NonNull EditText etVerifyCode,
      @NonNull ImageView ivArrow, @NonNull LinearLayout llUserId,
      @NonNull LinearLayout llUserPassword, @NonNull LinearLayout llUserPasswordAgain,
      @NonNull LinearLayout llVerifyCode, @NonNull TextView tvGetCode,
      @NonNull TextView tvPhoneCode, @NonNull TextView tvRetrievePassword) {
    this.rootView = rootView;
    this.btRetrievePassword = btRetrievePassword;
    this.cbPreview = cbPreview;
    this.cbPreviewAgain = cbPreviewAgain;
    this.etUserId = etUserId;
    this.etUserPassword = etUserPassword;
    this.etUserPasswordAgain = etUserPasswordAgain;
    this.etVerifyCode = etVerifyCode;
    this.ivArrow = ivArrow;
    this.llUserId = llUserId;
    this.llUserPassword = llUserPassword;
    this.llUserPasswordAgain = llUserPasswordAgain;
    this.llVerifyCode = llVerifyCode;
    this.tvGetCode = tvGetCode;
    this.tvPhoneCode = tvPhoneCode;
    this.tvRetrievePassword = tvRetrievePassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRetrievePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRetrievePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here, even when attaching, because with true the inflater would
    // return the parent instead of the layout root, and bind needs the root; a non-null parent is
    // still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_retrieve_password, parent, false);
    // Attaching is done by hand after inflation, so a non-null parent is required whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRetrievePasswordBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block ends either in the return below or in a break, so control reaches the code
    // after it only when id names a view that was not found.
    missingId: {
      // Lookups run in a fixed order; if both bt_retrieve_password and cb_preview are missing, the
      // error names bt_retrieve_password because it is checked first.
      id = R.id.bt_retrieve_password;
      Button btRetrievePassword = ViewBindings.findChildViewById(rootView, id);
      if (btRetrievePassword == null) {
        break missingId;
      }

      id = R.id.cb_preview;
      CheckBox cbPreview = ViewBindings.findChildViewById(rootView, id);
      if (cbPreview == null) {
        break missingId;
      }

      id = R.id.cb_preview_again;
      CheckBox cbPreviewAgain = ViewBindings.findChildViewById(rootView, id);
      if (cbPreviewAgain == null) {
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

      id = R.id.et_user_password_again;
      EditText etUserPasswordAgain = ViewBindings.findChildViewById(rootView, id);
      if (etUserPasswordAgain == null) {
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

      id = R.id.ll_user_password;
      LinearLayout llUserPassword = ViewBindings.findChildViewById(rootView, id);
      if (llUserPassword == null) {
        break missingId;
      }

      id = R.id.ll_user_password_again;
      LinearLayout llUserPasswordAgain = ViewBindings.findChildViewById(rootView, id);
      if (llUserPasswordAgain == null) {
        break missingId;
      }

      id = R.id.ll_verify_code;
      LinearLayout llVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (llVerifyCode == null) {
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

      id = R.id.tv_retrieve_password;
      TextView tvRetrievePassword = ViewBindings.findChildViewById(rootView, id);
      if (tvRetrievePassword == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeeded; the cast also requires the root itself
      // to be a ConstraintLayout, or it throws ClassCastException.
      return new FragmentRetrievePasswordBinding((ConstraintLayout) rootView, btRetrievePassword,
          cbPreview, cbPreviewAgain, etUserId, etUserPassword, etUserPasswordAgain, etVerifyCode,
          ivArrow, llUserId, llUserPassword, llUserPasswordAgain, llVerifyCode, tvGetCode,
          tvPhoneCode, tvRetrievePassword);
    }
    // Turns the numeric id into its resource name for the message, so a missing tv_get_code
    // produces a name ending in id/tv_get_code rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing loudly here means no caller ever receives a binding with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
