/*
 * Binds a layout whose LinearLayout root contains a ConstraintLayout, two ImageViews and a
 * RecyclerView, and exposes them as final fields. Instances come only from inflate or bind, since
 * the constructor is private, and bind checks all four IDs before any instance exists. The class
 * keeps no other state and configures none of the views, so callers set adapters and listeners on
 * the returned fields.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_view_float_call_trans layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiViewFloatCallTransBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivTop;

  /**
   * Found by ID only; no adapter or layout manager is attached here.
   */
  @NonNull
  public final RecyclerView rvContent;

  private AiViewFloatCallTransBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clTopBar, @NonNull ImageView ivClose, @NonNull ImageView ivTop,
      @NonNull RecyclerView rvContent) {
    this.rootView = rootView;
    this.clTopBar = clTopBar;
    this.ivClose = ivClose;
    this.ivTop = ivTop;
    this.rvContent = rvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiViewFloatCallTransBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiViewFloatCallTransBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the returned View is this layout's root even when
    // a parent is supplied.
    View root = inflater.inflate(R.layout.ai_view_float_call_trans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiViewFloatCallTransBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order and stop at the first null, leaving id holding the failing ID.
    // For example, it holds R.id.iv_top when cl_top_bar and iv_close exist but iv_top does not.
    missingId: {
      id = R.id.cl_top_bar;
      ConstraintLayout clTopBar = ViewBindings.findChildViewById(rootView, id);
      if (clTopBar == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_top;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      id = R.id.rv_content;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout for this cast to succeed.
      return new AiViewFloatCallTransBinding((LinearLayout) rootView, clTopBar, ivClose, ivTop,
          rvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
