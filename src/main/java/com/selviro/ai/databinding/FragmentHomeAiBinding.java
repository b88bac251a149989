/*
 * Gives typed access to the fragment_home_ai layout: a LinearLayout root plus sixteen child views,
 * made up of six TextViews, three ImageViews and seven LinearLayouts. Both inflate overloads
 * create the tree and pass it to bind, and bind may also be called directly on a tree inflated
 * elsewhere. bind resolves all sixteen IDs one by one in declaration order. It constructs the
 * instance only when none is missing, so every public field of a returned binding refers to a view
 * in that tree. The class stores nothing beyond these references and sets no text, images or
 * listeners.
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

/**
 * View binding for the fragment_home_ai layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class FragmentHomeAiBinding implements ViewBinding {
  /**
   * The same object bind received, narrowed to LinearLayout and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The five bt-prefixed fields are typed as TextView, so any TextView subclass in the layout,
   * Button included, satisfies the lookup.
   */
  @NonNull
  public final TextView btCt;

  @NonNull
  public final TextView btFreeTalk;

  @NonNull
  public final TextView btMt;

  @NonNull
  public final TextView btSi;

  @NonNull
  public final TextView btVt;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final ImageView ivUserAvatar;

  @NonNull
  public final LinearLayout llAiChat;

  @NonNull
  public final LinearLayout llAiChinaMobile;

  @NonNull
  public final LinearLayout llAiDeepseek;

  @NonNull
  public final LinearLayout llAiDraw;

  @NonNull
  public final LinearLayout llDevice;

  @NonNull
  public final LinearLayout llRecordSummary;

  @NonNull
  public final LinearLayout llVoiceAssistantTip;

  @NonNull
  public final TextView tvDeviceName;

  /**
   * Private, so instances come only from bind, after every argument has been checked non-null.
   */
  private FragmentHomeAiBinding(@NonNull LinearLayout rootView, @NonNull TextView btCt,
      @NonNull TextView btFreeTalk, @NonNull TextView btMt, @NonNull TextView btSi,
      @NonNull TextView btVt, @NonNull ImageView ivBack, @NonNull ImageView ivSettings,
      @NonNull ImageView ivUserAvatar, @NonNull LinearLayout llAiChat,
      @NonNull LinearLayout llAiChinaMobile, @NonNull LinearLayout llAiDeepseek,
      @NonNull LinearLayout llAiDraw, @NonNull LinearLayout llDevice,
      @NonNull LinearLayout llRecordSummary, @NonNull LinearLayout llVoiceAssistantTip,
      @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.btCt = btCt;
    this.btFreeTalk = btFreeTalk;
    this.btMt = btMt;
    this.btSi = btSi;
    this.btVt = btVt;
    this.ivBack = ivBack;
    this.ivSettings = ivSettings;
    this.ivUserAvatar = ivUserAvatar;
    this.llAiChat = llAiChat;
    this.llAiChinaMobile = llAiChinaMobile;
    this.llAiDeepseek = llAiDeepseek;
    this.llAiDraw = llAiDraw;
    this.llDevice = llDevice;
    this.llRecordSummary = llRecordSummary;
    this.llVoiceAssistantTip = llVoiceAssistantTip;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeAiBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root receives no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root itself. With true it would
    // return the parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_home_ai, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeAiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // All sixteen lookups share one id variable that is overwritten before each search, so at a
    // break it names the failing view. Trace: if bt_ct through iv_user_avatar are found but
    // ll_ai_chat is not, eight lookups succeed and the ninth breaks. The message then reports
    // ll_ai_chat.
    missingId: {
      id = R.id.bt_ct;
      TextView btCt = ViewBindings.findChildViewById(rootView, id);
      if (btCt == null) {
        break missingId;
      }

      id = R.id.bt_free_talk;
      TextView btFreeTalk = ViewBindings.findChildViewById(rootView, id);
      if (btFreeTalk == null) {
        break missingId;
      }

      id = R.id.bt_mt;
      TextView btMt = ViewBindings.findChildViewById(rootView, id);
      if (btMt == null) {
        break missingId;
      }

      id = R.id.bt_si;
      TextView btSi = ViewBindings.findChildViewById(rootView, id);
      if (btSi == null) {
        break missingId;
      }

      id = R.id.bt_vt;
      TextView btVt = ViewBindings.findChildViewById(rootView, id);
      if (btVt == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_settings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.iv_user_avatar;
      ImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.ll_ai_chat;
      LinearLayout llAiChat = ViewBindings.findChildViewById(rootView, id);
      if (llAiChat == null) {
        break missingId;
      }

      id = R.id.ll_ai_china_mobile;
      LinearLayout llAiChinaMobile = ViewBindings.findChildViewById(rootView, id);
      if (llAiChinaMobile == null) {
        break missingId;
      }

      id = R.id.ll_ai_deepseek;
      LinearLayout llAiDeepseek = ViewBindings.findChildViewById(rootView, id);
      if (llAiDeepseek == null) {
        break missingId;
      }

      id = R.id.ll_ai_draw;
      LinearLayout llAiDraw = ViewBindings.findChildViewById(rootView, id);
      if (llAiDraw == null) {
        break missingId;
      }

      id = R.id.ll_device;
      LinearLayout llDevice = ViewBindings.findChildViewById(rootView, id);
      if (llDevice == null) {
        break missingId;
      }

      id = R.id.ll_record_summary;
      LinearLayout llRecordSummary = ViewBindings.findChildViewById(rootView, id);
      if (llRecordSummary == null) {
        break missingId;
      }

      id = R.id.ll_voice_assistant_tip;
      LinearLayout llVoiceAssistantTip = ViewBindings.findChildViewById(rootView, id);
      if (llVoiceAssistantTip == null) {
        break missingId;
      }

      // tv_device_name is checked last, so a layout missing it is rejected only after all fifteen
      // earlier IDs resolve.
      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // The argument order matches the constructor's parameter order. The root cast throws
      // ClassCastException for a root that is not a LinearLayout.
      return new FragmentHomeAiBinding((LinearLayout) rootView, btCt, btFreeTalk, btMt, btSi, btVt,
          ivBack, ivSettings, ivUserAvatar, llAiChat, llAiChinaMobile, llAiDeepseek, llAiDraw,
          llDevice, llRecordSummary, llVoiceAssistantTip, tvDeviceName);
    }
    // Reached only through a break. The thrown NullPointerException carries the resource name, for
    // example package:id/ll_ai_chat in the trace above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
