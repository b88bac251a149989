/*
 * Holds typed references to the views of the settings screen layout so callers can reach them
 * without repeated id lookups. A caller gets an instance in one of two ways: inflate
 * R.layout.activity_settings through an inflate overload, which hands the new root to bind, or
 * call bind directly on a view already inflated from that layout. bind resolves every required
 * child by id and throws before constructing anything if one is absent, so a finished instance
 * holds only non-null views. The fields are final and assigned once in the private constructor,
 * and getRoot exposes the layout root that all of them sit under.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.selviro.elephantnose.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Instances come only
 * from bind, since the constructor is private.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * The root of the inflated layout. It is the view passed to bind, cast to ConstraintLayout,
   * rather than a child found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is resolved by bind from the id of the same name in snake case, e.g.
   * ivArrow from R.id.iv_arrow, and is never null once construction finishes.
   */
  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ShapeableImageView ivUser;

  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llAnc;

  @NonNull
  public final LinearLayout llClawReminders;

  @NonNull
  public final LinearLayout llCoupleTeamMode;

  @NonNull
  public final LinearLayout llFuction;

  @NonNull
  public final LinearLayout llHearingAid;

  @NonNull
  public final LinearLayout llKeySetting;

  @NonNull
  public final LinearLayout llLanguageSetting;

  @NonNull
  public final LinearLayout llLdac;

  @NonNull
  public final LinearLayout llLearnMore;

  @NonNull
  public final LinearLayout llLightMode;

  @NonNull
  public final LinearLayout llLogout;

  @NonNull
  public final LinearLayout llOta;

  @NonNull
  public final LinearLayout llPrivacy;

  @NonNull
  public final LinearLayout llReset;

  @NonNull
  public final LinearLayout llSettings;

  @NonNull
  public final LinearLayout llSomatosensory;

  @NonNull
  public final LinearLayout llSpatialAudio;

  @NonNull
  public final LinearLayout llSpatialAudioCenter;

  @NonNull
  public final ScrollView svSettings;

  @NonNull
  public final Switch swClawReminders;

  @NonNull
  public final Switch swLdac;

  @NonNull
  public final Switch swSpatialAudio;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvAncTitle;

  @NonNull
  public final TextView tvClawReminderSyncStatus;

  @NonNull
  public final TextView tvCommonSettings;

  @NonNull
  public final TextView tvCoupleTeamMode;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUserName;

  /**
   * Only bind calls this, passing views in exactly this parameter order. Many parameters share the
   * LinearLayout or TextView type, so reordering them here or in the call would still compile but
   * would wire views to the wrong fields.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrow,
      @NonNull ShapeableImageView ivUser, @NonNull LinearLayout llAbout,
      @NonNull LinearLayout llAnc, @NonNull LinearLayout llClawReminders,
      @NonNull LinearLayout llCoupleTeamMode, @NonNull LinearLayout llFuction,
      @NonNull LinearLayout llHearingAid, @NonNull LinearLayout llKeySetting,
      @NonNull LinearLayout llLanguageSetting, @NonNull LinearLayout llLdac,
      @NonNull LinearLayout llLearnMore, @NonNull LinearLayout llLightMode,
      @NonNull LinearLayout llLogout, @NonNull LinearLayout llOta, @NonNull LinearLayout llPrivacy,
      @NonNull LinearLayout llReset, @NonNull LinearLayout llSettings,
      @NonNull LinearLayout llSomatosensory, @NonNull LinearLayout llSpatialAudio,
      @NonNull LinearLayout llSpatialAudioCenter, @NonNull ScrollView svSettings,
      @NonNull Switch swClawReminders, @NonNull Switch swLdac, @NonNull Switch swSpatialAudio,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvAncTitle,
      @NonNull TextView tvClawReminderSyncStatus, @NonNull TextView tvCommonSettings,
      @NonNull TextView tvCoupleTeamMode, @NonNull TextView tvNickname, @NonNull TextView tvTitle,
      @NonNull TextView tvUserName) {
    // Plain assignments with no checks; the null checks all happen in bind before this runs.
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.ivUser = ivUser;
    this.llAbout = llAbout;
    this.llAnc = llAnc;
    this.llClawReminders = llClawReminders;
    this.llCoupleTeamMode = llCoupleTeamMode;
    this.llFuction = llFuction;
    this.llHearingAid = llHearingAid;
    this.llKeySetting = llKeySetting;
    this.llLanguageSetting = llLanguageSetting;
    this.llLdac = llLdac;
    this.llLearnMore = llLearnMore;
    this.llLightMode = llLightMode;
    this.llLogout = llLogout;
    this.llOta = llOta;
    this.llPrivacy = llPrivacy;
    this.llReset = llReset;
    this.llSettings = llSettings;
    this.llSomatosensory = llSomatosensory;
    this.llSpatialAudio = llSpatialAudio;
    this.llSpatialAudioCenter = llSpatialAudioCenter;
    this.svSettings = svSettings;
    this.swClawReminders = swClawReminders;
    this.swLdac = swLdac;
    this.swSpatialAudio = swSpatialAudio;
    this.titleBar = titleBar;
    this.tvAncTitle = tvAncTitle;
    this.tvClawReminderSyncStatus = tvClawReminderSyncStatus;
    this.tvCommonSettings = tvCommonSettings;
    this.tvCoupleTeamMode = tvCoupleTeamMode;
    this.tvNickname = tvNickname;
    this.tvTitle = tvTitle;
    this.tvUserName = tvUserName;
  }

  /**
   * Returns the same root that bind received; it is the view a caller must attach or display, and
   * every other field lives beneath it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater resolves the XML root's layout params against no container, and
   * the caller must attach the returned root itself.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to that
    // parent without adding the view. If the inflater attached it, it would return parent instead
    // of the layout root, and bind would then look in the wrong view.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException, so parent
    // may only be null when attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required child is missing, bind throws after the root has already been added to parent
    // when attachToParent was true.
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout. Lookups run in field order and stop at
   * the first absent view, so when several are missing only the earliest is named. For example, if
   * iv_arrow is found but iv_user is not, id still holds R.id.iv_user at the break. The message
   * then ends with that id's full resource name, in the package:type/entry form returned by
   * Resources.getResourceName.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    // The labeled block is not a loop. break missingId jumps past the constructor call to the
    // throw, and reaching the return means every lookup succeeded.
    missingId: {
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_user;
      ShapeableImageView ivUser = ViewBindings.findChildViewById(rootView, id);
      if (ivUser == null) {
        break missingId;
      }

      id = R.id.ll_about;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_anc;
      LinearLayout llAnc = ViewBindings.findChildViewById(rootView, id);
      if (llAnc == null) {
        break missingId;
      }

      id = R.id.ll_claw_reminders;
      LinearLayout llClawReminders = ViewBindings.findChildViewById(rootView, id);
      if (llClawReminders == null) {
        break missingId;
      }

      id = R.id.ll_couple_team_mode;
      LinearLayout llCoupleTeamMode = ViewBindings.findChildViewById(rootView, id);
      if (llCoupleTeamMode == null) {
        break missingId;
      }

      id = R.id.ll_fuction;
      LinearLayout llFuction = ViewBindings.findChildViewById(rootView, id);
      if (llFuction == null) {
        break missingId;
      }

      id = R.id.ll_hearing_aid;
      LinearLayout llHearingAid = ViewBindings.findChildViewById(rootView, id);
      if (llHearingAid == null) {
        break missingId;
      }

      id = R.id.ll_key_setting;
      LinearLayout llKeySetting = ViewBindings.findChildViewById(rootView, id);
      if (llKeySetting == null) {
        break missingId;
      }

      id = R.id.ll_language_setting;
      LinearLayout llLanguageSetting = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageSetting == null) {
        break missingId;
      }

      id = R.id.ll_ldac;
      LinearLayout llLdac = ViewBindings.findChildViewById(rootView, id);
      if (llLdac == null) {
        break missingId;
      }

      id = R.id.ll_learn_more;
      LinearLayout llLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (llLearnMore == null) {
        break missingId;
      }

      id = R.id.ll_light_mode;
      LinearLayout llLightMode = ViewBindings.findChildViewById(rootView, id);
      if (llLightMode == null) {
        break missingId;
      }

      id = R.id.ll_logout;
      LinearLayout llLogout = ViewBindings.findChildViewById(rootView, id);
      if (llLogout == null) {
        break missingId;
      }

      id = R.id.ll_ota;
      LinearLayout llOta = ViewBindings.findChildViewById(rootView, id);
      if (llOta == null) {
        break missingId;
      }

      id = R.id.ll_privacy;
      LinearLayout llPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacy == null) {
        break missingId;
      }

      id = R.id.ll_reset;
      LinearLayout llReset = ViewBindings.findChildViewById(rootView, id);
      if (llReset == null) {
        break missingId;
      }

      id = R.id.ll_settings;
      LinearLayout llSettings = ViewBindings.findChildViewById(rootView, id);
      if (llSettings == null) {
        break missingId;
      }

      id = R.id.ll_somatosensory;
      LinearLayout llSomatosensory = ViewBindings.findChildViewById(rootView, id);
      if (llSomatosensory == null) {
        break missingId;
      }

      id = R.id.ll_spatial_audio;
      LinearLayout llSpatialAudio = ViewBindings.findChildViewById(rootView, id);
      if (llSpatialAudio == null) {
        break missingId;
      }

      id = R.id.ll_spatial_audio_center;
      LinearLayout llSpatialAudioCenter = ViewBindings.findChildViewById(rootView, id);
      if (llSpatialAudioCenter == null) {
        break missingId;
      }

      id = R.id.sv_settings;
      ScrollView svSettings = ViewBindings.findChildViewById(rootView, id);
      if (svSettings == null) {
        break missingId;
      }

      id = R.id.sw_claw_reminders;
      Switch swClawReminders = ViewBindings.findChildViewById(rootView, id);
      if (swClawReminders == null) {
        break missingId;
      }

      id = R.id.sw_ldac;
      Switch swLdac = ViewBindings.findChildViewById(rootView, id);
      if (swLdac == null) {
        break missingId;
      }

      id = R.id.sw_spatial_audio;
      Switch swSpatialAudio = ViewBindings.findChildViewById(rootView, id);
      if (swSpatialAudio == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_anc_title;
      TextView tvAncTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAncTitle == null) {
        break missingId;
      }

      id = R.id.tv_claw_reminder_sync_status;
      TextView tvClawReminderSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvClawReminderSyncStatus == null) {
        break missingId;
      }

      id = R.id.tv_common_settings;
      TextView tvCommonSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvCommonSettings == null) {
        break missingId;
      }

      id = R.id.tv_couple_team_mode;
      TextView tvCoupleTeamMode = ViewBindings.findChildViewById(rootView, id);
      if (tvCoupleTeamMode == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type raises
      // ClassCastException here, after all lookups have passed. Arguments must keep the
      // constructor's parameter order.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, ivArrow, ivUser, llAbout,
          llAnc, llClawReminders, llCoupleTeamMode, llFuction, llHearingAid, llKeySetting,
          llLanguageSetting, llLdac, llLearnMore, llLightMode, llLogout, llOta, llPrivacy, llReset,
          llSettings, llSomatosensory, llSpatialAudio, llSpatialAudioCenter, svSettings,
          swClawReminders, swLdac, swSpatialAudio, titleBar, tvAncTitle, tvClawReminderSyncStatus,
          tvCommonSettings, tvCoupleTeamMode, tvNickname, tvTitle, tvUserName);
    }
    // Reached only through a break. The resource name is fetched only to build the failure
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to handle it; the message names the first
    // missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
