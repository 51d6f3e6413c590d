/*
 * Binds a view tree with a ConstraintLayout root that holds two RadioGroups, several RadioButtons,
 * TextViews and a header layout. inflate produces the tree from a layout resource and passes it to
 * bind. bind checks twelve child IDs in sequence and stores five of them alongside the root; the
 * rest are presence checks only. The first ID that cannot be found is turned into its resource
 * name and handed to InsetsApplier.fail, and the constructor is never reached.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class HomeFragmentMoreVideoFromatBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final RadioButton firstGroupButton;

  @NonNull
  public final RadioGroup firstGroup;

  @NonNull
  public final RadioButton secondGroupFirstButton;

  @NonNull
  public final RadioButton secondGroupSecondButton;

  @NonNull
  public final RadioGroup secondGroup;

  /**
   * Field order follows the call in bind: the first group's single exposed button, then that
   * group, then two buttons of the second group, then that group.
   */
  public HomeFragmentMoreVideoFromatBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton firstGroupButton, @NonNull RadioGroup firstGroup,
      @NonNull RadioButton secondGroupFirstButton, @NonNull RadioButton secondGroupSecondButton,
      @NonNull RadioGroup secondGroup) {
    this.root = rootView;
    this.firstGroupButton = firstGroupButton;
    this.firstGroup = firstGroup;
    this.secondGroupFirstButton = secondGroupFirstButton;
    this.secondGroupSecondButton = secondGroupSecondButton;
    this.secondGroup = secondGroup;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static HomeFragmentMoreVideoFromatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false for the inflater; addView performs the attach when requested, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(2131558617, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentMoreVideoFromatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The header lookup precedes the root cast, so a missing header is reported even if the root
      // has another type.
      id = 2131362858;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // With the header present, a root that is not a ConstraintLayout throws ClassCastException
      // here, before the remaining eleven lookups.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = 2131364047;
      // firstButton and secondButton, like secondGroupThirdButton, both titles and headerText
      // below, must exist for bind to succeed but are not stored in the binding.
      RadioButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = 2131364048;
      RadioButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = 2131364049;
      RadioButton firstGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (firstGroupButton == null) {
        break missingId;
      }

      id = 2131364050;
      RadioGroup firstGroup = ViewBindings.findChildViewById(rootView, id);
      if (firstGroup == null) {
        break missingId;
      }

      id = 2131364051;
      TextView firstGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstGroupTitle == null) {
        break missingId;
      }

      id = 2131364053;
      RadioButton secondGroupFirstButton = ViewBindings.findChildViewById(rootView, id);
      if (secondGroupFirstButton == null) {
        break missingId;
      }

      id = 2131364054;
      RadioButton secondGroupSecondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondGroupSecondButton == null) {
        break missingId;
      }

      id = 2131364055;
      RadioButton secondGroupThirdButton = ViewBindings.findChildViewById(rootView, id);
      if (secondGroupThirdButton == null) {
        break missingId;
      }

      id = 2131364056;
      RadioGroup secondGroup = ViewBindings.findChildViewById(rootView, id);
      if (secondGroup == null) {
        break missingId;
      }

      id = 2131364057;
      TextView secondGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondGroupTitle == null) {
        break missingId;
      }

      id = 2131364058;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // Only these six views stay reachable from the binding; every other view found above is
      // discarded.
      return new HomeFragmentMoreVideoFromatBinding(rootLayout, firstGroupButton, firstGroup,
          secondGroupFirstButton, secondGroupSecondButton, secondGroup);
    }
    // id holds the ID of the lookup that broke out, so the message names the first absent view in
    // lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
