/*
 * Holds typed references to the views of the home messages layout, so callers reach them without
 * repeated id lookups. inflate attaches the layout's content to a parent container and then calls
 * bind on that parent, and bind can also be called on a view that already contains the content.
 * bind looks up thirteen required descendants by id and builds one immutable instance. If any of
 * them is absent it throws instead of returning a partial object, so every public field of an
 * instance is non-null.
 */
package com.selviro.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.claw.R;
import com.selviro.claw.ui.home.ClawMessageRecyclerView;

public final class LayoutClawHomeMessagesBinding implements ViewBinding {
  /**
   * This is the view passed to bind. When built through inflate it is the caller's parent
   * container, not a view taken from the layout, so getRoot returns that parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton collapseUpdatesButton;

  @NonNull
  public final LinearLayout collapsedUpdateCard;

  @NonNull
  public final FrameLayout collapsedUpdatesStack;

  @NonNull
  public final LinearLayout expandedUpdatesLayout;

  @NonNull
  public final ImageView ivCollapsedUpdateIcon;

  @NonNull
  public final ImageButton ivExpandUpdates;

  @NonNull
  public final ImageButton markAllMessagesRead;

  @NonNull
  public final View messageStackBack;

  @NonNull
  public final View messageStackMiddle;

  @NonNull
  public final ClawMessageRecyclerView recentUpdatesRecyclerView;

  @NonNull
  public final TextView tvCollapsedUpdateDesc;

  @NonNull
  public final TextView tvCollapsedUpdateTime;

  @NonNull
  public final TextView tvCollapsedUpdateTitle;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already been
   * found.
   */
  private LayoutClawHomeMessagesBinding(@NonNull View rootView,
      @NonNull ImageButton collapseUpdatesButton, @NonNull LinearLayout collapsedUpdateCard,
      @NonNull FrameLayout collapsedUpdatesStack, @NonNull LinearLayout expandedUpdatesLayout,
      @NonNull ImageView ivCollapsedUpdateIcon, @NonNull ImageButton ivExpandUpdates,
      @NonNull ImageButton markAllMessagesRead, @NonNull View messageStackBack,
      @NonNull View messageStackMiddle, @NonNull ClawMessageRecyclerView recentUpdatesRecyclerView,
      @NonNull TextView tvCollapsedUpdateDesc, @NonNull TextView tvCollapsedUpdateTime,
      @NonNull TextView tvCollapsedUpdateTitle) {
    this.rootView = rootView;
    this.collapseUpdatesButton = collapseUpdatesButton;
    this.collapsedUpdateCard = collapsedUpdateCard;
    this.collapsedUpdatesStack = collapsedUpdatesStack;
    this.expandedUpdatesLayout = expandedUpdatesLayout;
    this.ivCollapsedUpdateIcon = ivCollapsedUpdateIcon;
    this.ivExpandUpdates = ivExpandUpdates;
    this.markAllMessagesRead = markAllMessagesRead;
    this.messageStackBack = messageStackBack;
    this.messageStackMiddle = messageStackMiddle;
    this.recentUpdatesRecyclerView = recentUpdatesRecyclerView;
    this.tvCollapsedUpdateDesc = tvCollapsedUpdateDesc;
    this.tvCollapsedUpdateTime = tvCollapsedUpdateTime;
    this.tvCollapsedUpdateTitle = tvCollapsedUpdateTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Unlike the page header and popup bindings, there is no overload without a parent: the content
   * is always attached to parent.
   */
  @NonNull
  public static LayoutClawHomeMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here with a message
    // naming the argument, before the inflater runs.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, LayoutInflater attaches the inflated content to
    // parent, so the views are descendants of parent before bind searches it.
    inflater.inflate(R.layout.layout_claw_home_messages, parent);
    // The search covers all of parent's descendants, including children it held before this call.
    return bind(parent);
  }

  /**
   * Looks up each required view in a fixed order. The first one found missing stops the search, so
   * only that view is reported when several are absent.
   */
  @NonNull
  public static LayoutClawHomeMessagesBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup, so after a break it still names the view that was not
    // found.
    int id;
    // Each break leaves this labeled block, skipping the constructor call and landing on the error
    // path below.
    missingId: {
      id = R.id.collapseUpdatesButton;
      ImageButton collapseUpdatesButton = ViewBindings.findChildViewById(rootView, id);
      if (collapseUpdatesButton == null) {
        break missingId;
      }

      id = R.id.collapsedUpdateCard;
      LinearLayout collapsedUpdateCard = ViewBindings.findChildViewById(rootView, id);
      if (collapsedUpdateCard == null) {
        break missingId;
      }

      id = R.id.collapsedUpdatesStack;
      FrameLayout collapsedUpdatesStack = ViewBindings.findChildViewById(rootView, id);
      if (collapsedUpdatesStack == null) {
        break missingId;
      }

      id = R.id.expandedUpdatesLayout;
      LinearLayout expandedUpdatesLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandedUpdatesLayout == null) {
        break missingId;
      }

      id = R.id.ivCollapsedUpdateIcon;
      ImageView ivCollapsedUpdateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCollapsedUpdateIcon == null) {
        break missingId;
      }

      id = R.id.ivExpandUpdates;
      ImageButton ivExpandUpdates = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandUpdates == null) {
        break missingId;
      }

      id = R.id.markAllMessagesRead;
      ImageButton markAllMessagesRead = ViewBindings.findChildViewById(rootView, id);
      if (markAllMessagesRead == null) {
        break missingId;
      }

      id = R.id.messageStackBack;
      View messageStackBack = ViewBindings.findChildViewById(rootView, id);
      if (messageStackBack == null) {
        break missingId;
      }

      id = R.id.messageStackMiddle;
      View messageStackMiddle = ViewBindings.findChildViewById(rootView, id);
      if (messageStackMiddle == null) {
        break missingId;
      }

      id = R.id.recentUpdatesRecyclerView;
      // The lookup is cast to ClawMessageRecyclerView at assignment, so a view with this id but
      // another class throws ClassCastException instead of the missing-view error.
      ClawMessageRecyclerView recentUpdatesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recentUpdatesRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvCollapsedUpdateDesc;
      TextView tvCollapsedUpdateDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCollapsedUpdateDesc == null) {
        break missingId;
      }

      id = R.id.tvCollapsedUpdateTime;
      TextView tvCollapsedUpdateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCollapsedUpdateTime == null) {
        break missingId;
      }

      id = R.id.tvCollapsedUpdateTitle;
      TextView tvCollapsedUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCollapsedUpdateTitle == null) {
        break missingId;
      }

      return new LayoutClawHomeMessagesBinding(rootView, collapseUpdatesButton,
          collapsedUpdateCard, collapsedUpdatesStack, expandedUpdatesLayout, ivCollapsedUpdateIcon,
          ivExpandUpdates, markAllMessagesRead, messageStackBack, messageStackMiddle,
          recentUpdatesRecyclerView, tvCollapsedUpdateDesc, tvCollapsedUpdateTime,
          tvCollapsedUpdateTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form. For example, a missing
    // tvCollapsedUpdateTime yields a name ending in id/tvCollapsedUpdateTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
