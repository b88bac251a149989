/*
 * Maps three layout resources to their binding classes in two steps: INTERNAL_LAYOUT_ID_LOOKUP
 * turns a resource id into a local id 1..3, then getDataBinder checks the root view's tag before
 * building the binding. getLayoutId goes the other way, from tag text to resource id, and
 * convertBrIdToString names the variable ids also found in BR.
 */
package com.selviro.elephantnose;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selviro.elephantnose.databinding.ItemDeviceBindingImpl;
import com.selviro.elephantnose.databinding.ItemDeviceScannedBindingImpl;
import com.selviro.elephantnose.databinding.ItemDeviceTypeBindingImpl;

import java.util.HashMap;

/**
 * Resolves the host's data-bound layout ids to their bindings; null for other layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get yields 0 for an absent key, which
   * getDataBinder treats as no match.
   */
  private static final int LAYOUT_ITEMDEVICE = 1;

  private static final int LAYOUT_ITEMDEVICESCANNED = 2;

  private static final int LAYOUT_ITEMDEVICETYPE = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_device, LAYOUT_ITEMDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_device_scanned, LAYOUT_ITEMDEVICESCANNED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_device_type, LAYOUT_ITEMDEVICETYPE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An id not in the table gets 0 here and the method returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view bound as one of these layouts must carry its layout tag; an untagged root is an
      // error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMDEVICE: {
          // The tag must be exactly layout/item_device_0; any other tag throws instead of binding.
          if ("layout/item_device_0".equals(tag)) {
            return new ItemDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDEVICESCANNED: {
          if ("layout/item_device_scanned_0".equals(tag)) {
            return new ItemDeviceScannedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_scanned is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDEVICETYPE: {
          if ("layout/item_device_type_0".equals(tag)) {
            return new ItemDeviceTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_type is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No host layout has a multi-view binding.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag maps to 0, the same value a null tag gets.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for an id other than 0, 1 or 2.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static class InnerBrLookup {
    /**
     * Keys match the constants in BR, for example 1 gives deviceInfo.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "deviceInfo");
      sKeys.put(2, "product");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/item_device_0", R.layout.item_device);
      sKeys.put("layout/item_device_scanned_0", R.layout.item_device_scanned);
      sKeys.put("layout/item_device_type_0", R.layout.item_device_type);
    }
  }
}
