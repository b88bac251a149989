/*
 * Gives typed access to the arrow image, the RecyclerView and the SearchView of
 * dialog_country_code. inflate builds the tree and passes its root to bind, which resolves the
 * three views by id and builds the binding, or throws if one is absent.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * Binding for R.layout.dialog_country_code: search and the list of phone codes.
 */
public final class DialogCountryCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final RecyclerView rvCode;

  @NonNull
  public final SearchView svSearch;

  private DialogCountryCodeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrow, @NonNull RecyclerView rvCode, @NonNull SearchView svSearch) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.rvCode = rvCode;
    this.svSearch = svSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind cast and stored, the view a dialog or parent
    // should receive.
    return rootView;
  }

  @NonNull
  public static DialogCountryCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCountryCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; attaching happens below and only if
    // asked, so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_country_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCountryCodeBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order iv_arrow, rv_code, sv_search; the first one missing breaks out
    // with id still set to it, and the code after the block turns that id into a resource name for
    // the message.
    missingId: {
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.rv_code;
      RecyclerView rvCode = ViewBindings.findChildViewById(rootView, id);
      if (rvCode == null) {
        break missingId;
      }

      id = R.id.sv_search;
      SearchView svSearch = ViewBindings.findChildViewById(rootView, id);
      if (svSearch == null) {
        break missingId;
      }

      return new DialogCountryCodeBinding((ConstraintLayout) rootView, ivArrow, rvCode, svSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
