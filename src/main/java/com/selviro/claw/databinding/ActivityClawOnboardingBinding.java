/*
 * Gives the onboarding screen typed access to a ViewPager2, an indicator layout, a bottom layout,
 * a back ImageView, two TextViews and its FrameLayout root. The inflate overloads inflate the
 * layout and call bind. bind looks up six children by ID and takes onboardingRoot from the root
 * itself; if any lookup fails, it throws naming the missing ID.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.selviro.claw.R;

public final class ActivityClawOnboardingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final LinearLayout indicatorLayout;

  @NonNull
  public final ImageView ivBack;

  /**
   * Always the same object as rootView, because bind casts the root rather than searching for it.
   */
  @NonNull
  public final FrameLayout onboardingRoot;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvPrevious;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityClawOnboardingBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull LinearLayout indicatorLayout,
      @NonNull ImageView ivBack, @NonNull FrameLayout onboardingRoot, @NonNull TextView tvNext,
      @NonNull TextView tvPrevious, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.indicatorLayout = indicatorLayout;
    this.ivBack = ivBack;
    this.onboardingRoot = onboardingRoot;
    this.tvNext = tvNext;
    this.tvPrevious = tvPrevious;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClawOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent layout params; the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout params here; attaching is left to the check below so it
    // happens once.
    View root = inflater.inflate(R.layout.activity_claw_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClawOnboardingBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so the throw below reports the first missing view in this
    // order.
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.indicatorLayout;
      LinearLayout indicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLayout == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // Taken by casting the root instead of by lookup, since findChildViewById searches only the
      // root's descendants. No ID check covers this field, and a non-FrameLayout root throws
      // ClassCastException here.
      FrameLayout onboardingRoot = (FrameLayout) rootView;

      id = R.id.tvNext;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tvPrevious;
      TextView tvPrevious = ViewBindings.findChildViewById(rootView, id);
      if (tvPrevious == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView and onboardingRoot are passed as the same object, so both fields refer to one
      // view.
      return new ActivityClawOnboardingBinding((FrameLayout) rootView, bottomLayout,
          indicatorLayout, ivBack, onboardingRoot, tvNext, tvPrevious, viewPager);
    }
    // getResourceName gives the readable resource name of the missing id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
