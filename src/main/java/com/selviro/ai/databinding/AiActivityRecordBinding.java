/*
 * Wraps the ai_activity_record layout, exposing ten child views as final fields beside the root
 * LinearLayout, among them a RecyclerView and three LinearLayouts. The three-argument inflate
 * builds the view tree and optionally attaches it. bind then resolves the ten IDs in alphabetical
 * order and calls the private constructor only when every one is present. The one-argument inflate
 * is the detached case of the same path.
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
 * View binding for the ai_activity_record layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityRecordBinding implements ViewBinding {
  /**
   * getRoot returns this field with the narrower LinearLayout type, which the ViewBinding
   * interface allows through a covariant return.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivControl;

  /**
   * Each ImageView field, this one included, comes from a lookup typed as ImageView, so its layout
   * element must be an ImageView or a subclass.
   */
  @NonNull
  public final ImageView ivVoiceLevel;

  @NonNull
  public final LinearLayout llControl;

  @NonNull
  public final LinearLayout llNoRecord;

  @NonNull
  public final LinearLayout llSave;

  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final TextView tvControl;

  @NonNull
  public final TextView tvRecordMsg;

  @NonNull
  public final TextView tvRecordTime;

  /**
   * Parameters follow the same order as the lookups in bind. The constructor copies each reference
   * without checking it and relies on bind's null checks.
   */
  private AiActivityRecordBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivControl, @NonNull ImageView ivVoiceLevel,
      @NonNull LinearLayout llControl, @NonNull LinearLayout llNoRecord,
      @NonNull LinearLayout llSave, @NonNull RecyclerView rvContent, @NonNull TextView tvControl,
      @NonNull TextView tvRecordMsg, @NonNull TextView tvRecordTime) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivControl = ivControl;
    this.ivVoiceLevel = ivVoiceLevel;
    this.llControl = llControl;
    this.llNoRecord = llNoRecord;
    this.llSave = llSave;
    this.rvContent = rvContent;
    this.tvControl = tvControl;
    this.tvRecordMsg = tvRecordMsg;
    this.tvRecordTime = tvRecordTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, so the returned root has no parent and no layout params derived from
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ai_activity_record, parent, false);
    if (attachToParent) {
      // This runs before bind, so a lookup failure leaves the inflated tree in parent even though
      // no binding is returned.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block lets every failed lookup jump to one shared throw below instead of
    // repeating the message code ten times.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_control;
      ImageView ivControl = ViewBindings.findChildViewById(rootView, id);
      if (ivControl == null) {
        break missingId;
      }

      id = R.id.iv_voice_level;
      ImageView ivVoiceLevel = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceLevel == null) {
        break missingId;
      }

      id = R.id.ll_control;
      LinearLayout llControl = ViewBindings.findChildViewById(rootView, id);
      if (llControl == null) {
        break missingId;
      }

      id = R.id.ll_no_record;
      LinearLayout llNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (llNoRecord == null) {
        break missingId;
      }

      id = R.id.ll_save;
      LinearLayout llSave = ViewBindings.findChildViewById(rootView, id);
      if (llSave == null) {
        break missingId;
      }

      id = R.id.rv_content;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.tv_control;
      TextView tvControl = ViewBindings.findChildViewById(rootView, id);
      if (tvControl == null) {
        break missingId;
      }

      id = R.id.tv_record_msg;
      TextView tvRecordMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordMsg == null) {
        break missingId;
      }

      id = R.id.tv_record_time;
      TextView tvRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTime == null) {
        break missingId;
      }

      // The root is cast only here, once all ten lookups have passed.
      return new AiActivityRecordBinding((LinearLayout) rootView, ivBack, ivControl, ivVoiceLevel,
          llControl, llNoRecord, llSave, rvContent, tvControl, tvRecordMsg, tvRecordTime);
    }
    // For example, if only ll_save is missing, the five lookups before it succeed and id equals
    // R.id.ll_save at the break. The message then ends in package:id/ll_save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
