/*
 * Wraps the ai_activity_record_summary layout, exposing twenty-one child views as final fields
 * beside the root LinearLayout, among them an EditText, a SeekBar, a ScrollView, a RecyclerView
 * and two WebViews. The three-argument inflate builds the tree, optionally adds it to parent, and
 * hands the root to bind; the one-argument form forwards with no parent. bind looks up the
 * twenty-one IDs in alphabetical order and throws at the first that is absent; otherwise it passes
 * all of them to the private constructor. No method here alters a view.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_activity_record_summary layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiActivityRecordSummaryBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is set from the view bind received, cast to LinearLayout after all
   * child lookups have passed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etSummary;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCopy;

  @NonNull
  public final ImageView ivMore;

  /**
   * Like every ImageView field here, this is resolved by an ImageView-typed lookup, so its layout
   * element must be an ImageView or a subclass.
   */
  @NonNull
  public final ImageView ivPlayOrPause;

  @NonNull
  public final ImageView ivSummaryEdit;

  @NonNull
  public final LinearLayout llControlBar;

  @NonNull
  public final LinearLayout llMindMap;

  @NonNull
  public final RecyclerView rvContent;

  /**
   * Typed SeekBar, the class the lookup for sb_progress is cast to, so a plain ProgressBar under
   * that ID would fail with ClassCastException.
   */
  @NonNull
  public final SeekBar sbProgress;

  @NonNull
  public final ScrollView svSummary;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvMindMap;

  @NonNull
  public final TextView tvNowDuration;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTextMindMap;

  @NonNull
  public final TextView tvTextOrigin;

  @NonNull
  public final TextView tvTextSummary;

  @NonNull
  public final TextView tvTitle;

  /**
   * wvMindMap and wvMindMapHide are distinct WebView fields bound to wv_mind_map and
   * wv_mind_map_hide. Both must be present in the layout, or bind throws.
   */
  @NonNull
  public final WebView wvMindMap;

  @NonNull
  public final WebView wvMindMapHide;

  /**
   * Twenty-two parameters, many of the same type, in the order bind passes them. A reordering that
   * keeps types aligned, such as swapping two TextViews, compiles silently, so this list and the
   * call in bind must change together.
   */
  private AiActivityRecordSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etSummary, @NonNull ImageView ivBack, @NonNull ImageView ivCopy,
      @NonNull ImageView ivMore, @NonNull ImageView ivPlayOrPause, @NonNull ImageView ivSummaryEdit,
      @NonNull LinearLayout llControlBar, @NonNull LinearLayout llMindMap,
      @NonNull RecyclerView rvContent, @NonNull SeekBar sbProgress, @NonNull ScrollView svSummary,
      @NonNull TextView tvDuration, @NonNull TextView tvMindMap, @NonNull TextView tvNowDuration,
      @NonNull TextView tvSummary, @NonNull TextView tvTextMindMap, @NonNull TextView tvTextOrigin,
      @NonNull TextView tvTextSummary, @NonNull TextView tvTitle, @NonNull WebView wvMindMap,
      @NonNull WebView wvMindMapHide) {
    this.rootView = rootView;
    this.etSummary = etSummary;
    this.ivBack = ivBack;
    this.ivCopy = ivCopy;
    this.ivMore = ivMore;
    this.ivPlayOrPause = ivPlayOrPause;
    this.ivSummaryEdit = ivSummaryEdit;
    this.llControlBar = llControlBar;
    this.llMindMap = llMindMap;
    this.rvContent = rvContent;
    this.sbProgress = sbProgress;
    this.svSummary = svSummary;
    this.tvDuration = tvDuration;
    this.tvMindMap = tvMindMap;
    this.tvNowDuration = tvNowDuration;
    this.tvSummary = tvSummary;
    this.tvTextMindMap = tvTextMindMap;
    this.tvTextOrigin = tvTextOrigin;
    this.tvTextSummary = tvTextSummary;
    this.tvTitle = tvTitle;
    this.wvMindMap = wvMindMap;
    this.wvMindMapHide = wvMindMapHide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityRecordSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is not added anywhere, and layout_
    // attributes on the root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityRecordSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout root itself, not parent. addView
    // below attaches it when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.ai_activity_record_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityRecordSummaryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // All twenty-one lookups share this block. Any break skips the remaining lookups and the
    // return, landing at the shared throw.
    missingId: {
      id = R.id.et_summary;
      EditText etSummary = ViewBindings.findChildViewById(rootView, id);
      if (etSummary == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_copy;
      ImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_play_or_pause;
      ImageView ivPlayOrPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayOrPause == null) {
        break missingId;
      }

      id = R.id.iv_summary_edit;
      ImageView ivSummaryEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivSummaryEdit == null) {
        break missingId;
      }

      id = R.id.ll_control_bar;
      LinearLayout llControlBar = ViewBindings.findChildViewById(rootView, id);
      if (llControlBar == null) {
        break missingId;
      }

      id = R.id.ll_mind_map;
      LinearLayout llMindMap = ViewBindings.findChildViewById(rootView, id);
      if (llMindMap == null) {
        break missingId;
      }

      id = R.id.rv_content;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.sb_progress;
      SeekBar sbProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbProgress == null) {
        break missingId;
      }

      id = R.id.sv_summary;
      ScrollView svSummary = ViewBindings.findChildViewById(rootView, id);
      if (svSummary == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_mind_map;
      TextView tvMindMap = ViewBindings.findChildViewById(rootView, id);
      if (tvMindMap == null) {
        break missingId;
      }

      id = R.id.tv_now_duration;
      TextView tvNowDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvNowDuration == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tv_text_mind_map;
      TextView tvTextMindMap = ViewBindings.findChildViewById(rootView, id);
      if (tvTextMindMap == null) {
        break missingId;
      }

      id = R.id.tv_text_origin;
      TextView tvTextOrigin = ViewBindings.findChildViewById(rootView, id);
      if (tvTextOrigin == null) {
        break missingId;
      }

      id = R.id.tv_text_summary;
      TextView tvTextSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvTextSummary == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The two WebView lookups come last because the order is alphabetical by ID, so a missing
      // WebView is reported only when all nineteen views before it exist.
      id = R.id.wv_mind_map;
      WebView wvMindMap = ViewBindings.findChildViewById(rootView, id);
      if (wvMindMap == null) {
        break missingId;
      }

      id = R.id.wv_mind_map_hide;
      WebView wvMindMapHide = ViewBindings.findChildViewById(rootView, id);
      if (wvMindMapHide == null) {
        break missingId;
      }

      // Arguments go in the same order as the constructor parameters, and the root cast to
      // LinearLayout happens here, after every lookup.
      return new AiActivityRecordSummaryBinding((LinearLayout) rootView, etSummary, ivBack, ivCopy,
          ivMore, ivPlayOrPause, ivSummaryEdit, llControlBar, llMindMap, rvContent, sbProgress,
          svSummary, tvDuration, tvMindMap, tvNowDuration, tvSummary, tvTextMindMap, tvTextOrigin,
          tvTextSummary, tvTitle, wvMindMap, wvMindMapHide);
    }
    // For example, if sv_summary is the only missing ID, the ten lookups before it succeed and id
    // is R.id.sv_summary at the break. The message then ends in package:id/sv_summary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
