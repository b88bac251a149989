/*
 * Binds the settings screen: a FrameLayout root with a colour dot view, a settings container and
 * row text, a push speech switch, and a reminder-notification row with its own switch, hint text
 * and sync status text. The inflate overloads create the tree from claw_activity_settings and pass
 * it to bind. bind resolves the eight children in field order and constructs the binding only when
 * every one is present; otherwise it throws, naming the first missing id.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

/**
 * 与 {@code claw_activity_settings.xml} 对应的 ViewBinding。
 */
public final class ClawActivitySettingsBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    /**
     * Typed as a plain View, so only generic View operations are available without a cast.
     */
    @NonNull
    public final View colorDot;

    @NonNull
    public final LinearLayout llClawSettings;

    /**
     * The binding neither reads nor sets the checked state of these switches; it only exposes
     * them.
     */
    @NonNull
    public final SwitchCompat pushSpeechEnabled;

    @NonNull
    public final SwitchCompat reminderNotificationsEnabled;

    @NonNull
    public final TextView reminderNotificationsHint;

    /**
     * Found by id like the others; the binding does not record which views sit inside this row.
     */
    @NonNull
    public final LinearLayout reminderNotificationsRow;

    @NonNull
    public final TextView reminderNotificationsSyncStatus;

    @NonNull
    public final TextView tvClawSettingsRow;

    private ClawActivitySettingsBinding(
            @NonNull FrameLayout rootView,
            @NonNull View colorDot,
            @NonNull LinearLayout llClawSettings,
            @NonNull SwitchCompat pushSpeechEnabled,
            @NonNull SwitchCompat reminderNotificationsEnabled,
            @NonNull TextView reminderNotificationsHint,
            @NonNull LinearLayout reminderNotificationsRow,
            @NonNull TextView reminderNotificationsSyncStatus,
            @NonNull TextView tvClawSettingsRow
    ) {
        this.rootView = rootView;
        this.colorDot = colorDot;
        this.llClawSettings = llClawSettings;
        this.pushSpeechEnabled = pushSpeechEnabled;
        this.reminderNotificationsEnabled = reminderNotificationsEnabled;
        this.reminderNotificationsHint = reminderNotificationsHint;
        this.reminderNotificationsRow = reminderNotificationsRow;
        this.reminderNotificationsSyncStatus = reminderNotificationsSyncStatus;
        this.tvClawSettingsRow = tvClawSettingsRow;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ClawActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClawActivitySettingsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only for layout params; the addView below attaches the root when
        // requested and throws if parent is null.
        View root = inflater.inflate(R.layout.claw_activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClawActivitySettingsBinding bind(@NonNull View rootView) {
        // Unlike the other bindings, id is initialised at its declaration, so the first lookup
        // uses it directly; the labelled-break behaviour is otherwise the same.
        int id = R.id.colorDot;
        missingId: {
        View colorDot = ViewBindings.findChildViewById(rootView, id);
        if (colorDot == null) {
            // Breaking here leaves id at R.id.colorDot for the error message.
            break missingId;
        }
        id = R.id.ll_claw_settings;
        LinearLayout llClawSettings = ViewBindings.findChildViewById(rootView, id);
        if (llClawSettings == null) {
            break missingId;
        }
        id = R.id.pushSpeechEnabled;
        SwitchCompat pushSpeechEnabled = ViewBindings.findChildViewById(rootView, id);
        if (pushSpeechEnabled == null) {
            break missingId;
        }
        id = R.id.reminderNotificationsEnabled;
        SwitchCompat reminderNotificationsEnabled = ViewBindings.findChildViewById(rootView, id);
        if (reminderNotificationsEnabled == null) {
            break missingId;
        }
        id = R.id.reminderNotificationsHint;
        TextView reminderNotificationsHint = ViewBindings.findChildViewById(rootView, id);
        if (reminderNotificationsHint == null) {
            break missingId;
        }
        id = R.id.reminderNotificationsRow;
        LinearLayout reminderNotificationsRow = ViewBindings.findChildViewById(rootView, id);
        if (reminderNotificationsRow == null) {
            break missingId;
        }
        id = R.id.reminderNotificationsSyncStatus;
        TextView reminderNotificationsSyncStatus = ViewBindings.findChildViewById(rootView, id);
        if (reminderNotificationsSyncStatus == null) {
            break missingId;
        }
        id = R.id.tvClawSettingsRow;
        TextView tvClawSettingsRow = ViewBindings.findChildViewById(rootView, id);
        if (tvClawSettingsRow == null) {
            break missingId;
        }
        // Reached only when all eight lookups returned views; the cast requires a FrameLayout
        // root.
        return new ClawActivitySettingsBinding(
                (FrameLayout) rootView,
                colorDot,
                llClawSettings,
                pushSpeechEnabled,
                reminderNotificationsEnabled,
                reminderNotificationsHint,
                reminderNotificationsRow,
                reminderNotificationsSyncStatus,
                tvClawSettingsRow
        );
        }
        // If reminderNotificationsHint is missing but colorDot through
        // reminderNotificationsEnabled exist, four lookups succeed, the fifth breaks, and the
        // exception names reminderNotificationsHint's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
