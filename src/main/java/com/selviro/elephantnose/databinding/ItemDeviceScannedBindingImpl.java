/*
 * Shows a DeviceListItem in the scanned-device row by copying its image resource, mac and name
 * into three views; connection state is not read here. setDeviceInfo and invalidateAll set bits in
 * mDirtyFlags and request a rebind. executeBindings then takes the bits under the lock, reads the
 * item once and writes every view.
 */
package com.selviro.elephantnose.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemDeviceScannedBindingImpl extends ItemDeviceScannedBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemDeviceScannedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root 0, icon 1, name 2 and mac 3, matching the casts in the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemDeviceScannedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Each captured view's tag is cleared once it has been mapped; setRootTag then links the
        // root to this binding.
        this.ivDeviceIcon.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDeviceMac.setTag(null);
        this.tvDeviceName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone forces a full pass, and assigning it replaces the all-ones starting
                // value; the constructor calls this, so the first pass always runs.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a change has not yet been applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the only variable here; other ids return false and change nothing.
        if (1 == variableId) {
            setDeviceInfo((com.selviro.elephantnose.data.DeviceListItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDeviceInfo(@Nullable com.selviro.elephantnose.data.DeviceListItem DeviceInfo) {
        this.mDeviceInfo = DeviceInfo;
        synchronized(this) {
            // OR keeps a pending invalidate bit: 0x2 | 0x1 gives 0x3, which still triggers a
            // single pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so bits set during the pass stay for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int deviceInfoIvDeviceAndroidDimenIc_device_connectedAndroidDimenIc_device_disconnected = 0;
        java.lang.String deviceInfoMac = null;
        com.selviro.elephantnose.data.DeviceListItem deviceInfo = mDeviceInfo;
        java.lang.String deviceInfoDeviceName = null;

        // Bits 0x1 and 0x2 both lead to the same full refresh.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item the icon gets resource id 0 and both texts get null below.
                if (deviceInfo != null) {
                    // read deviceInfo.productImageResId
                    deviceInfoIvDeviceAndroidDimenIc_device_connectedAndroidDimenIc_device_disconnected = deviceInfo.getProductImageResId();
                    // read deviceInfo.mac
                    deviceInfoMac = deviceInfo.getMac();
                    // read deviceInfo.deviceName
                    deviceInfoDeviceName = deviceInfo.getDeviceName();
                }
        }
        // All three views are written in the same pass, so the row shows fields of one item.
        if ((dirtyFlags & 0x3L) != 0) {

            this.ivDeviceIcon.setImageResource(deviceInfoIvDeviceAndroidDimenIc_device_connectedAndroidDimenIc_device_disconnected);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDeviceMac, deviceInfoMac);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDeviceName, deviceInfoDeviceName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): deviceInfo
        flag 1 (0x2L): null
    flag mapping end*/
}
