/*
 * Binds a template chip whose whole layout is a single ShapeTextView. That one view fills both the
 * root and tvChip, so setting text or style through either reference affects the same widget.
 * Callers either inflate the chip through this class or bind an existing view; both paths end in
 * bind.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.hjq.shape.view.ShapeTextView;
import com.selviro.claw.R;

public final class ItemClawRecordingTemplateChipBinding implements ViewBinding {
  @NonNull
  private final ShapeTextView rootView;

  @NonNull
  public final ShapeTextView tvChip;

  private ItemClawRecordingTemplateChipBinding(@NonNull ShapeTextView rootView,
      @NonNull ShapeTextView tvChip) {
    this.rootView = rootView;
    this.tvChip = tvChip;
  }

  @Override
  @NonNull
  public ShapeTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClawRecordingTemplateChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClawRecordingTemplateChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params only; attachToParent true requires it to be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.item_claw_recording_template_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClawRecordingTemplateChipBinding bind(@NonNull View rootView) {
    // This explicit check is the only validation here, since no child lookup could report a
    // missing view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // tvChip is the root itself, so no search happens and the cast fails with ClassCastException
    // only if the root is not a ShapeTextView.
    ShapeTextView tvChip = (ShapeTextView) rootView;

    return new ItemClawRecordingTemplateChipBinding((ShapeTextView) rootView, tvChip);
  }
}
