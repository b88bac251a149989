/*
 * Gives typed, non-null references to the LinearLayout root of ai_activity_auth_pay and to
 * twenty-three views beneath it. Both inflate overloads end in bind, so every instance comes from
 * bind. bind looks each view up by id in a fixed order and hands them all to the private
 * constructor. The fields are final, so a binding points at the same view objects for its whole
 * life, and a fresh inflation needs a fresh binding. A failed lookup surfaces as an exception from
 * bind, never as a null field.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_auth_pay layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityAuthPayBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same object passed to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbUserAgreeCheck;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llDemoVideo;

  @NonNull
  public final LinearLayout llFreeTrial;

  /**
   * llPrice1 to llPrice4 and the tvPrice, tvPriceOld and tvPriceTime fields sharing a digit each
   * have their own id. Renaming or dropping any one of those ids in the layout breaks only that
   * lookup, but bind then fails as a whole.
   */
  @NonNull
  public final LinearLayout llPrice1;

  @NonNull
  public final LinearLayout llPrice2;

  @NonNull
  public final LinearLayout llPrice3;

  @NonNull
  public final LinearLayout llPrice4;

  @NonNull
  public final TextView tvActivateNow;

  @NonNull
  public final TextView tvDeviceInfo;

  @NonNull
  public final TextView tvFreeTrialTime;

  @NonNull
  public final TextView tvPrice1;

  @NonNull
  public final TextView tvPrice2;

  @NonNull
  public final TextView tvPrice3;

  @NonNull
  public final TextView tvPrice4;

  @NonNull
  public final TextView tvPriceOld1;

  @NonNull
  public final TextView tvPriceOld2;

  @NonNull
  public final TextView tvPriceOld3;

  @NonNull
  public final TextView tvPriceOld4;

  @NonNull
  public final TextView tvPriceTime1;

  @NonNull
  public final TextView tvPriceTime2;

  @NonNull
  public final TextView tvPriceTime3;

  @NonNull
  public final TextView tvPriceTime4;

  /**
   * Private, so bind is the only way to build an instance. Each argument is stored in the field of
   * the same name without checks, because bind has already rejected nulls.
   */
  private AiActivityAuthPayBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbUserAgreeCheck, @NonNull ImageView ivBack,
      @NonNull LinearLayout llDemoVideo, @NonNull LinearLayout llFreeTrial,
      @NonNull LinearLayout llPrice1, @NonNull LinearLayout llPrice2,
      @NonNull LinearLayout llPrice3, @NonNull LinearLayout llPrice4,
      @NonNull TextView tvActivateNow, @NonNull TextView tvDeviceInfo,
      @NonNull TextView tvFreeTrialTime, @NonNull TextView tvPrice1, @NonNull TextView tvPrice2,
      @NonNull TextView tvPrice3, @NonNull TextView tvPrice4, @NonNull TextView tvPriceOld1,
      @NonNull TextView tvPriceOld2, @NonNull TextView tvPriceOld3, @NonNull TextView tvPriceOld4,
      @NonNull TextView tvPriceTime1, @NonNull TextView tvPriceTime2,
      @NonNull TextView tvPriceTime3, @NonNull TextView tvPriceTime4) {
    this.rootView = rootView;
    this.cbUserAgreeCheck = cbUserAgreeCheck;
    this.ivBack = ivBack;
    this.llDemoVideo = llDemoVideo;
    this.llFreeTrial = llFreeTrial;
    this.llPrice1 = llPrice1;
    this.llPrice2 = llPrice2;
    this.llPrice3 = llPrice3;
    this.llPrice4 = llPrice4;
    this.tvActivateNow = tvActivateNow;
    this.tvDeviceInfo = tvDeviceInfo;
    this.tvFreeTrialTime = tvFreeTrialTime;
    this.tvPrice1 = tvPrice1;
    this.tvPrice2 = tvPrice2;
    this.tvPrice3 = tvPrice3;
    this.tvPrice4 = tvPrice4;
    this.tvPriceOld1 = tvPriceOld1;
    this.tvPriceOld2 = tvPriceOld2;
    this.tvPriceOld3 = tvPriceOld3;
    this.tvPriceOld4 = tvPriceOld4;
    this.tvPriceTime1 = tvPriceTime1;
    this.tvPriceTime2 = tvPriceTime2;
    this.tvPriceTime3 = tvPriceTime3;
    this.tvPriceTime4 = tvPriceTime4;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout. This holds because bind casts the root
   * before construction.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached anywhere and gets no layout params
   * derived from a parent; the caller must add it, for example with setContentView.
   */
  @NonNull
  public static AiActivityAuthPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityAuthPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params from
    // parent. It still returns the layout's own root rather than parent, which is what bind must
    // receive.
    View root = inflater.inflate(R.layout.ai_activity_auth_pay, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException. The root is added before bind runs, so if a view is missing the root
    // stays attached to parent even though bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding every id looked up below. findChildViewById is generic
   * and casts to the declared variable type, so a view found under an id but of another class
   * throws ClassCastException at that assignment.
   */
  @NonNull
  public static AiActivityAuthPayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each break leaves this labeled block with id still holding the lookup that failed, so the
    // code after the block can name it. Only the return inside the block skips the throw.
    missingId: {
      // id is assigned before each lookup, not passed inline, so that it records the current id at
      // the moment a break fires.
      id = R.id.cb_user_agree_check;
      // findChildViewById searches the views under rootView and returns null when none carries the
      // id.
      CheckBox cbUserAgreeCheck = ViewBindings.findChildViewById(rootView, id);
      if (cbUserAgreeCheck == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_demo_video;
      LinearLayout llDemoVideo = ViewBindings.findChildViewById(rootView, id);
      if (llDemoVideo == null) {
        break missingId;
      }

      id = R.id.ll_free_trial;
      LinearLayout llFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (llFreeTrial == null) {
        break missingId;
      }

      id = R.id.ll_price_1;
      LinearLayout llPrice1 = ViewBindings.findChildViewById(rootView, id);
      if (llPrice1 == null) {
        break missingId;
      }

      // Lookups stop at the first null. Example: with ll_price_2 absent, the checks through
      // ll_price_1 pass, id becomes R.id.ll_price_2, the break fires, and no later id is looked
      // up.
      id = R.id.ll_price_2;
      LinearLayout llPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (llPrice2 == null) {
        break missingId;
      }

      id = R.id.ll_price_3;
      LinearLayout llPrice3 = ViewBindings.findChildViewById(rootView, id);
      if (llPrice3 == null) {
        break missingId;
      }

      id = R.id.ll_price_4;
      LinearLayout llPrice4 = ViewBindings.findChildViewById(rootView, id);
      if (llPrice4 == null) {
        break missingId;
      }

      id = R.id.tv_activate_now;
      TextView tvActivateNow = ViewBindings.findChildViewById(rootView, id);
      if (tvActivateNow == null) {
        break missingId;
      }

      id = R.id.tv_device_info;
      TextView tvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceInfo == null) {
        break missingId;
      }

      id = R.id.tv_free_trial_time;
      TextView tvFreeTrialTime = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeTrialTime == null) {
        break missingId;
      }

      id = R.id.tv_price_1;
      TextView tvPrice1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice1 == null) {
        break missingId;
      }

      id = R.id.tv_price_2;
      TextView tvPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice2 == null) {
        break missingId;
      }

      id = R.id.tv_price_3;
      TextView tvPrice3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice3 == null) {
        break missingId;
      }

      id = R.id.tv_price_4;
      TextView tvPrice4 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice4 == null) {
        break missingId;
      }

      id = R.id.tv_price_old_1;
      TextView tvPriceOld1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceOld1 == null) {
        break missingId;
      }

      id = R.id.tv_price_old_2;
      TextView tvPriceOld2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceOld2 == null) {
        break missingId;
      }

      id = R.id.tv_price_old_3;
      TextView tvPriceOld3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceOld3 == null) {
        break missingId;
      }

      id = R.id.tv_price_old_4;
      TextView tvPriceOld4 = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceOld4 == null) {
        break missingId;
      }

      id = R.id.tv_price_time_1;
      TextView tvPriceTime1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTime1 == null) {
        break missingId;
      }

      id = R.id.tv_price_time_2;
      TextView tvPriceTime2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTime2 == null) {
        break missingId;
      }

      id = R.id.tv_price_time_3;
      TextView tvPriceTime3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTime3 == null) {
        break missingId;
      }

      id = R.id.tv_price_time_4;
      TextView tvPriceTime4 = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTime4 == null) {
        break missingId;
      }

      // The cast runs only after all twenty-three lookups succeed. A root that is not a
      // LinearLayout is therefore reported as a ClassCastException only when no child id is
      // missing.
      return new AiActivityAuthPayBinding((LinearLayout) rootView, cbUserAgreeCheck, ivBack,
          llDemoVideo, llFreeTrial, llPrice1, llPrice2, llPrice3, llPrice4, tvActivateNow,
          tvDeviceInfo, tvFreeTrialTime, tvPrice1, tvPrice2, tvPrice3, tvPrice4, tvPriceOld1,
          tvPriceOld2, tvPriceOld3, tvPriceOld4, tvPriceTime1, tvPriceTime2, tvPriceTime3,
          tvPriceTime4);
    }
    // getResourceName turns the integer id into package:type/entry form, such as
    // <package>:id/ll_price_2 in the trace above.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown type is NullPointerException, so the failure looks like an ordinary null
    // dereference unless the message is read.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
