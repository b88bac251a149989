/*
 * Gives typed access to the Button and the two TextViews of dialog_policy. A tree is made by
 * inflate or supplied to bind, and bind finds the three views by id before building the binding;
 * the views stay fixed for the binding's life.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * Binding for R.layout.dialog_policy: the consent text, agree and disagree.
 */
public final class DialogPolicyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btAgree;

  @NonNull
  public final TextView tvDisagree;

  @NonNull
  public final TextView tvPolicyTip;

  private DialogPolicyBinding(@NonNull ConstraintLayout rootView, @NonNull Button btAgree, @NonNull TextView tvDisagree, @NonNull TextView tvPolicyTip) {
    this.rootView = rootView;
    this.btAgree = btAgree;
    this.tvDisagree = tvDisagree;
    this.tvPolicyTip = tvPolicyTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching; the caller places the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater never attaches; the parent is used only for layout params,
    // and the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPolicyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bt_agree;
      Button btAgree = ViewBindings.findChildViewById(rootView, id);
      if (btAgree == null) {
        break missingId;
      }

      id = R.id.tv_disagree;
      TextView tvDisagree = ViewBindings.findChildViewById(rootView, id);
      if (tvDisagree == null) {
        break missingId;
      }

      id = R.id.tv_policy_tip;
      TextView tvPolicyTip = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyTip == null) {
        break missingId;
      }

      // Any missing view breaks out before this line; the cast requires the given root to be a
      // ConstraintLayout.
      return new DialogPolicyBinding((ConstraintLayout) rootView, btAgree, tvDisagree, tvPolicyTip);
    }
    // id holds the id of the first view not found; getResourceName turns it into the
    // package:type/entry form, so a missing tv_disagree is reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
