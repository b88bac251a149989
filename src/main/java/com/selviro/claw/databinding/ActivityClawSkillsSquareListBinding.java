/*
 * Binds the skills list screen, whose ConstraintLayout root holds a title bar, a back button and
 * two RecyclerViews, one for the list and one named for tabs. The inflate overloads create the
 * tree from the layout and delegate to bind. bind looks up the four children in declaration order
 * and builds the binding only once all of them are found.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

/**
 * Skills 广场 ：技能列表。根布局为 {@code activity_claw_skills_square_list.xml} 的 {@link ConstraintLayout}。
 */
public final class ActivityClawSkillsSquareListBinding implements ViewBinding {

    /**
     * Returned by getRoot; the root is not looked up by id but cast from the view passed to bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clTitlebar;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final RecyclerView rvList;

    @NonNull
    public final RecyclerView rvListTab;

    private ActivityClawSkillsSquareListBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clTitlebar,
            @NonNull ImageView ivBack,
            @NonNull RecyclerView rvList,
            @NonNull RecyclerView rvListTab
    ) {
        this.rootView = rootView;
        this.clTitlebar = clTitlebar;
        this.ivBack = ivBack;
        this.rvList = rvList;
        this.rvListTab = rvListTab;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityClawSkillsSquareListBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the root is inflated without parent-derived layout params and left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityClawSkillsSquareListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.activity_claw_skills_square_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityClawSkillsSquareListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
        id = R.id.cl_titlebar;
        ConstraintLayout clTitlebar = ViewBindings.findChildViewById(rootView, id);
        if (clTitlebar == null) {
            // A missing view jumps past construction to the error path, with id left at the
            // resource that failed.
            break missingId;
        }
        id = R.id.iv_back;
        ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
        if (ivBack == null) {
            break missingId;
        }
        id = R.id.rv_list;
        RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
        if (rvList == null) {
            break missingId;
        }
        id = R.id.rv_list_tab;
        RecyclerView rvListTab = ViewBindings.findChildViewById(rootView, id);
        if (rvListTab == null) {
            break missingId;
        }

        return new ActivityClawSkillsSquareListBinding(
                (ConstraintLayout) rootView, clTitlebar, ivBack, rvList, rvListTab);
        }
        // If rv_list_tab is the first id not found, the message ends with that view's full
        // resource name: the package name followed by :id/rv_list_tab.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
