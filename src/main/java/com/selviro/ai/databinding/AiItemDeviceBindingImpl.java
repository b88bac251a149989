/*
 * Keeps two text views of a device row in step with a bound item through data binding. Setting the
 * variable, directly or through setVariable, stores the item, marks a dirty bit and requests a
 * rebind. executeBindings later snapshots and clears the bits under the object's lock, reads the
 * item's name and MAC address, and writes them into the text views. Flag 0x2 means a full refresh,
 * and flag 0x1 means the item changed.
 */
package com.selviro.ai.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selviro.ai.BR;

public class AiItemDeviceBindingImpl extends AiItemDeviceBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public AiItemDeviceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's three bound views into an array indexed by their
        // binding slots, using no include or extra ID tables, since both are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AiItemDeviceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields this binding tracks, which matches
        // onFieldChange ignoring all field changes.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The views were located by their marker tags; clearing those tags once the views sit in
        // fields leaves the tag free for other uses.
        this.clDevice.setTag(null);
        this.tvDeviceName.setTag(null);
        this.tvMac.setTag(null);
        setRootTag(root);
        // Forces the first binding pass, so the text views get set even if no item is ever
        // supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any earlier bits with the full-refresh flag, which executeBindings
                // treats the same way as an item change.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.deviceInfo == variableId) {
            setDeviceInfo((com.selviro.ai.data.DeviceListItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDeviceInfo(@Nullable com.selviro.ai.data.DeviceListItem DeviceInfo) {
        // The field is written before the flag is set under the lock, so the rebind that follows
        // reads the new item.
        this.mDeviceInfo = DeviceInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.deviceInfo);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no observable fields are registered for this layout.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags together means a change made during this pass sets a new
        // bit and schedules another rebind rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String deviceInfoMac = null;
        java.lang.String deviceInfoDeviceName = null;
        com.selviro.ai.data.DeviceListItem deviceInfo = mDeviceInfo;

        // Mask 0x3 covers both flags, so both a full refresh and an item change reread the item.
        // If the item is null, both strings stay null and the two text views are cleared.
        if ((dirtyFlags & 0x3L) != 0) {
                if (deviceInfo != null) {
                    // read deviceInfo.mac
                    deviceInfoMac = deviceInfo.getMac();
                    // read deviceInfo.deviceName
                    deviceInfoDeviceName = deviceInfo.getDeviceName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDeviceName, deviceInfoDeviceName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMac, deviceInfoMac);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): deviceInfo
        flag 1 (0x2L): null
    flag mapping end*/
}
