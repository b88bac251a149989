/*
 * Provides typed handles for the fragment_discover_ai layout: a LinearLayout root and five child
 * LinearLayouts. Both inflate overloads end in bind, so every binding comes from a tree that
 * passed the same ID checks. bind looks up the five IDs in declaration order. It returns a new
 * immutable instance only if all are present, and otherwise throws, naming the first missing ID.
 * Callers attach behavior to the public fields after binding.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the fragment_discover_ai layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class FragmentDiscoverAiBinding implements ViewBinding {
  /**
   * The layout's own root as cast in bind; getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llCallRecord;

  @NonNull
  public final LinearLayout llCallTranslation;

  @NonNull
  public final LinearLayout llImageUnderstanding;

  @NonNull
  public final LinearLayout llRoleChat;

  @NonNull
  public final LinearLayout llVideoTranslation;

  private FragmentDiscoverAiBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llCallRecord, @NonNull LinearLayout llCallTranslation,
      @NonNull LinearLayout llImageUnderstanding, @NonNull LinearLayout llRoleChat,
      @NonNull LinearLayout llVideoTranslation) {
    this.rootView = rootView;
    this.llCallRecord = llCallRecord;
    this.llCallTranslation = llCallTranslation;
    this.llImageUnderstanding = llImageUnderstanding;
    this.llRoleChat = llRoleChat;
    this.llVideoTranslation = llVideoTranslation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverAiBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching at inflate time keeps root as the layout's top view, which bind needs for its
    // cast and lookups.
    View root = inflater.inflate(R.layout.fragment_discover_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverAiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If all five views exist, the block ends in a return; any null breaks out early. For example,
    // a tree lacking ll_role_chat stops after three successful lookups, with id equal to
    // R.id.ll_role_chat.
    missingId: {
      id = R.id.ll_call_record;
      LinearLayout llCallRecord = ViewBindings.findChildViewById(rootView, id);
      if (llCallRecord == null) {
        break missingId;
      }

      id = R.id.ll_call_translation;
      LinearLayout llCallTranslation = ViewBindings.findChildViewById(rootView, id);
      if (llCallTranslation == null) {
        break missingId;
      }

      id = R.id.ll_image_understanding;
      LinearLayout llImageUnderstanding = ViewBindings.findChildViewById(rootView, id);
      if (llImageUnderstanding == null) {
        break missingId;
      }

      id = R.id.ll_role_chat;
      LinearLayout llRoleChat = ViewBindings.findChildViewById(rootView, id);
      if (llRoleChat == null) {
        break missingId;
      }

      id = R.id.ll_video_translation;
      LinearLayout llVideoTranslation = ViewBindings.findChildViewById(rootView, id);
      if (llVideoTranslation == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root view is not a LinearLayout.
      return new FragmentDiscoverAiBinding((LinearLayout) rootView, llCallRecord, llCallTranslation,
          llImageUnderstanding, llRoleChat, llVideoTranslation);
    }
    // Resolving the name requires the ID to exist in the root's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
