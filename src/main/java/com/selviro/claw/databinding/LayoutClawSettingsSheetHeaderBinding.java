/*
 * Binds the settings sheet header layout, a LinearLayout root with a handle view and a title text
 * under it. inflate builds the root detached, adds it to parent only if attachToParent is true,
 * and passes it to bind. bind finds both children by id, or throws naming the first one that is
 * absent.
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

public final class LayoutClawSettingsSheetHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View sheetHandle;

  @NonNull
  public final TextView tvSheetTitle;

  private LayoutClawSettingsSheetHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull View sheetHandle, @NonNull TextView tvSheetTitle) {
    this.rootView = rootView;
    this.sheetHandle = sheetHandle;
    this.tvSheetTitle = tvSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutClawSettingsSheetHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutClawSettingsSheetHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed so the root's layout attributes get matching layout parameters, while
    // attachment waits for the addView below.
    View root = inflater.inflate(R.layout.layout_claw_settings_sheet_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutClawSettingsSheetHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sheetHandle;
      // sheetHandle is typed as plain View, so a view of any class with this id satisfies the
      // lookup, while tvSheetTitle must be a TextView.
      View sheetHandle = ViewBindings.findChildViewById(rootView, id);
      if (sheetHandle == null) {
        break missingId;
      }

      id = R.id.tvSheetTitle;
      TextView tvSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetTitle == null) {
        break missingId;
      }

      // Every field is filled before construction, so an instance never holds a null view. The
      // cast requires the layout's root to be a LinearLayout.
      return new LayoutClawSettingsSheetHeaderBinding((LinearLayout) rootView, sheetHandle,
          tvSheetTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
