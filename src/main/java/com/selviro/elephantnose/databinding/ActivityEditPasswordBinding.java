/*
 * Wraps the view tree of the activity_edit_password layout with typed, non-null references to
 * three text inputs, three check boxes, three row containers, a button, the title bar, an arrow
 * image and a title label. The inflate methods create the tree and hand its root to bind, which
 * also accepts a root inflated elsewhere. bind resolves all thirteen ids and only then calls the
 * private constructor, so every field of a held binding refers to a real view. The references
 * never change after construction.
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

/**
 * Holding an instance means all thirteen views exist in the tree; the class has no setter or other
 * mutator, so the bound views are fixed for its lifetime.
 */
public final class ActivityEditPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btChangePassword;

  @NonNull
  public final CheckBox cbOldPreview;

  @NonNull
  public final CheckBox cbPreview;

  @NonNull
  public final CheckBox cbPreviewAgain;

  @NonNull
  public final EditText etUserOldPassword;

  @NonNull
  public final EditText etUserPassword;

  @NonNull
  public final EditText etUserPasswordAgain;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llUserOldPassword;

  @NonNull
  public final LinearLayout llUserPassword;

  @NonNull
  public final LinearLayout llUserPasswordAgain;

  /**
   * Found by id beneath the root; this ConstraintLayout is separate from rootView.
   */
  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private: only bind, after its null checks, can supply these references.
   */
  private ActivityEditPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btChangePassword, @NonNull CheckBox cbOldPreview, @NonNull CheckBox cbPreview,
      @NonNull CheckBox cbPreviewAgain, @NonNull EditText etUserOldPassword,
      @NonNull EditText etUserPassword, @NonNull EditText etUserPasswordAgain,
      @NonNull ImageView ivArrow, @NonNull LinearLayout llUserOldPassword,
      @NonNull LinearLayout llUserPassword, @NonNull LinearLayout llUserPasswordAgain,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btChangePassword = btChangePassword;
    this.cbOldPreview = cbOldPreview;
    this.cbPreview = cbPreview;
    this.cbPreviewAgain = cbPreviewAgain;
    this.etUserOldPassword = etUserOldPassword;
    this.etUserPassword = etUserPassword;
    this.etUserPasswordAgain = etUserPasswordAgain;
    this.ivArrow = ivArrow;
    this.llUserOldPassword = llUserOldPassword;
    this.llUserPassword = llUserPassword;
    this.llUserPasswordAgain = llUserPasswordAgain;
    this.titleBar = titleBar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root is left detached and its own layout_ attributes
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that parent, if given, only supplies layout parameters.
    // Attaching happens in the next step, where a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_edit_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach; if it throws, the root stays in parent.
    return bind(root);
  }

  @NonNull
  public static ActivityEditPasswordBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // Example: with bt_change_password and the three check boxes present but et_user_old_password
    // absent, the fifth check breaks and the message names et_user_old_password, even if
    // et_user_password is absent as well.
    missingId: {
      id = R.id.bt_change_password;
      Button btChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btChangePassword == null) {
        break missingId;
      }

      id = R.id.cb_old_preview;
      CheckBox cbOldPreview = ViewBindings.findChildViewById(rootView, id);
      if (cbOldPreview == null) {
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

      id = R.id.et_user_old_password;
      EditText etUserOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (etUserOldPassword == null) {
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

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ll_user_old_password;
      LinearLayout llUserOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (llUserOldPassword == null) {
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

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all thirteen checks pass; the cast requires the layout root to be a
      // ConstraintLayout, otherwise ClassCastException is thrown.
      return new ActivityEditPasswordBinding((ConstraintLayout) rootView, btChangePassword,
          cbOldPreview, cbPreview, cbPreviewAgain, etUserOldPassword, etUserPassword,
          etUserPasswordAgain, ivArrow, llUserOldPassword, llUserPassword, llUserPasswordAgain,
          titleBar, tvTitle);
    }
    // getResourceName yields the package:type/entry form of id, and it throws
    // Resources.NotFoundException itself if id has no entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
