/*
 * View binding for the OTA layout. bind looks up four required child views by id in a fixed order
 * and returns an object that holds them together with the root. Both inflate overloads inflate the
 * layout and then hand the view to bind. bind casts the root to ConstraintLayout, so the layout's
 * root must be one. The first view that cannot be found ends the lookup, and a
 * NullPointerException names its id.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * Binding for R.layout.activity_ota: firmware versions and the upgrade button.
 */
public final class ActivityOtaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btUpgrade;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView tvUpgradable;

  @NonNull
  public final TextView tvVersion;

  private ActivityOtaBinding(@NonNull ConstraintLayout rootView, @NonNull Button btUpgrade, @NonNull ImageView ivArrow, @NonNull TextView tvUpgradable, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btUpgrade = btUpgrade;
    this.ivArrow = ivArrow;
    this.tvUpgradable = tvUpgradable;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtaBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout parameters declared on the XML root are not applied to the
    // inflated view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself; when attachToParent is true, parent must be
    // non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_ota, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtaBinding bind(@NonNull View rootView) {
    int id;
    // In this labelled block, each failed lookup breaks out while id still holds the missing
    // view's id, so the error below can name it.
    missingId: {
      id = R.id.bt_upgrade;
      Button btUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btUpgrade == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.tv_upgradable;
      TextView tvUpgradable = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradable == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded.
      return new ActivityOtaBinding((ConstraintLayout) rootView, btUpgrade, ivArrow, tvUpgradable, tvVersion);
    }
    // Runs only after a break; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
