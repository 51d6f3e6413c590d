/*
 * Binds a view tree with a ConstraintLayout root and exposes seven LinearLayouts and one
 * ImageView. inflate builds the tree from a layout resource and delegates to bind. bind performs
 * nineteen lookups in ascending ID order and stores eight results, using the rest only to confirm
 * they exist. It mirrors HomeFragmentRightPanelAreaBinding field for field, minus two required
 * IDs. The first missing ID is named through InsetsApplier.fail and no binding is constructed.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class HomeFragmentRightPanelAreaLandBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * Each areaLayout field takes the same ID as its counterpart in
   * HomeFragmentRightPanelAreaBinding, from 2131362887 for areaLayout1 to 2131363495 for
   * areaLayout7.
   */
  @NonNull
  public final LinearLayout areaLayout1;

  @NonNull
  public final LinearLayout areaLayout2;

  @NonNull
  public final LinearLayout areaLayout3;

  @NonNull
  public final LinearLayout areaLayout4;

  @NonNull
  public final LinearLayout areaLayout5;

  @NonNull
  public final LinearLayout areaLayout6;

  @NonNull
  public final LinearLayout areaLayout7;

  /**
   * Bound to 2131363496, the same ID the other right panel binding uses for its image.
   */
  @NonNull
  public final ImageView image;

  /**
   * Assigns the arguments unchanged; bind only calls this once every required view was found.
   */
  public HomeFragmentRightPanelAreaLandBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout areaLayout1, @NonNull LinearLayout areaLayout2,
      @NonNull LinearLayout areaLayout3, @NonNull LinearLayout areaLayout4,
      @NonNull LinearLayout areaLayout5, @NonNull LinearLayout areaLayout6,
      @NonNull LinearLayout areaLayout7, @NonNull ImageView image) {
    this.root = rootView;
    this.areaLayout1 = areaLayout1;
    this.areaLayout2 = areaLayout2;
    this.areaLayout3 = areaLayout3;
    this.areaLayout4 = areaLayout4;
    this.areaLayout5 = areaLayout5;
    this.areaLayout6 = areaLayout6;
    this.areaLayout7 = areaLayout7;
    this.image = image;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static HomeFragmentRightPanelAreaLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false for the inflater; addView attaches when requested, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(2131558621, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentRightPanelAreaLandBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Ascending ID order decides which absent view is reported: if 2131362123 and 2131362887 are
      // both missing, only 2131362123 appears in the message.
      id = 2131362122;
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = 2131362123;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = 2131362130;
      ImageView iv2 = ViewBindings.findChildViewById(rootView, id);
      if (iv2 == null) {
        break missingId;
      }

      id = 2131362131;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      // The sequence goes straight from 2131362131 to 2131362610, skipping 2131362185 and
      // 2131362186, so this binding does not require those two views while
      // HomeFragmentRightPanelAreaBinding does.
      id = 2131362610;
      ConstraintLayout uiAnim1 = ViewBindings.findChildViewById(rootView, id);
      if (uiAnim1 == null) {
        break missingId;
      }

      id = 2131362611;
      ConstraintLayout uiAnim2 = ViewBindings.findChildViewById(rootView, id);
      if (uiAnim2 == null) {
        break missingId;
      }

      // The icons, uiAnim containers, imageText and both labels are checked but dropped after the
      // check.
      id = 2131362737;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = 2131362787;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      // All seven LinearLayouts found from here are passed to the constructor.
      id = 2131362887;
      LinearLayout areaLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (areaLayout1 == null) {
        break missingId;
      }

      id = 2131362895;
      LinearLayout areaLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (areaLayout2 == null) {
        break missingId;
      }

      id = 2131362896;
      LinearLayout areaLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (areaLayout3 == null) {
        break missingId;
      }

      id = 2131362901;
      LinearLayout areaLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (areaLayout4 == null) {
        break missingId;
      }

      id = 2131362934;
      LinearLayout areaLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (areaLayout5 == null) {
        break missingId;
      }

      id = 2131362947;
      LinearLayout areaLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (areaLayout6 == null) {
        break missingId;
      }

      id = 2131363495;
      LinearLayout areaLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (areaLayout7 == null) {
        break missingId;
      }

      id = 2131363496;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131363497;
      TextView imageText = ViewBindings.findChildViewById(rootView, id);
      if (imageText == null) {
        break missingId;
      }

      id = 2131363789;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = 2131363900;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      // Casting after the nineteen checks means a non-ConstraintLayout root throws
      // ClassCastException only when every ID is present.
      return new HomeFragmentRightPanelAreaLandBinding((ConstraintLayout) rootView, areaLayout1,
          areaLayout2, areaLayout3, areaLayout4, areaLayout5, areaLayout6, areaLayout7, image);
    }
    // Reached only via a break, with id naming the first absent view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
