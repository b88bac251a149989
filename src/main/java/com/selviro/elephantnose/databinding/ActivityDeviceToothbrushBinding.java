/*
 * Binds the eighteen required child views of the activity_device_toothbrush layout, including the
 * tv30S, tv60S and tv90S text views and the view30S, view60S and view90S views, to non-null
 * fields. Both inflate methods inflate the layout and pass the root to bind, which looks up each
 * id in turn and calls the private constructor only when all of them are found. The first missing
 * id ends binding with a NullPointerException that carries that id's resource name.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

public final class ActivityDeviceToothbrushBinding implements ViewBinding {
  /**
   * Root of the layout, exposed as ConstraintLayout through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names follow the ids with digits kept as their own word, so R.id.tv_30_s becomes tv30S
   * and R.id.view_state becomes viewState.
   */
  @NonNull
  public final FrameLayout flModeBg;

  @NonNull
  public final ImageView ivDevice;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final ImageView ivTypeList;

  @NonNull
  public final LinearLayout llCleanMode;

  @NonNull
  public final LinearLayout llSensitiveMode;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tv30S;

  @NonNull
  public final TextView tv60S;

  @NonNull
  public final TextView tv90S;

  @NonNull
  public final TextView tvBattery;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvState;

  /**
   * Declared as plain View, so any element type under view_30_s binds without a cast failure; the
   * same holds for view60S, view90S and viewState.
   */
  @NonNull
  public final View view30S;

  @NonNull
  public final View view60S;

  @NonNull
  public final View view90S;

  @NonNull
  public final View viewState;

  /**
   * Private; bind is the only caller and supplies eighteen views it has checked for null, in field
   * order.
   */
  private ActivityDeviceToothbrushBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flModeBg, @NonNull ImageView ivDevice, @NonNull ImageView ivEdit,
      @NonNull ImageView ivSettings, @NonNull ImageView ivTypeList,
      @NonNull LinearLayout llCleanMode, @NonNull LinearLayout llSensitiveMode,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tv30S, @NonNull TextView tv60S,
      @NonNull TextView tv90S, @NonNull TextView tvBattery, @NonNull TextView tvDeviceName,
      @NonNull TextView tvState, @NonNull View view30S, @NonNull View view60S,
      @NonNull View view90S, @NonNull View viewState) {
    this.rootView = rootView;
    this.flModeBg = flModeBg;
    this.ivDevice = ivDevice;
    this.ivEdit = ivEdit;
    this.ivSettings = ivSettings;
    this.ivTypeList = ivTypeList;
    this.llCleanMode = llCleanMode;
    this.llSensitiveMode = llSensitiveMode;
    this.titleBar = titleBar;
    this.tv30S = tv30S;
    this.tv60S = tv60S;
    this.tv90S = tv90S;
    this.tvBattery = tvBattery;
    this.tvDeviceName = tvDeviceName;
    this.tvState = tvState;
    this.view30S = view30S;
    this.view60S = view60S;
    this.view90S = view90S;
    this.viewState = viewState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceToothbrushBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no layout params from a container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceToothbrushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root, not the parent; with
    // attachToParent true the root is added afterwards, and a null parent then throws from
    // addView.
    View root = inflater.inflate(R.layout.activity_device_toothbrush, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceToothbrushBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Only the first missing id is reported: if fl_mode_bg and view_state are both absent, the
    // message names fl_mode_bg.
    missingId: {
      id = R.id.fl_mode_bg;
      // Searches below rootView, not rootView itself, and returns null for a root that is not a
      // ViewGroup, so binding then fails on this first id.
      FrameLayout flModeBg = ViewBindings.findChildViewById(rootView, id);
      if (flModeBg == null) {
        break missingId;
      }

      id = R.id.iv_device;
      ImageView ivDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivDevice == null) {
        break missingId;
      }

      id = R.id.iv_edit;
      ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.iv_settings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.iv_type_list;
      ImageView ivTypeList = ViewBindings.findChildViewById(rootView, id);
      if (ivTypeList == null) {
        break missingId;
      }

      id = R.id.ll_clean_mode;
      LinearLayout llCleanMode = ViewBindings.findChildViewById(rootView, id);
      if (llCleanMode == null) {
        break missingId;
      }

      id = R.id.ll_sensitive_mode;
      LinearLayout llSensitiveMode = ViewBindings.findChildViewById(rootView, id);
      if (llSensitiveMode == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_30_s;
      TextView tv30S = ViewBindings.findChildViewById(rootView, id);
      if (tv30S == null) {
        break missingId;
      }

      id = R.id.tv_60_s;
      TextView tv60S = ViewBindings.findChildViewById(rootView, id);
      if (tv60S == null) {
        break missingId;
      }

      id = R.id.tv_90_s;
      TextView tv90S = ViewBindings.findChildViewById(rootView, id);
      if (tv90S == null) {
        break missingId;
      }

      id = R.id.tv_battery;
      TextView tvBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.view_30_s;
      View view30S = ViewBindings.findChildViewById(rootView, id);
      if (view30S == null) {
        break missingId;
      }

      id = R.id.view_60_s;
      View view60S = ViewBindings.findChildViewById(rootView, id);
      if (view60S == null) {
        break missingId;
      }

      id = R.id.view_90_s;
      View view90S = ViewBindings.findChildViewById(rootView, id);
      if (view90S == null) {
        break missingId;
      }

      id = R.id.view_state;
      View viewState = ViewBindings.findChildViewById(rootView, id);
      if (viewState == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view.
      return new ActivityDeviceToothbrushBinding((ConstraintLayout) rootView, flModeBg, ivDevice,
          ivEdit, ivSettings, ivTypeList, llCleanMode, llSensitiveMode, titleBar, tv30S, tv60S,
          tv90S, tvBattery, tvDeviceName, tvState, view30S, view60S, view90S, viewState);
    }
    // Resolves the failed id to a package:id/entry name so the message names the element, for
    // example one ending in id/tv_battery.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
