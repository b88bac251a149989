/*
 * Binds the page header layout, whose FrameLayout root has a back image and a title text beneath
 * it. inflate builds the root detached, adds it to a parent only when asked, and passes it to
 * bind. bind finds both children by id, or throws naming the first one that is absent.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class LayoutClawPageHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivPageBack;

  @NonNull
  public final FrameLayout pageHeader;

  @NonNull
  public final TextView tvPageTitle;

  private LayoutClawPageHeaderBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivPageBack,
      @NonNull FrameLayout pageHeader, @NonNull TextView tvPageTitle) {
    this.rootView = rootView;
    this.ivPageBack = ivPageBack;
    this.pageHeader = pageHeader;
    this.tvPageTitle = tvPageTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutClawPageHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutClawPageHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets parent supply layout parameters for the
    // root's layout attributes without adding the root yet. A true attachToParent therefore needs
    // a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.layout_claw_page_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutClawPageHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivPageBack;
      ImageView ivPageBack = ViewBindings.findChildViewById(rootView, id);
      if (ivPageBack == null) {
        break missingId;
      }

      // pageHeader is the root itself, not a looked-up child, so it and getRoot refer to the same
      // FrameLayout. A root of another class fails this cast with ClassCastException.
      FrameLayout pageHeader = (FrameLayout) rootView;

      id = R.id.tvPageTitle;
      TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPageTitle == null) {
        break missingId;
      }

      return new LayoutClawPageHeaderBinding((FrameLayout) rootView, ivPageBack, pageHeader,
          tvPageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
