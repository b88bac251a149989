/*
 * Gives typed access to the views of the activity_conv_translation layout. inflate loads the
 * layout and passes its root to bind. bind finds seventeen child views: a back button, change,
 * clear, play-type and voice-level images, a talk button and animation for each of the A and B
 * sides, the in, out and select language containers, the conversation list, and four language
 * labels. Callers keep the returned object and use its final public fields directly. getRoot
 * provides the LinearLayout to display.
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
 * View binding for the activity_conv_translation layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class ActivityConvTranslationBinding implements ViewBinding {
  /**
   * The root is typed LinearLayout, and bind casts the view it receives. The layout's root must
   * therefore be a LinearLayout, or bind throws ClassCastException once all lookups have passed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivPlayType;

  /**
   * The A-side and B-side views are separate fields in matched pairs: talk image, talk animation
   * and language label. Each half is looked up independently, so missing either half makes bind
   * fail.
   */
  @NonNull
  public final ImageView ivTalkA;

  @NonNull
  public final ImageView ivTalkB;

  @NonNull
  public final ImageView ivVoiceLevel;

  @NonNull
  public final LottieAnimationView lavTalkA;

  @NonNull
  public final LottieAnimationView lavTalkB;

  /**
   * Language containers and labels are bound in two sets. llLanguageIn, llLanguageOut and
   * llLanguageSelect are containers, and tvLanguageIn and tvLanguageOut are the matching text
   * views, held alongside tvLanguageA and tvLanguageB.
   */
  @NonNull
  public final LinearLayout llLanguageIn;

  @NonNull
  public final LinearLayout llLanguageOut;

  @NonNull
  public final LinearLayout llLanguageSelect;

  @NonNull
  public final RecyclerView rvConv;

  @NonNull
  public final TextView tvLanguageA;

  @NonNull
  public final TextView tvLanguageB;

  @NonNull
  public final TextView tvLanguageIn;

  @NonNull
  public final TextView tvLanguageOut;

  private ActivityConvTranslationBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivChange, @NonNull ImageView ivClear, @NonNull ImageView ivPlayType,
      @NonNull ImageView ivTalkA, @NonNull ImageView ivTalkB, @NonNull ImageView ivVoiceLevel,
      @NonNull LottieAnimationView lavTalkA, @NonNull LottieAnimationView lavTalkB,
      @NonNull LinearLayout llLanguageIn, @NonNull LinearLayout llLanguageOut,
      @NonNull LinearLayout llLanguageSelect, @NonNull RecyclerView rvConv,
      @NonNull TextView tvLanguageA, @NonNull TextView tvLanguageB, @NonNull TextView tvLanguageIn,
      @NonNull TextView tvLanguageOut) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivChange = ivChange;
    this.ivClear = ivClear;
    this.ivPlayType = ivPlayType;
    this.ivTalkA = ivTalkA;
    this.ivTalkB = ivTalkB;
    this.ivVoiceLevel = ivVoiceLevel;
    this.lavTalkA = lavTalkA;
    this.lavTalkB = lavTalkB;
    this.llLanguageIn = llLanguageIn;
    this.llLanguageOut = llLanguageOut;
    this.llLanguageSelect = llLanguageSelect;
    this.rvConv = rvConv;
    this.tvLanguageA = tvLanguageA;
    this.tvLanguageB = tvLanguageB;
    this.tvLanguageIn = tvLanguageIn;
    this.tvLanguageOut = tvLanguageOut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with a null parent means the root's XML layout attributes are not applied until the
   * view is attached somewhere.
   */
  @NonNull
  public static ActivityConvTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConvTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added manually. The parent still provides layout
    // params, and bind always receives the inflated root, not the parent. attachToParent true with
    // a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_conv_translation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConvTranslationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step sets id before its lookup. When a lookup yields null, the break leaves id naming
    // the view that was absent. Lookups follow the listed order, so if several views are missing,
    // the error names the earliest.
    missingId: {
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

      id = R.id.iv_talk_a;
      ImageView ivTalkA = ViewBindings.findChildViewById(rootView, id);
      if (ivTalkA == null) {
        break missingId;
      }

      id = R.id.iv_talk_b;
      ImageView ivTalkB = ViewBindings.findChildViewById(rootView, id);
      if (ivTalkB == null) {
        break missingId;
      }

      id = R.id.iv_voice_level;
      ImageView ivVoiceLevel = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceLevel == null) {
        break missingId;
      }

      id = R.id.lav_talk_a;
      LottieAnimationView lavTalkA = ViewBindings.findChildViewById(rootView, id);
      if (lavTalkA == null) {
        break missingId;
      }

      id = R.id.lav_talk_b;
      LottieAnimationView lavTalkB = ViewBindings.findChildViewById(rootView, id);
      if (lavTalkB == null) {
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

      id = R.id.rv_conv;
      RecyclerView rvConv = ViewBindings.findChildViewById(rootView, id);
      if (rvConv == null) {
        break missingId;
      }

      id = R.id.tv_language_a;
      TextView tvLanguageA = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageA == null) {
        break missingId;
      }

      id = R.id.tv_language_b;
      TextView tvLanguageB = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageB == null) {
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

      // Reaching this line means every lookup returned non-null. The only remaining failure is the
      // cast of rootView to LinearLayout.
      return new ActivityConvTranslationBinding((LinearLayout) rootView, ivBack, ivChange, ivClear,
          ivPlayType, ivTalkA, ivTalkB, ivVoiceLevel, lavTalkA, lavTalkB, llLanguageIn,
          llLanguageOut, llLanguageSelect, rvConv, tvLanguageA, tvLanguageB, tvLanguageIn,
          tvLanguageOut);
    }
    // For example, if iv_back and iv_change are found but iv_clear is not, id holds R.id.iv_clear
    // here. The message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
