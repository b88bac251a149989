/*
 * Binds the timer task list screen: a FrameLayout root containing an add-timer card, a
 * SwipeRefreshLayout, an empty-state layout, a RecyclerView of tasks and a status text. Either
 * inflate overload builds the tree from the layout resource and passes the root to bind. bind
 * resolves the five children by id and throws, naming the first one it cannot find, so each child
 * field of a returned binding is non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

/**
 * 定时爪爪任务列表，根布局为 {@link FrameLayout}。
 */
public final class ActivityClawTimerTasksBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout addTimerCard;

    @NonNull
    public final SwipeRefreshLayout srlRefresh;

    @NonNull
    public final LinearLayout timerEmpty;

    @NonNull
    public final RecyclerView timerRecyclerView;

    @NonNull
    public final TextView timerStatus;

    private ActivityClawTimerTasksBinding(
            @NonNull FrameLayout rootView,
            @NonNull LinearLayout addTimerCard,
            @NonNull SwipeRefreshLayout srlRefresh,
            @NonNull LinearLayout timerEmpty,
            @NonNull RecyclerView timerRecyclerView,
            @NonNull TextView timerStatus
    ) {
        this.rootView = rootView;
        this.addTimerCard = addTimerCard;
        this.srlRefresh = srlRefresh;
        this.timerEmpty = timerEmpty;
        this.timerRecyclerView = timerRecyclerView;
        this.timerStatus = timerStatus;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityClawTimerTasksBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityClawTimerTasksBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attaching is done separately so that
        // attachToParent controls it, and passing true with a null parent throws from addView.
        View root = inflater.inflate(R.layout.activity_claw_timer_tasks, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityClawTimerTasksBinding bind(@NonNull View rootView) {
        int id;
        // Labelled block: each break leaves it with id naming the lookup that failed, and reaching
        // the return means all five lookups succeeded.
        missingId: {
        // Ids mix camelCase and snake_case; each R.id constant must match the name declared in the
        // layout or this class will not compile.
        id = R.id.addTimerCard;
        LinearLayout addTimerCard = ViewBindings.findChildViewById(rootView, id);
        if (addTimerCard == null) {
            break missingId;
        }
        id = R.id.srl_refresh;
        SwipeRefreshLayout srlRefresh = ViewBindings.findChildViewById(rootView, id);
        if (srlRefresh == null) {
            break missingId;
        }
        id = R.id.timerEmpty;
        LinearLayout timerEmpty = ViewBindings.findChildViewById(rootView, id);
        if (timerEmpty == null) {
            break missingId;
        }
        id = R.id.timerRecyclerView;
        RecyclerView timerRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (timerRecyclerView == null) {
            break missingId;
        }
        id = R.id.timerStatus;
        TextView timerStatus = ViewBindings.findChildViewById(rootView, id);
        if (timerStatus == null) {
            break missingId;
        }
        return new ActivityClawTimerTasksBinding(
                (FrameLayout) rootView,
                addTimerCard,
                srlRefresh,
                timerEmpty,
                timerRecyclerView,
                timerStatus);
        }
        // If timerEmpty is absent, the chain stops at the third lookup and the message names
        // timerEmpty's resource; timerRecyclerView and timerStatus are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
