/*
 * Connects the dialog_claw_timer_delete_confirm layout to its cancel and confirm text views.
 * inflate creates the tree and calls bind, which finds both children by id or throws naming the
 * absent one. The dialogCard field is the LinearLayout root itself, so rootView and dialogCard
 * always refer to the same view.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class DialogClawTimerDeleteConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  /**
   * Is the same object as the root, because bind assigns the cast root here instead of searching
   * for a child.
   */
  @NonNull
  public final LinearLayout dialogCard;

  private DialogClawTimerDeleteConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnConfirm,
      @NonNull LinearLayout dialogCard) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.dialogCard = dialogCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawTimerDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawTimerDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent fails at addView, since attaching is done after
    // inflation.
    View root = inflater.inflate(R.layout.dialog_claw_timer_delete_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawTimerDeleteConfirmBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      // The root is used directly because findChildViewById searches only descendants and would
      // not match an id set on the root.
      LinearLayout dialogCard = (LinearLayout) rootView;

      return new DialogClawTimerDeleteConfirmBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          dialogCard);
    }
    // id still holds the failed lookup's value here; for example, if btnCancel is found but
    // btnConfirm is not, the message names btnConfirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
