/*
 * Connects the dialog_claw_schedule_voice layout to fourteen typed views: buttons, a chat list, a
 * text field, a mic icon, a Lottie wave animation and status and title labels. inflate creates the
 * tree and hands its root to bind. bind looks up thirteen children by id in a fixed order and
 * stops at the first absent one, throwing with its resource name. The fourteenth field,
 * voiceSheetRoot, is the root itself rather than a looked-up child. The root must be a
 * LinearLayout, because it is cast to that type both for rootView and for voiceSheetRoot.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selviro.claw.R;

/**
 * All fields are final and assigned once in the private constructor, which only bind calls, so a
 * caller holding an instance can rely on every view being present.
 */
public final class DialogClawScheduleVoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Several controls here, including this one and btnCancel, btnSend, btnVoiceConfirm and
   * receiverLayout, are typed as FrameLayout rather than Button, so click handling is attached to
   * the container.
   */
  @NonNull
  public final FrameLayout actionLayout;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final FrameLayout btnCancel;

  @NonNull
  public final FrameLayout btnSend;

  @NonNull
  public final FrameLayout btnVoiceConfirm;

  @NonNull
  public final RecyclerView chatRecyclerView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView ivVoiceMic;

  /**
   * Declared with the Lottie library's animation view type, so bind fails with ClassCastException
   * if the layout gives this id to any other view class.
   */
  @NonNull
  public final LottieAnimationView lavVoiceWave;

  @NonNull
  public final FrameLayout receiverLayout;

  @NonNull
  public final TextView tvDialogTitle;

  /**
   * Typed as EditText despite its prefix, so its text is editable and should be read through
   * getText() as an Editable.
   */
  @NonNull
  public final EditText tvUserText;

  @NonNull
  public final TextView tvVoiceStatus;

  /**
   * Refers to the same object as rootView, so changing one changes the other.
   */
  @NonNull
  public final LinearLayout voiceSheetRoot;

  private DialogClawScheduleVoiceBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout actionLayout, @NonNull ImageView btnBack,
      @NonNull FrameLayout btnCancel, @NonNull FrameLayout btnSend,
      @NonNull FrameLayout btnVoiceConfirm, @NonNull RecyclerView chatRecyclerView,
      @NonNull LinearLayout contentLayout, @NonNull ImageView ivVoiceMic,
      @NonNull LottieAnimationView lavVoiceWave, @NonNull FrameLayout receiverLayout,
      @NonNull TextView tvDialogTitle, @NonNull EditText tvUserText,
      @NonNull TextView tvVoiceStatus, @NonNull LinearLayout voiceSheetRoot) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnSend = btnSend;
    this.btnVoiceConfirm = btnVoiceConfirm;
    this.chatRecyclerView = chatRecyclerView;
    this.contentLayout = contentLayout;
    this.ivVoiceMic = ivVoiceMic;
    this.lavVoiceWave = lavVoiceWave;
    this.receiverLayout = receiverLayout;
    this.tvDialogTitle = tvDialogTitle;
    this.tvUserText = tvUserText;
    this.tvVoiceStatus = tvVoiceStatus;
    this.voiceSheetRoot = voiceSheetRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawScheduleVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout attributes are not resolved against any container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawScheduleVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because the view is added by calling
    // parent.addView directly rather than through the inflater.
    View root = inflater.inflate(R.layout.dialog_claw_schedule_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawScheduleVoiceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // If lavVoiceWave is absent but the eight views before it were found, id is R.id.lavVoiceWave
    // at the break and the exception names that entry; the later views are never searched.
    missingId: {
      id = R.id.actionLayout;
      FrameLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      FrameLayout btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSend;
      FrameLayout btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnVoiceConfirm;
      FrameLayout btnVoiceConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnVoiceConfirm == null) {
        break missingId;
      }

      id = R.id.chatRecyclerView;
      RecyclerView chatRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (chatRecyclerView == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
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

      id = R.id.receiverLayout;
      FrameLayout receiverLayout = ViewBindings.findChildViewById(rootView, id);
      if (receiverLayout == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvUserText;
      EditText tvUserText = ViewBindings.findChildViewById(rootView, id);
      if (tvUserText == null) {
        break missingId;
      }

      id = R.id.tvVoiceStatus;
      TextView tvVoiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceStatus == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only below the given view, so an id on the root
      // itself would never be found; the root is therefore taken directly instead of being looked
      // up.
      LinearLayout voiceSheetRoot = (LinearLayout) rootView;

      return new DialogClawScheduleVoiceBinding((LinearLayout) rootView, actionLayout, btnBack,
          btnCancel, btnSend, btnVoiceConfirm, chatRecyclerView, contentLayout, ivVoiceMic,
          lavVoiceWave, receiverLayout, tvDialogTitle, tvUserText, tvVoiceStatus, voiceSheetRoot);
    }
    // Runs only after a break; the id then still holds the failed lookup's value, which
    // getResourceName turns into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
