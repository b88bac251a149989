/*
 * Gives typed access to the views of the activity_video_translation layout. These include a
 * ShapeTextView from the shape library, a RecyclerView and several image and language views. Both
 * inflate overloads route through bind. bind checks each required child in a fixed order and
 * builds the binding only if all are present. The resulting object never changes after
 * construction.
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

import com.hjq.shape.view.ShapeTextView;
import com.selviro.ai.R;

/**
 * View binding for the activity_video_translation layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class ActivityVideoTranslationBinding implements ViewBinding {
  /**
   * Kept as LinearLayout since bind casts the root to that class, which throws ClassCastException
   * for any other root type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and each field below is set once by the constructor from a non-null lookup result.
   */
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCenterImage;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivShowFwindow;

  @NonNull
  public final LinearLayout llLanguageIn;

  @NonNull
  public final LinearLayout llLanguageOut;

  @NonNull
  public final LinearLayout llLanguageSelect;

  @NonNull
  public final RecyclerView rvList;

  /**
   * Its lookup in bind casts to ShapeTextView, so the view declared under stv_start_translate must
   * be that class or a subclass.
   */
  @NonNull
  public final ShapeTextView stvStartTranslate;

  @NonNull
  public final TextView tvLanguageIn;

  @NonNull
  public final TextView tvLanguageOut;

  /**
   * Private, so every instance has passed bind's null checks for all twelve children.
   */
  private ActivityVideoTranslationBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivCenterImage, @NonNull ImageView ivChange, @NonNull ImageView ivClear,
      @NonNull ImageView ivShowFwindow, @NonNull LinearLayout llLanguageIn,
      @NonNull LinearLayout llLanguageOut, @NonNull LinearLayout llLanguageSelect,
      @NonNull RecyclerView rvList, @NonNull ShapeTextView stvStartTranslate,
      @NonNull TextView tvLanguageIn, @NonNull TextView tvLanguageOut) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivCenterImage = ivCenterImage;
    this.ivChange = ivChange;
    this.ivClear = ivClear;
    this.ivShowFwindow = ivShowFwindow;
    this.llLanguageIn = llLanguageIn;
    this.llLanguageOut = llLanguageOut;
    this.llLanguageSelect = llLanguageSelect;
    this.rvList = rvList;
    this.stvStartTranslate = stvStartTranslate;
    this.tvLanguageIn = tvLanguageIn;
    this.tvLanguageOut = tvLanguageOut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root stored at construction, unchanged across calls.
    return rootView;
  }

  @NonNull
  public static ActivityVideoTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is not attached and its layout_ attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the returned view is this layout's root, never
    // the parent; the optional parent only provides LayoutParams.
    View root = inflater.inflate(R.layout.activity_video_translation, parent, false);
    if (attachToParent) {
      // Precondition: parent is non-null when attachToParent is true, because it is used here
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoTranslationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each assignment to id precedes its lookup, so a break leaves id naming the first missing
    // view.
    missingId: {
      id = R.id.iv_back;
      // Searches children of rootView, not rootView itself, and returns null when rootView is not
      // a ViewGroup.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_center_image;
      ImageView ivCenterImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCenterImage == null) {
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

      id = R.id.iv_show_fwindow;
      ImageView ivShowFwindow = ViewBindings.findChildViewById(rootView, id);
      if (ivShowFwindow == null) {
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

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.stv_start_translate;
      // Example: if stv_start_translate is missing, nine lookups succeed, the tenth breaks out,
      // and the two language text views are never searched.
      ShapeTextView stvStartTranslate = ViewBindings.findChildViewById(rootView, id);
      if (stvStartTranslate == null) {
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

      // Reached only after all twelve lookups return non-null.
      return new ActivityVideoTranslationBinding((LinearLayout) rootView, ivBack, ivCenterImage,
          ivChange, ivClear, ivShowFwindow, llLanguageIn, llLanguageOut, llLanguageSelect, rvList,
          stvStartTranslate, tvLanguageIn, tvLanguageOut);
    }
    // Maps the failed id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException; no binding object exists for a layout that lacks a required
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
