/*
 * Binds a toast-style result view with a LinearLayout root, holding an icon ImageView and two text
 * views. inflate builds the view and passes its root to bind. bind requires all three ids before
 * it builds the binding. A missing id ends binding with a NullPointerException that names it.
 */
package com.selviro.claw.databinding;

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

import com.selviro.claw.R;

public final class ViewClawResultToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivResultIcon;

  @NonNull
  public final TextView tvResultSubText;

  @NonNull
  public final TextView tvResultText;

  private ViewClawResultToastBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivResultIcon, @NonNull TextView tvResultSubText,
      @NonNull TextView tvResultText) {
    this.rootView = rootView;
    this.ivResultIcon = ivResultIcon;
    this.tvResultSubText = tvResultSubText;
    this.tvResultText = tvResultText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewClawResultToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewClawResultToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this view's own root. With attachToParent
    // true, addView attaches it and parent must be non-null.
    View root = inflater.inflate(R.layout.view_claw_result_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewClawResultToastBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order ivResultIcon, tvResultSubText, tvResultText. A break leaves id at
    // the first one absent, and that is the id the error names.
    missingId: {
      id = R.id.ivResultIcon;
      // findChildViewById yields null when no descendant has the id. A view of the wrong class
      // throws ClassCastException on assignment.
      ImageView ivResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivResultIcon == null) {
        break missingId;
      }

      id = R.id.tvResultSubText;
      TextView tvResultSubText = ViewBindings.findChildViewById(rootView, id);
      if (tvResultSubText == null) {
        break missingId;
      }

      id = R.id.tvResultText;
      TextView tvResultText = ViewBindings.findChildViewById(rootView, id);
      if (tvResultText == null) {
        break missingId;
      }

      // This is reached once all three children exist. A root that is not a LinearLayout fails
      // this cast.
      return new ViewClawResultToastBinding((LinearLayout) rootView, ivResultIcon, tvResultSubText,
          tvResultText);
    }
    // getResourceName turns the numeric id into a readable name such as package:id/tvResultText
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
