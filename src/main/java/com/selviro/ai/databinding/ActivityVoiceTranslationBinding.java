/*
 * Inflates or wraps the activity_voice_translation layout and exposes its root ConstraintLayout
 * and child views as final fields. It follows the same path as the AI chat binding: either inflate
 * overload creates the view tree, bind resolves each child by resource id in declaration order,
 * and the private constructor stores the results. bind either returns a fully populated binding or
 * throws at the first id it cannot find, so callers never need to check fields for null.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the activity_voice_translation layout. All twenty-one child views are required. A
 * layout variant lacking any of them makes bind throw instead of yielding a null field.
 */
public final class ActivityVoiceTranslationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTitleBar;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final FrameLayout flTalk;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivPlayType;

  @NonNull
  public final ImageView ivTalk;

  @NonNull
  public final ImageView ivVoiceLevel;

  @NonNull
  public final LinearLayout llLanguageIn;

  @NonNull
  public final LinearLayout llLanguageOut;

  @NonNull
  public final LinearLayout llLanguageSelect;

  @NonNull
  public final LinearLayout llNoRecord;

  @NonNull
  public final LinearLayout llTalk;

  /**
   * pbLoading is the only ProgressBar and rvConv the only RecyclerView, so these two cannot be
   * silently swapped with another constructor argument.
   */
  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvConv;

  @NonNull
  public final TextView tvCancelTip;

  @NonNull
  public final TextView tvLanguageIn;

  @NonNull
  public final TextView tvLanguageOut;

  @NonNull
  public final TextView tvTalkTip;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters are positional, and several share a type: six ImageViews, five LinearLayouts and
   * five TextViews. Swapping two same-typed arguments still compiles but binds the wrong view to a
   * field, so order must match the names.
   */
  private ActivityVoiceTranslationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTitleBar, @NonNull FrameLayout flContent,
      @NonNull FrameLayout flTalk, @NonNull ImageView ivBack, @NonNull ImageView ivChange,
      @NonNull ImageView ivClear, @NonNull ImageView ivPlayType, @NonNull ImageView ivTalk, @NonNull ImageView ivVoiceLevel,
      @NonNull LinearLayout llLanguageIn, @NonNull LinearLayout llLanguageOut,
      @NonNull LinearLayout llLanguageSelect, @NonNull LinearLayout llNoRecord,
      @NonNull LinearLayout llTalk, @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvConv,
      @NonNull TextView tvCancelTip, @NonNull TextView tvLanguageIn, @NonNull TextView tvLanguageOut, @NonNull TextView tvTalkTip,
      @NonNull TextView tvTitle) {
    // Only stores references. No view is touched, configured or checked here, since bind has
    // already confirmed each one is non-null.
    this.rootView = rootView;
    this.clTitleBar = clTitleBar;
    this.flContent = flContent;
    this.flTalk = flTalk;
    this.ivBack = ivBack;
    this.ivChange = ivChange;
    this.ivClear = ivClear;
    this.ivPlayType = ivPlayType;
    this.ivTalk = ivTalk;
    this.ivVoiceLevel = ivVoiceLevel;
    this.llLanguageIn = llLanguageIn;
    this.llLanguageOut = llLanguageOut;
    this.llLanguageSelect = llLanguageSelect;
    this.llNoRecord = llNoRecord;
    this.llTalk = llTalk;
    this.pbLoading = pbLoading;
    this.rvConv = rvConv;
    this.tvCancelTip = tvCancelTip;
    this.tvLanguageIn = tvLanguageIn;
    this.tvLanguageOut = tvLanguageOut;
    this.tvTalkTip = tvTalkTip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVoiceTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root gets no layout params from its XML layout_
    // attributes until a container supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The false flag keeps inflate from attaching, so the
    // view is added once, below, rather than twice.
    View root = inflater.inflate(R.layout.activity_voice_translation, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException before any lookup.
      parent.addView(root);
    }
    // Lookups happen after attachment, so when bind throws, the root is already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityVoiceTranslationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before searching, so a break carries out exactly the id that failed, and
    // a return from within the block skips the throw below.
    missingId: {
      id = R.id.cl_title_bar;
      // Searches the descendants of rootView for the id and yields null when none matches, which
      // is what sends control to the break.
      ConstraintLayout clTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (clTitleBar == null) {
        break missingId;
      }

      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.fl_talk;
      FrameLayout flTalk = ViewBindings.findChildViewById(rootView, id);
      if (flTalk == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_change;
      ImageView ivChange = ViewBindings.findChildViewById(rootView, id);
      if (ivChange == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_play_type;
      ImageView ivPlayType = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayType == null) {
        break missingId;
      }

      id = R.id.iv_talk;
      ImageView ivTalk = ViewBindings.findChildViewById(rootView, id);
      if (ivTalk == null) {
        break missingId;
      }

      id = R.id.iv_voice_level;
      ImageView ivVoiceLevel = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceLevel == null) {
        break missingId;
      }

      // The five LinearLayouts are fetched in the order the constructor takes them. Keeping bind,
      // constructor and field order aligned is what keeps same-typed views on the right fields.
      id = R.id.ll_language_in;
      LinearLayout llLanguageIn = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageIn == null) {
        break missingId;
      }

      id = R.id.ll_language_out;
      LinearLayout llLanguageOut = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageOut == null) {
        break missingId;
      }

      id = R.id.ll_language_select;
      LinearLayout llLanguageSelect = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageSelect == null) {
        break missingId;
      }

      id = R.id.ll_no_record;
      LinearLayout llNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (llNoRecord == null) {
        break missingId;
      }

      id = R.id.ll_talk;
      LinearLayout llTalk = ViewBindings.findChildViewById(rootView, id);
      if (llTalk == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rv_conv;
      RecyclerView rvConv = ViewBindings.findChildViewById(rootView, id);
      if (rvConv == null) {
        break missingId;
      }

      id = R.id.tv_cancel_tip;
      TextView tvCancelTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelTip == null) {
        break missingId;
      }

      id = R.id.tv_language_in;
      TextView tvLanguageIn = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageIn == null) {
        break missingId;
      }

      id = R.id.tv_language_out;
      TextView tvLanguageOut = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageOut == null) {
        break missingId;
      }

      id = R.id.tv_talk_tip;
      TextView tvTalkTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTalkTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casts rootView, so a layout variant whose root is some other view type fails here with
      // ClassCastException even after all twenty-one lookups succeed.
      return new ActivityVoiceTranslationBinding((ConstraintLayout) rootView, clTitleBar, flContent,
          flTalk, ivBack, ivChange, ivClear, ivPlayType, ivTalk, ivVoiceLevel, llLanguageIn,
          llLanguageOut, llLanguageSelect, llNoRecord, llTalk, pbLoading, rvConv, tvCancelTip,
          tvLanguageIn, tvLanguageOut, tvTalkTip, tvTitle);
    }
    // Example: if only tv_talk_tip is missing, nineteen lookups succeed and the twentieth breaks
    // out with id set to R.id.tv_talk_tip. getResourceName then returns a package:type/name string
    // ending in id/tv_talk_tip.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, so a layout lacking several views needs repeated
    // runs, each after adding the reported view, to surface them all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
