/*
 * Gives typed access to the three ImageViews and three TextViews of dialog_upgrade. inflate builds
 * the layout and passes the root to bind. bind checks each of the six ids in turn and stops at the
 * first one not found; otherwise it returns a binding whose fields stay fixed.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * Binding for R.layout.dialog_upgrade: progress and result of a firmware upgrade.
 */
public final class DialogUpgradeBinding implements ViewBinding {
  /**
   * Private, so the root is reached through getRoot; typed as ConstraintLayout to match the cast
   * in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBgUpgrade;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivResult;

  @NonNull
  public final TextView tvPercent;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvTips;

  private DialogUpgradeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBgUpgrade, @NonNull ImageView ivCancel, @NonNull ImageView ivResult, @NonNull TextView tvPercent, @NonNull TextView tvProgress, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.ivBgUpgrade = ivBgUpgrade;
    this.ivCancel = ivCancel;
    this.ivResult = ivResult;
    this.tvPercent = tvPercent;
    this.tvProgress = tvProgress;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent for layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_upgrade, parent, false);
    // Attaching is kept out of the inflater call; when requested, parent must be non-null since
    // addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpgradeBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets one shared error path handle all six checks: each break leaves id on
    // the view that was missing, so a layout without tv_percent fails after the three images pass
    // and reports tv_percent.
    missingId: {
      id = R.id.iv_bg_upgrade;
      ImageView ivBgUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (ivBgUpgrade == null) {
        break missingId;
      }

      id = R.id.iv_cancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.iv_result;
      ImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.tv_percent;
      TextView tvPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      return new DialogUpgradeBinding((ConstraintLayout) rootView, ivBgUpgrade, ivCancel, ivResult, tvPercent, tvProgress, tvTips);
    }
    // Reached only via a break; the exception is a NullPointerException carrying the resource
    // name, not a null dereference.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
