/*
 * Binds the settings screen's inflated layout to typed fields for its rows, value labels, badge
 * preview, mascot and scroll container. Instances are created only through inflate or bind.
 * inflate inflates R.layout.activity_claw_settings without attaching it, optionally adds it to the
 * parent, and then calls bind. bind looks up 25 required descendants by id in declaration order
 * and constructs the binding once every lookup is non-null. Otherwise it throws, naming the first
 * id that was missing. The public final fields are assigned once, so the view references never
 * change after bind returns.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.ui.customview.ClawFloatingMascotView;

/**
 * Holds only references; it keeps no state of its own beyond the views found by bind.
 */
public final class ActivityClawSettingsBinding implements ViewBinding {
  /**
   * The root of this layout is a FrameLayout, and getRoot returns it with that type; bind casts
   * the passed view to FrameLayout, so binding any other root type fails.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView badgeIconView;

  @NonNull
  public final FrameLayout badgePreview;

  @NonNull
  public final LinearLayout badgeRow;

  @NonNull
  public final TextView badgeTextView;

  @NonNull
  public final LinearLayout callNameRow;

  /**
   * Declared as plain View, so bind accepts any view class with this id; every other field demands
   * a specific subclass.
   */
  @NonNull
  public final View colorDot;

  @NonNull
  public final LinearLayout colorRow;

  @NonNull
  public final LinearLayout languageRow;

  @NonNull
  public final LinearLayout logExportRow;

  @NonNull
  public final ImageView mascotBadgeView;

  /**
   * A project view class; its lookup casts to ClawFloatingMascotView, so the layout entry with
   * this id must be that exact class or a subclass.
   */
  @NonNull
  public final ClawFloatingMascotView mascotView;

  @NonNull
  public final LinearLayout nameRow;

  @NonNull
  public final TextView personaSaveStatus;

  @NonNull
  public final LinearLayout personaVoiceRow;

  @NonNull
  public final LinearLayout personalityRow;

  /**
   * The scroll container is bound like the other views, so callers can scroll or query it directly
   * through this field.
   */
  @NonNull
  public final NestedScrollView settingsScrollView;

  @NonNull
  public final LinearLayout speechRow;

  @NonNull
  public final TextView tvCallNameValue;

  @NonNull
  public final TextView tvLanguageValue;

  @NonNull
  public final TextView tvNameValue;

  @NonNull
  public final TextView tvPersonaVoiceValue;

  @NonNull
  public final TextView tvPersonalityValue;

  @NonNull
  public final TextView tvSpeechValue;

  @NonNull
  public final TextView tvVoiceSessionValue;

  @NonNull
  public final LinearLayout voiceSessionRow;

