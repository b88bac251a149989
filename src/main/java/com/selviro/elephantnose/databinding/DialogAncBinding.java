/*
 * View binding for the noise-control dialog layout. bind resolves three check boxes, a divider
 * image and two text views by id in a fixed order and wraps them with the ConstraintLayout root.
 * Both inflate overloads inflate the layout and delegate to bind. The first view that is missing
 * ends the lookup, and a NullPointerException names its id.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * Binding for R.layout.dialog_anc: the three noise control choices.
 */
public final class DialogAncBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three check boxes are separate widgets, and nothing in the binding makes them exclusive,
   * so any single-choice behaviour has to be applied by the code that uses them.
   */
  @NonNull
  public final CheckBox cbAnc;

  @NonNull
  public final CheckBox cbClose;

  @NonNull
  public final CheckBox cbPass;

  @NonNull
  public final ImageView ivLineRight;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView tvPass;

  private DialogAncBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbAnc, @NonNull CheckBox cbClose, @NonNull CheckBox cbPass, @NonNull ImageView ivLineRight, @NonNull TextView tvOk, @NonNull TextView tvPass) {
    this.rootView = rootView;
    this.cbAnc = cbAnc;
    this.cbClose = cbClose;
    this.cbPass = cbPass;
    this.ivLineRight = ivLineRight;
    this.tvOk = tvOk;
    this.tvPass = tvPass;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAncBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and detached, leaving attachment to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; when attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_anc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAncBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break reports the first view that is missing.
    missingId: {
      id = R.id.cb_anc;
      CheckBox cbAnc = ViewBindings.findChildViewById(rootView, id);
      if (cbAnc == null) {
        break missingId;
      }

      id = R.id.cb_close;
      CheckBox cbClose = ViewBindings.findChildViewById(rootView, id);
      if (cbClose == null) {
        break missingId;
      }

      id = R.id.cb_pass;
      CheckBox cbPass = ViewBindings.findChildViewById(rootView, id);
      if (cbPass == null) {
        break missingId;
      }

      id = R.id.iv_line_right;
      ImageView ivLineRight = ViewBindings.findChildViewById(rootView, id);
      if (ivLineRight == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tv_pass;
      TextView tvPass = ViewBindings.findChildViewById(rootView, id);
      if (tvPass == null) {
        break missingId;
      }

      // Reached only when all six views were found; the cast requires a ConstraintLayout root.
      return new DialogAncBinding((ConstraintLayout) rootView, cbAnc, cbClose, cbPass, ivLineRight, tvOk, tvPass);
    }
    // Runs only after a break and converts the id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
