/*
 * Binds the display-set item layout: inflate builds R.layout.view_display_set_item, and bind
 * checks two child ids before wrapping the ConstraintLayout root, which is all the binding keeps.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class ViewDisplaySetItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ViewDisplaySetItemBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDisplaySetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_display_set_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDisplaySetItemBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.backTagImage;
      // The child must be a Material ShapeableImageView; a view of another type under this id
      // throws ClassCastException at this assignment.
      ShapeableImageView backTagImage = ViewBindings.findChildViewById(rootView, id);
      if (backTagImage == null) {
        break missingId;
      }

      id = R.id.modeTagImage;
      // The local is named itemImage but is found under R.id.modeTagImage; it is only checked, not
      // kept.
      AppCompatImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      return new ViewDisplaySetItemBinding((ConstraintLayout) rootView);
    }
    // id names whichever lookup failed, and backTagImage is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
