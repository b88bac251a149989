/*
 * Binds the views of the activity_device_find layout to typed, non-null fields, so callers reach
 * them without repeated id lookups. Callers either use one of the two inflate methods, both of
 * which end in bind, or call bind on a view tree they already hold. bind looks up each of the
 * nineteen required child ids in a fixed order and reaches the constructor only once every lookup
 * has succeeded, so no field is ever left null. The first id that cannot be found stops binding
 * with a NullPointerException naming that id.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.mapapi.map.TextureMapView;
import com.selviro.elephantnose.R;

public final class ActivityDeviceFindBinding implements ViewBinding {
  /**
   * Top of the inflated layout; kept private and handed out only through getRoot, which narrows
   * the ViewBinding return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the view whose id is its name in snake case, for example bmap from
   * R.id.bmap and tvTitleLocation from R.id.tv_title_location; all are final and set once by the
   * constructor.
   */
  @NonNull
  public final TextureMapView bmap;

  @NonNull
  public final ConstraintLayout clControl;

  @NonNull
  public final ConstraintLayout clLocation;

  @NonNull
  public final ConstraintLayout clNearFind;

  @NonNull
  public final ConstraintLayout clRemoteFind;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final ImageView ivNearFind;

  @NonNull
  public final ImageView ivPositioning;

  @NonNull
  public final ImageView ivRemoteFind;

  /**
   * Looked up as a Switch, so the element with id sw_near_find must be a Switch or subclass, or
   * the generic lookup result fails its cast in bind with a ClassCastException.
   */
  @NonNull
  public final Switch swNearFind;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvNearFind;

  @NonNull
  public final TextView tvRemoteFind;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleLocation;

  /**
   * Private so instances come only from bind, which passes views it has already checked for null,
   * in field order.
   */
  private ActivityDeviceFindBinding(@NonNull ConstraintLayout rootView, @NonNull TextureMapView bmap,
      @NonNull ConstraintLayout clControl, @NonNull ConstraintLayout clLocation,
      @NonNull ConstraintLayout clNearFind, @NonNull ConstraintLayout clRemoteFind,
      @NonNull ImageView ivArrow, @NonNull ImageView ivLocation, @NonNull ImageView ivNearFind,
      @NonNull ImageView ivPositioning, @NonNull ImageView ivRemoteFind, @NonNull Switch swNearFind,
      @NonNull ConstraintLayout titleBar, @NonNull TextView tvDistance,
      @NonNull TextView tvLocation, @NonNull TextView tvNearFind, @NonNull TextView tvRemoteFind,
      @NonNull TextView tvTime, @NonNull TextView tvTitle, @NonNull TextView tvTitleLocation) {
    this.rootView = rootView;
    this.bmap = bmap;
    this.clControl = clControl;
    this.clLocation = clLocation;
    this.clNearFind = clNearFind;
    this.clRemoteFind = clRemoteFind;
    this.ivArrow = ivArrow;
    this.ivLocation = ivLocation;
    this.ivNearFind = ivNearFind;
    this.ivPositioning = ivPositioning;
    this.ivRemoteFind = ivRemoteFind;
    this.swNearFind = swNearFind;
    this.titleBar = titleBar;
    this.tvDistance = tvDistance;
    this.tvLocation = tvLocation;
    this.tvNearFind = tvNearFind;
    this.tvRemoteFind = tvRemoteFind;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.tvTitleLocation = tvTitleLocation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityDeviceFindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root rather than the parent,
    // while the parent still supplies layout params; attaching is then done by hand, and
    // attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.activity_device_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the ConstraintLayout at the top of an activity_device_find tree; any other
   * root type fails at the cast when the binding is built.
   */
  @NonNull
  public static ActivityDeviceFindBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups stop at the first miss, so when both bmap and tv_time are absent only bmap is named
    // in the exception.
    missingId: {
      id = R.id.bmap;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // for a root that is not a ViewGroup, which sends binding straight to the failure path.
      TextureMapView bmap = ViewBindings.findChildViewById(rootView, id);
      if (bmap == null) {
        break missingId;
      }

      id = R.id.cl_control;
      ConstraintLayout clControl = ViewBindings.findChildViewById(rootView, id);
      if (clControl == null) {
        break missingId;
      }

      id = R.id.cl_location;
      ConstraintLayout clLocation = ViewBindings.findChildViewById(rootView, id);
      if (clLocation == null) {
        break missingId;
      }

      id = R.id.cl_near_find;
      ConstraintLayout clNearFind = ViewBindings.findChildViewById(rootView, id);
      if (clNearFind == null) {
        break missingId;
      }

      id = R.id.cl_remote_find;
      ConstraintLayout clRemoteFind = ViewBindings.findChildViewById(rootView, id);
      if (clRemoteFind == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_location;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.iv_near_find;
      ImageView ivNearFind = ViewBindings.findChildViewById(rootView, id);
      if (ivNearFind == null) {
        break missingId;
      }

      id = R.id.iv_positioning;
      ImageView ivPositioning = ViewBindings.findChildViewById(rootView, id);
      if (ivPositioning == null) {
        break missingId;
      }

      id = R.id.iv_remote_find;
      ImageView ivRemoteFind = ViewBindings.findChildViewById(rootView, id);
      if (ivRemoteFind == null) {
        break missingId;
      }

      id = R.id.sw_near_find;
      Switch swNearFind = ViewBindings.findChildViewById(rootView, id);
      if (swNearFind == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_near_find;
      TextView tvNearFind = ViewBindings.findChildViewById(rootView, id);
      if (tvNearFind == null) {
        break missingId;
      }

      id = R.id.tv_remote_find;
      TextView tvRemoteFind = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteFind == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_location;
      TextView tvTitleLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleLocation == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found a view.
      return new ActivityDeviceFindBinding((ConstraintLayout) rootView, bmap, clControl,
          clLocation, clNearFind, clRemoteFind, ivArrow, ivLocation, ivNearFind, ivPositioning,
          ivRemoteFind, swNearFind, titleBar, tvDistance, tvLocation, tvNearFind, tvRemoteFind,
          tvTime, tvTitle, tvTitleLocation);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, for example
    // one ending in id/cl_location, so the message points at the layout element instead of a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not made to handle it; the layout and this class must
    // agree on every id for bind to succeed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
