/*
 * Holds typed view references for a language-selection screen: a LinearLayout root, a RadioGroup,
 * six RadioButtons and a TitleView. inflate builds the tree detached, attaches it if asked, and
 * defers to bind. bind looks up each child by ID in order and stops at the first missing one,
 * reporting its resource name. Otherwise it builds the binding, with the root also stored as
 * contentLayout.
 */
package com.yy.yycampro.person.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.framework.widget.TitleView;

import unnamed.InsetsApplier;

public final class ActivityLanguageChangeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RadioButton firstOption;

  @NonNull
  public final RadioGroup languageGroup;

  @NonNull
  public final RadioButton secondOption;

  @NonNull
  public final RadioButton thirdOption;

  @NonNull
  public final RadioButton fourthOption;

  @NonNull
  public final RadioButton fifthOption;

  @NonNull
  public final RadioButton sixthOption;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TitleView titleView;

  public ActivityLanguageChangeBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton firstOption, @NonNull RadioGroup languageGroup,
      @NonNull RadioButton secondOption, @NonNull RadioButton thirdOption,
      @NonNull RadioButton fourthOption, @NonNull RadioButton fifthOption,
      @NonNull RadioButton sixthOption, @NonNull LinearLayout contentLayout,
      @NonNull TitleView titleView) {
    this.rootView = rootView;
    this.firstOption = firstOption;
    this.languageGroup = languageGroup;
    this.secondOption = secondOption;
    this.thirdOption = thirdOption;
    this.fourthOption = fourthOption;
    this.fifthOption = fifthOption;
    this.sixthOption = sixthOption;
    this.contentLayout = contentLayout;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ActivityLanguageChangeBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the returned view the layout root that bind casts to
    // LinearLayout. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(2131558433, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageChangeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The six option IDs and the group ID are consecutive and are checked from lowest to
      // highest. If several are missing, the lowest-numbered one is reported.
      id = 2131362835;
      RadioButton firstOption = ViewBindings.findChildViewById(rootView, id);
      if (firstOption == null) {
        break missingId;
      }

      id = 2131362836;
      // The group is found from the root by ID just like the buttons, so each button lookup
      // succeeds wherever that button sits under the root. The binding does not check that the
      // buttons belong to this group.
      RadioGroup languageGroup = ViewBindings.findChildViewById(rootView, id);
      if (languageGroup == null) {
        break missingId;
      }

      id = 2131362837;
      RadioButton secondOption = ViewBindings.findChildViewById(rootView, id);
      if (secondOption == null) {
        break missingId;
      }

      id = 2131362838;
      RadioButton thirdOption = ViewBindings.findChildViewById(rootView, id);
      if (thirdOption == null) {
        break missingId;
      }

      id = 2131362839;
      RadioButton fourthOption = ViewBindings.findChildViewById(rootView, id);
      if (fourthOption == null) {
        break missingId;
      }

      id = 2131362840;
      RadioButton fifthOption = ViewBindings.findChildViewById(rootView, id);
      if (fifthOption == null) {
        break missingId;
      }

      id = 2131362841;
      RadioButton sixthOption = ViewBindings.findChildViewById(rootView, id);
      if (sixthOption == null) {
        break missingId;
      }

      // contentLayout is the root cast to LinearLayout. A root of another type throws
      // ClassCastException here, after all seven radio lookups have succeeded.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = 2131364079;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // rootView is cast again for the constructor, so both fields refer to one object.
      return new ActivityLanguageChangeBinding((LinearLayout) rootView, firstOption, languageGroup,
          secondOption, thirdOption, fourthOption, fifthOption, sixthOption, contentLayout,
          titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
