/*
 * Declares the data-binding base for the item_device_type layout. It holds the five views in
 * public final fields and keeps the bound Product in a bindable field. Its static inflate and bind
 * factories all resolve to that one layout resource. Subclasses supply setProduct, which stores
 * the product and schedules a rebind, while getProduct only reads the stored value back.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.Product;

public abstract class ItemDeviceTypeBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clDeviceType;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivDevice;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final View viewLine;

  /**
   * Written only by the subclass's setProduct, and null until a product is set.
   */
  @Bindable
  protected Product mProduct;

  /**
   * The int argument is the count of observable local fields handed to ViewDataBinding; the view
   * references are assigned once here and never change afterwards.
   */
  protected ItemDeviceTypeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clDeviceType, ImageView ivArrow, ImageView ivDevice, TextView tvDeviceName,
      View viewLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clDeviceType = clDeviceType;
    this.ivArrow = ivArrow;
    this.ivDevice = ivDevice;
    this.tvDeviceName = tvDeviceName;
    this.viewLine = viewLine;
  }

  public abstract void setProduct(@Nullable Product product);

  @Nullable
  public Product getProduct() {
    return mProduct;
  }

  /**
   * Uses the default binding component; root supplies layout parameters to the inflated view even
   * when attachToRoot is false.
   */
  @NonNull
  public static ItemDeviceTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDeviceTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDeviceTypeBinding>inflateInternal(inflater, R.layout.item_device_type, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container and is
   * not attached anywhere.
   */
  @NonNull
  public static ItemDeviceTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDeviceTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDeviceTypeBinding>inflateInternal(inflater, R.layout.item_device_type, null, false, component);
  }

  /**
   * Expects a view that was inflated from item_device_type, and casts the returned binding to this
   * type.
   */
  public static ItemDeviceTypeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDeviceTypeBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemDeviceTypeBinding)bind(component, view, R.layout.item_device_type);
  }
}
