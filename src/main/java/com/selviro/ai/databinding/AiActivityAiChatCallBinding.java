/*
 * Binds the ai_activity_ai_chat_call layout, which has five required views, among them a
 * RecyclerView, under a LinearLayout root. inflate creates the view tree and calls bind. bind
 * looks up each child in a fixed order and throws on the first one missing. After that, the
 * constructor stores the references and nothing changes them.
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

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_ai_chat_call layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityAiChatCallBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so this field's type requires that root class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is assigned once from a lookup that has already passed a null check.
   */
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivHangUp;

  @NonNull
  public final ImageView ivMute;

  @NonNull
  public final RecyclerView rvConv;

  @NonNull
  public final TextView tvState;

  /**
   * Private; only bind constructs this, after finding all five children.
   */
  private AiActivityAiChatCallBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivHangUp, @NonNull ImageView ivMute, @NonNull RecyclerView rvConv,
      @NonNull TextView tvState) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivHangUp = ivHangUp;
    this.ivMute = ivMute;
    this.rvConv = rvConv;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the stored root, the same object each time.
    return rootView;
  }

  @NonNull
  public static AiActivityAiChatCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root stays unattached and its layout_ attributes are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityAiChatCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false guarantees the returned view is this layout's root; attaching happens
    // below if asked.
    View root = inflater.inflate(R.layout.ai_activity_ai_chat_call, parent, false);
    if (attachToParent) {
      // parent must not be null here, as it is used without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityAiChatCallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so after a break it identifies the child that was not found.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_hang_up;
      ImageView ivHangUp = ViewBindings.findChildViewById(rootView, id);
      if (ivHangUp == null) {
        break missingId;
      }

      id = R.id.iv_mute;
      ImageView ivMute = ViewBindings.findChildViewById(rootView, id);
      if (ivMute == null) {
        break missingId;
      }

      id = R.id.rv_conv;
      // Search is limited to descendants of rootView. A view under rv_conv that is not a
      // RecyclerView fails the cast.
      RecyclerView rvConv = ViewBindings.findChildViewById(rootView, id);
      if (rvConv == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // Reached only when every lookup returns a view.
      return new AiActivityAiChatCallBinding((LinearLayout) rootView, ivBack, ivHangUp, ivMute,
          rvConv, tvState);
    }
    // Example: if rv_conv is missing, the first three lookups succeed, and the error names rv_conv
    // without tv_state being searched.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException; nothing partial is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
