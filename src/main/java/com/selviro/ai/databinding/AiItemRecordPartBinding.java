/*
 * Binds a row laid out as a LinearLayout holding one image view and two text views to typed
 * fields. The inflate overloads inflate the row and defer to bind, which finds the three children
 * by ID in order. It returns an instance only when all three exist, and otherwise throws a
 * NullPointerException naming the missing ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

public final class AiItemRecordPartBinding implements ViewBinding {
  /**
   * bind casts the row's root to LinearLayout, so the layout's top view must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSpeaker;

  @NonNull
  public final TextView tvSrc;

  @NonNull
  public final TextView tvTime;

  private AiItemRecordPartBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSpeaker,
      @NonNull TextView tvSrc, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivSpeaker = ivSpeaker;
    this.tvSrc = tvSrc;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiItemRecordPartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiItemRecordPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the row root; attaching with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.ai_item_record_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiItemRecordPartBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // id always holds the ID currently being searched, so a break reports exactly that view; if
    // tv_src is missing, only iv_speaker has been found and the message names R.id.tv_src.
    missingId: {
      id = R.id.iv_speaker;
      ImageView ivSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeaker == null) {
        break missingId;
      }

      id = R.id.tv_src;
      TextView tvSrc = ViewBindings.findChildViewById(rootView, id);
      if (tvSrc == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Reached only when all three views exist; a root of another type throws ClassCastException.
      return new AiItemRecordPartBinding((LinearLayout) rootView, ivSpeaker, tvSrc, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
