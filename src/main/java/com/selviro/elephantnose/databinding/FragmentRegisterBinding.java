/*
 * Gives typed access to the seven views of fragment_register. Either inflate overload builds the
 * layout and passes its root to bind, which finds every view by id and breaks out at the first one
 * missing. Otherwise it returns a binding whose public fields are fixed from then on, and getRoot
 * returns the top ConstraintLayout.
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
 * Binding for R.layout.fragment_register.
 */
public final class FragmentRegisterBinding implements ViewBinding {
  /**
   * Kept as the ConstraintLayout that bind cast the root to; getRoot exposes it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btNext;

  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final EditText etUserId;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvPhoneCode;

  /**
   * Reachable only through bind, so each field is known to be non-null once set.
   */
  private FragmentRegisterBinding(@NonNull ConstraintLayout rootView, @NonNull Button btNext, @NonNull CheckBox cbAgreement, @NonNull EditText etUserId, @NonNull ImageView ivArrow, @NonNull ImageView ivCancel, @NonNull TextView tvAgreement, @NonNull TextView tvPhoneCode) {
    this.rootView = rootView;
    this.btNext = btNext;
    this.cbAgreement = cbAgreement;
    this.etUserId = etUserId;
    this.ivArrow = ivArrow;
    this.ivCancel = ivCancel;
    this.tvAgreement = tvAgreement;
    this.tvPhoneCode = tvPhoneCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching while still using parent, when given, for layout
    // params; the following addView attaches only on request and needs a non-null parent then.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in a fixed order, each setting id before the null check; a layout lacking
    // cb_agreement stops right after bt_next and reports cb_agreement, and later views are never
    // searched.
    missingId: {
      id = R.id.bt_next;
      Button btNext = ViewBindings.findChildViewById(rootView, id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.et_user_id;
      EditText etUserId = ViewBindings.findChildViewById(rootView, id);
      if (etUserId == null) {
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

      id = R.id.tv_phone_code;
      TextView tvPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneCode == null) {
        break missingId;
      }

      // All seven views exist here; the cast fails with ClassCastException if the given root is
      // another kind of view.
      return new FragmentRegisterBinding((ConstraintLayout) rootView, btNext, cbAgreement, etUserId, ivArrow, ivCancel, tvAgreement, tvPhoneCode);
    }
    // Only a break reaches this; the numeric id becomes its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
