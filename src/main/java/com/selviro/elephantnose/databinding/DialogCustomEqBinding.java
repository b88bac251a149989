/*
 * Binds a dialog layout's views to typed, final fields so callers can reach them without repeated
 * lookups. Control enters through either inflate overload, which inflates the layout and hands its
 * root to bind, or through bind directly with an already inflated root. bind resolves every child
 * id in a fixed order and builds the object only if all of them are found; otherwise it throws at
 * the first missing id. The layout holds ten numbered rows, each made of a LinearLayout, a SeekBar
 * and a TextView. It also has an editable name field, three TextViews named for dB, two action
 * TextViews and two plain View fields.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * Instances are immutable holders: every field is final and is assigned once by the private
 * constructor, which only bind calls, so code elsewhere gets one through inflate or bind.
 */
public final class DialogCustomEqBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind fills it by casting the root it was given,
   * so it is the same object that was inflated or passed in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clEq;

  @NonNull
  public final ImageView ivEditName;

  /**
   * The numbered row fields come in matching sets of LinearLayout, SeekBar and TextView for
   * indices 1 to 10; the same index across the three sets refers to views found under ids sharing
   * that suffix, for example ll_eq_4, sb_eq_4 and tv_eq_4.
   */
  @NonNull
  public final LinearLayout llEq1;

  @NonNull
  public final LinearLayout llEq10;

  @NonNull
  public final LinearLayout llEq2;

  @NonNull
  public final LinearLayout llEq3;

  @NonNull
  public final LinearLayout llEq4;

  @NonNull
  public final LinearLayout llEq5;

  @NonNull
  public final LinearLayout llEq6;

  @NonNull
  public final LinearLayout llEq7;

  @NonNull
  public final LinearLayout llEq8;

  @NonNull
  public final LinearLayout llEq9;

  /**
   * This class never sets a range, progress or listener on these SeekBars, so any such setup has
   * to happen after binding.
   */
  @NonNull
  public final SeekBar sbEq1;

  @NonNull
  public final SeekBar sbEq10;

  @NonNull
  public final SeekBar sbEq2;

  @NonNull
  public final SeekBar sbEq3;

  @NonNull
  public final SeekBar sbEq4;

  @NonNull
  public final SeekBar sbEq5;

  @NonNull
  public final SeekBar sbEq6;

  @NonNull
  public final SeekBar sbEq7;

  @NonNull
  public final SeekBar sbEq8;

  @NonNull
  public final SeekBar sbEq9;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDbHigh;

  @NonNull
  public final TextView tvDbLow;

  @NonNull
  public final TextView tvDbMid;

  @NonNull
  public final TextView tvEq1;

  @NonNull
  public final TextView tvEq10;

  @NonNull
  public final TextView tvEq2;

  @NonNull
  public final TextView tvEq3;

  @NonNull
  public final TextView tvEq4;

  @NonNull
  public final TextView tvEq5;

  @NonNull
  public final TextView tvEq6;

  @NonNull
  public final TextView tvEq7;

  @NonNull
  public final TextView tvEq8;

  @NonNull
  public final TextView tvEq9;

  /**
   * Typed as EditText despite the tv prefix, so unlike the TextView fields it accepts editing; the
   * field name follows the id tv_eq_name as it stands.
   */
  @NonNull
  public final EditText tvEqName;

  @NonNull
  public final TextView tvMsgTitle;

  @NonNull
  public final TextView tvOk;

  /**
   * Looked up as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewHeightLine;

  @NonNull
  public final View viewWidthLine;

  /**
   * Parameters follow the same order as the fields and as bind's lookups; all arguments are
   * positional and many share a type, so a reordering here must be matched in the call inside bind
   * or views would silently land in the wrong fields.
   */
  private DialogCustomEqBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clEq, @NonNull ImageView ivEditName, @NonNull LinearLayout llEq1,
      @NonNull LinearLayout llEq10, @NonNull LinearLayout llEq2, @NonNull LinearLayout llEq3,
      @NonNull LinearLayout llEq4, @NonNull LinearLayout llEq5, @NonNull LinearLayout llEq6,
      @NonNull LinearLayout llEq7, @NonNull LinearLayout llEq8, @NonNull LinearLayout llEq9,
      @NonNull SeekBar sbEq1, @NonNull SeekBar sbEq10, @NonNull SeekBar sbEq2,
      @NonNull SeekBar sbEq3, @NonNull SeekBar sbEq4, @NonNull SeekBar sbEq5,
      @NonNull SeekBar sbEq6, @NonNull SeekBar sbEq7, @NonNull SeekBar sbEq8,
      @NonNull SeekBar sbEq9, @NonNull TextView tvCancel, @NonNull TextView tvDbHigh,
      @NonNull TextView tvDbLow, @NonNull TextView tvDbMid, @NonNull TextView tvEq1,
      @NonNull TextView tvEq10, @NonNull TextView tvEq2, @NonNull TextView tvEq3,
      @NonNull TextView tvEq4, @NonNull TextView tvEq5, @NonNull TextView tvEq6,
      @NonNull TextView tvEq7, @NonNull TextView tvEq8, @NonNull TextView tvEq9,
      @NonNull EditText tvEqName, @NonNull TextView tvMsgTitle, @NonNull TextView tvOk,
      @NonNull View viewHeightLine, @NonNull View viewWidthLine) {
    this.rootView = rootView;
    this.clEq = clEq;
    this.ivEditName = ivEditName;
    this.llEq1 = llEq1;
    this.llEq10 = llEq10;
    this.llEq2 = llEq2;
    this.llEq3 = llEq3;
    this.llEq4 = llEq4;
    this.llEq5 = llEq5;
    this.llEq6 = llEq6;
    this.llEq7 = llEq7;
    this.llEq8 = llEq8;
    this.llEq9 = llEq9;
    this.sbEq1 = sbEq1;
    this.sbEq10 = sbEq10;
    this.sbEq2 = sbEq2;
    this.sbEq3 = sbEq3;
    this.sbEq4 = sbEq4;
    this.sbEq5 = sbEq5;
    this.sbEq6 = sbEq6;
    this.sbEq7 = sbEq7;
    this.sbEq8 = sbEq8;
    this.sbEq9 = sbEq9;
    this.tvCancel = tvCancel;
    this.tvDbHigh = tvDbHigh;
    this.tvDbLow = tvDbLow;
    this.tvDbMid = tvDbMid;
    this.tvEq1 = tvEq1;
    this.tvEq10 = tvEq10;
    this.tvEq2 = tvEq2;
    this.tvEq3 = tvEq3;
    this.tvEq4 = tvEq4;
    this.tvEq5 = tvEq5;
    this.tvEq6 = tvEq6;
    this.tvEq7 = tvEq7;
    this.tvEq8 = tvEq8;
    this.tvEq9 = tvEq9;
    this.tvEqName = tvEqName;
    this.tvMsgTitle = tvMsgTitle;
    this.tvOk = tvOk;
    this.viewHeightLine = viewHeightLine;
    this.viewWidthLine = viewWidthLine;
  }

  /**
   * Returns the root captured by bind, narrowed to ConstraintLayout; it is never looked up again.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, LayoutInflater has nothing to build
   * layout params from, so layout_* attributes on the layout's root element are not applied.
   */
  @NonNull
  public static DialogCustomEqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, since parent.addView is called on it; with
   * false, parent may be null.
   */
  @NonNull
  public static DialogCustomEqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the inflater returns the layout's own root
    // rather than the parent, while a non-null parent still supplies the layout params.
    View root = inflater.inflate(R.layout.dialog_custom_eq, parent, false);
    // Attaching here instead of inside the inflater keeps root pointing at the layout's root view,
    // which bind needs for its cast.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree contains all required ids. That view must itself be a
   * ConstraintLayout, or the final cast throws ClassCastException after every lookup has already
   * succeeded. No view is modified, so binding the same root twice yields two holders over the
   * same views.
   */
  @NonNull
  public static DialogCustomEqBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Labeled block: every failed lookup breaks out to the code after it, which turns the last
    // stored id into an error, while full success returns from inside and skips that code.
    missingId: {
      id = R.id.cl_eq;
      ConstraintLayout clEq = ViewBindings.findChildViewById(rootView, id);
      if (clEq == null) {
        break missingId;
      }

      id = R.id.iv_edit_name;
      ImageView ivEditName = ViewBindings.findChildViewById(rootView, id);
      if (ivEditName == null) {
        break missingId;
      }

      // Ids are checked in string order of their names, so ll_eq_10 comes before ll_eq_2; only the
      // first absent one is reported, for example if both sb_eq_3 and tv_ok are missing the
      // message names sb_eq_3.
      id = R.id.ll_eq_1;
      LinearLayout llEq1 = ViewBindings.findChildViewById(rootView, id);
      if (llEq1 == null) {
        break missingId;
      }

      id = R.id.ll_eq_10;
      LinearLayout llEq10 = ViewBindings.findChildViewById(rootView, id);
      if (llEq10 == null) {
        break missingId;
      }

      id = R.id.ll_eq_2;
      LinearLayout llEq2 = ViewBindings.findChildViewById(rootView, id);
      if (llEq2 == null) {
        break missingId;
      }

      id = R.id.ll_eq_3;
      LinearLayout llEq3 = ViewBindings.findChildViewById(rootView, id);
      if (llEq3 == null) {
        break missingId;
      }

      id = R.id.ll_eq_4;
      LinearLayout llEq4 = ViewBindings.findChildViewById(rootView, id);
      if (llEq4 == null) {
        break missingId;
      }

      id = R.id.ll_eq_5;
      LinearLayout llEq5 = ViewBindings.findChildViewById(rootView, id);
      if (llEq5 == null) {
        break missingId;
      }

      id = R.id.ll_eq_6;
      LinearLayout llEq6 = ViewBindings.findChildViewById(rootView, id);
      if (llEq6 == null) {
        break missingId;
      }

      id = R.id.ll_eq_7;
      LinearLayout llEq7 = ViewBindings.findChildViewById(rootView, id);
      if (llEq7 == null) {
        break missingId;
      }

      id = R.id.ll_eq_8;
      LinearLayout llEq8 = ViewBindings.findChildViewById(rootView, id);
      if (llEq8 == null) {
        break missingId;
      }

      id = R.id.ll_eq_9;
      LinearLayout llEq9 = ViewBindings.findChildViewById(rootView, id);
      if (llEq9 == null) {
        break missingId;
      }

      id = R.id.sb_eq_1;
      SeekBar sbEq1 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq1 == null) {
        break missingId;
      }

      id = R.id.sb_eq_10;
      SeekBar sbEq10 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq10 == null) {
        break missingId;
      }

      id = R.id.sb_eq_2;
      SeekBar sbEq2 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq2 == null) {
        break missingId;
      }

      id = R.id.sb_eq_3;
      SeekBar sbEq3 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq3 == null) {
        break missingId;
      }

      id = R.id.sb_eq_4;
      SeekBar sbEq4 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq4 == null) {
        break missingId;
      }

      id = R.id.sb_eq_5;
      SeekBar sbEq5 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq5 == null) {
        break missingId;
      }

      id = R.id.sb_eq_6;
      SeekBar sbEq6 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq6 == null) {
        break missingId;
      }

      id = R.id.sb_eq_7;
      SeekBar sbEq7 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq7 == null) {
        break missingId;
      }

      id = R.id.sb_eq_8;
      SeekBar sbEq8 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq8 == null) {
        break missingId;
      }

      id = R.id.sb_eq_9;
      SeekBar sbEq9 = ViewBindings.findChildViewById(rootView, id);
      if (sbEq9 == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_db_high;
      TextView tvDbHigh = ViewBindings.findChildViewById(rootView, id);
      if (tvDbHigh == null) {
        break missingId;
      }

      id = R.id.tv_db_low;
      TextView tvDbLow = ViewBindings.findChildViewById(rootView, id);
      if (tvDbLow == null) {
        break missingId;
      }

      id = R.id.tv_db_mid;
      TextView tvDbMid = ViewBindings.findChildViewById(rootView, id);
      if (tvDbMid == null) {
        break missingId;
      }

      id = R.id.tv_eq_1;
      TextView tvEq1 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq1 == null) {
        break missingId;
      }

      id = R.id.tv_eq_10;
      TextView tvEq10 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq10 == null) {
        break missingId;
      }

      id = R.id.tv_eq_2;
      TextView tvEq2 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq2 == null) {
        break missingId;
      }

      id = R.id.tv_eq_3;
      TextView tvEq3 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq3 == null) {
        break missingId;
      }

      id = R.id.tv_eq_4;
      TextView tvEq4 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq4 == null) {
        break missingId;
      }

      id = R.id.tv_eq_5;
      TextView tvEq5 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq5 == null) {
        break missingId;
      }

      id = R.id.tv_eq_6;
      TextView tvEq6 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq6 == null) {
        break missingId;
      }

      id = R.id.tv_eq_7;
      TextView tvEq7 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq7 == null) {
        break missingId;
      }

      id = R.id.tv_eq_8;
      TextView tvEq8 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq8 == null) {
        break missingId;
      }

      id = R.id.tv_eq_9;
      TextView tvEq9 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq9 == null) {
        break missingId;
      }

      id = R.id.tv_eq_name;
      EditText tvEqName = ViewBindings.findChildViewById(rootView, id);
      if (tvEqName == null) {
        break missingId;
      }

      id = R.id.tv_msg_title;
      TextView tvMsgTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMsgTitle == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.view_height_line;
      View viewHeightLine = ViewBindings.findChildViewById(rootView, id);
      if (viewHeightLine == null) {
        break missingId;
      }

      id = R.id.view_width_line;
      View viewWidthLine = ViewBindings.findChildViewById(rootView, id);
      if (viewWidthLine == null) {
        break missingId;
      }

      // Reached only when all 41 lookups returned non-null views; the cast needs rootView itself
      // to be a ConstraintLayout.
      return new DialogCustomEqBinding((ConstraintLayout) rootView, clEq, ivEditName, llEq1, llEq10,
          llEq2, llEq3, llEq4, llEq5, llEq6, llEq7, llEq8, llEq9, sbEq1, sbEq10, sbEq2, sbEq3,
          sbEq4, sbEq5, sbEq6, sbEq7, sbEq8, sbEq9, tvCancel, tvDbHigh, tvDbLow, tvDbMid, tvEq1,
          tvEq10, tvEq2, tvEq3, tvEq4, tvEq5, tvEq6, tvEq7, tvEq8, tvEq9, tvEqName, tvMsgTitle,
          tvOk, viewHeightLine, viewWidthLine);
    }
    // id still holds the value that failed; getResourceName turns it into package:type/entry form,
    // so a missing tv_ok yields the message Missing required view with ID: <package>:id/tv_ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
