/*
 * Wraps a view tree inflated from R.layout.ai_activity_user_info, whose root must be a
 * LinearLayout, and holds typed references to fifteen of its child views so callers need no
 * further id lookups. Both inflate overloads inflate the layout, attach it to a parent only when
 * asked, and pass the root to bind. bind looks up each id in a fixed order and either builds the
 * binding or throws on the first id it cannot find. Every reference is final and set once in the
 * private constructor, so a binding exists only after all lookups have succeeded.
 */
package com.selviro.ai.databinding;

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

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_user_info layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityUserInfoBinding implements ViewBinding {
  /**
   * The root that was handed to bind, typed as LinearLayout because bind casts it; getRoot returns
   * this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field below, this is non-null by construction, because bind throws before
   * reaching the constructor if any lookup returns null.
   */
  @NonNull
  public final ConstraintLayout clAiUsage;

  @NonNull
  public final ConstraintLayout clDeviceActivation;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llAvatar;

  @NonNull
  public final LinearLayout llDeleteAccount;

  @NonNull
  public final LinearLayout llEmail;

  @NonNull
  public final LinearLayout llNickname;

  @NonNull
  public final LinearLayout llPassword;

  @NonNull
  public final LinearLayout llPhone;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvNicknameTitle;

  @NonNull
  public final TextView tvPhone;

  /**
   * Private and called only from bind, after all fifteen lookups have returned views; fields are
   * never reassigned afterwards.
   */
  private AiActivityUserInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clAiUsage, @NonNull ConstraintLayout clDeviceActivation,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivBack, @NonNull LinearLayout llAvatar,
      @NonNull LinearLayout llDeleteAccount, @NonNull LinearLayout llEmail,
      @NonNull LinearLayout llNickname, @NonNull LinearLayout llPassword,
      @NonNull LinearLayout llPhone, @NonNull TextView tvEmail, @NonNull TextView tvLogout,
      @NonNull TextView tvNickname, @NonNull TextView tvNicknameTitle, @NonNull TextView tvPhone) {
    this.rootView = rootView;
    this.clAiUsage = clAiUsage;
    this.clDeviceActivation = clDeviceActivation;
    this.ivAvatar = ivAvatar;
    this.ivBack = ivBack;
    this.llAvatar = llAvatar;
    this.llDeleteAccount = llDeleteAccount;
    this.llEmail = llEmail;
    this.llNickname = llNickname;
    this.llPassword = llPassword;
    this.llPhone = llPhone;
    this.tvEmail = tvEmail;
    this.tvLogout = tvLogout;
    this.tvNickname = tvNickname;
    this.tvNicknameTitle = tvNicknameTitle;
    this.tvPhone = tvPhone;
  }

  /**
   * Returns the root stored at construction; nothing is inflated or looked up again.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root receives no layout params from a container and is not attached
   * anywhere; the caller must place getRoot() itself.
   */
  @NonNull
  public static AiActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout params during inflation without adding the view;
    // attachment happens only through the explicit addView below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.ai_activity_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so if a view is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a LinearLayout that contains all fifteen ids; otherwise the cast
   * throws ClassCastException or the missing-id path throws NullPointerException.
   */
  @NonNull
  public static AiActivityUserInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block is a single failure exit: each failed lookup breaks out with id still
    // holding the id just tried, so the code after the block can name exactly that view.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so only one missing id is
      // reported even if several are absent.
      id = R.id.cl_ai_usage;
      ConstraintLayout clAiUsage = ViewBindings.findChildViewById(rootView, id);
      if (clAiUsage == null) {
        break missingId;
      }

      id = R.id.cl_device_activation;
      ConstraintLayout clDeviceActivation = ViewBindings.findChildViewById(rootView, id);
      if (clDeviceActivation == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_avatar;
      LinearLayout llAvatar = ViewBindings.findChildViewById(rootView, id);
      if (llAvatar == null) {
        break missingId;
      }

      id = R.id.ll_delete_account;
      LinearLayout llDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (llDeleteAccount == null) {
        break missingId;
      }

      id = R.id.ll_email;
      LinearLayout llEmail = ViewBindings.findChildViewById(rootView, id);
      if (llEmail == null) {
        break missingId;
      }

      id = R.id.ll_nickname;
      LinearLayout llNickname = ViewBindings.findChildViewById(rootView, id);
      if (llNickname == null) {
        break missingId;
      }

      id = R.id.ll_password;
      LinearLayout llPassword = ViewBindings.findChildViewById(rootView, id);
      if (llPassword == null) {
        break missingId;
      }

      id = R.id.ll_phone;
      LinearLayout llPhone = ViewBindings.findChildViewById(rootView, id);
      if (llPhone == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_nickname_title;
      TextView tvNicknameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNicknameTitle == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new AiActivityUserInfoBinding((LinearLayout) rootView, clAiUsage, clDeviceActivation,
          ivAvatar, ivBack, llAvatar, llDeleteAccount, llEmail, llNickname, llPassword, llPhone,
          tvEmail, tvLogout, tvNickname, tvNicknameTitle, tvPhone);
    }
    // Example: if every view through tv_email is present but tv_logout is absent, id equals
    // R.id.tv_logout at the break, and getResourceName turns it into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
