/*
 * Binds a Product to the item_device_type views. setProduct or setVariable sets a dirty bit and
 * requests a rebind, and executeBindings later copies the product's name into tvDeviceName and its
 * image resource into ivDevice. A long of dirty flags, guarded by synchronizing on the instance,
 * records what changed between the request and the rebind.
 */
package com.selviro.elephantnose.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selviro.elephantnose.R;

public class ItemDeviceTypeBindingImpl extends ItemDeviceTypeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no binding expression get fixed slots 3 to 5 in the six-slot
        // bindings array; slots 0 to 2 hold the root, ivDevice and tvDeviceName.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_device_type, 3);
        sViewsWithIds.put(R.id.iv_arrow, 4);
        sViewsWithIds.put(R.id.view_line, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemDeviceTypeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    /**
     * These indices must match the slots fixed by sViewsWithIds and by the layout's bound views,
     * or the wrong view is cast into a field.
     */
    private ItemDeviceTypeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[5]
            );
        // Clears the tags on the views that carry binding expressions once they have been mapped
        // into the array.
        this.ivDevice.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDeviceName.setTag(null);
        setRootTag(root);
        // The dirty field starts with every bit set; invalidateAll replaces that with 0x2 and
        // requests the first rebind, so every view is filled once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because bit 0x2 alone already forces every binding,
                // since executeBindings tests the mask 0x3.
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
        // 2 is the variable id for product; any other id returns false, telling the caller no
        // variable here was set.
        if (2 == variableId) {
            setProduct((com.selviro.elephantnose.constant.Product) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProduct(@Nullable com.selviro.elephantnose.constant.Product Product) {
        this.mProduct = Product;
        synchronized(this) {
            // Bit 0x1 marks the product as changed; notifyPropertyChanged(2) then informs
            // observers of this binding.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, matching the local field count of 0 passed to the
        // constructor.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a change made during binding sets fresh
        // bits and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String productProductName = null;
        int productProductOverallImage = 0;
        com.selviro.elephantnose.constant.Product product = mProduct;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null product the name stays null and the image resource id stays 0, so
                // both views are reset; e.g. setProduct(null) sets 0x1, then text null and
                // setImageResource(0).
                if (product != null) {
                    // read product.productName
                    productProductName = product.getProductName();
                    // read product.productOverallImage
                    productProductOverallImage = product.getProductOverallImage();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.ivDevice.setImageResource(productProductOverallImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDeviceName, productProductName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): product
        flag 1 (0x2L): null
    flag mapping end*/
}
