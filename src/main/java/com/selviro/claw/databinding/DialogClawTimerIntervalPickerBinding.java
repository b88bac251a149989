/*
 * Connects the dialog_claw_timer_interval_picker layout to a NumberPicker and three text views for
 * cancel, confirm and the title. inflate builds the view tree and passes its root to bind. bind
 * looks up the picker first and then the three labels. It returns a holder once all four are
 * found, and otherwise throws a NullPointerException naming the first missing one. The root must
 * be a LinearLayout.
 */
package com.selviro.claw.databinding;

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

import com.selviro.claw.R;

public final class DialogClawTimerIntervalPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The platform NumberPicker; the holder does not set its range or values, so the code using this
   * binding must do that.
   */
  @NonNull
  public final NumberPicker intervalPicker;

  @NonNull
  public final TextView pickerCancel;

  @NonNull
  public final TextView pickerConfirm;

  @NonNull
  public final TextView pickerTitle;

  /**
   * Called only from bind after every lookup succeeds, so no argument is ever null here.
   */
  private DialogClawTimerIntervalPickerBinding(@NonNull LinearLayout rootView,
      @NonNull NumberPicker intervalPicker, @NonNull TextView pickerCancel,
      @NonNull TextView pickerConfirm, @NonNull TextView pickerTitle) {
    this.rootView = rootView;
    this.intervalPicker = intervalPicker;
    this.pickerCancel = pickerCancel;
    this.pickerConfirm = pickerConfirm;
    this.pickerTitle = pickerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClawTimerIntervalPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is left unattached and its layout attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClawTimerIntervalPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because attaching happens through a direct
    // parent.addView call after inflation.
    View root = inflater.inflate(R.layout.dialog_claw_timer_interval_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClawTimerIntervalPickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // If intervalPicker itself is missing, bind breaks out before searching for any label, so the
    // error always names the picker even when other views are also missing.
    missingId: {
      id = R.id.intervalPicker;
      NumberPicker intervalPicker = ViewBindings.findChildViewById(rootView, id);
      if (intervalPicker == null) {
        break missingId;
      }

      id = R.id.pickerCancel;
      TextView pickerCancel = ViewBindings.findChildViewById(rootView, id);
      if (pickerCancel == null) {
        break missingId;
      }

      id = R.id.pickerConfirm;
      TextView pickerConfirm = ViewBindings.findChildViewById(rootView, id);
      if (pickerConfirm == null) {
        break missingId;
      }

      id = R.id.pickerTitle;
      TextView pickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (pickerTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout and throws
      // ClassCastException otherwise.
      return new DialogClawTimerIntervalPickerBinding((LinearLayout) rootView, intervalPicker,
          pickerCancel, pickerConfirm, pickerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
