/*
 * Binds the dialog_claw_language_select layout, whose LinearLayout root holds a RecyclerView and
 * an included sheet header. The header is kept as its own LayoutClawSettingsSheetHeaderBinding, so
 * its children are reached through sheetHeader rather than through fields here. inflate creates
 * the tree and passes the root to bind. bind resolves the list and then the header, and throws a
 * NullPointerException naming the first missing id.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class DialogClawLanguageSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView languageRecyclerView;

  @NonNull
  public final LayoutClawSettingsSheetHeaderBinding sheetHeader;

  private DialogClawLanguageSelectBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView languageRecyclerView,
      @NonNull LayoutClawSettingsSheetHeaderBinding sheetHeader) {
    this.rootView = rootView;
    this.languageRecyclerView = languageRecyclerView;
    this.sheetHeader = sheetHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawLanguageSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawLanguageSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The returned root is unattached unless attachToParent is true, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.dialog_claw_language_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawLanguageSelectBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view not found.
    int id;
    missingId: {
      id = R.id.languageRecyclerView;
      RecyclerView languageRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (languageRecyclerView == null) {
        break missingId;
      }

      id = R.id.sheetHeader;
      // The header is found as a plain View because its own binding class does the typing. That
      // nested bind call runs below, and any exception it throws passes straight out of this
      // method.
      View sheetHeader = ViewBindings.findChildViewById(rootView, id);
      if (sheetHeader == null) {
        break missingId;
      }
      LayoutClawSettingsSheetHeaderBinding binding_sheetHeader = LayoutClawSettingsSheetHeaderBinding.bind(sheetHeader);

      // The root must be a LinearLayout here; any other root type throws ClassCastException.
      return new DialogClawLanguageSelectBinding((LinearLayout) rootView, languageRecyclerView,
          binding_sheetHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
