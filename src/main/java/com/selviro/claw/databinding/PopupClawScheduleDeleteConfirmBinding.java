/*
 * Binds a delete-confirmation popup whose root is a FrameLayout. The binding exposes cancel and
 * confirm text views, a LinearLayout card, and the root again as popupRoot. inflate produces the
 * tree, and bind resolves three ids in order before calling the private constructor. The first id
 * that is not found is named in a NullPointerException.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class PopupClawScheduleDeleteConfirmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final LinearLayout dialogCard;

  /**
   * This refers to the same FrameLayout as rootView, because bind assigns the root itself rather
   * than looking up a child.
   */
  @NonNull
  public final FrameLayout popupRoot;

  private PopupClawScheduleDeleteConfirmBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnConfirm, @NonNull LinearLayout dialogCard,
      @NonNull FrameLayout popupRoot) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.dialogCard = dialogCard;
    this.popupRoot = popupRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupClawScheduleDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupClawScheduleDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the result is the FrameLayout root that bind casts. An attach
    // request goes through addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_claw_schedule_delete_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupClawScheduleDeleteConfirmBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that a break leaves it naming the view that was not found.
    // The order is btnCancel, then btnConfirm, then dialogCard.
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

      id = R.id.dialogCard;
      LinearLayout dialogCard = ViewBindings.findChildViewById(rootView, id);
      if (dialogCard == null) {
        break missingId;
      }

      // No search happens here: the root is the popupRoot view. If the root is not a FrameLayout,
      // this cast throws ClassCastException.
      FrameLayout popupRoot = (FrameLayout) rootView;

      // The same root object is passed twice, once as rootView and once as popupRoot.
      return new PopupClawScheduleDeleteConfirmBinding((FrameLayout) rootView, btnCancel, btnConfirm,
          dialogCard, popupRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
