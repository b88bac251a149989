/*
 * Maps the fragment_home_claw layout to thirteen typed, final view fields under a FrameLayout
 * root. Either inflate overload inflates that layout, attaches it if asked, and then hands the
 * root to bind. bind resolves the children by id one at a time and builds the binding only when
 * none is missing. The first id it cannot find stops bind with a NullPointerException that names
 * that id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.ui.customview.ClawFloatingMascotView;
import com.selviro.claw.ui.home.ClawHomeMessagesView;

public final class FragmentHomeClawBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot. bind casts the root to FrameLayout, so a layout with a
   * different root class fails there.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnVoiceConversation;

  @NonNull
  public final LinearLayout deviceStatusLayout;

  @NonNull
  public final RecyclerView featureRecyclerView;

  @NonNull
  public final NestedScrollView homeScrollView;

  @NonNull
  public final TextView homeStatsStatus;

  @NonNull
  public final ImageView ivBack;

  /**
   * Typed as the project's ClawFloatingMascotView. The lookup result is cast to this class, so the
   * layout must declare this exact class or a subclass for ivMascot.
   */
  @NonNull
  public final ClawFloatingMascotView ivMascot;

  @NonNull
  public final ImageView ivMascotBadge;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final FrameLayout mascotContainer;

  /**
   * Typed as the project's ClawHomeMessagesView, and it follows the same cast rule as ivMascot.
   */
  @NonNull
  public final ClawHomeMessagesView recentUpdatesSection;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvGreeting;

  private FragmentHomeClawBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnVoiceConversation, @NonNull LinearLayout deviceStatusLayout,
      @NonNull RecyclerView featureRecyclerView, @NonNull NestedScrollView homeScrollView,
      @NonNull TextView homeStatsStatus, @NonNull ImageView ivBack,
      @NonNull ClawFloatingMascotView ivMascot, @NonNull ImageView ivMascotBadge,
      @NonNull ImageView ivSettings, @NonNull FrameLayout mascotContainer,
      @NonNull ClawHomeMessagesView recentUpdatesSection, @NonNull TextView tvDeviceStatus,
      @NonNull TextView tvGreeting) {
    this.rootView = rootView;
    this.btnVoiceConversation = btnVoiceConversation;
    this.deviceStatusLayout = deviceStatusLayout;
    this.featureRecyclerView = featureRecyclerView;
    this.homeScrollView = homeScrollView;
    this.homeStatsStatus = homeStatsStatus;
    this.ivBack = ivBack;
    this.ivMascot = ivMascot;
    this.ivMascotBadge = ivMascotBadge;
    this.ivSettings = ivSettings;
    this.mascotContainer = mascotContainer;
    this.recentUpdatesSection = recentUpdatesSection;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvGreeting = tvGreeting;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeClawBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument overload with no parent and without attaching, so the caller has to
    // place the root in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeClawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The parent, when given, only supplies layout params, and
    // addView below does the attaching. With attachToParent true and a null parent, addView throws
    // a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home_claw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeClawBinding bind(@NonNull View rootView) {
    int id;
    // The order of these steps decides which id is reported when several are absent. For example,
    // if both ivBack and tvGreeting are missing, id stops at R.id.ivBack because ivBack is checked
    // first.
    missingId: {
      id = R.id.btnVoiceConversation;
      ImageView btnVoiceConversation = ViewBindings.findChildViewById(rootView, id);
      if (btnVoiceConversation == null) {
        break missingId;
      }

      id = R.id.deviceStatusLayout;
      LinearLayout deviceStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusLayout == null) {
        break missingId;
      }

      id = R.id.featureRecyclerView;
      RecyclerView featureRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (featureRecyclerView == null) {
        break missingId;
      }

      id = R.id.homeScrollView;
      // Cast to NestedScrollView on assignment. A plain ScrollView under this id would throw
      // ClassCastException instead of breaking out.
      NestedScrollView homeScrollView = ViewBindings.findChildViewById(rootView, id);
      if (homeScrollView == null) {
        break missingId;
      }

      id = R.id.homeStatsStatus;
      TextView homeStatsStatus = ViewBindings.findChildViewById(rootView, id);
      if (homeStatsStatus == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivMascot;
      ClawFloatingMascotView ivMascot = ViewBindings.findChildViewById(rootView, id);
      if (ivMascot == null) {
        break missingId;
      }

      id = R.id.ivMascotBadge;
      ImageView ivMascotBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivMascotBadge == null) {
        break missingId;
      }

      id = R.id.ivSettings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.mascotContainer;
      FrameLayout mascotContainer = ViewBindings.findChildViewById(rootView, id);
      if (mascotContainer == null) {
        break missingId;
      }

      id = R.id.recentUpdatesSection;
      ClawHomeMessagesView recentUpdatesSection = ViewBindings.findChildViewById(rootView, id);
      if (recentUpdatesSection == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      // The cast of rootView to FrameLayout comes after all thirteen lookups, so a root of the
      // wrong class only surfaces once every child was found.
      return new FragmentHomeClawBinding((FrameLayout) rootView, btnVoiceConversation,
          deviceStatusLayout, featureRecyclerView, homeScrollView, homeStatsStatus, ivBack, ivMascot,
          ivMascotBadge, ivSettings, mascotContainer, recentUpdatesSection, tvDeviceStatus,
          tvGreeting);
    }
    // Runs only after a break. The name from getResources is in package:type/entry form, for
    // example ending in id/ivBack in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
