/*
 * Wraps the ai_activity_record_list layout, exposing two ImageViews, a LinearLayout and a
 * RecyclerView as final fields next to the root LinearLayout. inflate builds the tree and passes
 * the root to bind. bind finds iv_back, iv_record_start, ll_no_record and rv_content in that order
 * and constructs the binding when all four exist. Once built, a binding keeps pointing at the same
 * views for its lifetime.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_record_list layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityRecordListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivRecordStart;

  /**
   * Typed LinearLayout. If ll_no_record is some other view type, bind throws ClassCastException,
   * not the missing-view NullPointerException.
   */
  @NonNull
  public final LinearLayout llNoRecord;

  @NonNull
  public final RecyclerView rvContent;

  private AiActivityRecordListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivRecordStart, @NonNull LinearLayout llNoRecord,
      @NonNull RecyclerView rvContent) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivRecordStart = ivRecordStart;
    this.llNoRecord = llNoRecord;
    this.rvContent = rvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityRecordListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own root rather than parent,
    // which is what bind expects.
    View root = inflater.inflate(R.layout.ai_activity_record_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityRecordListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_record_start;
      ImageView ivRecordStart = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordStart == null) {
        break missingId;
      }

      id = R.id.ll_no_record;
      LinearLayout llNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (llNoRecord == null) {
        break missingId;
      }

      id = R.id.rv_content;
      // This is the last check; null here sends control to the throw with id still
      // R.id.rv_content.
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      return new AiActivityRecordListBinding((LinearLayout) rootView, ivBack, ivRecordStart,
          llNoRecord, rvContent);
    }
    // The thrown type is NullPointerException even though nothing was dereferenced, so callers
    // handling a missing view must catch that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
