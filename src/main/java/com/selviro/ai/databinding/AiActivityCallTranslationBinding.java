/*
 * Gives typed, non-null references to the LinearLayout root of ai_activity_call_translation and to
 * twenty-two views beneath it. They include four CheckBoxes, a LottieAnimationView and a
 * ChatRecyclerView. The inflate overloads create the view tree and pass its root to bind. bind
 * resolves the ids one after another and calls the private constructor only when none is missing.
 * Fields are final and public, so the binding adds no behaviour beyond holding these references
 * for the view tree it was built from.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selviro.ai.R;
import com.selviro.ai.ui.customview.ChatRecyclerView;

/**
 * View binding for the ai_activity_call_translation layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityCallTranslationBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four CheckBoxes each have their own id and are looked up separately, so all four must be
   * present.
   */
  @NonNull
  public final CheckBox cbOtherOriginal;

  @NonNull
  public final CheckBox cbOtherTranslation;

  @NonNull
  public final CheckBox cbOurOriginal;

  @NonNull
  public final CheckBox cbOurTranslation;

  @NonNull
  public final ImageView ivAutoPlay;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivFloatWindow;

  @NonNull
  public final ImageView ivList;

  @NonNull
  public final ImageView ivRecordStart;

  @NonNull
  public final ImageView ivUnmuteOrMute;

  @NonNull
  public final LottieAnimationView lavRecordEnd;

  @NonNull
  public final LinearLayout llLanguageIn;

  @NonNull
  public final LinearLayout llLanguageOut;

  @NonNull
  public final LinearLayout llOtherSideOptions;

  @NonNull
  public final LinearLayout llOurSideOptions;

  @NonNull
  public final LinearLayout llRecordReady;

  /**
   * Declared as ChatRecyclerView rather than plain RecyclerView. The view under rv_content in this
   * layout must be that class, or its assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ChatRecyclerView rvContent;

  @NonNull
  public final TextView tvDelay;

  @NonNull
  public final TextView tvLanguageIn;

  @NonNull
  public final TextView tvLanguageOut;

  @NonNull
  public final TextView tvRecordMsg;

  @NonNull
  public final TextView tvRecordTime;

  /**
   * Only bind calls this, after every argument has passed a null check. Values are stored
   * unchanged.
   */
  private AiActivityCallTranslationBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbOtherOriginal, @NonNull CheckBox cbOtherTranslation,
      @NonNull CheckBox cbOurOriginal, @NonNull CheckBox cbOurTranslation,
      @NonNull ImageView ivAutoPlay, @NonNull ImageView ivBack, @NonNull ImageView ivFloatWindow,
      @NonNull ImageView ivList, @NonNull ImageView ivRecordStart,
      @NonNull ImageView ivUnmuteOrMute, @NonNull LottieAnimationView lavRecordEnd,
      @NonNull LinearLayout llLanguageIn, @NonNull LinearLayout llLanguageOut,
      @NonNull LinearLayout llOtherSideOptions, @NonNull LinearLayout llOurSideOptions,
      @NonNull LinearLayout llRecordReady, @NonNull ChatRecyclerView rvContent,
      @NonNull TextView tvDelay, @NonNull TextView tvLanguageIn, @NonNull TextView tvLanguageOut,
      @NonNull TextView tvRecordMsg, @NonNull TextView tvRecordTime) {
    this.rootView = rootView;
    this.cbOtherOriginal = cbOtherOriginal;
    this.cbOtherTranslation = cbOtherTranslation;
    this.cbOurOriginal = cbOurOriginal;
    this.cbOurTranslation = cbOurTranslation;
    this.ivAutoPlay = ivAutoPlay;
    this.ivBack = ivBack;
    this.ivFloatWindow = ivFloatWindow;
    this.ivList = ivList;
    this.ivRecordStart = ivRecordStart;
    this.ivUnmuteOrMute = ivUnmuteOrMute;
    this.lavRecordEnd = lavRecordEnd;
    this.llLanguageIn = llLanguageIn;
    this.llLanguageOut = llLanguageOut;
    this.llOtherSideOptions = llOtherSideOptions;
    this.llOurSideOptions = llOurSideOptions;
    this.llRecordReady = llRecordReady;
    this.rvContent = rvContent;
    this.tvDelay = tvDelay;
    this.tvLanguageIn = tvLanguageIn;
    this.tvLanguageOut = tvLanguageOut;
    this.tvRecordMsg = tvRecordMsg;
    this.tvRecordTime = tvRecordTime;
  }

  /**
   * Returns the LinearLayout root, matching the cast done in bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityCallTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attach false, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityCallTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced to false so the returned view is the layout root, which bind requires;
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.ai_activity_call_translation, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException. The root is attached before bind, so it remains attached if bind
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all twenty-two ids. Because findChildViewById is
   * generic, the declared variable type decides the cast, and a mismatched view throws
   * ClassCastException.
   */
  @NonNull
  public static AiActivityCallTranslationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break carries control past the return with id left at the lookup that failed.
    missingId: {
      // id is assigned before every lookup so that it names the current view if the following null
      // check breaks.
      id = R.id.cb_other_original;
      CheckBox cbOtherOriginal = ViewBindings.findChildViewById(rootView, id);
      if (cbOtherOriginal == null) {
        break missingId;
      }

      id = R.id.cb_other_translation;
      CheckBox cbOtherTranslation = ViewBindings.findChildViewById(rootView, id);
      if (cbOtherTranslation == null) {
        break missingId;
      }

      id = R.id.cb_our_original;
      CheckBox cbOurOriginal = ViewBindings.findChildViewById(rootView, id);
      if (cbOurOriginal == null) {
        break missingId;
      }

      id = R.id.cb_our_translation;
      CheckBox cbOurTranslation = ViewBindings.findChildViewById(rootView, id);
      if (cbOurTranslation == null) {
        break missingId;
      }

      id = R.id.iv_auto_play;
      ImageView ivAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoPlay == null) {
        break missingId;
      }

      // iv_back, iv_list and lav_record_end are ids other layouts use too; here they are found
      // only under this rootView.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_float_window;
      ImageView ivFloatWindow = ViewBindings.findChildViewById(rootView, id);
      if (ivFloatWindow == null) {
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

      id = R.id.iv_unmute_or_mute;
      ImageView ivUnmuteOrMute = ViewBindings.findChildViewById(rootView, id);
      if (ivUnmuteOrMute == null) {
        break missingId;
      }

      id = R.id.lav_record_end;
      LottieAnimationView lavRecordEnd = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.ll_other_side_options;
      LinearLayout llOtherSideOptions = ViewBindings.findChildViewById(rootView, id);
      if (llOtherSideOptions == null) {
        break missingId;
      }

      id = R.id.ll_our_side_options;
      LinearLayout llOurSideOptions = ViewBindings.findChildViewById(rootView, id);
      if (llOurSideOptions == null) {
        break missingId;
      }

      id = R.id.ll_record_ready;
      LinearLayout llRecordReady = ViewBindings.findChildViewById(rootView, id);
      if (llRecordReady == null) {
        break missingId;
      }

      // Example: if rv_content is absent, the sixteen earlier lookups succeed, id becomes
      // R.id.rv_content, and the five TextView ids after it are never looked up.
      id = R.id.rv_content;
      ChatRecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.tv_delay;
      TextView tvDelay = ViewBindings.findChildViewById(rootView, id);
      if (tvDelay == null) {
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

      // Reached only when all lookups succeeded. The root cast happens here, after the children.
      return new AiActivityCallTranslationBinding((LinearLayout) rootView, cbOtherOriginal,
          cbOtherTranslation, cbOurOriginal, cbOurTranslation, ivAutoPlay, ivBack, ivFloatWindow,
          ivList, ivRecordStart, ivUnmuteOrMute, lavRecordEnd, llLanguageIn, llLanguageOut,
          llOtherSideOptions, llOurSideOptions, llRecordReady, rvContent, tvDelay, tvLanguageIn,
          tvLanguageOut, tvRecordMsg, tvRecordTime);
    }
    // Converts the failing id to package:type/entry text, such as <package>:id/rv_content in the
    // example above.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as NullPointerException, so handlers should read the message to learn
    // which id was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
