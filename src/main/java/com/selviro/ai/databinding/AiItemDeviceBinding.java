package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selviro.ai.R;
import com.selviro.ai.data.DeviceListItem;

/**
 * Data-bound row for a device list entry. The subclass pushes the name and MAC of the
 * DeviceListItem variable into the two text views.
 */
public abstract class AiItemDeviceBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clDevice;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvMac;

  @Bindable
  protected DeviceListItem mDeviceInfo;

  protected AiItemDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clDevice, TextView tvDeviceName, TextView tvMac) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clDevice = clDevice;
    this.tvDeviceName = tvDeviceName;
    this.tvMac = tvMac;
  }

  /**
   * Setting the item schedules a rebind rather than updating views immediately. Null is accepted
   * and clears the bound values.
   */
  public abstract void setDeviceInfo(@Nullable DeviceListItem deviceInfo);

  @Nullable
  public DeviceListItem getDeviceInfo() {
    return mDeviceInfo;
  }

  @NonNull
  public static AiItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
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
  public static AiItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AiItemDeviceBinding>inflateInternal(inflater, R.layout.ai_item_device, root, attachToRoot, component);
  }

  @NonNull
  public static AiItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static AiItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AiItemDeviceBinding>inflateInternal(inflater, R.layout.ai_item_device, null, false, component);
  }

  @NonNull
  public static AiItemDeviceBinding bind(@NonNull View view) {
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
  public static AiItemDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    return (AiItemDeviceBinding)bind(component, view, R.layout.ai_item_device);
  }
}
