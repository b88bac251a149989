/*
 * Wraps the voice conversation screen, whose layout exposes only its FrameLayout root, so bind
 * does no child lookups and the binding carries nothing but that root.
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
 * 爪爪语音会话，根布局为 {@link FrameLayout}（见 {@code activity_claw_voice_conversation.xml}）。
 */
public final class ActivityClawVoiceConversationBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    private ActivityClawVoiceConversationBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityClawVoiceConversationBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityClawVoiceConversationBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_claw_voice_conversation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityClawVoiceConversationBinding bind(@NonNull View rootView) {
        // With no id lookup that could fail first, this check is the only thing that stops a null
        // view from being stored as the root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the view passed in is not a FrameLayout.
        return new ActivityClawVoiceConversationBinding((FrameLayout) rootView);
    }
}
