/*
 * Holds typed references to the views of one dialog layout: a content container, twelve text-entry
 * fields and a confirm text view. Callers get an instance from either inflate overload, which
 * inflates the layout and passes its root to bind, or by calling bind on a root they already hold.
 * bind looks up all fourteen children by ID in a fixed order and builds the object only when every
 * one is present, so each public field is non-null afterward. A missing view ends the lookup with
 * a NullPointerException that names the resource.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

public final class AiDialogMyAiInfoBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to ConstraintLayout, so the layout's top view
   * must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final EditText etBirthday;

  @NonNull
  public final EditText etChildNickname;

  @NonNull
  public final EditText etCity;

  @NonNull
  public final EditText etFavoriteFood;

  @NonNull
  public final EditText etFavoriteStar;

  @NonNull
  public final EditText etInterestsHobbies;

  @NonNull
  public final EditText etMyConstellation;

  @NonNull
  public final EditText etMyGender;

  @NonNull
  public final EditText etMyMbti;

  @NonNull
  public final EditText etMyProfession;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final EditText etSpouseNickname;

  @NonNull
  public final TextView tvConfirm;

  /**
   * Private so that instances come only from bind, after every argument has been found.
   */
  private AiDialogMyAiInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull EditText etBirthday,
      @NonNull EditText etChildNickname, @NonNull EditText etCity,
      @NonNull EditText etFavoriteFood, @NonNull EditText etFavoriteStar,
      @NonNull EditText etInterestsHobbies, @NonNull EditText etMyConstellation,
      @NonNull EditText etMyGender, @NonNull EditText etMyMbti, @NonNull EditText etMyProfession,
      @NonNull EditText etNickname, @NonNull EditText etSpouseNickname,
      @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.etBirthday = etBirthday;
    this.etChildNickname = etChildNickname;
    this.etCity = etCity;
    this.etFavoriteFood = etFavoriteFood;
    this.etFavoriteStar = etFavoriteStar;
    this.etInterestsHobbies = etInterestsHobbies;
    this.etMyConstellation = etMyConstellation;
    this.etMyGender = etMyGender;
    this.etMyMbti = etMyMbti;
    this.etMyProfession = etMyProfession;
    this.etNickname = etNickname;
    this.etSpouseNickname = etSpouseNickname;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout params written on the XML root are not resolved against any
   * container.
   */
  @NonNull
  public static AiDialogMyAiInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiDialogMyAiInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, because passing true makes inflate
    // return the parent instead of the layout root; adding the root by hand lets bind receive the
    // layout's own top view.
    View root = inflater.inflate(R.layout.ai_dialog_my_ai_info, parent, false);
    // Passing true with a null parent throws a NullPointerException at addView, so attaching
    // requires a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated tree; rootView must be the layout's top ConstraintLayout.
   */
  @NonNull
  public static AiDialogMyAiInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the missing
    // view. For example, if et_city is absent, cl_content, et_birthday and et_child_nickname are
    // found, id stays R.id.et_city, the message names that resource, and the views already found
    // are dropped.
    missingId: {
      id = R.id.cl_content;
      // findChildViewById searches below rootView; a match of the wrong view type fails the cast
      // on assignment with ClassCastException instead of returning null.
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.et_birthday;
      EditText etBirthday = ViewBindings.findChildViewById(rootView, id);
      if (etBirthday == null) {
        break missingId;
      }

      id = R.id.et_child_nickname;
      EditText etChildNickname = ViewBindings.findChildViewById(rootView, id);
      if (etChildNickname == null) {
        break missingId;
      }

      id = R.id.et_city;
      EditText etCity = ViewBindings.findChildViewById(rootView, id);
      if (etCity == null) {
        break missingId;
      }

      id = R.id.et_favorite_food;
      EditText etFavoriteFood = ViewBindings.findChildViewById(rootView, id);
      if (etFavoriteFood == null) {
        break missingId;
      }

      id = R.id.et_favorite_star;
      EditText etFavoriteStar = ViewBindings.findChildViewById(rootView, id);
      if (etFavoriteStar == null) {
        break missingId;
      }

      id = R.id.et_interests_hobbies;
      EditText etInterestsHobbies = ViewBindings.findChildViewById(rootView, id);
      if (etInterestsHobbies == null) {
        break missingId;
      }

      id = R.id.et_my_constellation;
      EditText etMyConstellation = ViewBindings.findChildViewById(rootView, id);
      if (etMyConstellation == null) {
        break missingId;
      }

      id = R.id.et_my_gender;
      EditText etMyGender = ViewBindings.findChildViewById(rootView, id);
      if (etMyGender == null) {
        break missingId;
      }

      id = R.id.et_my_mbti;
      EditText etMyMbti = ViewBindings.findChildViewById(rootView, id);
      if (etMyMbti == null) {
        break missingId;
      }

      id = R.id.et_my_profession;
      EditText etMyProfession = ViewBindings.findChildViewById(rootView, id);
      if (etMyProfession == null) {
        break missingId;
      }

      id = R.id.et_nickname;
      EditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.et_spouse_nickname;
      EditText etSpouseNickname = ViewBindings.findChildViewById(rootView, id);
      if (etSpouseNickname == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new AiDialogMyAiInfoBinding((ConstraintLayout) rootView, clContent, etBirthday,
          etChildNickname, etCity, etFavoriteFood, etFavoriteStar, etInterestsHobbies,
          etMyConstellation, etMyGender, etMyMbti, etMyProfession, etNickname, etSpouseNickname,
          tvConfirm);
    }
    // Converts the numeric ID into its full name in package:type/entry form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
