/*
 * Binds an onboarding input page: a ScrollView root holding a content LinearLayout, an EditText
 * with a clear image, a ClawFloatingMascotView and a title with two subtitles. The inflate
 * overloads create the tree and pass it to bind, which resolves all seven children in a fixed
 * order and builds the binding only if every one is present. Callers then read and change these
 * views through the final fields, not through new lookups.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.ui.customview.ClawFloatingMascotView;

/**
 * The root is a ScrollView and the content sits in a separate LinearLayout field; getRoot returns
 * the ScrollView, not content.
 */
public final class ItemClawOnboardingInputBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final EditText editText;

  /**
   * The lookup is generic and returns this custom type directly, so it fails only when the view is
   * absent; a different view type under this id throws ClassCastException at the assignment in
   * bind.
   */
  @NonNull
  public final ClawFloatingMascotView mascotView;

  @NonNull
  public final TextView tvSubtitle1;

  @NonNull
  public final TextView tvSubtitle2;

  @NonNull
  public final TextView tvTitle;

  private ItemClawOnboardingInputBinding(@NonNull ScrollView rootView, @NonNull ImageView btnClear,
      @NonNull LinearLayout content, @NonNull EditText editText,
      @NonNull ClawFloatingMascotView mascotView, @NonNull TextView tvSubtitle1,
      @NonNull TextView tvSubtitle2, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.content = content;
    this.editText = editText;
    this.mascotView = mascotView;
    this.tvSubtitle1 = tvSubtitle1;
    this.tvSubtitle2 = tvSubtitle2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawOnboardingInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawOnboardingInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_claw_onboarding_input, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawOnboardingInputBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id.
    int id;
    missingId: {
      // Checks run btnClear, content, editText, mascotView, tvSubtitle1, tvSubtitle2, tvTitle;
      // with only tvSubtitle2 missing, five lookups succeed and the message names tvSubtitle2.
      id = R.id.btnClear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.mascotView;
      ClawFloatingMascotView mascotView = ViewBindings.findChildViewById(rootView, id);
      if (mascotView == null) {
        break missingId;
      }

      id = R.id.tvSubtitle1;
      TextView tvSubtitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle1 == null) {
        break missingId;
      }

      id = R.id.tvSubtitle2;
      TextView tvSubtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle2 == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups return non-null.
      return new ItemClawOnboardingInputBinding((ScrollView) rootView, btnClear, content, editText,
          mascotView, tvSubtitle1, tvSubtitle2, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
