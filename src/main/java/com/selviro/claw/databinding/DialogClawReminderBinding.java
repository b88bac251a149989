/*
 * Connects the dialog_claw_reminder layout, whose root is a ConstraintLayout, to four typed child
 * views. inflate builds the tree and calls bind, which checks the children in the order close,
 * kind, message, scroll. bind stops at the first absent child and throws with that child's
 * resource name. Otherwise it returns a holder whose fields stay fixed for its lifetime.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

/**
 * Instances are built only by bind through the private constructor, so every field is non-null
 * once the object exists.
 */
public final class DialogClawReminderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView reminderClose;

  @NonNull
  public final TextView reminderKind;

  @NonNull
  public final TextView reminderMessage;

  @NonNull
  public final ScrollView reminderScroll;

  private DialogClawReminderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView reminderClose, @NonNull TextView reminderKind,
      @NonNull TextView reminderMessage, @NonNull ScrollView reminderScroll) {
    this.rootView = rootView;
    this.reminderClose = reminderClose;
    this.reminderKind = reminderKind;
    this.reminderMessage = reminderMessage;
    this.reminderScroll = reminderScroll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawReminderBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no attachment and no parent layout params for the root; the caller must
    // add getRoot() to a window or view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation rather than by the inflater, so passing
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_claw_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawReminderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.reminderClose;
      TextView reminderClose = ViewBindings.findChildViewById(rootView, id);
      if (reminderClose == null) {
        break missingId;
      }

      id = R.id.reminderKind;
      TextView reminderKind = ViewBindings.findChildViewById(rootView, id);
      if (reminderKind == null) {
        break missingId;
      }

      id = R.id.reminderMessage;
      TextView reminderMessage = ViewBindings.findChildViewById(rootView, id);
      if (reminderMessage == null) {
        break missingId;
      }

      id = R.id.reminderScroll;
      ScrollView reminderScroll = ViewBindings.findChildViewById(rootView, id);
      if (reminderScroll == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast requires the layout's root element to
      // be a ConstraintLayout, and any other type throws ClassCastException here.
      return new DialogClawReminderBinding((ConstraintLayout) rootView, reminderClose, reminderKind,
          reminderMessage, reminderScroll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
