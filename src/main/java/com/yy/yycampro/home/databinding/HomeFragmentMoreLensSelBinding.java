/*
 * Wraps an inflated view tree in a binding that exposes its ConstraintLayout root and one
 * ConstraintLayout child, lensContainer. inflate builds the tree from a layout resource and hands
 * it to bind. bind looks up eleven child IDs in a fixed order and keeps only lensContainer; the
 * radio buttons, rows and header views are checked for presence and then dropped. If any lookup
 * comes back null, the resource name of that ID is passed to InsetsApplier.fail and no binding is
 * constructed.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class HomeFragmentMoreLensSelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout lensContainer;

  /**
   * Stores both views as given; bind only reaches this call after every required ID was found
   * under rootView.
   */
  public HomeFragmentMoreLensSelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout lensContainer) {
    this.root = rootView;
    this.lensContainer = lensContainer;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static HomeFragmentMoreLensSelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive layout params from the
    // parent without adding the view; addView below attaches it only on request, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(2131558615, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentMoreLensSelBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID just tried,
    // so the message names the first missing view in this order: if both 2131362119 and 2131362124
    // are absent, only 2131362119 is reported.
    missingId: {
      id = 2131362119;
      RadioButton rbLensSel0 = ViewBindings.findChildViewById(rootView, id);
      if (rbLensSel0 == null) {
        break missingId;
      }

      id = 2131362124;
      RadioButton rbLensSel1 = ViewBindings.findChildViewById(rootView, id);
      if (rbLensSel1 == null) {
        break missingId;
      }

      id = 2131362125;
      ConstraintLayout lensContainer = ViewBindings.findChildViewById(rootView, id);
      if (lensContainer == null) {
        break missingId;
      }

      id = 2131362126;
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = 2131362127;
      LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = 2131362128;
      LinearLayout thirdRow = ViewBindings.findChildViewById(rootView, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = 2131362132;
      RadioButton thirdLensButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdLensButton == null) {
        break missingId;
      }

      id = 2131362133;
      RadioButton fourthLensButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthLensButton == null) {
        break missingId;
      }

      id = 2131362139;
      RadioButton vbGroupFacing = ViewBindings.findChildViewById(rootView, id);
      if (vbGroupFacing == null) {
        break missingId;
      }

      id = 2131362858;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131362859;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; a root of any other type throws
      // ClassCastException here, after all eleven lookups succeeded.
      return new HomeFragmentMoreLensSelBinding((ConstraintLayout) rootView, lensContainer);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
