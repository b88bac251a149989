/*
 * Binds the splash layout to its single image view, giving callers a typed reference after
 * inflating or after binding an existing view. inflate hands the new root to bind, which throws if
 * the image is absent.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * 启动页
   */
  @NonNull
  public final ImageView ivSplash;

  /**
   * Called only from bind, once the image view has been found.
   */
  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivSplash) {
    this.rootView = rootView;
    this.ivSplash = ivSplash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. The explicit addView keeps bind working on the layout
    // root rather than on parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id = R.id.iv_splash;
    ImageView ivSplash = ViewBindings.findChildViewById(rootView, id);
    if (ivSplash == null) {
      // iv_splash is the only required child, so its resource name is the only one this message
      // can carry.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // Throws ClassCastException if the layout root is not a ConstraintLayout.
    return new ActivitySplashBinding((ConstraintLayout) rootView, ivSplash);
  }
}
