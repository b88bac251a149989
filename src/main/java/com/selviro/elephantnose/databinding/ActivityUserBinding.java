/*
 * Holds typed references to the views of the user account layout so callers can use them without
 * repeated id lookups. An instance comes either from inflating R.layout.activity_user through an
 * inflate overload, which passes the new root to bind, or from calling bind on a view already
 * inflated from that layout. bind resolves every required child by id and throws a
 * NullPointerException naming the first one it cannot find, so a constructed instance never holds
 * a null view. Fields are final and set once in the private constructor.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.selviro.elephantnose.R;

public final class ActivityUserBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout. getRoot returns it, and every other field
   * is found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field maps to the snake-case id of the same name, e.g. tvNicknameDetail from
   * R.id.tv_nickname_detail, and is non-null once built.
   */
  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ShapeableImageView ivUser;

  @NonNull
  public final LinearLayout llAccountDeletion;

  @NonNull
  public final LinearLayout llChangePassword;

  @NonNull
  public final LinearLayout llEmail;

  @NonNull
  public final LinearLayout llManage;

  @NonNull
  public final LinearLayout llMobileNumber;

  @NonNull
  public final LinearLayout llNickname;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvAccountDeletion;

  @NonNull
  public final TextView tvAccountDeletionDetail;

  @NonNull
  public final TextView tvChangePassword;

  @NonNull
  public final TextView tvChangePasswordDetail;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvEmailDetail;

  @NonNull
  public final TextView tvMobileNumber;

  @NonNull
  public final TextView tvMobileNumberDetail;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvNicknameDetail;

  /**
   * Only bind calls this, passing views in this exact order. Many parameters share the
   * LinearLayout or TextView type, so swapping two would still compile but would bind the wrong
   * views.
   */
  private ActivityUserBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrow,
      @NonNull ShapeableImageView ivUser, @NonNull LinearLayout llAccountDeletion,
      @NonNull LinearLayout llChangePassword, @NonNull LinearLayout llEmail,
      @NonNull LinearLayout llManage, @NonNull LinearLayout llMobileNumber,
      @NonNull LinearLayout llNickname, @NonNull ConstraintLayout titleBar,
      @NonNull TextView tvAccountDeletion, @NonNull TextView tvAccountDeletionDetail,
      @NonNull TextView tvChangePassword, @NonNull TextView tvChangePasswordDetail,
      @NonNull TextView tvEmail, @NonNull TextView tvEmailDetail,
      @NonNull TextView tvMobileNumber, @NonNull TextView tvMobileNumberDetail,
      @NonNull TextView tvNickname, @NonNull TextView tvNicknameDetail) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.ivUser = ivUser;
    this.llAccountDeletion = llAccountDeletion;
    this.llChangePassword = llChangePassword;
    this.llEmail = llEmail;
    this.llManage = llManage;
    this.llMobileNumber = llMobileNumber;
    this.llNickname = llNickname;
    this.titleBar = titleBar;
    this.tvAccountDeletion = tvAccountDeletion;
    this.tvAccountDeletionDetail = tvAccountDeletionDetail;
    this.tvChangePassword = tvChangePassword;
    this.tvChangePasswordDetail = tvChangePasswordDetail;
    this.tvEmail = tvEmail;
    this.tvEmailDetail = tvEmailDetail;
    this.tvMobileNumber = tvMobileNumber;
    this.tvMobileNumberDetail = tvMobileNumberDetail;
    this.tvNickname = tvNickname;
    this.tvNicknameDetail = tvNicknameDetail;
  }

  /**
   * Returns the root bind received; a caller must attach or display this view for any field to be
   * on screen.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's XML layout params are not resolved against any container, and
   * attaching the result is left to the caller.
   */
  @NonNull
  public static ActivityUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params. With attachToRoot true, the inflater would return
    // parent, and bind would then look in the wrong view.
    View root = inflater.inflate(R.layout.activity_user, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException. If bind
    // later fails, the root is already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first absent view, so only that one is reported.
   * For example, if the lookups up to ll_change_password succeed and ll_email fails, id holds
   * R.id.ll_email at the break. The message then ends with its package:type/entry resource name.
   */
  @NonNull
  public static ActivityUserBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    // Not a loop. break missingId skips the return and falls through to the throw, so reaching the
    // return means every lookup found its view.
    missingId: {
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_user;
      ShapeableImageView ivUser = ViewBindings.findChildViewById(rootView, id);
      if (ivUser == null) {
        break missingId;
      }

      id = R.id.ll_account_deletion;
      LinearLayout llAccountDeletion = ViewBindings.findChildViewById(rootView, id);
      if (llAccountDeletion == null) {
        break missingId;
      }

      id = R.id.ll_change_password;
      LinearLayout llChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (llChangePassword == null) {
        break missingId;
      }

      id = R.id.ll_email;
      LinearLayout llEmail = ViewBindings.findChildViewById(rootView, id);
      if (llEmail == null) {
        break missingId;
      }

      id = R.id.ll_manage;
      LinearLayout llManage = ViewBindings.findChildViewById(rootView, id);
      if (llManage == null) {
        break missingId;
      }

      id = R.id.ll_mobile_number;
      LinearLayout llMobileNumber = ViewBindings.findChildViewById(rootView, id);
      if (llMobileNumber == null) {
        break missingId;
      }

      id = R.id.ll_nickname;
      LinearLayout llNickname = ViewBindings.findChildViewById(rootView, id);
      if (llNickname == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_account_deletion;
      TextView tvAccountDeletion = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountDeletion == null) {
        break missingId;
      }

      id = R.id.tv_account_deletion_detail;
      TextView tvAccountDeletionDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountDeletionDetail == null) {
        break missingId;
      }

      id = R.id.tv_change_password;
      TextView tvChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePassword == null) {
        break missingId;
      }

      id = R.id.tv_change_password_detail;
      TextView tvChangePasswordDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePasswordDetail == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_email_detail;
      TextView tvEmailDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailDetail == null) {
        break missingId;
      }

      id = R.id.tv_mobile_number;
      TextView tvMobileNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileNumber == null) {
        break missingId;
      }

      id = R.id.tv_mobile_number_detail;
      TextView tvMobileNumberDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileNumberDetail == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_nickname_detail;
      TextView tvNicknameDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvNicknameDetail == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout. Arguments must
      // match the constructor's parameter order.
      return new ActivityUserBinding((ConstraintLayout) rootView, ivArrow, ivUser,
          llAccountDeletion, llChangePassword, llEmail, llManage, llMobileNumber, llNickname,
          titleBar, tvAccountDeletion, tvAccountDeletionDetail, tvChangePassword,
          tvChangePasswordDetail, tvEmail, tvEmailDetail, tvMobileNumber, tvMobileNumberDetail,
          tvNickname, tvNicknameDetail);
    }
    // Reached only after a break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers are not forced to catch it; the text names the missing view's id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
