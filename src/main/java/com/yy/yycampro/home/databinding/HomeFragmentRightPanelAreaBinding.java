/*
 * Binds a view tree with a ConstraintLayout root and exposes seven LinearLayouts and one ImageView
 * from it. inflate creates the tree from a layout resource and hands it to bind. bind looks up
 * twenty-one children in ascending ID order and keeps eight; the other ImageViews, TextViews and
 * ConstraintLayouts must still be present. The first ID that cannot be found is turned into its
 * resource name and passed to InsetsApplier.fail, and no binding is built.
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

public final class HomeFragmentRightPanelAreaBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * areaLayout1 through areaLayout7 map in ascending ID order, from 2131362887 for areaLayout1 up
   * to 2131363495 for areaLayout7.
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
   * Bound to 2131363496; the TextView at 2131363497 is checked but not kept.
   */
  @NonNull
  public final ImageView image;

  /**
   * Stores each view as given; bind passes only views it found under the same root.
   */
  public HomeFragmentRightPanelAreaBinding(@NonNull ConstraintLayout rootView,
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
  public static HomeFragmentRightPanelAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params while attach is false; addView attaches when asked, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(2131558620, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentRightPanelAreaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in ascending ID order, so when several views are absent the smallest missing
      // ID is reported: with 2131362130 and 2131363496 both gone, the message names 2131362130.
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

      // iv3 and tv3 are required here but not by HomeFragmentRightPanelAreaLandBinding, so a tree
      // lacking these two IDs binds there and fails here.
      id = 2131362185;
      ImageView iv3 = ViewBindings.findChildViewById(rootView, id);
      if (iv3 == null) {
        break missingId;
      }

      id = 2131362186;
      TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      // uiAnim1, uiAnim2, both icons, imageText and both labels are presence checks only; none of
      // them reach the constructor.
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

      // The seven LinearLayouts are looked up consecutively and all seven are stored.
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

      // The root cast comes after all twenty-one checks, so a root of another type throws
      // ClassCastException only when every ID was found.
      return new HomeFragmentRightPanelAreaBinding((ConstraintLayout) rootView, areaLayout1,
          areaLayout2, areaLayout3, areaLayout4, areaLayout5, areaLayout6, areaLayout7, image);
    }
    // id still holds the ID of the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
