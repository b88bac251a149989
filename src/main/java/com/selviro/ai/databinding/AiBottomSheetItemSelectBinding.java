/*
 * Holds typed references to the RecyclerView and two TextViews of a tree inflated from
 * R.layout.ai_bottom_sheet_item_select, rooted at a LinearLayout. Both inflate overloads end in
 * bind. bind looks up rv_items, tv_confirm and tv_title in that order and either builds the
 * binding or throws, naming the first id it cannot find.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_bottom_sheet_item_select layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiBottomSheetItemSelectBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only by bind with three non-null views, so these fields never hold null.
   */
  private AiBottomSheetItemSelectBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvItems, @NonNull TextView tvConfirm, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvItems = rvItems;
    this.tvConfirm = tvConfirm;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiBottomSheetItemSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with no attachment: the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiBottomSheetItemSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens separately below and only when requested; parent must then be non-null.
    View root = inflater.inflate(R.layout.ai_bottom_sheet_item_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiBottomSheetItemSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks to the exception code with id still set; for example, if tv_confirm
    // is missing, rv_items passes and the message names tv_confirm.
    missingId: {
      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast matches the root type stored in rootView; any other root type throws
      // ClassCastException here.
      return new AiBottomSheetItemSelectBinding((LinearLayout) rootView, rvItems, tvConfirm,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
