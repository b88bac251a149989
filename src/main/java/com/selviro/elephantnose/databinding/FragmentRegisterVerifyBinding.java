/*
 * Gives typed access to the nine views of fragment_register_verify: a Button, two CheckBoxes,
 * three EditTexts, an ImageView and two TextViews. inflate builds the layout and delegates to
 * bind, which resolves each id in turn and builds the binding only if all nine are present. The
 * fields never change after that, and getRoot yields the ConstraintLayout to attach or show.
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
 * Binding for R.layout.fragment_register_verify.
 */
public final class FragmentRegisterVerifyBinding implements ViewBinding {
  /**
   * Private and reached through getRoot; holds the root after bind's cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btRegister;

  @NonNull
  public final CheckBox cbPreview;

  @NonNull
  public final CheckBox cbPreviewAgain;

  @NonNull
  public final EditText etUserPassword;

  @NonNull
  public final EditText etUserPasswordAgain;

  @NonNull
  public final EditText etVerifyCode;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvInputVerifyTip;

  /**
   * Private, so every instance comes from bind with all nine views already checked non-null.
   */
  private FragmentRegisterVerifyBinding(@NonNull ConstraintLayout rootView, @NonNull Button btRegister, @NonNull CheckBox cbPreview, @NonNull CheckBox cbPreviewAgain, @NonNull EditText etUserPassword, @NonNull EditText etUserPasswordAgain, @NonNull EditText etVerifyCode, @NonNull ImageView ivArrow, @NonNull TextView tvGetCode, @NonNull TextView tvInputVerifyTip) {
    this.rootView = rootView;
    this.btRegister = btRegister;
    this.cbPreview = cbPreview;
    this.cbPreviewAgain = cbPreviewAgain;
    this.etUserPassword = etUserPassword;
    this.etUserPasswordAgain = etUserPasswordAgain;
    this.etVerifyCode = etVerifyCode;
    this.ivArrow = ivArrow;
    this.tvGetCode = tvGetCode;
    this.tvInputVerifyTip = tvInputVerifyTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and false: the root gets no parent-derived layout params
    // and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent, if non-null, only supplies layout params, and
    // attaching follows only when asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_register_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterVerifyBinding bind(@NonNull View rootView) {
    int id;
    // Every check records its id before testing for null, so one error path serves all nine; with
    // et_user_password_again missing, the first four lookups pass and that id is the one reported.
    missingId: {
      id = R.id.bt_register;
      Button btRegister = ViewBindings.findChildViewById(rootView, id);
      if (btRegister == null) {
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

      id = R.id.tv_get_code;
      TextView tvGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.tv_input_verify_tip;
      TextView tvInputVerifyTip = ViewBindings.findChildViewById(rootView, id);
      if (tvInputVerifyTip == null) {
        break missingId;
      }

      // Reached only when nothing broke out; the root is cast to ConstraintLayout, which throws
      // ClassCastException for any other view type.
      return new FragmentRegisterVerifyBinding((ConstraintLayout) rootView, btRegister, cbPreview, cbPreviewAgain, etUserPassword, etUserPasswordAgain, etVerifyCode, ivArrow, tvGetCode, tvInputVerifyTip);
    }
    // Converts the recorded id into its resource name so the message identifies which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
