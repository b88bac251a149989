/*
 * Collects the views of the dialog_claw_calendar_conflict layout: a title, a message, a
 * ScrollView, and an action row holding keep-local, keep-remote and resolve-later labels. Callers
 * either inflate the layout or bind an existing root, and both paths reach bind. bind resolves
 * seven ids in a fixed sequence and builds the holder only once every one is found. The ids here
 * are camelCase and the field names match them directly. Any missing view stops the sequence and
 * is reported as a NullPointerException carrying the id's resource name.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;

public final class DialogClawCalendarConflictBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout conflictActions;

  @NonNull
  public final TextView conflictMessage;

  @NonNull
  public final ScrollView conflictScroll;

  @NonNull
  public final TextView conflictTitle;

  @NonNull
  public final TextView keepLocal;

  @NonNull
  public final TextView keepRemote;

  @NonNull
  public final TextView resolveLater;

  private DialogClawCalendarConflictBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout conflictActions, @NonNull TextView conflictMessage,
      @NonNull ScrollView conflictScroll, @NonNull TextView conflictTitle,
      @NonNull TextView keepLocal, @NonNull TextView keepRemote, @NonNull TextView resolveLater) {
    this.rootView = rootView;
    this.conflictActions = conflictActions;
    this.conflictMessage = conflictMessage;
    this.conflictScroll = conflictScroll;
    this.conflictTitle = conflictTitle;
    this.keepLocal = keepLocal;
    this.keepRemote = keepRemote;
    this.resolveLater = resolveLater;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawCalendarConflictBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawCalendarConflictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attachment returns the layout root. The manual addView runs only when
    // attachToParent is true, and then it needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_claw_calendar_conflict, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawCalendarConflictBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view not found.
    int id;
    missingId: {
      // Lookups follow field order. With conflictMessage and keepRemote both missing, the first
      // miss ends the block and the message names conflictMessage.
      id = R.id.conflictActions;
      LinearLayout conflictActions = ViewBindings.findChildViewById(rootView, id);
      if (conflictActions == null) {
        break missingId;
      }

      id = R.id.conflictMessage;
      TextView conflictMessage = ViewBindings.findChildViewById(rootView, id);
      if (conflictMessage == null) {
        break missingId;
      }

      id = R.id.conflictScroll;
      // conflictScroll is looked up on its own. The code checks only that each id exists somewhere
      // under the root, not that the scroll view contains the message.
      ScrollView conflictScroll = ViewBindings.findChildViewById(rootView, id);
      if (conflictScroll == null) {
        break missingId;
      }

      id = R.id.conflictTitle;
      TextView conflictTitle = ViewBindings.findChildViewById(rootView, id);
      if (conflictTitle == null) {
        break missingId;
      }

      id = R.id.keepLocal;
      TextView keepLocal = ViewBindings.findChildViewById(rootView, id);
      if (keepLocal == null) {
        break missingId;
      }

      id = R.id.keepRemote;
      TextView keepRemote = ViewBindings.findChildViewById(rootView, id);
      if (keepRemote == null) {
        break missingId;
      }

      id = R.id.resolveLater;
      TextView resolveLater = ViewBindings.findChildViewById(rootView, id);
      if (resolveLater == null) {
        break missingId;
      }

      return new DialogClawCalendarConflictBinding((ConstraintLayout) rootView, conflictActions,
          conflictMessage, conflictScroll, conflictTitle, keepLocal, keepRemote, resolveLater);
    }
    // id still holds the value from the failed lookup, since each step assigns it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
