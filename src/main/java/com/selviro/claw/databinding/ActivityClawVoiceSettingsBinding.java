/*
 * Binds the voice settings panel: a LinearLayout root holding a session form container and reset
 * and save buttons. inflate builds the panel from its layout and calls bind. bind finds the form,
 * the reset button and the save button in that order and constructs the binding only when all
 * three exist.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

/**
 * 爪爪语音会话中的「设置」面板（表单与保存/重置按钮）。
 */
public final class ActivityClawVoiceSettingsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Container for the form fields; its children get no fields of their own in this binding.
     */
    @NonNull
    public final LinearLayout sessionForm;

    @NonNull
    public final Button sessionReset;

    @NonNull
    public final Button sessionSave;

    private ActivityClawVoiceSettingsBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout sessionForm,
            @NonNull Button sessionReset,
            @NonNull Button sessionSave) {
        this.rootView = rootView;
        this.sessionForm = sessionForm;
        this.sessionReset = sessionReset;
        this.sessionSave = sessionSave;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityClawVoiceSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityClawVoiceSettingsBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the inflater only borrows the parent's layout params;
        // the optional addView then attaches the root and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_claw_voice_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityClawVoiceSettingsBinding bind(@NonNull View rootView) {
        int id;
        // Each break exits the labelled block with id set to the missing view, for example
        // R.id.sessionReset when the form exists but no reset button does.
        missingId: {
        id = R.id.sessionForm;
        LinearLayout sessionForm = ViewBindings.findChildViewById(rootView, id);
        if (sessionForm == null) {
            break missingId;
        }
        id = R.id.sessionReset;
        Button sessionReset = ViewBindings.findChildViewById(rootView, id);
        if (sessionReset == null) {
            break missingId;
        }
        id = R.id.sessionSave;
        Button sessionSave = ViewBindings.findChildViewById(rootView, id);
        if (sessionSave == null) {
            break missingId;
        }
        // The cast assumes the root is a LinearLayout, matching getRoot's return type.
        return new ActivityClawVoiceSettingsBinding(
                (LinearLayout) rootView, sessionForm, sessionReset, sessionSave);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
