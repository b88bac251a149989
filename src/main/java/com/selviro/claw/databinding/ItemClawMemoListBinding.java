/*
 * Holds typed references to a memo list item: its ShapeLinearLayout root, an inner sll_item layout
 * and three ShapeTextViews for class, content and title. inflate passes the new root to bind,
 * which looks up the four children in a fixed order and builds the binding only when all are
 * found.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.selviro.claw.R;

public final class ItemClawMemoListBinding implements ViewBinding {
  @NonNull
  private final ShapeLinearLayout rootView;

  /**
   * Found by a lookup that searches below the root, so it is a different view from the one getRoot
   * returns.
   */
  @NonNull
  public final ShapeLinearLayout sllItem;

  @NonNull
  public final ShapeTextView stvClass;

  @NonNull
  public final ShapeTextView stvContent;

  @NonNull
  public final ShapeTextView stvTitle;

  private ItemClawMemoListBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeLinearLayout sllItem, @NonNull ShapeTextView stvClass,
      @NonNull ShapeTextView stvContent, @NonNull ShapeTextView stvTitle) {
    this.rootView = rootView;
    this.sllItem = sllItem;
    this.stvClass = stvClass;
    this.stvContent = stvContent;
    this.stvTitle = stvTitle;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawMemoListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container and the view
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawMemoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_claw_memo_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawMemoListBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    missingId: {
      // Lookups run in the order sll_item, stv_class, stv_content, stv_title; with stv_content
      // missing, the first two succeed, id is left at stv_content and the exception names it.
      id = R.id.sll_item;
      ShapeLinearLayout sllItem = ViewBindings.findChildViewById(rootView, id);
      if (sllItem == null) {
        break missingId;
      }

      id = R.id.stv_class;
      ShapeTextView stvClass = ViewBindings.findChildViewById(rootView, id);
      if (stvClass == null) {
        break missingId;
      }

      id = R.id.stv_content;
      ShapeTextView stvContent = ViewBindings.findChildViewById(rootView, id);
      if (stvContent == null) {
        break missingId;
      }

      id = R.id.stv_title;
      ShapeTextView stvTitle = ViewBindings.findChildViewById(rootView, id);
      if (stvTitle == null) {
        break missingId;
      }

      return new ItemClawMemoListBinding((ShapeLinearLayout) rootView, sllItem, stvClass,
          stvContent, stvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
