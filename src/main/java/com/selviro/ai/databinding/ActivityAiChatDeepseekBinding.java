/*
 * Gives typed access to the views of the activity_ai_chat_deepseek layout. inflate loads the
 * layout and passes its root to bind. bind finds the input box, the back, clear, listen and send
 * buttons, the listening animation and its container, the conversation list and the time label,
 * then calls the private constructor. Callers keep the returned object and use its final public
 * fields. getRoot supplies the view to pass to setContentView or to add to a parent.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selviro.ai.R;

/**
 * View binding for the activity_ai_chat_deepseek layout. bind builds an instance only once every
 * looked-up child view is found; it also binds the activity_ai_chat layout, which has the same chat
 * views under its title bar.
 */
public final class ActivityAiChatDeepseekBinding implements ViewBinding {
  /**
   * The root is typed as ViewGroup, not as a specific layout class. bind casts whatever view it
   * gets, so a root that is not a ViewGroup fails there with a ClassCastException.
   */
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivListen;

  @NonNull
  public final ImageView ivSend;

  @NonNull
  public final LottieAnimationView lavListen;

  @NonNull
  public final LinearLayout llListen;

  @NonNull
  public final RecyclerView rvConv;

  @NonNull
  public final TextView tvTime;

  private ActivityAiChatDeepseekBinding(@NonNull ViewGroup rootView, @NonNull EditText etInput,
      @NonNull ImageView ivBack, @NonNull ImageView ivClear, @NonNull ImageView ivListen,
      @NonNull ImageView ivSend, @NonNull LottieAnimationView lavListen,
      @NonNull LinearLayout llListen, @NonNull RecyclerView rvConv, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.ivListen = ivListen;
    this.ivSend = ivSend;
    this.lavListen = lavListen;
    this.llListen = llListen;
    this.rvConv = rvConv;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiChatDeepseekBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to build layout params for the root. The XML
    // root's layout attributes are therefore not applied until the view is attached somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiChatDeepseekBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false and added by hand. A non-null parent still
    // supplies layout params, and bind always receives the layout root, not the parent. When
    // attachToParent is true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.activity_ai_chat_deepseek, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiChatDeepseekBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before its lookup. When a lookup returns null and control leaves the
    // block, id still names the view that was absent. Lookups run in the order listed, so if
    // several views are missing, the first in this order is reported.
    missingId: {
      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_listen;
      ImageView ivListen = ViewBindings.findChildViewById(rootView, id);
      if (ivListen == null) {
        break missingId;
      }

      id = R.id.iv_send;
      ImageView ivSend = ViewBindings.findChildViewById(rootView, id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.lav_listen;
      LottieAnimationView lavListen = ViewBindings.findChildViewById(rootView, id);
      if (lavListen == null) {
        break missingId;
      }

      id = R.id.ll_listen;
      LinearLayout llListen = ViewBindings.findChildViewById(rootView, id);
      if (llListen == null) {
        break missingId;
      }

      id = R.id.rv_conv;
      RecyclerView rvConv = ViewBindings.findChildViewById(rootView, id);
      if (rvConv == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ActivityAiChatDeepseekBinding((ViewGroup) rootView, etInput, ivBack, ivClear,
          ivListen, ivSend, lavListen, llListen, rvConv, tvTime);
    }
    // For example, if et_input is found but iv_back is not, id holds R.id.iv_back here. The
    // exception message then ends with that id's full resource name, not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
