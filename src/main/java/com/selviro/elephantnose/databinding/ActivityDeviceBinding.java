/*
 * Connects the views of the activity_device layout to typed, non-null fields so callers can reach
 * each one without repeated ID lookups. A caller gets an instance through one of the two inflate
 * methods, which build the view tree, or through bind, which takes a tree that already exists.
 * Every path ends in bind. Bind finds each required view by its ID, in a fixed order, and gives
 * them all at once to the private constructor. If any view is absent, no instance is built and the
 * first missing ID is reported in the exception message. Instances hold no other state; each field
 * keeps the view it was given for the life of the binding.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.selviro.elephantnose.R;

/**
 * Instances are immutable holders of view references: every field is final and is set once in the
 * constructor, so a binding always reflects the single view tree it was bound to.
 */
public final class ActivityDeviceBinding implements ViewBinding {
    /**
     * The top-level layout view that was passed to bind. It is cast to ConstraintLayout there, so
     * it is the same object that getRoot returns.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The first of seven equalizer-row buttons, btEq1 through btEq7, each bound from its own bt_eq
     * ID. Their order in the constructor and in bind must match, because all seven share one type.
     */
    @NonNull
    public final Button btEq1;

    @NonNull
    public final Button btEq2;

    @NonNull
    public final Button btEq3;

    @NonNull
    public final Button btEq4;

    @NonNull
    public final Button btEq5;

    @NonNull
    public final Button btEq6;

    @NonNull
    public final Button btEq7;

    /**
     * A checkbox bound from cb_play. Its checked state is a two-state toggle that callers can read
     * or set directly.
     */
    @NonNull
    public final CheckBox cbPlay;

    /**
     * The first of four ConstraintLayout containers (clDevice, clDeviceFind, clEq, clPlayer). They
     * are required like any leaf view, so removing one from the layout makes bind throw.
     */
    @NonNull
    public final ConstraintLayout clDevice;

    @NonNull
    public final ConstraintLayout clDeviceFind;

    @NonNull
    public final ConstraintLayout clEq;

    @NonNull
    public final ConstraintLayout clPlayer;

    /**
     * Declared as ShapeableImageView rather than plain ImageView, so the layout must use that
     * class for iv_cover, or the assignment in bind fails with a cast error.
     */
    @NonNull
    public final ShapeableImageView ivCover;

    @NonNull
    public final ImageView ivDevice;

    @NonNull
    public final ImageView ivEdit;

    @NonNull
    public final ImageView ivMap;

    @NonNull
    public final ImageView ivMapDevice;

    @NonNull
    public final ImageView ivNext;

    @NonNull
    public final ImageView ivPosition;

    @NonNull
    public final ImageView ivPrevious;

    @NonNull
    public final ImageView ivSettings;

    @NonNull
    public final ImageView ivTypeList;

    /**
     * The first of six LinearLayout groups. Three of them (box, left, right battery) pair with the
     * ProgressBar and TextView fields of matching names below.
     */
    @NonNull
    public final LinearLayout llAi;

    @NonNull
    public final LinearLayout llBoxBattery;

    @NonNull
    public final LinearLayout llClaw;

    @NonNull
    public final LinearLayout llLeftBattery;

    @NonNull
    public final LinearLayout llMusicName;

    @NonNull
    public final LinearLayout llRightBattery;

    /**
     * The first of three ProgressBar fields, for the box, left and right battery rows, each bound
     * from its own pb_ ID.
     */
    @NonNull
    public final ProgressBar pbBoxBattery;

    @NonNull
    public final ProgressBar pbLeftBattery;

    @NonNull
    public final ProgressBar pbRightBattery;

    /**
     * A SeekBar bound from sb_play. Its progress range and listener are set by callers, not here.
     */
    @NonNull
    public final SeekBar sbPlay;

    /**
     * Despite its name, this field is a ConstraintLayout. The layout's title_bar element must
     * therefore be that class for bind to succeed.
     */
    @NonNull
    public final ConstraintLayout titleBar;

    @NonNull
    public final TextView tvAi;

    @NonNull
    public final TextView tvAuthor;

    @NonNull
    public final TextView tvBoxBattery;

    /**
     * Typed as ImageView even though its name starts with tv, so callers must treat it as an
     * image, not as text. The lookup in bind uses the same type.
     */
    @NonNull
    public final ImageView tvClaw;

