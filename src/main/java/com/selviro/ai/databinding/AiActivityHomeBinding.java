/*
 * Turns the ai_activity_home layout into a holder of typed child views. The three-argument inflate
 * builds the view tree and hands its root to bind, and the one-argument form forwards to it with
 * no parent. bind finds four children by ID in a fixed order, then calls the private constructor.
 * Every field is final and set once, so pointing at another view tree needs a new binding.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_home layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final LinearLayout llTab;

  @NonNull
  public final TextView tvTabAi;

  @NonNull
  public final TextView tvTabDiscover;

  private AiActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flContent,
      @NonNull LinearLayout llTab, @NonNull TextView tvTabAi, @NonNull TextView tvTabDiscover) {
    this.rootView = rootView;
    this.flContent = flContent;
    this.llTab = llTab;
    this.tvTabAi = tvTabAi;
    this.tvTabDiscover = tvTabDiscover;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and the root is added by hand below, so parent only
    // supplies layout params. When attachToParent is true, parent must be non-null or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.ai_activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.ll_tab;
      LinearLayout llTab = ViewBindings.findChildViewById(rootView, id);
      if (llTab == null) {
        break missingId;
      }

      id = R.id.tv_tab_ai;
      TextView tvTabAi = ViewBindings.findChildViewById(rootView, id);
      if (tvTabAi == null) {
        break missingId;
      }

      id = R.id.tv_tab_discover;
      TextView tvTabDiscover = ViewBindings.findChildViewById(rootView, id);
      if (tvTabDiscover == null) {
        break missingId;
      }

      return new AiActivityHomeBinding((LinearLayout) rootView, flContent, llTab, tvTabAi,
          tvTabDiscover);
    }
    // id still holds the ID whose lookup came back null, because each step assigns it before
    // searching. For example, if fl_content and ll_tab are found but tv_tab_ai is not, the message
    // ends with the full resource name of tv_tab_ai, in the form package:id/tv_tab_ai.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
