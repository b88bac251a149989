/*
 * Binds the authorization code-scanning screen: a ConstraintLayout root with a title bar, back and
 * flashlight icons, a CameraX PreviewView, a ViewfinderView overlay, and three texts for the
 * title, manual input and photo picking. The inflate overloads build the tree and delegate to
 * bind. bind resolves all eight children by id in declaration order and only then calls the
 * constructor. Any missing view aborts with a NullPointerException naming the first absent id.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.king.view.viewfinderview.ViewfinderView;
import com.selviro.claw.R;

/**
 * Common 授权页扫码：{@code claw_activity_auth.xml}。
 */
public final class ClawActivityAuthBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clTitleBar;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivFlashlight;

    /**
     * The binding only holds this preview view; nothing here starts a camera.
     */
    @NonNull
    public final PreviewView previewView;

    @NonNull
    public final TextView tvManualInput;

    @NonNull
    public final TextView tvPhotoPick;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final ViewfinderView viewfinderView;

    private ClawActivityAuthBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clTitleBar,
            @NonNull ImageView ivBack,
            @NonNull ImageView ivFlashlight,
            @NonNull PreviewView previewView,
            @NonNull TextView tvManualInput,
            @NonNull TextView tvPhotoPick,
            @NonNull TextView tvTitle,
            @NonNull ViewfinderView viewfinderView
    ) {
        this.rootView = rootView;
        this.clTitleBar = clTitleBar;
        this.ivBack = ivBack;
        this.ivFlashlight = ivFlashlight;
        this.previewView = previewView;
        this.tvManualInput = tvManualInput;
        this.tvPhotoPick = tvPhotoPick;
        this.tvTitle = tvTitle;
        this.viewfinderView = viewfinderView;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ClawActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClawActivityAuthBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot false lets the inflater take layout params from parent without adding the
        // view; the explicit addView then adds it only when asked, and a null parent there would
        // throw.
        View root = inflater.inflate(R.layout.claw_activity_auth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClawActivityAuthBinding bind(@NonNull View rootView) {
        // id always holds the current lookup's id, so a break leaves the failing id for the
        // message built after the block.
        int id;
        missingId: {
        // This layout uses cl_title_bar, unlike cl_titlebar in the skills layouts; each id must
        // match this layout exactly.
        id = R.id.cl_title_bar;
        ConstraintLayout clTitleBar = ViewBindings.findChildViewById(rootView, id);
        if (clTitleBar == null) {
            break missingId;
        }
        id = R.id.iv_back;
        ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
        if (ivBack == null) {
            break missingId;
        }
        id = R.id.ivFlashlight;
        ImageView ivFlashlight = ViewBindings.findChildViewById(rootView, id);
        if (ivFlashlight == null) {
            break missingId;
        }
        id = R.id.previewView;
        PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
        if (previewView == null) {
            break missingId;
        }
        id = R.id.tv_manual_input;
        TextView tvManualInput = ViewBindings.findChildViewById(rootView, id);
        if (tvManualInput == null) {
            break missingId;
        }
        id = R.id.tv_photo_pick;
        TextView tvPhotoPick = ViewBindings.findChildViewById(rootView, id);
        if (tvPhotoPick == null) {
            break missingId;
        }
        id = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvTitle == null) {
            break missingId;
        }
        id = R.id.viewfinderView;
        ViewfinderView viewfinderView = ViewBindings.findChildViewById(rootView, id);
        if (viewfinderView == null) {
            break missingId;
        }
        // Reached only after all eight lookups succeed; the cast assumes the root is a
        // ConstraintLayout.
        return new ClawActivityAuthBinding(
                (ConstraintLayout) rootView,
                clTitleBar,
                ivBack,
                ivFlashlight,
                previewView,
                tvManualInput,
                tvPhotoPick,
                tvTitle,
                viewfinderView
        );
        }
        // If the layout lacks ivFlashlight, the chain stops at the third lookup and the message
        // ends with that id's resource name, so previewView and the later views are never
        // searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
