/*
 * Binds the ai_activity_edit_password layout, resolving eleven children into final fields beside
 * its LinearLayout root: two CheckBoxes, one ImageView, one LinearLayout, three TextViews and four
 * EditTexts. inflate always inflates detached, optionally adds the root to a parent, then calls
 * bind. bind searches for each child in alphabetical id order and fails fast on the first one that
 * is absent.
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
 * View binding for the ai_activity_edit_password layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityEditPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbPasswordPreview;

  @NonNull
  public final CheckBox cbPasswordPreviewAgain;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llPhoneCode;

  @NonNull
  public final TextView tvGetVcode;

  @NonNull
  public final EditText tvPassword;

  @NonNull
  public final EditText tvPasswordAgain;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvRetrievePassword;

  @NonNull
  public final EditText tvUserId;

  @NonNull
  public final EditText tvVcode;

  /**
   * There are twelve positional parameters, including four EditTexts and three TextViews; since
   * same-typed arguments can be swapped without a compile error, keep this order identical to the
   * call in bind.
   */
  private AiActivityEditPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbPasswordPreview, @NonNull CheckBox cbPasswordPreviewAgain,
      @NonNull ImageView ivArrow, @NonNull LinearLayout llPhoneCode,
      @NonNull TextView tvGetVcode, @NonNull EditText tvPassword, @NonNull EditText tvPasswordAgain,
      @NonNull TextView tvPhoneCode, @NonNull TextView tvRetrievePassword,
      @NonNull EditText tvUserId, @NonNull EditText tvVcode) {
    this.rootView = rootView;
    this.cbPasswordPreview = cbPasswordPreview;
    this.cbPasswordPreviewAgain = cbPasswordPreviewAgain;
    this.ivArrow = ivArrow;
    this.llPhoneCode = llPhoneCode;
    this.tvGetVcode = tvGetVcode;
    this.tvPassword = tvPassword;
    this.tvPasswordAgain = tvPasswordAgain;
    this.tvPhoneCode = tvPhoneCode;
    this.tvRetrievePassword = tvRetrievePassword;
    this.tvUserId = tvUserId;
    this.tvVcode = tvVcode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityEditPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityEditPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value; attaching, when wanted, is
    // done by addView below.
    View root = inflater.inflate(R.layout.ai_activity_edit_password, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityEditPasswordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is overwritten just before each search, so a break leaves the failing id behind; the
    // lookups never continue past the first missing view.
    missingId: {
      id = R.id.cb_password_preview;
      // cb_password_preview must be a CheckBox; a view of another type under this id throws
      // ClassCastException at assignment.
      CheckBox cbPasswordPreview = ViewBindings.findChildViewById(rootView, id);
      if (cbPasswordPreview == null) {
        break missingId;
      }

      id = R.id.cb_password_preview_again;
      CheckBox cbPasswordPreviewAgain = ViewBindings.findChildViewById(rootView, id);
      if (cbPasswordPreviewAgain == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ll_phone_code;
      LinearLayout llPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (llPhoneCode == null) {
        break missingId;
      }

      id = R.id.tv_get_vcode;
      TextView tvGetVcode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetVcode == null) {
        break missingId;
      }

      id = R.id.tv_password;
      // A TextView that is not an EditText under tv_password would throw ClassCastException here,
      // not the missing-view exception.
      EditText tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tv_password_again;
      EditText tvPasswordAgain = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordAgain == null) {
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

      // Constructed only after all eleven lookups returned views; a root that is not a
      // LinearLayout throws ClassCastException at the cast.
      return new AiActivityEditPasswordBinding((LinearLayout) rootView, cbPasswordPreview,
          cbPasswordPreviewAgain, ivArrow, llPhoneCode, tvGetVcode, tvPassword,
          tvPasswordAgain, tvPhoneCode, tvRetrievePassword, tvUserId, tvVcode);
    }
    // Example: if cb_password_preview_again and tv_vcode are both absent, the second lookup fails
    // first, so the message ends in id/cb_password_preview_again and tv_vcode is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
