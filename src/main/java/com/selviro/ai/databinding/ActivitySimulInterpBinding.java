/*
 * Gives typed access to the views of the activity_simul_interp layout, including a list view and
 * an animation view alongside plain images and text. inflate builds the view tree and then calls
 * bind. bind looks up the required children one by one in a fixed order and fails on the first one
 * that is absent. The finished object is immutable: the constructor stores the references and
 * getRoot hands back the root.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selviro.ai.R;

/**
 * View binding for the activity_simul_interp layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class ActivitySimulInterpBinding implements ViewBinding {
  /**
   * Stored as a LinearLayout because bind casts the root to that type; a root of any other class
   * throws ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field here, assigned once from a lookup that bind has null-checked.
   */
  @NonNull
  public final ImageView ivAutoPlay;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final ImageView ivList;

  @NonNull
  public final ImageView ivRecordStart;

  @NonNull
  public final ImageView ivSave;

  /**
   * Typed as the Lottie library's animation view; bind's lookup for it casts to this class, so the
   * layout must declare that view type under lav_record_end.
   */
  @NonNull
  public final LottieAnimationView lavRecordEnd;

  @NonNull
  public final LinearLayout llLanguageIn;

  @NonNull
  public final LinearLayout llLanguageOut;

  @NonNull
  public final LinearLayout llLanguageSelect;

  /**
   * RecyclerView from androidx; this binding only holds the reference, and it sets no adapter or
   * layout manager.
   */
  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final TextView tvLanguageIn;

  @NonNull
  public final TextView tvLanguageOut;

  @NonNull
  public final TextView tvRecordMsg;

  @NonNull
  public final TextView tvRecordTime;

  @NonNull
  public final TextView tvTip;

  /**
   * Private so the only way in is bind, which passes exactly the seventeen views it has verified.
   */
  private ActivitySimulInterpBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAutoPlay,
      @NonNull ImageView ivBack, @NonNull ImageView ivChange, @NonNull ImageView ivList,
      @NonNull ImageView ivRecordStart, @NonNull ImageView ivSave,
      @NonNull LottieAnimationView lavRecordEnd, @NonNull LinearLayout llLanguageIn,
      @NonNull LinearLayout llLanguageOut, @NonNull LinearLayout llLanguageSelect,
      @NonNull RecyclerView rvContent, @NonNull TextView tvLanguageIn,
      @NonNull TextView tvLanguageOut, @NonNull TextView tvRecordMsg,
      @NonNull TextView tvRecordTime, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.ivAutoPlay = ivAutoPlay;
    this.ivBack = ivBack;
    this.ivChange = ivChange;
    this.ivList = ivList;
    this.ivRecordStart = ivRecordStart;
    this.ivSave = ivSave;
    this.lavRecordEnd = lavRecordEnd;
    this.llLanguageIn = llLanguageIn;
    this.llLanguageOut = llLanguageOut;
    this.llLanguageSelect = llLanguageSelect;
    this.rvContent = rvContent;
    this.tvLanguageIn = tvLanguageIn;
    this.tvLanguageOut = tvLanguageOut;
    this.tvRecordMsg = tvRecordMsg;
    this.tvRecordTime = tvRecordTime;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Always the root given to bind, not a copy or a newly inflated view.
    return rootView;
  }

  @NonNull
  public static ActivitySimulInterpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached; its layout_ attributes are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimulInterpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the LayoutParams here. Passing false keeps the return
    // value as the layout's own root, which bind needs.
    View root = inflater.inflate(R.layout.activity_simul_interp, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since parent is used without a
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySimulInterpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block acts as an early exit. Any failed lookup breaks out with id still set to
    // the view being searched for.
    missingId: {
      id = R.id.iv_auto_play;
      // Lookup covers descendants of rootView only, and returns null if rootView has no children
      // to search.
      ImageView ivAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoPlay == null) {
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

      id = R.id.iv_list;
      ImageView ivList = ViewBindings.findChildViewById(rootView, id);
      if (ivList == null) {
        break missingId;
      }

      id = R.id.iv_record_start;
      ImageView ivRecordStart = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordStart == null) {
        break missingId;
      }

      id = R.id.iv_save;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.lav_record_end;
      LottieAnimationView lavRecordEnd = ViewBindings.findChildViewById(rootView, id);
      // Example: if iv_save is absent, the first five lookups succeed and the sixth breaks out.
      // The error then names iv_save, and lav_record_end through tv_tip are never searched.
      if (lavRecordEnd == null) {
        break missingId;
      }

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

      id = R.id.rv_content;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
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

      id = R.id.tv_record_msg;
      TextView tvRecordMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordMsg == null) {
        break missingId;
      }

      id = R.id.tv_record_time;
      TextView tvRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTime == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // Only reached once all sixteen children are found.
      return new ActivitySimulInterpBinding((LinearLayout) rootView, ivAutoPlay, ivBack, ivChange,
          ivList, ivRecordStart, ivSave, lavRecordEnd, llLanguageIn, llLanguageOut,
          llLanguageSelect, rvContent, tvLanguageIn, tvLanguageOut, tvRecordMsg, tvRecordTime,
          tvTip);
    }
    // Converts the last id written into a readable name such as one ending in id/tv_tip.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resource name appended to a fixed message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
