/*
 * Binds the skills tab layout: a LinearLayout root holding a ShapeTextView and two spacer views on
 * its left and right. inflate loads the layout and delegates to bind, which looks up each child by
 * id and either returns the wrapper or throws NullPointerException naming the first missing id.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeTextView;
import com.selviro.claw.R;

public final class ItemClawSkillsTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The lookup result is cast to ShapeTextView when assigned, so a view of another type under
   * stv_text throws ClassCastException rather than reaching the null check.
   */
  @NonNull
  public final ShapeTextView stvText;

  @NonNull
  public final View viewSpaceLeft;

  @NonNull
  public final View viewSpaceRight;

  private ItemClawSkillsTabBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeTextView stvText, @NonNull View viewSpaceLeft,
      @NonNull View viewSpaceRight) {
    this.rootView = rootView;
    this.stvText = stvText;
    this.viewSpaceLeft = viewSpaceLeft;
    this.viewSpaceRight = viewSpaceRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawSkillsTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawSkillsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_claw_skills_tab, parent, false);
    // Attachment is done by hand after inflation, so the view passed to bind is the inflated root
    // in both cases, not the parent that an attaching inflate would return.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawSkillsTabBinding bind(@NonNull View rootView) {

    int id;
    missingId: {
      id = R.id.stv_text;
      ShapeTextView stvText = ViewBindings.findChildViewById(rootView, id);
      if (stvText == null) {
        break missingId;
      }

      id = R.id.view_space_left;
      View viewSpaceLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewSpaceLeft == null) {
        break missingId;
      }

      id = R.id.view_space_right;
      View viewSpaceRight = ViewBindings.findChildViewById(rootView, id);
      if (viewSpaceRight == null) {
        break missingId;
      }

      return new ItemClawSkillsTabBinding((LinearLayout) rootView, stvText, viewSpaceLeft,
          viewSpaceRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
