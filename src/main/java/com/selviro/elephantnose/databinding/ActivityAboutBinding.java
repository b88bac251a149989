/*
 * Holds direct references to the views of the activity_about layout, so callers need no repeated
 * ID lookups. inflate builds the view tree from the layout and hands the root to bind. bind finds
 * each child by ID in a fixed order and constructs the binding only when all fourteen are present;
 * otherwise it throws NullPointerException naming the first missing ID. getRoot returns the root
 * ConstraintLayout that bind received.
 */
package com.selviro.elephantnose.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.elephantnose.R;

/**
 * View binding for the activity_about layout. Holds references to all views that have IDs.
 */
public final class ActivityAboutBinding implements ViewBinding {
  /**
   * The layout root itself; it is not looked up by ID but cast from the view given to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is non-null once an instance exists, since the only constructor is
   * private and bind calls it only after all lookups succeed.
   */
  @NonNull
  public final ConstraintLayout clContact;

  @NonNull
  public final ConstraintLayout clSale;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView tvAfterSales;

  @NonNull
  public final TextView tvAfterSalesContent;

  @NonNull
  public final TextView tvContact;

  @NonNull
  public final TextView tvLink;

  @NonNull
  public final TextView tvPurchasePath;

  @NonNull
  public final TextView tvPurchasePath1;

  @NonNull
  public final TextView tvPurchasePath2;

  @NonNull
  public final TextView tvPurchasePath3;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that instances come only from bind, which has already checked every argument.
   */
  private ActivityAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContact, @NonNull ConstraintLayout clSale,
      @NonNull ImageView ivArrow, @NonNull ImageView ivLogo, @NonNull ConstraintLayout titleBar,
      @NonNull TextView tvAfterSales, @NonNull TextView tvAfterSalesContent,
      @NonNull TextView tvContact, @NonNull TextView tvLink, @NonNull TextView tvPurchasePath,
      @NonNull TextView tvPurchasePath1, @NonNull TextView tvPurchasePath2,
      @NonNull TextView tvPurchasePath3, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clContact = clContact;
    this.clSale = clSale;
    this.ivArrow = ivArrow;
    this.ivLogo = ivLogo;
    this.titleBar = titleBar;
    this.tvAfterSales = tvAfterSales;
    this.tvAfterSalesContent = tvAfterSalesContent;
    this.tvContact = tvContact;
    this.tvLink = tvLink;
    this.tvPurchasePath = tvPurchasePath;
    this.tvPurchasePath1 = tvPurchasePath1;
    this.tvPurchasePath2 = tvPurchasePath2;
    this.tvPurchasePath3 = tvPurchasePath3;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public final ConstraintLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot derive layout params for the root, so the root's own
    // layout_ attributes take effect only once it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // without attaching. Attaching is then done by addView only when asked, and bind always
    // receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call to the error path
    // below, with id still holding the ID that failed.
    missingId: {
      id = R.id.cl_contact;
      // findChildViewById searches the descendants of rootView. Lookups run in this order, so when
      // several views are missing only the first one is reported.
      ConstraintLayout clContact = ViewBindings.findChildViewById(rootView, id);
      if (clContact == null) {
        break missingId;
      }

      id = R.id.cl_sale;
      ConstraintLayout clSale = ViewBindings.findChildViewById(rootView, id);
      if (clSale == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_after_sales;
      TextView tvAfterSales = ViewBindings.findChildViewById(rootView, id);
      if (tvAfterSales == null) {
        break missingId;
      }

      id = R.id.tv_after_sales_content;
      TextView tvAfterSalesContent = ViewBindings.findChildViewById(rootView, id);
      if (tvAfterSalesContent == null) {
        break missingId;
      }

      id = R.id.tv_contact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      id = R.id.tv_link;
      TextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      id = R.id.tv_purchase_path;
      TextView tvPurchasePath = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchasePath == null) {
        break missingId;
      }

      id = R.id.tv_purchase_path1;
      TextView tvPurchasePath1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchasePath1 == null) {
        break missingId;
      }

      id = R.id.tv_purchase_path2;
      TextView tvPurchasePath2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchasePath2 == null) {
        break missingId;
      }

      id = R.id.tv_purchase_path3;
      TextView tvPurchasePath3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchasePath3 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a view of another type passed to bind fails with
      // ClassCastException after all children have been found.
      return new ActivityAboutBinding((ConstraintLayout) rootView, clContact, clSale, ivArrow, ivLogo,
          titleBar, tvAfterSales, tvAfterSalesContent, tvContact, tvLink, tvPurchasePath,
          tvPurchasePath1, tvPurchasePath2, tvPurchasePath3, tvTitle);
    }
    // getResourceName turns the numeric ID into its full resource name, of the form
    // package:id/cl_contact, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
