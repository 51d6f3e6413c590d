/*
 * Binds a view tree whose ConstraintLayout root must contain three FrameLayouts, exposing only the
 * root. inflate creates the tree from a layout resource and passes it to bind, which checks the
 * same three IDs as HomeFragmentOneLayerBinding in the same order and names the first missing one
 * through InsetsApplier.fail.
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

public final class HomeFragmentParentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  public HomeFragmentParentBinding(@NonNull ConstraintLayout rootView) {
    this.root = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static HomeFragmentParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here; addView attaches when asked, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(2131558619, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentParentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These lookups only validate the layout; no found container is stored.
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

      // The root cast happens after all checks, so a wrong root type surfaces as
      // ClassCastException only when all three IDs exist.
      return new HomeFragmentParentBinding((ConstraintLayout) rootView);
    }
    // id holds whichever of the three IDs failed first.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
