/*
 * Binds the eight required child views of the activity_device_list layout, among them a
 * RecyclerView and an add button, to non-null fields. inflate builds the view tree and hands it to
 * bind, and bind can also be called directly on an existing tree. Lookups stop at the first
 * missing id, which is reported by name in a NullPointerException, so a returned binding has every
 * field set.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

public final class ActivityDeviceListBinding implements ViewBinding {
  /**
   * Layout root, returned by getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields map to ids by snake case, such as btAddDevice from R.id.bt_add_device and rvDeviceList
   * from R.id.rv_device_list.
   */
  @NonNull
  public final Button btAddDevice;

  @NonNull
  public final ConstraintLayout deviceListContainer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivNoDevice;

  @NonNull
  public final RecyclerView rvDeviceList;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvClaw;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after all eight lookups have returned non-null.
   */
  private ActivityDeviceListBinding(@NonNull ConstraintLayout rootView, @NonNull Button btAddDevice,
      @NonNull ConstraintLayout deviceListContainer, @NonNull ImageView ivBack,
      @NonNull ImageView ivNoDevice, @NonNull RecyclerView rvDeviceList,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvClaw, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btAddDevice = btAddDevice;
    this.deviceListContainer = deviceListContainer;
    this.ivBack = ivBack;
    this.ivNoDevice = ivNoDevice;
    this.rvDeviceList = rvDeviceList;
    this.titleBar = titleBar;
    this.tvClaw = tvClaw;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done separately so bind receives
    // this layout's root instead of the parent, and attachToParent true with a null parent throws
    // from addView.
    View root = inflater.inflate(R.layout.activity_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Order matters for reporting: with bt_add_device and tv_claw both missing, the message names
    // bt_add_device.
    missingId: {
      id = R.id.bt_add_device;
      Button btAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (btAddDevice == null) {
        break missingId;
      }

      id = R.id.device_list_container;
      ConstraintLayout deviceListContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceListContainer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_no_device;
      ImageView ivNoDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivNoDevice == null) {
        break missingId;
      }

      id = R.id.rv_device_list;
      // The element under rv_device_list must be a RecyclerView, since the generic lookup result
      // is cast on assignment.
      RecyclerView rvDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceList == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_claw;
      TextView tvClaw = ViewBindings.findChildViewById(rootView, id);
      if (tvClaw == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityDeviceListBinding((ConstraintLayout) rootView, btAddDevice,
          deviceListContainer, ivBack, ivNoDevice, rvDeviceList, titleBar, tvClaw, tvTitle);
    }
    // Reached only through a break; id still holds the lookup that failed, resolved to its
    // package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
