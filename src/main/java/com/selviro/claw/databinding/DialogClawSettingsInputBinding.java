/*
 * Connects the dialog_claw_settings_input layout to its cancel, clear and confirm controls, its
 * text field and a nested sheet header. inflate creates the tree and passes the root to bind. bind
 * finds the four plain views by id, then finds the header view and wraps it in its own
 * LayoutClawSettingsSheetHeaderBinding. A missing child ends bind with an exception naming it.
 * Callers reach header views through sheetHeader rather than directly.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class DialogClawSettingsInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final EditText editValue;

  /**
   * Holds a separate binding object for an included header layout, so its inner views are reached
   * as sheetHeader's fields rather than as fields of this class.
   */
  @NonNull
  public final LayoutClawSettingsSheetHeaderBinding sheetHeader;

  private DialogClawSettingsInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull ImageView btnClear, @NonNull TextView btnConfirm,
      @NonNull EditText editValue, @NonNull LayoutClawSettingsSheetHeaderBinding sheetHeader) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClear = btnClear;
    this.btnConfirm = btnConfirm;
    this.editValue = editValue;
    this.sheetHeader = sheetHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawSettingsInputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawSettingsInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done manually after inflation, so a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_claw_settings_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawSettingsInputBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnClear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.editValue;
      EditText editValue = ViewBindings.findChildViewById(rootView, id);
      if (editValue == null) {
        break missingId;
      }

      // The header is first found as a plain View so that its absence is reported here under
      // R.id.sheetHeader, before its own binding is built.
      id = R.id.sheetHeader;
      View sheetHeader = ViewBindings.findChildViewById(rootView, id);
      if (sheetHeader == null) {
        break missingId;
      }
      // Building the nested binding runs the header layout's own bind on that subtree; any failure
      // there comes from that class, not from this method's message below.
      LayoutClawSettingsSheetHeaderBinding binding_sheetHeader = LayoutClawSettingsSheetHeaderBinding.bind(sheetHeader);

      return new DialogClawSettingsInputBinding((LinearLayout) rootView, btnCancel, btnClear,
          btnConfirm, editValue, binding_sheetHeader);
    }
    // Only reached by a break, so id names whichever of the five lookups found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
