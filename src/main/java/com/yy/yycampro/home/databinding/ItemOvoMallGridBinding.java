/*
 * Binds a grid item layout whose ConstraintLayout root is the only view it exposes. inflate builds
 * the tree and calls bind, which requires a FrameLayout, a ShapeableImageView and a TextView among
 * the root's children, checked in that order. The first missing child is reported by resource name
 * through InsetsApplier.throwNpe.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import unnamed.InsetsApplier;

public final class ItemOvoMallGridBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ItemOvoMallGridBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOvoMallGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558653, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOvoMallGridBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The three lookups only confirm the children exist; none is passed on to the binding.
      id = 2131362241;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131362725;
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131363908;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only after all three children were found. The root must be a ConstraintLayout for
      // the cast to succeed.
      return new ItemOvoMallGridBinding((ConstraintLayout) rootView);
    }
    // id was last set by the lookup that failed. A missing textView therefore yields a message
    // naming textView's id, after both earlier checks have passed.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNpe("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
