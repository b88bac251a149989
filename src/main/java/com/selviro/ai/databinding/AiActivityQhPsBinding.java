/*
 * Wraps the ai_activity_qh_ps layout, exposing seven child views as final fields next to the root
 * LinearLayout: four TextViews, an ImageView, a LinearLayout and a ProgressBar. Both inflate
 * methods end in bind, which resolves the children in a fixed order and builds the binding only if
 * none is missing.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_qh_ps layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityQhPsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as TextView although its ID is btn_start. bind fetches it with that type, so the
   * layout element must be a TextView or a subclass of it, such as Button.
   */
  @NonNull
  public final TextView btnStart;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llReset;

  /**
   * Typed ProgressBar, so a SeekBar placed under the progress ID would also bind, since SeekBar
   * extends ProgressBar.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvTitle;

  private AiActivityQhPsBinding(@NonNull LinearLayout rootView, @NonNull TextView btnStart,
      @NonNull ImageView ivArrow, @NonNull LinearLayout llReset, @NonNull ProgressBar progress,
      @NonNull TextView tvHint, @NonNull TextView tvProgress, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.ivArrow = ivArrow;
    this.llReset = llReset;
    this.progress = progress;
    this.tvHint = tvHint;
    this.tvProgress = tvProgress;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityQhPsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityQhPsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; otherwise the addView call below
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.ai_activity_qh_ps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityQhPsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.btn_start;
      TextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ll_reset;
      LinearLayout llReset = ViewBindings.findChildViewById(rootView, id);
      if (llReset == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of the IDs, which is also the constructor's parameter
      // order. The missing ID that comes first alphabetically is therefore the one reported.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new AiActivityQhPsBinding((LinearLayout) rootView, btnStart, ivArrow, llReset,
          progress, tvHint, tvProgress, tvTitle);
    }
    // For example, with tv_hint and tv_title both absent, the block breaks at tv_hint and only
    // that name appears in the message; tv_title is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
