/*
 * Binds an onboarding options page: a ScrollView root with a content layout, a title and subtitle,
 * a badge mark image, a mascot frame and mascot view, a horizontal options list with its section
 * title, and a voice list with its own title. Both inflate overloads end in bind, which resolves
 * ten children in a fixed order and throws naming the first one missing. The fields are final, so
 * a binding keeps pointing at the same views; nothing here sets adapters or content on the two
 * lists.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.ui.customview.ClawFloatingMascotView;
import com.selviro.claw.ui.customview.ClawHorizontalOptionsRecyclerView;

public final class ItemClawOnboardingOptionsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView badgeMarkView;

  @NonNull
  public final LinearLayout content;

  /**
   * mascotFrame and mascotView are looked up separately from the root, so each is required on its
   * own, whatever their nesting.
   */
  @NonNull
  public final FrameLayout mascotFrame;

  @NonNull
  public final ClawFloatingMascotView mascotView;

  /**
   * Typed as ClawHorizontalOptionsRecyclerView while voiceRecyclerView uses the plain RecyclerView
   * type, so only this list exposes the custom type's own methods.
   */
  @NonNull
  public final ClawHorizontalOptionsRecyclerView optionRecyclerView;

  @NonNull
  public final TextView sectionTitleView;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RecyclerView voiceRecyclerView;

  @NonNull
  public final TextView voiceSectionTitle;

  /**
   * Takes the root plus ten children in field order; only bind calls it, after every lookup
   * succeeds.
   */
  private ItemClawOnboardingOptionsBinding(@NonNull ScrollView rootView,
      @NonNull ImageView badgeMarkView, @NonNull LinearLayout content,
      @NonNull FrameLayout mascotFrame, @NonNull ClawFloatingMascotView mascotView,
      @NonNull ClawHorizontalOptionsRecyclerView optionRecyclerView,
      @NonNull TextView sectionTitleView, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle,
      @NonNull RecyclerView voiceRecyclerView, @NonNull TextView voiceSectionTitle) {
    this.rootView = rootView;
    this.badgeMarkView = badgeMarkView;
    this.content = content;
    this.mascotFrame = mascotFrame;
    this.mascotView = mascotView;
    this.optionRecyclerView = optionRecyclerView;
    this.sectionTitleView = sectionTitleView;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.voiceRecyclerView = voiceRecyclerView;
    this.voiceSectionTitle = voiceSectionTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawOnboardingOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false), for callers without a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawOnboardingOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the item root rather than parent, which bind needs
    // for its ScrollView cast.
    View root = inflater.inflate(R.layout.item_claw_onboarding_options, parent, false);
    if (attachToParent) {
      // Manual attachment; throws if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawOnboardingOptionsBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    missingId: {
      // Checks run alphabetically by id name, badgeMarkView first and voiceSectionTitle last; if
      // only voiceRecyclerView is missing, eight lookups succeed before the break and the message
      // names voiceRecyclerView.
      id = R.id.badgeMarkView;
      ImageView badgeMarkView = ViewBindings.findChildViewById(rootView, id);
      if (badgeMarkView == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.mascotFrame;
      FrameLayout mascotFrame = ViewBindings.findChildViewById(rootView, id);
      if (mascotFrame == null) {
        break missingId;
      }

      id = R.id.mascotView;
      ClawFloatingMascotView mascotView = ViewBindings.findChildViewById(rootView, id);
      if (mascotView == null) {
        break missingId;
      }

      id = R.id.optionRecyclerView;
      ClawHorizontalOptionsRecyclerView optionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (optionRecyclerView == null) {
        break missingId;
      }

      id = R.id.sectionTitleView;
      TextView sectionTitleView = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitleView == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.voiceRecyclerView;
      RecyclerView voiceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (voiceRecyclerView == null) {
        break missingId;
      }

      id = R.id.voiceSectionTitle;
      TextView voiceSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (voiceSectionTitle == null) {
        break missingId;
      }

      // The cast needs a ScrollView root; four arguments are TextViews, so swapping any of them
      // still compiles, and the order must stay aligned with the constructor's parameters.
      return new ItemClawOnboardingOptionsBinding((ScrollView) rootView, badgeMarkView, content,
          mascotFrame, mascotView, optionRecyclerView, sectionTitleView, tvSubtitle, tvTitle,
          voiceRecyclerView, voiceSectionTitle);
    }
    // getResourceName yields the full resource name of the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
