/*
 * Renders one DeviceListItem into the device row: each binding pass reads the item's image
 * resource, mac, name and connection state, then sets the icon, both texts, two text colors and
 * the inner container's background. All state flows through one dirty-flag word. setDeviceInfo and
 * invalidateAll set bits and request a rebind, and executeBindings takes and clears those bits
 * under the object lock before touching any view. Construction maps the layout's five views into
 * an array, keeps the ones it needs and marks everything dirty, so the first pass always draws the
 * row.
 */
package com.selviro.elephantnose.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selviro.elephantnose.R;

public class ItemDeviceBindingImpl extends ItemDeviceBinding {

    /**
     * Null tells mapBindings there are no included layouts and no extra id-only views to collect.
     */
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
    /**
     * Inner container whose background follows the connection state; it has no public field, so
     * only executeBindings writes to it.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public ItemDeviceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a five-slot array from the root's views; the private constructor
        // relies on that slot order when it casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemDeviceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 2, 4 and 3 are the image, mac text and name text; a local field count of 0 means
        // no observable fields are watched, which is why onFieldChange returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Each captured view's tag is cleared once it has been mapped.
        this.ivDevice.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.tvDeviceMac.setTag(null);
        this.tvDeviceName.setTag(null);
        // Links the root to this binding so a later lookup on the same view finds this instance.
        setRootTag(root);
        // Called last, so the first pass happens only after every field is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 alone forces a full pass, and it also replaces the
                // all-ones starting value of the field.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the only variable in this layout; any other id returns false and leaves state
        // untouched.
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
        // Written before the flag, so the pass this triggers reads the new item.
        this.mDeviceInfo = DeviceInfo;
        synchronized(this) {
            // Example: right after construction the flags are 0x2; this OR makes them 0x3, the
            // next pass sees a bit of 0x3 set and redraws once.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners that property 1 changed, the same id setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever requires a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a setDeviceInfo arriving mid-pass sets fresh
        // bits that survive for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable androidxAppCompatResourcesGetDrawableMboundView1AndroidContentContextObjectDeviceConnected = null;
        java.lang.String deviceInfoMac = null;
        int deviceInfoIsConnectedTvDeviceMacAndroidColorTextSecondColorTvDeviceMacAndroidColorTextThirdColor = 0;
        java.lang.String deviceInfoDeviceName = null;
        int intColorTextDarkTextThirdColor = 0;
        int deviceInfoIsConnectedIvDeviceAndroidDimenIc_device_connectedAndroidDimenIc_device_disconnected = 0;
        com.selviro.elephantnose.data.DeviceListItem deviceInfo = mDeviceInfo;
        int drawableBgDeviceConnectedDrawableBgDeviceDisconnected = 0;
        boolean deviceInfoIsConnected = false;

        // Either the item changed (0x1) or everything was invalidated (0x2); both recompute every
        // value.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item each value keeps its default: resource id 0, null texts and
                // isConnected false, which then selects the disconnected colors and background.
                if (deviceInfo != null) {
                    // read deviceInfo.productImageResId
                    deviceInfoIsConnectedIvDeviceAndroidDimenIc_device_connectedAndroidDimenIc_device_disconnected = deviceInfo.getProductImageResId();
                    // read deviceInfo.mac
                    deviceInfoMac = deviceInfo.getMac();
                    // read deviceInfo.isConnected
                    deviceInfoIsConnected = deviceInfo.isConnected();
                    // read deviceInfo.deviceName
                    deviceInfoDeviceName = deviceInfo.getDeviceName();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(deviceInfoIsConnected) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x40L;
                }
            }


                // read deviceInfo.isConnected ? @color/text_color_dark : @color/text_third_color
                intColorTextDarkTextThirdColor = ((deviceInfoIsConnected) ? (getColorFromResource(tvDeviceName, R.color.text_color_dark)) : (getColorFromResource(tvDeviceName, R.color.text_third_color)));
                // read deviceInfo.isConnected ? @color/text_second_color : @color/text_third_color
                deviceInfoIsConnectedTvDeviceMacAndroidColorTextSecondColorTvDeviceMacAndroidColorTextThirdColor = ((deviceInfoIsConnected) ? (getColorFromResource(tvDeviceMac, R.color.text_second_color)) : (getColorFromResource(tvDeviceMac, R.color.text_third_color)));
                // read deviceInfo.isConnected ? @drawable/bg_device_connected : @drawable/bg_device_disconnected
                drawableBgDeviceConnectedDrawableBgDeviceDisconnected = ((deviceInfoIsConnected) ? (R.drawable.bg_device_connected) : (R.drawable.bg_device_disconnected));
            if ((dirtyFlags & 0x3L) != 0) {
                if(deviceInfoIsConnected) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read the background drawable for the chosen resource
                androidxAppCompatResourcesGetDrawableMboundView1AndroidContentContextObjectDeviceConnected = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView1.getContext(), drawableBgDeviceConnectedDrawableBgDeviceDisconnected);
        }
        // Worked case: isConnected true gives text_color_dark for the name, text_second_color for
        // the mac and bg_device_connected behind the row; false gives text_third_color for both
        // texts and bg_device_disconnected.
        if ((dirtyFlags & 0x3L) != 0) {

            this.ivDevice.setImageResource(deviceInfoIsConnectedIvDeviceAndroidDimenIc_device_connectedAndroidDimenIc_device_disconnected);
            // The drawable was resolved through AppCompatResources with the container's own
            // context.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, androidxAppCompatResourcesGetDrawableMboundView1AndroidContentContextObjectDeviceConnected);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDeviceMac, deviceInfoMac);
            this.tvDeviceMac.setTextColor(deviceInfoIsConnectedTvDeviceMacAndroidColorTextSecondColorTvDeviceMacAndroidColorTextThirdColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDeviceName, deviceInfoDeviceName);
            this.tvDeviceName.setTextColor(intColorTextDarkTextThirdColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): deviceInfo
        flag 1 (0x2L): null
    flag mapping end*/
}
