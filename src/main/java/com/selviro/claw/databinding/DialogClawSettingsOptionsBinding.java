/*
 * Connects the dialog_claw_settings_options layout to its cancel and confirm controls, a
 * horizontal option list, a spacer, a nested sheet header and an image toggle. inflate builds the
 * tree and hands the root to bind. bind looks up the children in a fixed order and wraps the
 * header in its own binding as soon as the header is found. If a child is absent, bind stops and
 * throws naming it. The root must be a LinearLayout.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.ui.customview.ClawHorizontalOptionsRecyclerView;

public final class DialogClawSettingsOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  /**
   * Typed as the app's own ClawHorizontalOptionsRecyclerView, so the layout must use that exact
   * class under this id or the lookup's cast fails.
   */
  @NonNull
  public final ClawHorizontalOptionsRecyclerView optionRecyclerView;

  @NonNull
  public final Space optionsSpacer;

  /**
   * Holds the nested binding built from the header view, so the header's inner views are accessed
   * through this field.
   */
  @NonNull
  public final LayoutClawSettingsSheetHeaderBinding sheetHeader;

  @NonNull
  public final ImageButton speechLayoutToggle;

  private DialogClawSettingsOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnConfirm,
      @NonNull ClawHorizontalOptionsRecyclerView optionRecyclerView,
      @NonNull Space optionsSpacer, @NonNull LayoutClawSettingsSheetHeaderBinding sheetHeader,
      @NonNull ImageButton speechLayoutToggle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.optionRecyclerView = optionRecyclerView;
    this.optionsSpacer = optionsSpacer;
    this.sheetHeader = sheetHeader;
    this.speechLayoutToggle = speechLayoutToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawSettingsOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached root with no parent layout params; the caller is responsible for
    // placing it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawSettingsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; because attaching is done here with addView,
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_claw_settings_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawSettingsOptionsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // Lookups run in field order; for example, if only speechLayoutToggle is absent, every earlier
    // view has been found and the header binding has already been built before the break.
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

      id = R.id.optionRecyclerView;
      ClawHorizontalOptionsRecyclerView optionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (optionRecyclerView == null) {
        break missingId;
      }

      id = R.id.optionsSpacer;
      Space optionsSpacer = ViewBindings.findChildViewById(rootView, id);
      if (optionsSpacer == null) {
        break missingId;
      }

      id = R.id.sheetHeader;
      View sheetHeader = ViewBindings.findChildViewById(rootView, id);
      if (sheetHeader == null) {
        break missingId;
      }
      // The header's binding is built before speechLayoutToggle is checked, so a failure inside
      // the header's bind surfaces before any missing toggle would be reported.
      LayoutClawSettingsSheetHeaderBinding binding_sheetHeader = LayoutClawSettingsSheetHeaderBinding.bind(sheetHeader);

      id = R.id.speechLayoutToggle;
      ImageButton speechLayoutToggle = ViewBindings.findChildViewById(rootView, id);
      if (speechLayoutToggle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new DialogClawSettingsOptionsBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          optionRecyclerView, optionsSpacer, binding_sheetHeader, speechLayoutToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
