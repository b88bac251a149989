/*
 * Declares the data-bound scanned-device row: fields for an icon, a name text and a mac text, plus
 * one bindable DeviceListItem that a subclass renders. Every static factory resolves against
 * R.layout.item_device_scanned. The non-deprecated overloads fill in DataBindingUtil's default
 * component and forward to the deprecated ones, which use ViewDataBinding's shared inflateInternal
 * and bind. Changing the item goes through the abstract setDeviceInfo, which lets the concrete
 * class flag itself dirty and schedule a rebind.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.data.DeviceListItem;

public abstract class ItemDeviceScannedBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivDeviceIcon;

  @NonNull
  public final TextView tvDeviceMac;

  @NonNull
  public final TextView tvDeviceName;

  /**
   * Holds the last item passed to setDeviceInfo; it may be null, and getDeviceInfo returns it
   * unchanged.
   */
  @Bindable
  protected DeviceListItem mDeviceInfo;

  /**
   * The views arrive already located by the subclass; _localFieldCount tells the base class how
   * many observable fields to track.
   */
  protected ItemDeviceScannedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivDeviceIcon, TextView tvDeviceMac, TextView tvDeviceName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDeviceIcon = ivDeviceIcon;
    this.tvDeviceMac = tvDeviceMac;
    this.tvDeviceName = tvDeviceName;
  }

  /**
   * Implementations store the value in mDeviceInfo and request a rebind.
   */
  public abstract void setDeviceInfo(@Nullable DeviceListItem deviceInfo);

  @Nullable
  public DeviceListItem getDeviceInfo() {
    return mDeviceInfo;
  }

  @NonNull
  public static ItemDeviceScannedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backwards compatibility
   * @deprecated Use
   * {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static ItemDeviceScannedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.item_device_scanned and returns the binding built for it; with
    // attachToRoot true the row is added to root.
    return ViewDataBinding.<ItemDeviceScannedBinding>inflateInternal(inflater, R.layout.item_device_scanned, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDeviceScannedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backwards compatibility
   * @deprecated Use
   * {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ItemDeviceScannedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the row carries no layout parameters from a container.
    return ViewDataBinding.<ItemDeviceScannedBinding>inflateInternal(inflater, R.layout.item_device_scanned, null, false, component);
  }

  @NonNull
  public static ItemDeviceScannedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backwards compatibility
   * @deprecated Use
   * {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ItemDeviceScannedBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from item_device_scanned and casts the base result to this
    // type.
    return (ItemDeviceScannedBinding)bind(component, view, R.layout.item_device_scanned);
  }
}
