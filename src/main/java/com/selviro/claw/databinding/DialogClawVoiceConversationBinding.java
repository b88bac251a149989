/*
 * Maps the dialog_claw_voice_conversation layout to an object whose final fields hold its thirteen
 * named child views, so callers need no id lookups of their own. Both inflate overloads build the
 * tree from that layout and pass its root to bind. bind looks up each child by id in a fixed order
 * and calls the private constructor only after all thirteen are found with the expected classes.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selviro.claw.R;
import com.selviro.claw.ui.voice.ClawConversationScrollView;

public final class DialogClawVoiceConversationBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a LinearLayout, a type that the cast in bind enforces.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final TextView btnEndAssistant;

  @NonNull
  public final TextView btnPauseAssistant;

  @NonNull
  public final FrameLayout btnTalk;

  @NonNull
  public final TextView btnVoiceSettings;

  @NonNull
  public final ImageView ivVoiceMic;

  /**
   * Declared as the Lottie animation view. bind casts the found view to this class on assignment,
   * so the layout must use this class, or a subclass of it, for this id.
   */
  @NonNull
  public final LottieAnimationView lavVoiceWave;

  @NonNull
  public final LinearLayout messages;

  @NonNull
  public final ClawConversationScrollView transcriptScroll;

  @NonNull
  public final TextView tvCreationExample;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to create an instance, and bind passes in only views it has
   * found.
   */
  private DialogClawVoiceConversationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClose, @NonNull TextView btnEndAssistant,
      @NonNull TextView btnPauseAssistant, @NonNull FrameLayout btnTalk,
      @NonNull TextView btnVoiceSettings, @NonNull ImageView ivVoiceMic,
      @NonNull LottieAnimationView lavVoiceWave, @NonNull LinearLayout messages,
      @NonNull ClawConversationScrollView transcriptScroll, @NonNull TextView tvCreationExample,
      @NonNull TextView tvEmpty, @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnEndAssistant = btnEndAssistant;
    this.btnPauseAssistant = btnPauseAssistant;
    this.btnTalk = btnTalk;
    this.btnVoiceSettings = btnVoiceSettings;
    this.ivVoiceMic = ivVoiceMic;
    this.lavVoiceWave = lavVoiceWave;
    this.messages = messages;
    this.transcriptScroll = transcriptScroll;
    this.tvCreationExample = tvCreationExample;
    this.tvEmpty = tvEmpty;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawVoiceConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false. The returned root gets no layout params from a parent and stays
    // outside any hierarchy until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawVoiceConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so that it can build layout params for the root, and
    // attaching happens in the next step. If attachToParent is true, parent must be non-null, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_claw_voice_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawVoiceConversationBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before it searches, so a break leaves id at the first view that was
    // not found. For example, if btnClose is present but btnEndAssistant is absent, id ends as
    // R.id.btnEndAssistant and the later lookups never run.
    missingId: {
      id = R.id.btnClose;
      // The generic lookup is cast on assignment, so a view of another class under this id throws
      // ClassCastException instead of giving null.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnEndAssistant;
      TextView btnEndAssistant = ViewBindings.findChildViewById(rootView, id);
      if (btnEndAssistant == null) {
        break missingId;
      }

      id = R.id.btnPauseAssistant;
      TextView btnPauseAssistant = ViewBindings.findChildViewById(rootView, id);
      if (btnPauseAssistant == null) {
        break missingId;
      }

      id = R.id.btnTalk;
      FrameLayout btnTalk = ViewBindings.findChildViewById(rootView, id);
      if (btnTalk == null) {
        break missingId;
      }

      id = R.id.btnVoiceSettings;
      TextView btnVoiceSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnVoiceSettings == null) {
        break missingId;
      }

      id = R.id.ivVoiceMic;
      ImageView ivVoiceMic = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceMic == null) {
        break missingId;
      }

      id = R.id.lavVoiceWave;
      LottieAnimationView lavVoiceWave = ViewBindings.findChildViewById(rootView, id);
      if (lavVoiceWave == null) {
        break missingId;
      }

      id = R.id.messages;
      LinearLayout messages = ViewBindings.findChildViewById(rootView, id);
      if (messages == null) {
        break missingId;
      }

      id = R.id.transcriptScroll;
      ClawConversationScrollView transcriptScroll = ViewBindings.findChildViewById(rootView, id);
      if (transcriptScroll == null) {
        break missingId;
      }

      id = R.id.tvCreationExample;
      TextView tvCreationExample = ViewBindings.findChildViewById(rootView, id);
      if (tvCreationExample == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast runs last, after all children were found. A root that is not a LinearLayout
      // throws ClassCastException here.
      return new DialogClawVoiceConversationBinding((LinearLayout) rootView, btnClose,
          btnEndAssistant, btnPauseAssistant, btnTalk, btnVoiceSettings, ivVoiceMic, lavVoiceWave,
          messages, transcriptScroll, tvCreationExample, tvEmpty, tvStatus, tvTitle);
    }
    // Reached only through a break. getResourceName turns the numeric id into a package:type/entry
    // name, so in the example above the message ends in id/btnEndAssistant.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
