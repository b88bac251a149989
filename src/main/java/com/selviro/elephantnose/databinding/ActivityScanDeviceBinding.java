/*
 * View binding for the scan-device layout. bind finds a back image, a PAG animation view and a
 * RecyclerView by id in that order and wraps them with the ConstraintLayout root. Both inflate
 * overloads inflate the layout and delegate to bind. Any missing view ends the lookup at that id
 * and throws a NullPointerException that names it.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.libpag.PAGView;

import com.selviro.elephantnose.R;

/**
 * Binding for R.layout.activity_scan_device: scan animation and the found devices.
 */
public final class ActivityScanDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  /**
   * Although the field name starts with iv, it is typed as PAGView, so callers get the animation
   * view's own methods rather than ImageView ones.
   */
  @NonNull
  public final PAGView ivScanDevice;

  @NonNull
  public final RecyclerView rvScanDeviceList;

  private ActivityScanDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack, @NonNull PAGView ivScanDevice, @NonNull RecyclerView rvScanDeviceList) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivScanDevice = ivScanDevice;
    this.rvScanDeviceList = rvScanDeviceList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view afterwards when asked; attachToParent true therefore
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_scan_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanDeviceBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding the missing view's id.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_scan_device;
      PAGView ivScanDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivScanDevice == null) {
        break missingId;
      }

      id = R.id.rv_scan_device_list;
      RecyclerView rvScanDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rvScanDeviceList == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout.
      return new ActivityScanDeviceBinding((ConstraintLayout) rootView, ivBack, ivScanDevice, rvScanDeviceList);
    }
    // Runs only after a break and converts the id into its resource name for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
