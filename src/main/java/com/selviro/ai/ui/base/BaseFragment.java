/*
 * Fragment counterpart of BaseActivity without locale, orientation or registration handling:
 * getViewBinding receives the inflater and container, its root becomes the fragment view, and the
 * init hooks run from onViewCreated.
 */
package com.selviro.ai.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * Base of the AI fragments: inflates the binding in onCreateView and runs initView, initData and
 * initListener once the view exists.
 */
public abstract class BaseFragment<T extends ViewBinding> extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    protected T binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is returned for the framework to attach, so subclasses must inflate without
        // attaching to the container.
        binding = getViewBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks run each time the view is recreated, for example on return from the back
        // stack, with binding already set.
        initView();
        initData();
        initListener();
    }

    protected abstract T getViewBinding(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();
}