  /**
   * Reachable only from bind, after every argument has been checked against null there.
   */
  private ActivityClawSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView badgeIconView, @NonNull FrameLayout badgePreview,
      @NonNull LinearLayout badgeRow, @NonNull TextView badgeTextView,
      @NonNull LinearLayout callNameRow, @NonNull View colorDot, @NonNull LinearLayout colorRow,
      @NonNull LinearLayout languageRow, @NonNull LinearLayout logExportRow,
      @NonNull ImageView mascotBadgeView, @NonNull ClawFloatingMascotView mascotView,
      @NonNull LinearLayout nameRow, @NonNull TextView personaSaveStatus,
      @NonNull LinearLayout personaVoiceRow, @NonNull LinearLayout personalityRow,
      @NonNull NestedScrollView settingsScrollView, @NonNull LinearLayout speechRow,
      @NonNull TextView tvCallNameValue, @NonNull TextView tvLanguageValue,
      @NonNull TextView tvNameValue, @NonNull TextView tvPersonaVoiceValue,
      @NonNull TextView tvPersonalityValue, @NonNull TextView tvSpeechValue,
      @NonNull TextView tvVoiceSessionValue, @NonNull LinearLayout voiceSessionRow) {
    this.rootView = rootView;
    this.badgeIconView = badgeIconView;
    this.badgePreview = badgePreview;
    this.badgeRow = badgeRow;
    this.badgeTextView = badgeTextView;
    this.callNameRow = callNameRow;
    this.colorDot = colorDot;
    this.colorRow = colorRow;
    this.languageRow = languageRow;
    this.logExportRow = logExportRow;
    this.mascotBadgeView = mascotBadgeView;
    this.mascotView = mascotView;
    this.nameRow = nameRow;
    this.personaSaveStatus = personaSaveStatus;
    this.personaVoiceRow = personaVoiceRow;
    this.personalityRow = personalityRow;
    this.settingsScrollView = settingsScrollView;
    this.speechRow = speechRow;
    this.tvCallNameValue = tvCallNameValue;
    this.tvLanguageValue = tvLanguageValue;
    this.tvNameValue = tvNameValue;
    this.tvPersonaVoiceValue = tvPersonaVoiceValue;
    this.tvPersonalityValue = tvPersonalityValue;
    this.tvSpeechValue = tvSpeechValue;
    this.tvVoiceSessionValue = tvVoiceSessionValue;
    this.voiceSessionRow = voiceSessionRow;
  }

  /**
   * Covariant override of ViewBinding.getRoot, returning FrameLayout so no cast is needed at the
   * call site.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent, so root layout_ attributes are not turned into LayoutParams by the inflater.
   */
  @NonNull
  public static ActivityClawSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root; attaching here would make inflate return
    // parent instead, and bind would then search from the wrong view.
    View root = inflater.inflate(R.layout.activity_claw_settings, parent, false);
    // A true flag with a null parent calls addView on null; pass a parent whenever this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Usable on an already inflated root, which must be a FrameLayout containing all 25 ids. The
   * first id not found, in the order below, is the one reported.
   */
  @NonNull
  public static ActivityClawSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A break from any failed lookup lands after this block at the throw, with id still set to the
    // id that failed.
    missingId: {
      // Generic findChildViewById infers ImageView from the assignment, so an id bound to another
      // view class fails with ClassCastException instead of the missing-view message.
      id = R.id.badgeIconView;
      ImageView badgeIconView = ViewBindings.findChildViewById(rootView, id);
      if (badgeIconView == null) {
        break missingId;
      }

      id = R.id.badgePreview;
      FrameLayout badgePreview = ViewBindings.findChildViewById(rootView, id);
      if (badgePreview == null) {
        break missingId;
      }

      id = R.id.badgeRow;
      LinearLayout badgeRow = ViewBindings.findChildViewById(rootView, id);
      if (badgeRow == null) {
        break missingId;
      }

      id = R.id.badgeTextView;
      TextView badgeTextView = ViewBindings.findChildViewById(rootView, id);
      if (badgeTextView == null) {
        break missingId;
      }

      id = R.id.callNameRow;
      LinearLayout callNameRow = ViewBindings.findChildViewById(rootView, id);
      if (callNameRow == null) {
        break missingId;
      }

      id = R.id.colorDot;
      // The target type is View, so the inferred cast here cannot fail for any view found with
      // this id.
      View colorDot = ViewBindings.findChildViewById(rootView, id);
      if (colorDot == null) {
        break missingId;
      }

      id = R.id.colorRow;
      LinearLayout colorRow = ViewBindings.findChildViewById(rootView, id);
      if (colorRow == null) {
        break missingId;
      }

      id = R.id.languageRow;
      LinearLayout languageRow = ViewBindings.findChildViewById(rootView, id);
      if (languageRow == null) {
        break missingId;
      }

      id = R.id.logExportRow;
      LinearLayout logExportRow = ViewBindings.findChildViewById(rootView, id);
      if (logExportRow == null) {
        break missingId;
      }

      id = R.id.mascotBadgeView;
      ImageView mascotBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (mascotBadgeView == null) {
        break missingId;
      }

      id = R.id.mascotView;
      // A custom view type is inferred here, so the cast to ClawFloatingMascotView happens on this
      // line; a plain ImageView carrying this id would throw.
      ClawFloatingMascotView mascotView = ViewBindings.findChildViewById(rootView, id);
      if (mascotView == null) {
        break missingId;
      }

      id = R.id.nameRow;
      LinearLayout nameRow = ViewBindings.findChildViewById(rootView, id);
      if (nameRow == null) {
        break missingId;
      }

      id = R.id.personaSaveStatus;
      TextView personaSaveStatus = ViewBindings.findChildViewById(rootView, id);
      if (personaSaveStatus == null) {
        break missingId;
      }

      id = R.id.personaVoiceRow;
      LinearLayout personaVoiceRow = ViewBindings.findChildViewById(rootView, id);
      if (personaVoiceRow == null) {
        break missingId;
      }

      id = R.id.personalityRow;
      LinearLayout personalityRow = ViewBindings.findChildViewById(rootView, id);
      if (personalityRow == null) {
        break missingId;
      }

      id = R.id.settingsScrollView;
      NestedScrollView settingsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (settingsScrollView == null) {
        break missingId;
      }

      id = R.id.speechRow;
      LinearLayout speechRow = ViewBindings.findChildViewById(rootView, id);
      if (speechRow == null) {
        break missingId;
      }

      id = R.id.tvCallNameValue;
      TextView tvCallNameValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCallNameValue == null) {
        break missingId;
      }

      id = R.id.tvLanguageValue;
      TextView tvLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageValue == null) {
        break missingId;
      }

      id = R.id.tvNameValue;
      TextView tvNameValue = ViewBindings.findChildViewById(rootView, id);
      if (tvNameValue == null) {
        break missingId;
      }

      id = R.id.tvPersonaVoiceValue;
      TextView tvPersonaVoiceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonaVoiceValue == null) {
        break missingId;
      }

      id = R.id.tvPersonalityValue;
      TextView tvPersonalityValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalityValue == null) {
        break missingId;
      }

      id = R.id.tvSpeechValue;
      TextView tvSpeechValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeechValue == null) {
        break missingId;
      }

      id = R.id.tvVoiceSessionValue;
      TextView tvVoiceSessionValue = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceSessionValue == null) {
        break missingId;
      }

      // The last of the 25 checks; only when it passes does control reach the constructor call
      // instead of breaking out.
      id = R.id.voiceSessionRow;
      LinearLayout voiceSessionRow = ViewBindings.findChildViewById(rootView, id);
      if (voiceSessionRow == null) {
        break missingId;
      }

      // The unchecked rootView is cast to FrameLayout only here, after all lookups, so a wrong
      // root type is reported as ClassCastException and only when no id is missing.
      return new ActivityClawSettingsBinding((FrameLayout) rootView, badgeIconView, badgePreview,
          badgeRow, badgeTextView, callNameRow, colorDot, colorRow, languageRow, logExportRow,
          mascotBadgeView, mascotView, nameRow, personaSaveStatus, personaVoiceRow, personalityRow,
          settingsScrollView, speechRow, tvCallNameValue, tvLanguageValue, tvNameValue,
          tvPersonaVoiceValue, tvPersonalityValue, tvSpeechValue, tvVoiceSessionValue,
          voiceSessionRow);
    }
    // Runs only after a break, with id naming the first missing view. For example, a layout
    // lacking logExportRow reports ...:id/logExportRow, even if later ids are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing layout entry as NullPointerException with the resource name appended, so
    // the failing id shows directly in the stack trace message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
