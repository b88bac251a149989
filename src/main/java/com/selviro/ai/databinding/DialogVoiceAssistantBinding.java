/*
 * Wraps the dialog_voice_assistant view tree and exposes its LinearLayout root and four TextViews
 * for direct use. Either inflate overload creates the tree and delegates to bind. bind is also the
 * entry point for a view that is already inflated. It succeeds only when every one of the four
 * TextView IDs resolves beneath the given root.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the dialog_voice_assistant layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class DialogVoiceAssistantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvContentTip;

  @NonNull
  public final TextView tvJump1;

  @NonNull
  public final TextView tvJump2;

  @NonNull
  public final TextView tvJump3;

  private DialogVoiceAssistantBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvContentTip, @NonNull TextView tvJump1, @NonNull TextView tvJump2,
      @NonNull TextView tvJump3) {
    this.rootView = rootView;
    this.tvContentTip = tvContentTip;
    this.tvJump1 = tvJump1;
    this.tvJump2 = tvJump2;
    this.tvJump3 = tvJump3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoiceAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the optional parent only shapes layout params; addView below does the
    // attaching when asked.
    View root = inflater.inflate(R.layout.dialog_voice_assistant, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceAssistantBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of the labeled block skips the constructor and falls through to the error path,
    // with id naming the missing view. If tv_jump_2 is absent, tv_content_tip and tv_jump_1 are
    // found first and tv_jump_3 is never searched.
    missingId: {
      id = R.id.tv_content_tip;
      TextView tvContentTip = ViewBindings.findChildViewById(rootView, id);
      if (tvContentTip == null) {
        break missingId;
      }

      id = R.id.tv_jump_1;
      TextView tvJump1 = ViewBindings.findChildViewById(rootView, id);
      if (tvJump1 == null) {
        break missingId;
      }

      id = R.id.tv_jump_2;
      TextView tvJump2 = ViewBindings.findChildViewById(rootView, id);
      if (tvJump2 == null) {
        break missingId;
      }

      id = R.id.tv_jump_3;
      TextView tvJump3 = ViewBindings.findChildViewById(rootView, id);
      if (tvJump3 == null) {
        break missingId;
      }

      return new DialogVoiceAssistantBinding((LinearLayout) rootView, tvContentTip, tvJump1,
          tvJump2, tvJump3);
    }
    // The message carries the resource name rather than the raw integer, so the failing view can
    // be identified from the text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
