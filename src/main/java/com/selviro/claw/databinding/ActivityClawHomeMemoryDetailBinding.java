/*
 * Holds direct references to the three TextViews of the activity_claw_home_memory_detail layout
 * under a LinearLayout root. inflate builds the layout and hands its root to bind. bind looks up
 * each view by id and throws a NullPointerException naming the first one it cannot find.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class ActivityClawHomeMemoryDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView memoryContent;

  @NonNull
  public final TextView memoryStatus;

  @NonNull
  public final TextView memoryTitle;

  /**
   * Reached only from bind once all three views are found, so no field is null.
   */
  private ActivityClawHomeMemoryDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView memoryContent, @NonNull TextView memoryStatus,
      @NonNull TextView memoryTitle) {
    this.rootView = rootView;
    this.memoryContent = memoryContent;
    this.memoryStatus = memoryStatus;
    this.memoryTitle = memoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClawHomeMemoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClawHomeMemoryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the new root rather than parent. parent is
    // attached manually afterwards and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_claw_home_memory_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClawHomeMemoryDetailBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the error names the first absent view; lookups go content,
    // status, then title.
    int id;
    missingId: {
      id = R.id.memoryContent;
      TextView memoryContent = ViewBindings.findChildViewById(rootView, id);
      if (memoryContent == null) {
        break missingId;
      }

      id = R.id.memoryStatus;
      TextView memoryStatus = ViewBindings.findChildViewById(rootView, id);
      if (memoryStatus == null) {
        break missingId;
      }

      id = R.id.memoryTitle;
      TextView memoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (memoryTitle == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout or this cast throws ClassCastException.
      return new ActivityClawHomeMemoryDetailBinding((LinearLayout) rootView, memoryContent,
          memoryStatus, memoryTitle);
    }
    // Turns the numeric id into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
