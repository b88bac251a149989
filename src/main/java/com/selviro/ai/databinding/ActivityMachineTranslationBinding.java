/*
 * Gives typed access to the views of the activity_machine_translation layout, so callers skip
 * repeated id lookups. Both inflate overloads end in bind. bind finds each required child under
 * the root in a fixed order and passes them all to the private constructor. A binding therefore
 * only exists with every reference filled, and it holds no other state.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the activity_machine_translation layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class ActivityMachineTranslationBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the given view to LinearLayout, so a root of another type fails
   * with ClassCastException before any instance is built.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and each public field below is final and set once by the constructor, so it never changes
   * and is never null.
   */
  @NonNull
  public final EditText etInputText;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivCopy;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivPlayType;

  @NonNull
  public final LinearLayout llLanguageIn;

  @NonNull
  public final LinearLayout llLanguageOut;

  @NonNull
  public final TextView tvLanguageIn;

  @NonNull
  public final TextView tvLanguageOut;

  @NonNull
  public final TextView tvOutput;

  @NonNull
  public final TextView tvTranslation;

  /**
   * Private so instances come only from bind, which has already null-checked every argument.
   */
  private ActivityMachineTranslationBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etInputText, @NonNull ImageView ivBack, @NonNull ImageView ivChange,
      @NonNull ImageView ivClear, @NonNull ImageView ivCopy, @NonNull ImageView ivPlay,
      @NonNull ImageView ivPlayType, @NonNull LinearLayout llLanguageIn,
      @NonNull LinearLayout llLanguageOut, @NonNull TextView tvLanguageIn,
      @NonNull TextView tvLanguageOut, @NonNull TextView tvOutput,
      @NonNull TextView tvTranslation) {
    this.rootView = rootView;
    this.etInputText = etInputText;
    this.ivBack = ivBack;
    this.ivChange = ivChange;
    this.ivClear = ivClear;
    this.ivCopy = ivCopy;
    this.ivPlay = ivPlay;
    this.ivPlayType = ivPlayType;
    this.llLanguageIn = llLanguageIn;
    this.llLanguageOut = llLanguageOut;
    this.tvLanguageIn = tvLanguageIn;
    this.tvLanguageOut = tvLanguageOut;
    this.tvOutput = tvOutput;
    this.tvTranslation = tvTranslation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root object on every call; nothing is inflated again.
    return rootView;
  }

  @NonNull
  public static ActivityMachineTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not resolved against any container,
    // and the view stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMachineTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching. A non-null parent still supplies matching
    // LayoutParams, and attaching by hand below means bind gets the layout's own root rather than
    // the parent that inflate would return.
    View root = inflater.inflate(R.layout.activity_machine_translation, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since it is used here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMachineTranslationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step writes id before its lookup, so a break leaves id naming the first view not found,
    // and later lookups are skipped.
    missingId: {
      id = R.id.et_input_text;
      // findChildViewById searches only below rootView and yields null when rootView is not a
      // ViewGroup. The result is cast to EditText, so a view of another type under this id throws
      // ClassCastException.
      EditText etInputText = ViewBindings.findChildViewById(rootView, id);
      if (etInputText == null) {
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

      id = R.id.iv_copy;
      ImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.iv_play_type;
      ImageView ivPlayType = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayType == null) {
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

      id = R.id.tv_output;
      TextView tvOutput = ViewBindings.findChildViewById(rootView, id);
      if (tvOutput == null) {
        break missingId;
      }

      id = R.id.tv_translation;
      TextView tvTranslation = ViewBindings.findChildViewById(rootView, id);
      if (tvTranslation == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed.
      return new ActivityMachineTranslationBinding((LinearLayout) rootView, etInputText, ivBack,
          ivChange, ivClear, ivCopy, ivPlay, ivPlayType, llLanguageIn, llLanguageOut, tvLanguageIn,
          tvLanguageOut, tvOutput, tvTranslation);
    }
    // getResourceName turns the failed numeric id into its full resource name. If only tv_output
    // were missing, for example, twelve lookups run and the name ends in id/tv_output.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned; the caller sees a NullPointerException carrying that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
