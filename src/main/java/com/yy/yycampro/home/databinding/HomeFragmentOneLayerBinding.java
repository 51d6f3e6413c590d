/*
 * Binds a view tree whose ConstraintLayout root must contain three FrameLayouts, and exposes only
 * the root. inflate builds the tree from a layout resource and delegates to bind. bind checks the
 * three IDs in order and reports the first one it cannot find through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class HomeFragmentOneLayerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  public HomeFragmentOneLayerBinding(@NonNull ConstraintLayout rootView) {
    this.root = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static HomeFragmentOneLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView attaches when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(2131558618, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentOneLayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // All three FrameLayouts are looked up purely to confirm they exist; the binding keeps none
      // of them, so callers reach them through the root.
      id = 2131362229;
      FrameLayout firstContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstContainer == null) {
        break missingId;
      }

      id = 2131362230;
      FrameLayout secondContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondContainer == null) {
        break missingId;
      }

      id = 2131362231;
      FrameLayout thirdContainer = ViewBindings.findChildViewById(rootView, id);
      if (thirdContainer == null) {
        break missingId;
      }

      // Casting after the checks means a root of another type with all three IDs present throws
      // ClassCastException here.
      return new HomeFragmentOneLayerBinding((ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
