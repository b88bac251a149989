/*
 * Gives typed access to two NumberPickers and two TextViews inside a tree inflated from
 * R.layout.ai_dialog_bilingual_lang_select, rooted at a LinearLayout. inflate creates the tree,
 * adds it to a parent only when asked, and hands it to bind. bind resolves np_src, np_tran,
 * tv_cancel and tv_ok in that order. It builds the binding only if all four are present and
 * otherwise throws, naming the first missing id.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * View binding for the ai_dialog_bilingual_lang_select layout. bind builds an instance only once every
 * looked-up child view is found.
 */
public final class AiDialogBilingualLangSelectBinding implements ViewBinding {
  /**
   * The LinearLayout root passed to bind, exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker npSrc;

  @NonNull
  public final NumberPicker npTran;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvOk;

  /**
   * Private constructor, reached only from bind once every view is non-null.
   */
  private AiDialogBilingualLangSelectBinding(@NonNull LinearLayout rootView,
      @NonNull NumberPicker npSrc, @NonNull NumberPicker npTran, @NonNull TextView tvCancel,
      @NonNull TextView tvOk) {
    this.rootView = rootView;
    this.npSrc = npSrc;
    this.npTran = npTran;
    this.tvCancel = tvCancel;
    this.tvOk = tvOk;
  }

  /**
   * Returns the LinearLayout given to bind, unchanged.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiDialogBilingualLangSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiDialogBilingualLangSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent contribute layout params without adding the
    // view; the addView below does the attaching, so a null parent with attachToParent true throws
    // there.
    View root = inflater.inflate(R.layout.ai_dialog_bilingual_lang_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiDialogBilingualLangSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the lookup in progress, and a break leaves it on the missing id for the message
    // built after the block.
    missingId: {
      id = R.id.np_src;
      NumberPicker npSrc = ViewBindings.findChildViewById(rootView, id);
      if (npSrc == null) {
        break missingId;
      }

      id = R.id.np_tran;
      NumberPicker npTran = ViewBindings.findChildViewById(rootView, id);
      if (npTran == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // Example: if np_src, np_tran and tv_cancel are found but tv_ok is not, id is R.id.tv_ok at
      // the break, and the exception names it.
      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      return new AiDialogBilingualLangSelectBinding((LinearLayout) rootView, npSrc, npTran,
          tvCancel, tvOk);
    }
    // getResourceName turns the numeric id into its full resource name so the message identifies
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
