/*
 * Binds the settings screen layout to typed fields. The inflate overloads inflate
 * ai_activity_settings and hand the root to bind. bind resolves thirty-three child views in a
 * fixed order: the back image, then seventeen LinearLayout rows, three SwitchCompat toggles and
 * twelve TextViews. Only when all are found does it call the private constructor, whose
 * thirty-four parameters line up with the fields. The first view not found stops binding with a
 * NullPointerException naming that view's resource, and the root must be a LinearLayout because
 * bind casts it.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_settings layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private and handed out by getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The first id bind looks up, so a layout lacking it fails before any other lookup runs.
   */
  @NonNull
  public final ImageView ivBack;

  /**
   * The seventeen LinearLayout fields from here to llVoiceWakeup each have their own id, distinct
   * from the root, and each is resolved by its own lookup in bind.
   */
  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llAiModelInfo;

  /**
   * llBroadcastPreference and tvBroadcastPreference bind different ids, ll_broadcast_preference
   * and tv_broadcast_preference. The same holds for the ServerType and MsServerNode pairs.
   */
  @NonNull
  public final LinearLayout llBroadcastPreference;

  @NonNull
  public final LinearLayout llContactUs;

  @NonNull
  public final LinearLayout llFeedback;

  @NonNull
  public final LinearLayout llLanguageSelect;

  @NonNull
  public final LinearLayout llMsServerNode;

  @NonNull
  public final LinearLayout llPrivacyPolicy;

  @NonNull
  public final LinearLayout llServerType;

  @NonNull
  public final LinearLayout llStartAuth;

  @NonNull
  public final LinearLayout llSwitchLicense;

  @NonNull
  public final LinearLayout llThemeSelect;

  @NonNull
  public final LinearLayout llUserAgreement;

  @NonNull
  public final LinearLayout llVersion;

  @NonNull
  public final LinearLayout llVoiceAssistant;

  @NonNull
  public final LinearLayout llVoiceSpeed;

  @NonNull
  public final LinearLayout llVoiceWakeup;

  /**
   * Typed as appcompat SwitchCompat, so the view at each switch id must be that class or a
   * subclass; another class fails the assignment in bind with a ClassCastException.
   */
  @NonNull
  public final SwitchCompat swAutomaticBroadcast;

  @NonNull
  public final SwitchCompat swVoiceAssistant;

  @NonNull
  public final SwitchCompat swVoiceWakeUp;

  /**
   * Twelve TextView fields follow. Any TextView subclass at these ids still binds, because the
   * assignment only needs a TextView.
   */
  @NonNull
  public final TextView tvAiCmei;

  @NonNull
  public final TextView tvAiLicense;

  @NonNull
  public final TextView tvAiMac;

  @NonNull
  public final TextView tvBroadcastPreference;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvMsServerNode;

  @NonNull
  public final TextView tvServerType;

  @NonNull
  public final TextView tvTheme;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTtsSpeed;

  @NonNull
  public final TextView tvVersionName;

  @NonNull
  public final TextView tvWakeUpTip;

  /**
   * Arguments arrive in the same order as the fields. Many share a type, so swapping two
   * same-typed arguments in bind would still compile but wire one field to the other's view.
   */
  private AiActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull LinearLayout llAbout, @NonNull LinearLayout llAiModelInfo,
      @NonNull LinearLayout llBroadcastPreference, @NonNull LinearLayout llContactUs,
      @NonNull LinearLayout llFeedback, @NonNull LinearLayout llLanguageSelect,
      @NonNull LinearLayout llMsServerNode, @NonNull LinearLayout llPrivacyPolicy,
      @NonNull LinearLayout llServerType, @NonNull LinearLayout llStartAuth,
      @NonNull LinearLayout llSwitchLicense, @NonNull LinearLayout llThemeSelect,
      @NonNull LinearLayout llUserAgreement, @NonNull LinearLayout llVersion,
      @NonNull LinearLayout llVoiceAssistant, @NonNull LinearLayout llVoiceSpeed,
      @NonNull LinearLayout llVoiceWakeup, @NonNull SwitchCompat swAutomaticBroadcast,
      @NonNull SwitchCompat swVoiceAssistant, @NonNull SwitchCompat swVoiceWakeUp,
      @NonNull TextView tvAiCmei, @NonNull TextView tvAiLicense, @NonNull TextView tvAiMac,
      @NonNull TextView tvBroadcastPreference, @NonNull TextView tvLanguage,
      @NonNull TextView tvMsServerNode, @NonNull TextView tvServerType, @NonNull TextView tvTheme,
      @NonNull TextView tvTitle, @NonNull TextView tvTtsSpeed, @NonNull TextView tvVersionName,
      @NonNull TextView tvWakeUpTip) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llAbout = llAbout;
    this.llAiModelInfo = llAiModelInfo;
    this.llBroadcastPreference = llBroadcastPreference;
    this.llContactUs = llContactUs;
    this.llFeedback = llFeedback;
    this.llLanguageSelect = llLanguageSelect;
    this.llMsServerNode = llMsServerNode;
    this.llPrivacyPolicy = llPrivacyPolicy;
    this.llServerType = llServerType;
    this.llStartAuth = llStartAuth;
    this.llSwitchLicense = llSwitchLicense;
    this.llThemeSelect = llThemeSelect;
    this.llUserAgreement = llUserAgreement;
    this.llVersion = llVersion;
    this.llVoiceAssistant = llVoiceAssistant;
    this.llVoiceSpeed = llVoiceSpeed;
    this.llVoiceWakeup = llVoiceWakeup;
    this.swAutomaticBroadcast = swAutomaticBroadcast;
    this.swVoiceAssistant = swVoiceAssistant;
    this.swVoiceWakeUp = swVoiceWakeUp;
    this.tvAiCmei = tvAiCmei;
    this.tvAiLicense = tvAiLicense;
    this.tvAiMac = tvAiMac;
    this.tvBroadcastPreference = tvBroadcastPreference;
    this.tvLanguage = tvLanguage;
    this.tvMsServerNode = tvMsServerNode;
    this.tvServerType = tvServerType;
    this.tvTheme = tvTheme;
    this.tvTitle = tvTitle;
    this.tvTtsSpeed = tvTtsSpeed;
    this.tvVersionName = tvVersionName;
    this.tvWakeUpTip = tvWakeUpTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the root detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build fitting layout params; the false keeps the inflater from
    // attaching, which is done by hand below when attachToParent is true.
    View root = inflater.inflate(R.layout.ai_activity_settings, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    // bind runs after the root has been attached, so a failed lookup leaves the root added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static AiActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every step writes its id into id before the lookup, so when a lookup returns null and
    // breaks, id names the first view that failed. For example, if only tv_title is absent,
    // twenty-nine lookups succeed. The thirtieth sets id to R.id.tv_title, finds null and jumps to
    // the error, and the last three lookups never run.
    missingId: {
      id = R.id.iv_back;
      // findChildViewById searches the descendants of rootView, not rootView itself. A view under
      // this id with a class other than ImageView fails this assignment with a ClassCastException
      // instead of returning null.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_about;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_ai_model_info;
      LinearLayout llAiModelInfo = ViewBindings.findChildViewById(rootView, id);
      if (llAiModelInfo == null) {
        break missingId;
      }

      id = R.id.ll_broadcast_preference;
      LinearLayout llBroadcastPreference = ViewBindings.findChildViewById(rootView, id);
      if (llBroadcastPreference == null) {
        break missingId;
      }

      id = R.id.ll_contact_us;
      LinearLayout llContactUs = ViewBindings.findChildViewById(rootView, id);
      if (llContactUs == null) {
        break missingId;
      }

      id = R.id.ll_feedback;
      LinearLayout llFeedback = ViewBindings.findChildViewById(rootView, id);
      if (llFeedback == null) {
        break missingId;
      }

      id = R.id.ll_language_select;
      LinearLayout llLanguageSelect = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageSelect == null) {
        break missingId;
      }

      id = R.id.ll_ms_server_node;
      LinearLayout llMsServerNode = ViewBindings.findChildViewById(rootView, id);
      if (llMsServerNode == null) {
        break missingId;
      }

      id = R.id.ll_privacy_policy;
      LinearLayout llPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ll_server_type;
      LinearLayout llServerType = ViewBindings.findChildViewById(rootView, id);
      if (llServerType == null) {
        break missingId;
      }

      id = R.id.ll_start_auth;
      LinearLayout llStartAuth = ViewBindings.findChildViewById(rootView, id);
      if (llStartAuth == null) {
        break missingId;
      }

      id = R.id.ll_switch_license;
      LinearLayout llSwitchLicense = ViewBindings.findChildViewById(rootView, id);
      if (llSwitchLicense == null) {
        break missingId;
      }

      id = R.id.ll_theme_select;
      LinearLayout llThemeSelect = ViewBindings.findChildViewById(rootView, id);
      if (llThemeSelect == null) {
        break missingId;
      }

      id = R.id.ll_user_agreement;
      LinearLayout llUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llUserAgreement == null) {
        break missingId;
      }

      id = R.id.ll_version;
      LinearLayout llVersion = ViewBindings.findChildViewById(rootView, id);
      if (llVersion == null) {
        break missingId;
      }

      id = R.id.ll_voice_assistant;
      LinearLayout llVoiceAssistant = ViewBindings.findChildViewById(rootView, id);
      if (llVoiceAssistant == null) {
        break missingId;
      }

      id = R.id.ll_voice_speed;
      LinearLayout llVoiceSpeed = ViewBindings.findChildViewById(rootView, id);
      if (llVoiceSpeed == null) {
        break missingId;
      }

      id = R.id.ll_voice_wakeup;
      LinearLayout llVoiceWakeup = ViewBindings.findChildViewById(rootView, id);
      if (llVoiceWakeup == null) {
        break missingId;
      }

      // The first of the three SwitchCompat lookups; if sw_automatic_broadcast is absent, binding
      // fails after the eighteen earlier lookups succeeded.
      id = R.id.sw_automatic_broadcast;
      SwitchCompat swAutomaticBroadcast = ViewBindings.findChildViewById(rootView, id);
      if (swAutomaticBroadcast == null) {
        break missingId;
      }

      id = R.id.sw_voice_assistant;
      SwitchCompat swVoiceAssistant = ViewBindings.findChildViewById(rootView, id);
      if (swVoiceAssistant == null) {
        break missingId;
      }

      id = R.id.sw_voice_wake_up;
      SwitchCompat swVoiceWakeUp = ViewBindings.findChildViewById(rootView, id);
      if (swVoiceWakeUp == null) {
        break missingId;
      }

      // The TextView lookups start here and run in the same order as the TextView fields.
      id = R.id.tv_ai_cmei;
      TextView tvAiCmei = ViewBindings.findChildViewById(rootView, id);
      if (tvAiCmei == null) {
        break missingId;
      }

      id = R.id.tv_ai_license;
      TextView tvAiLicense = ViewBindings.findChildViewById(rootView, id);
      if (tvAiLicense == null) {
        break missingId;
      }

      id = R.id.tv_ai_mac;
      TextView tvAiMac = ViewBindings.findChildViewById(rootView, id);
      if (tvAiMac == null) {
        break missingId;
      }

      id = R.id.tv_broadcast_preference;
      TextView tvBroadcastPreference = ViewBindings.findChildViewById(rootView, id);
      if (tvBroadcastPreference == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tv_ms_server_node;
      TextView tvMsServerNode = ViewBindings.findChildViewById(rootView, id);
      if (tvMsServerNode == null) {
        break missingId;
      }

      id = R.id.tv_server_type;
      TextView tvServerType = ViewBindings.findChildViewById(rootView, id);
      if (tvServerType == null) {
        break missingId;
      }

      id = R.id.tv_theme;
      TextView tvTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvTheme == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_tts_speed;
      TextView tvTtsSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvTtsSpeed == null) {
        break missingId;
      }

      id = R.id.tv_version_name;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      id = R.id.tv_wake_up_tip;
      TextView tvWakeUpTip = ViewBindings.findChildViewById(rootView, id);
      if (tvWakeUpTip == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root throws
      // ClassCastException here, after all thirty-three children were found.
      return new AiActivitySettingsBinding((LinearLayout) rootView, ivBack, llAbout, llAiModelInfo,
          llBroadcastPreference, llContactUs, llFeedback, llLanguageSelect, llMsServerNode,
          llPrivacyPolicy, llServerType, llStartAuth, llSwitchLicense, llThemeSelect,
          llUserAgreement, llVersion, llVoiceAssistant, llVoiceSpeed, llVoiceWakeup,
          swAutomaticBroadcast, swVoiceAssistant, swVoiceWakeUp, tvAiCmei, tvAiLicense, tvAiMac,
          tvBroadcastPreference, tvLanguage, tvMsServerNode, tvServerType, tvTheme, tvTitle,
          tvTtsSpeed, tvVersionName, tvWakeUpTip);
    }
    // Reached only by a break. getResourceName converts the numeric id into its full resource
    // name, and it throws Resources.NotFoundException if these resources do not define that id.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the resource name, for example one ending in id/tv_wake_up_tip when
    // only the final lookup fails.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
