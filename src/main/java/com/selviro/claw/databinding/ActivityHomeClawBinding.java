/*
 * Binds the Home Claw host layout, whose FrameLayout root is itself the fragment container, so no
 * child lookups are needed.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selviro.claw.R;

/**
 * Home Claw 宿主。
 * 与 {@code R.layout.activity_home_claw} 对应。
 */
public final class ActivityHomeClawBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    /** 即根布局本身 */
    @NonNull
    public final FrameLayout fragmentClaw;

    /**
     * When built by bind, both arguments are the same view object.
     */
    private ActivityHomeClawBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fragmentClaw) {
        this.rootView = rootView;
        this.fragmentClaw = fragmentClaw;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHomeClawBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHomeClawBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent supplies layout params only; attaching with attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_home_claw, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHomeClawBinding bind(@NonNull View rootView) {
        // Without child lookups, this check is the only thing that rejects a null root before it
        // is stored.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root is passed twice: once as the getRoot view and once as fragmentClaw.
        return new ActivityHomeClawBinding((FrameLayout) rootView, (FrameLayout) rootView);
    }
}
