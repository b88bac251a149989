/*
 * Holds typed references to the skill details screen: a LinearLayout root with a title bar, back
 * and icon images, an introduction text and an enter row. Either inflate overload builds the tree
 * from the layout resource and hands the root to bind, or bind can be called on a tree that
 * already exists. bind resolves every child by id before the constructor runs, so each child field
 * of a returned binding is non-null.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.selviro.claw.R;

/**
 * Skills 广场 ：技能详情。根布局为 {@code activity_claw_skills_square_details.xml} 的 {@link LinearLayout}。
 */
public final class ActivityClawSkillsSquareDetailsBinding implements ViewBinding {

    /**
     * Kept private and exposed only through getRoot, which the ViewBinding interface requires.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ConstraintLayout clTitlebar;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final ShapeLinearLayout sllEnter;

    @NonNull
    public final ShapeTextView stvIntroduction;

    @NonNull
    public final TextView tvTitle;

    private ActivityClawSkillsSquareDetailsBinding(
            @NonNull LinearLayout rootView,
            @NonNull ConstraintLayout clTitlebar,
            @NonNull ImageView ivBack,
            @NonNull ImageView ivIcon,
            @NonNull ShapeLinearLayout sllEnter,
            @NonNull ShapeTextView stvIntroduction,
            @NonNull TextView tvTitle
    ) {
        this.rootView = rootView;
        this.clTitlebar = clTitlebar;
        this.ivBack = ivBack;
        this.ivIcon = ivIcon;
        this.sllEnter = sllEnter;
        this.stvIntroduction = stvIntroduction;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityClawSkillsSquareDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityClawSkillsSquareDetailsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing the parent with attachToRoot false lets the inflater derive layout params from
        // it while leaving attachment to the explicit addView below; if attachToParent is true,
        // parent must be non-null or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.activity_claw_skills_square_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityClawSkillsSquareDetailsBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up, so that after a failed lookup the code past the
        // labelled block can report exactly which view was missing.
        int id;
        missingId: {
        id = R.id.cl_titlebar;
        ConstraintLayout clTitlebar = ViewBindings.findChildViewById(rootView, id);
        if (clTitlebar == null) {
            break missingId;
        }
        id = R.id.iv_back;
        ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
        if (ivBack == null) {
            break missingId;
        }
        id = R.id.iv_icon;
        ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
        if (ivIcon == null) {
            break missingId;
        }
        id = R.id.sll_enter;
        ShapeLinearLayout sllEnter = ViewBindings.findChildViewById(rootView, id);
        if (sllEnter == null) {
            break missingId;
        }
        id = R.id.stv_introduction;
        ShapeTextView stvIntroduction = ViewBindings.findChildViewById(rootView, id);
        if (stvIntroduction == null) {
            break missingId;
        }
        id = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvTitle == null) {
            break missingId;
        }

        // The cast assumes the layout root is a LinearLayout; any other root type raises a
        // ClassCastException here.
        return new ActivityClawSkillsSquareDetailsBinding(
                (LinearLayout) rootView, clTitlebar, ivBack, ivIcon, sllEnter, stvIntroduction, tvTitle);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message;
        // lookups run in field order, so with both iv_icon and tv_title absent only iv_icon is
        // reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
