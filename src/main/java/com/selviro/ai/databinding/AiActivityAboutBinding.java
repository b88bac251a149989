/*
 * Binds the ai_activity_about layout: six required views beneath a LinearLayout root. The inflate
 * overloads inflate the layout and pass its root to bind. bind finds each child in turn, exits at
 * the first absent one with an error naming it, and otherwise builds the binding. The binding only
 * stores references; it fills in no text or images.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_about layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityAboutBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the root view to it; another root class throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and filled from a lookup that bind has checked for null.
   */
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llPrivacyPolicy;

  @NonNull
  public final LinearLayout llUserAgreement;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvVersionName;

  /**
   * Private constructor; bind is the only caller and passes the six verified children plus the
   * root.
   */
  private AiActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivLogo, @NonNull LinearLayout llPrivacyPolicy,
      @NonNull LinearLayout llUserAgreement, @NonNull TextView tvAppName,
      @NonNull TextView tvVersionName) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivLogo = ivLogo;
    this.llPrivacyPolicy = llPrivacyPolicy;
    this.llUserAgreement = llUserAgreement;
    this.tvAppName = tvAppName;
    this.tvVersionName = tvVersionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Same root instance on every call.
    return rootView;
  }

  @NonNull
  public static AiActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached; with no parent, its layout_ attributes have no container to be
    // resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the layout root, so bind searches the right
    // tree; a given parent only sets LayoutParams.
    View root = inflater.inflate(R.layout.ai_activity_about, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id holds the view being searched at each step, so it names the failing one after a break.
    missingId: {
      id = R.id.iv_back;
      // Searches descendants of rootView only; a view of another class under this id fails the
      // cast to ImageView.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ll_privacy_policy;
      LinearLayout llPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ll_user_agreement;
      LinearLayout llUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llUserAgreement == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      // Example: if only tv_version_name is absent, five lookups succeed and the sixth breaks out
      // with id naming it.
      id = R.id.tv_version_name;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      // Reached only when all six children are present.
      return new AiActivityAboutBinding((LinearLayout) rootView, ivBack, ivLogo, llPrivacyPolicy,
          llUserAgreement, tvAppName, tvVersionName);
    }
    // Turns the failing id into its full resource name for the error.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with that name appended.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
