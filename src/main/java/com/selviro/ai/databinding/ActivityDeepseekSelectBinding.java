/*
 * Gives typed access to the views of the activity_deepseek_select layout. inflate loads the layout
 * and hands its root to bind. bind finds fifteen child views: a back button, a container named
 * llMyAi, five role rows numbered 0 to 4 each with its own text view, a confirm control, and text
 * views for a role name and description. Callers keep the result and use the final public fields.
 * getRoot returns the LinearLayout to show.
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
 * View binding for the activity_deepseek_select layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class ActivityDeepseekSelectBinding implements ViewBinding {
  /**
   * The root is typed LinearLayout, and bind casts to it. A layout whose root is another view type
   * makes bind throw ClassCastException after the lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llMyAi;

  /**
   * The five role rows, numbered 0 to 4, are fixed individual fields, not an array. A caller that
   * picks a role by index must map the index to the right field itself.
   */
  @NonNull
  public final LinearLayout llRole0;

  @NonNull
  public final LinearLayout llRole1;

  @NonNull
  public final LinearLayout llRole2;

  @NonNull
  public final LinearLayout llRole3;

  @NonNull
  public final LinearLayout llRole4;

  @NonNull
  public final TextView tvConfirm;

  /**
   * The role text views tvRole0 through tvRole4 pair by number with the llRole0 through llRole4
   * containers. tvRoleName and tvRoleDesc are single views, separate from those five.
   */
  @NonNull
  public final TextView tvRole0;

  @NonNull
  public final TextView tvRole1;

  @NonNull
  public final TextView tvRole2;

  @NonNull
  public final TextView tvRole3;

  @NonNull
  public final TextView tvRole4;

  @NonNull
  public final TextView tvRoleDesc;

  @NonNull
  public final TextView tvRoleName;

  private ActivityDeepseekSelectBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull LinearLayout llMyAi, @NonNull LinearLayout llRole0, @NonNull LinearLayout llRole1,
      @NonNull LinearLayout llRole2, @NonNull LinearLayout llRole3, @NonNull LinearLayout llRole4,
      @NonNull TextView tvConfirm, @NonNull TextView tvRole0, @NonNull TextView tvRole1,
      @NonNull TextView tvRole2, @NonNull TextView tvRole3, @NonNull TextView tvRole4,
      @NonNull TextView tvRoleDesc, @NonNull TextView tvRoleName) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llMyAi = llMyAi;
    this.llRole0 = llRole0;
    this.llRole1 = llRole1;
    this.llRole2 = llRole2;
    this.llRole3 = llRole3;
    this.llRole4 = llRole4;
    this.tvConfirm = tvConfirm;
    this.tvRole0 = tvRole0;
    this.tvRole1 = tvRole1;
    this.tvRole2 = tvRole2;
    this.tvRole3 = tvRole3;
    this.tvRole4 = tvRole4;
    this.tvRoleDesc = tvRoleDesc;
    this.tvRoleName = tvRoleName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout attributes from the XML are not applied until the view
   * is attached.
   */
  @NonNull
  public static ActivityDeepseekSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeepseekSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand. A non-null parent still supplies layout
    // params, and bind receives the layout root, not the parent. When attachToParent is true,
    // parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.activity_deepseek_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeepseekSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is written before each lookup, so when a lookup returns null and control breaks out, id
    // identifies the missing view. Lookups run in the listed order, so if several views are
    // absent, the earliest in that order is reported.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_my_ai;
      LinearLayout llMyAi = ViewBindings.findChildViewById(rootView, id);
      if (llMyAi == null) {
        break missingId;
      }

      // Each role row and its text view are checked individually. Removing any one of the five
      // from the layout makes bind throw, even if the other four are present.
      id = R.id.ll_role_0;
      LinearLayout llRole0 = ViewBindings.findChildViewById(rootView, id);
      if (llRole0 == null) {
        break missingId;
      }

      id = R.id.ll_role_1;
      LinearLayout llRole1 = ViewBindings.findChildViewById(rootView, id);
      if (llRole1 == null) {
        break missingId;
      }

      id = R.id.ll_role_2;
      LinearLayout llRole2 = ViewBindings.findChildViewById(rootView, id);
      if (llRole2 == null) {
        break missingId;
      }

      id = R.id.ll_role_3;
      LinearLayout llRole3 = ViewBindings.findChildViewById(rootView, id);
      if (llRole3 == null) {
        break missingId;
      }

      id = R.id.ll_role_4;
      LinearLayout llRole4 = ViewBindings.findChildViewById(rootView, id);
      if (llRole4 == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_role_0;
      TextView tvRole0 = ViewBindings.findChildViewById(rootView, id);
      if (tvRole0 == null) {
        break missingId;
      }

      id = R.id.tv_role_1;
      TextView tvRole1 = ViewBindings.findChildViewById(rootView, id);
      if (tvRole1 == null) {
        break missingId;
      }

      id = R.id.tv_role_2;
      TextView tvRole2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRole2 == null) {
        break missingId;
      }

      id = R.id.tv_role_3;
      TextView tvRole3 = ViewBindings.findChildViewById(rootView, id);
      if (tvRole3 == null) {
        break missingId;
      }

      id = R.id.tv_role_4;
      TextView tvRole4 = ViewBindings.findChildViewById(rootView, id);
      if (tvRole4 == null) {
        break missingId;
      }

      id = R.id.tv_role_desc;
      TextView tvRoleDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRoleDesc == null) {
        break missingId;
      }

      id = R.id.tv_role_name;
      TextView tvRoleName = ViewBindings.findChildViewById(rootView, id);
      if (tvRoleName == null) {
        break missingId;
      }

      return new ActivityDeepseekSelectBinding((LinearLayout) rootView, ivBack, llMyAi, llRole0,
          llRole1, llRole2, llRole3, llRole4, tvConfirm, tvRole0, tvRole1, tvRole2, tvRole3,
          tvRole4, tvRoleDesc, tvRoleName);
    }
    // For example, if iv_back and ll_my_ai are found but ll_role_0 is not, id is R.id.ll_role_0
    // here. getResourceName expands it to the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
