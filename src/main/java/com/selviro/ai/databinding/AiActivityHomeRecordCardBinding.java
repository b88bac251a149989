/*
 * Wraps the ai_activity_home_record_card layout, whose root must be a LinearLayout, in an object
 * that exposes four of its children as typed final fields. Both inflate methods end in bind, which
 * looks up ivBack, ivSettings, llCardRecord and tvDeviceName in that order and stops at the first
 * one that is absent. The constructor is private and bind calls it only after every check passes,
 * so no field of a returned binding is null.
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
 * View binding for the ai_activity_home_record_card layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityHomeRecordCardBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it was given to LinearLayout, so a root of any other
   * type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final LinearLayout llCardRecord;

  @NonNull
  public final TextView tvDeviceName;

  private AiActivityHomeRecordCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivSettings, @NonNull LinearLayout llCardRecord,
      @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivSettings = ivSettings;
    this.llCardRecord = llCardRecord;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityHomeRecordCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityHomeRecordCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ai_activity_home_record_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityHomeRecordCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.iv_back;
      // The view type is taken from the declared local, so a view with this ID that is not an
      // ImageView makes the assignment throw ClassCastException rather than yield null.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_settings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.ll_card_record;
      LinearLayout llCardRecord = ViewBindings.findChildViewById(rootView, id);
      if (llCardRecord == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      return new AiActivityHomeRecordCardBinding((LinearLayout) rootView, ivBack, ivSettings,
          llCardRecord, tvDeviceName);
    }
    // Reached only through a break, which leaves id set to the first ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