    @NonNull
    public final TextView tvDeviceFind;

    @NonNull
    public final TextView tvDeviceName;

    @NonNull
    public final TextView tvEqAdjust;

    @NonNull
    public final TextView tvGameplayDiscovery;

    @NonNull
    public final TextView tvLeftBattery;

    @NonNull
    public final TextView tvMusicName;

    @NonNull
    public final TextView tvPlayedTime;

    @NonNull
    public final TextView tvPlayer;

    @NonNull
    public final TextView tvRemainingTime;

    @NonNull
    public final TextView tvRightBattery;

    @NonNull
    public final TextView tvState;

    /**
     * Held as a plain View, so only View-level methods are reachable through this field without a
     * cast.
     */
    @NonNull
    public final View viewState;

    /**
     * Private, so bind is the only way to create a binding. Since bind passes only non-null
     * lookups, every field of a constructed instance is non-null. Many parameters share a type, so
     * a swapped argument of the same type would compile and silently mix up two views.
     */
    private ActivityDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull Button btEq1,
            @NonNull Button btEq2, @NonNull Button btEq3, @NonNull Button btEq4,
            @NonNull Button btEq5, @NonNull Button btEq6, @NonNull Button btEq7,
            @NonNull CheckBox cbPlay, @NonNull ConstraintLayout clDevice,
            @NonNull ConstraintLayout clDeviceFind, @NonNull ConstraintLayout clEq,
            @NonNull ConstraintLayout clPlayer, @NonNull ShapeableImageView ivCover,
            @NonNull ImageView ivDevice, @NonNull ImageView ivEdit, @NonNull ImageView ivMap,
            @NonNull ImageView ivMapDevice, @NonNull ImageView ivNext, @NonNull ImageView ivPosition,
            @NonNull ImageView ivPrevious, @NonNull ImageView ivSettings,
            @NonNull ImageView ivTypeList, @NonNull LinearLayout llAi,
            @NonNull LinearLayout llBoxBattery, @NonNull LinearLayout llClaw,
            @NonNull LinearLayout llLeftBattery, @NonNull LinearLayout llMusicName,
            @NonNull LinearLayout llRightBattery, @NonNull ProgressBar pbBoxBattery,
            @NonNull ProgressBar pbLeftBattery, @NonNull ProgressBar pbRightBattery,
            @NonNull SeekBar sbPlay, @NonNull ConstraintLayout titleBar, @NonNull TextView tvAi,
            @NonNull TextView tvAuthor, @NonNull TextView tvBoxBattery, @NonNull ImageView tvClaw,
            @NonNull TextView tvDeviceFind, @NonNull TextView tvDeviceName,
            @NonNull TextView tvEqAdjust, @NonNull TextView tvGameplayDiscovery,
            @NonNull TextView tvLeftBattery, @NonNull TextView tvMusicName,
            @NonNull TextView tvPlayedTime, @NonNull TextView tvPlayer,
            @NonNull TextView tvRemainingTime, @NonNull TextView tvRightBattery,
            @NonNull TextView tvState, @NonNull View viewState) {
        // Each parameter is stored in the field of the same name. The order mirrors the parameter
        // list so a missed assignment is easy to spot.
        this.rootView = rootView;
        this.btEq1 = btEq1;
        this.btEq2 = btEq2;
        this.btEq3 = btEq3;
        this.btEq4 = btEq4;
        this.btEq5 = btEq5;
        this.btEq6 = btEq6;
        this.btEq7 = btEq7;
        this.cbPlay = cbPlay;
        this.clDevice = clDevice;
        this.clDeviceFind = clDeviceFind;
        this.clEq = clEq;
        this.clPlayer = clPlayer;
        this.ivCover = ivCover;
        this.ivDevice = ivDevice;
        this.ivEdit = ivEdit;
        this.ivMap = ivMap;
        this.ivMapDevice = ivMapDevice;
        this.ivNext = ivNext;
        this.ivPosition = ivPosition;
        this.ivPrevious = ivPrevious;
        this.ivSettings = ivSettings;
        this.ivTypeList = ivTypeList;
        this.llAi = llAi;
        this.llBoxBattery = llBoxBattery;
        this.llClaw = llClaw;
        this.llLeftBattery = llLeftBattery;
        this.llMusicName = llMusicName;
        this.llRightBattery = llRightBattery;
        this.pbBoxBattery = pbBoxBattery;
        this.pbLeftBattery = pbLeftBattery;
        this.pbRightBattery = pbRightBattery;
        this.sbPlay = sbPlay;
        this.titleBar = titleBar;
        this.tvAi = tvAi;
        this.tvAuthor = tvAuthor;
        this.tvBoxBattery = tvBoxBattery;
        this.tvClaw = tvClaw;
        this.tvDeviceFind = tvDeviceFind;
        this.tvDeviceName = tvDeviceName;
        this.tvEqAdjust = tvEqAdjust;
        this.tvGameplayDiscovery = tvGameplayDiscovery;
        this.tvLeftBattery = tvLeftBattery;
        this.tvMusicName = tvMusicName;
        this.tvPlayedTime = tvPlayedTime;
        this.tvPlayer = tvPlayer;
        this.tvRemainingTime = tvRemainingTime;
        this.tvRightBattery = tvRightBattery;
        this.tvState = tvState;
        this.viewState = viewState;
    }

    /**
     * Returns the stored root narrowed to ConstraintLayout, which satisfies the ViewBinding
     * contract and gives callers the specific type without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the returned root has no parent. The caller
     * then installs it, for example by passing getRoot to an activity's content view.
     */
    @NonNull
    public static ActivityDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout, attaches it to parent only when asked, and binds the result. A non-null
     * parent still supplies layout parameters to the inflated root even when attachToParent is
     * false.
     */
    @NonNull
    public static ActivityDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The attach flag is always false here, so the inflater returns the layout's own root
        // rather than the parent. Attaching is then done by hand below, so the value passed to
        // bind is always the inflated root.
        View root = inflater.inflate(R.layout.activity_device, parent, false);
        // Parent is dereferenced only on this branch, so a caller that passes true must also pass
        // a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Delegates to bind so every inflation path applies the same required-view checks and
        // builds instances the same way.
        return bind(root);
    }

    /**
     * Checks that every required view exists under rootView and builds the binding. It throws
     * NullPointerException naming the first absent ID. rootView must be a ConstraintLayout,
     * because it is cast to one in the constructor call.
     */
    @NonNull
    public static ActivityDeviceBinding bind(@NonNull View rootView) {
        // Each lookup records its ID first, so the first missing view can be reported by name.
        int id;
        // A labeled block lets any failed lookup leave with one break and fall through to the
        // shared error path, instead of repeating a throw after each check.
        missingId: {
            // Example: if bt_eq1 is found, id moves on to bt_eq2 and the next check. If bt_eq1 is
            // absent, the break happens while id still equals R.id.bt_eq1, and that is the ID the
            // message reports.
            id = R.id.bt_eq1;
            Button btEq1 = ViewBindings.findChildViewById(rootView, id);
            if (btEq1 == null) {
                break missingId;
            }

            id = R.id.bt_eq2;
            Button btEq2 = ViewBindings.findChildViewById(rootView, id);
            if (btEq2 == null) {
                break missingId;
            }

            id = R.id.bt_eq3;
            Button btEq3 = ViewBindings.findChildViewById(rootView, id);
            if (btEq3 == null) {
                break missingId;
            }

            id = R.id.bt_eq4;
            Button btEq4 = ViewBindings.findChildViewById(rootView, id);
            if (btEq4 == null) {
                break missingId;
            }

            id = R.id.bt_eq5;
            Button btEq5 = ViewBindings.findChildViewById(rootView, id);
            if (btEq5 == null) {
                break missingId;
            }

            id = R.id.bt_eq6;
            Button btEq6 = ViewBindings.findChildViewById(rootView, id);
            if (btEq6 == null) {
                break missingId;
            }

            id = R.id.bt_eq7;
            Button btEq7 = ViewBindings.findChildViewById(rootView, id);
            if (btEq7 == null) {
                break missingId;
            }

            id = R.id.cb_play;
            CheckBox cbPlay = ViewBindings.findChildViewById(rootView, id);
            if (cbPlay == null) {
                break missingId;
            }

            id = R.id.cl_device;
            ConstraintLayout clDevice = ViewBindings.findChildViewById(rootView, id);
            if (clDevice == null) {
                break missingId;
            }

            id = R.id.cl_device_find;
            ConstraintLayout clDeviceFind = ViewBindings.findChildViewById(rootView, id);
            if (clDeviceFind == null) {
                break missingId;
            }

            id = R.id.cl_eq;
            ConstraintLayout clEq = ViewBindings.findChildViewById(rootView, id);
            if (clEq == null) {
                break missingId;
            }

            id = R.id.cl_player;
            ConstraintLayout clPlayer = ViewBindings.findChildViewById(rootView, id);
            if (clPlayer == null) {
                break missingId;
            }

            // The lookup's result type is inferred from the variable, so the layout element for
            // iv_cover must be a ShapeableImageView, or this assignment throws ClassCastException.
            id = R.id.iv_cover;
            ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
            if (ivCover == null) {
                break missingId;
            }

            id = R.id.iv_device;
            ImageView ivDevice = ViewBindings.findChildViewById(rootView, id);
            if (ivDevice == null) {
                break missingId;
            }

            id = R.id.iv_edit;
            ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
            if (ivEdit == null) {
                break missingId;
            }

            id = R.id.iv_map;
            ImageView ivMap = ViewBindings.findChildViewById(rootView, id);
            if (ivMap == null) {
                break missingId;
            }

            id = R.id.iv_map_device;
            ImageView ivMapDevice = ViewBindings.findChildViewById(rootView, id);
            if (ivMapDevice == null) {
                break missingId;
            }

            id = R.id.iv_next;
            ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
            if (ivNext == null) {
                break missingId;
            }

            id = R.id.iv_position;
            ImageView ivPosition = ViewBindings.findChildViewById(rootView, id);
            if (ivPosition == null) {
                break missingId;
            }

            id = R.id.iv_previous;
            ImageView ivPrevious = ViewBindings.findChildViewById(rootView, id);
            if (ivPrevious == null) {
                break missingId;
            }

            id = R.id.iv_settings;
            ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
            if (ivSettings == null) {
                break missingId;
            }

            id = R.id.iv_type_list;
            ImageView ivTypeList = ViewBindings.findChildViewById(rootView, id);
            if (ivTypeList == null) {
                break missingId;
            }

            id = R.id.ll_ai;
            LinearLayout llAi = ViewBindings.findChildViewById(rootView, id);
            if (llAi == null) {
                break missingId;
            }

            id = R.id.ll_box_battery;
            LinearLayout llBoxBattery = ViewBindings.findChildViewById(rootView, id);
            if (llBoxBattery == null) {
                break missingId;
            }

            id = R.id.ll_claw;
            LinearLayout llClaw = ViewBindings.findChildViewById(rootView, id);
            if (llClaw == null) {
                break missingId;
            }

            id = R.id.ll_left_battery;
            LinearLayout llLeftBattery = ViewBindings.findChildViewById(rootView, id);
            if (llLeftBattery == null) {
                break missingId;
            }

            id = R.id.ll_music_name;
            LinearLayout llMusicName = ViewBindings.findChildViewById(rootView, id);
            if (llMusicName == null) {
                break missingId;
            }

            id = R.id.ll_right_battery;
            LinearLayout llRightBattery = ViewBindings.findChildViewById(rootView, id);
            if (llRightBattery == null) {
                break missingId;
            }

            id = R.id.pb_box_battery;
            ProgressBar pbBoxBattery = ViewBindings.findChildViewById(rootView, id);
            if (pbBoxBattery == null) {
                break missingId;
            }

            id = R.id.pb_left_battery;
            ProgressBar pbLeftBattery = ViewBindings.findChildViewById(rootView, id);
            if (pbLeftBattery == null) {
                break missingId;
            }

            id = R.id.pb_right_battery;
            ProgressBar pbRightBattery = ViewBindings.findChildViewById(rootView, id);
            if (pbRightBattery == null) {
                break missingId;
            }

            // The lookups run in field order. When several views are missing, only the earliest
            // one in this sequence is reported. Later ones surface one at a time as each earlier
            // one is restored.
            id = R.id.sb_play;
            SeekBar sbPlay = ViewBindings.findChildViewById(rootView, id);
            if (sbPlay == null) {
                break missingId;
            }

            id = R.id.title_bar;
            ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.tv_ai;
            TextView tvAi = ViewBindings.findChildViewById(rootView, id);
            if (tvAi == null) {
                break missingId;
            }

            id = R.id.tv_author;
            TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
            if (tvAuthor == null) {
                break missingId;
            }

            id = R.id.tv_box_battery;
            TextView tvBoxBattery = ViewBindings.findChildViewById(rootView, id);
            if (tvBoxBattery == null) {
                break missingId;
            }

            // Assigned to an ImageView to match the field type. If the layout declared tv_claw as
            // a text view instead, this line would throw ClassCastException rather than reach the
            // null check.
            id = R.id.tv_claw;
            ImageView tvClaw = ViewBindings.findChildViewById(rootView, id);
            if (tvClaw == null) {
                break missingId;
            }

            id = R.id.tv_device_find;
            TextView tvDeviceFind = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceFind == null) {
                break missingId;
            }

            id = R.id.tv_device_name;
            TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceName == null) {
                break missingId;
            }

            id = R.id.tv_eq_adjust;
            TextView tvEqAdjust = ViewBindings.findChildViewById(rootView, id);
            if (tvEqAdjust == null) {
                break missingId;
            }

            id = R.id.tv_gameplay_discovery;
            TextView tvGameplayDiscovery = ViewBindings.findChildViewById(rootView, id);
            if (tvGameplayDiscovery == null) {
                break missingId;
            }

            id = R.id.tv_left_battery;
            TextView tvLeftBattery = ViewBindings.findChildViewById(rootView, id);
            if (tvLeftBattery == null) {
                break missingId;
            }

            id = R.id.tv_music_name;
            TextView tvMusicName = ViewBindings.findChildViewById(rootView, id);
            if (tvMusicName == null) {
                break missingId;
            }

            id = R.id.tv_played_time;
            TextView tvPlayedTime = ViewBindings.findChildViewById(rootView, id);
            if (tvPlayedTime == null) {
                break missingId;
            }

            id = R.id.tv_player;
            TextView tvPlayer = ViewBindings.findChildViewById(rootView, id);
            if (tvPlayer == null) {
                break missingId;
            }

            id = R.id.tv_remaining_time;
            TextView tvRemainingTime = ViewBindings.findChildViewById(rootView, id);
            if (tvRemainingTime == null) {
                break missingId;
            }

            id = R.id.tv_right_battery;
            TextView tvRightBattery = ViewBindings.findChildViewById(rootView, id);
            if (tvRightBattery == null) {
                break missingId;
            }

            id = R.id.tv_state;
            TextView tvState = ViewBindings.findChildViewById(rootView, id);
            if (tvState == null) {
                break missingId;
            }

            // The last required lookup. Passing this check means all the lookups before it
            // succeeded, so control reaches the constructor call only when every view exists.
            id = R.id.view_state;
            View viewState = ViewBindings.findChildViewById(rootView, id);
            if (viewState == null) {
                break missingId;
            }

            // Built only after every lookup has passed, so a failed bind never leaves a partly
            // filled binding. The cast of rootView throws ClassCastException if the layout's root
            // is not a ConstraintLayout.
            return new ActivityDeviceBinding((ConstraintLayout) rootView, btEq1, btEq2, btEq3,
                    btEq4, btEq5, btEq6, btEq7, cbPlay, clDevice, clDeviceFind, clEq, clPlayer,
                    ivCover, ivDevice, ivEdit, ivMap, ivMapDevice, ivNext, ivPosition, ivPrevious,
                    ivSettings, ivTypeList, llAi, llBoxBattery, llClaw, llLeftBattery, llMusicName,
                    llRightBattery, pbBoxBattery, pbLeftBattery, pbRightBattery, sbPlay, titleBar,
                    tvAi, tvAuthor, tvBoxBattery, tvClaw, tvDeviceFind, tvDeviceName, tvEqAdjust,
                    tvGameplayDiscovery, tvLeftBattery, tvMusicName, tvPlayedTime, tvPlayer,
                    tvRemainingTime, tvRightBattery, tvState, viewState);
        }
        // getResourceName turns the numeric ID into "package:type/entry" form, so the message
        // names the view. For example, a missing tv_state gives "Missing required view with ID:
        // com.selviro.elephantnose:id/tv_state".
        String missingId = rootView.getResources().getResourceName(id);
        // Reached only by a break from the labeled block, when id still holds the ID whose lookup
        // returned null. A NullPointerException is used so callers see the same kind of failure as
        // dereferencing a missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
