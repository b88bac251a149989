/*
 * Binds the single ShapeTextView of a memo-class item, held by a ShapeLinearLayout root, to a
 * typed field. inflate builds the view tree and bind finds stv_class under it, so callers get the
 * text view without their own lookup.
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

public final class ItemClawMemoClassBinding implements ViewBinding {
  @NonNull
  private final ShapeLinearLayout rootView;

  @NonNull
  public final ShapeTextView stvClass;

  private ItemClawMemoClassBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeTextView stvClass) {
    this.rootView = rootView;
    this.stvClass = stvClass;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawMemoClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawMemoClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false, so the returned view is the item root, which bind
    // casts to ShapeLinearLayout.
    View root = inflater.inflate(R.layout.item_claw_memo_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawMemoClassBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    missingId: {
      // stv_class is the only required child; if it is absent the block is left with id set to it
      // and the message names stv_class.
      id = R.id.stv_class;
      ShapeTextView stvClass = ViewBindings.findChildViewById(rootView, id);
      if (stvClass == null) {
        break missingId;
      }

      return new ItemClawMemoClassBinding((ShapeLinearLayout) rootView, stvClass);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
