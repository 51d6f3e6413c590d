/*
 * Binds a text item layout whose only exposed view is its ConstraintLayout root. inflate builds
 * the tree and calls bind, which requires four ImageViews and one TextView among the root's
 * children, checked in a fixed order. The first missing child is reported by resource name through
 * InsetsApplier.throwNpe; otherwise only the root is wrapped.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemTextBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ItemTextBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558656, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The five lookups serve purely as presence checks. The local views are discarded once every
      // child is confirmed.
      id = 2131362672;
      ImageView addImage = ViewBindings.findChildViewById(rootView, id);
      if (addImage == null) {
        break missingId;
      }

      id = 2131362764;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = 2131363714;
      ImageView downloadImage = ViewBindings.findChildViewById(rootView, id);
      if (downloadImage == null) {
        break missingId;
      }

      id = 2131363850;
      TextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = 2131363871;
      ImageView textSelected = ViewBindings.findChildViewById(rootView, id);
      if (textSelected == null) {
        break missingId;
      }

      // Reached only after all five children were found. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ItemTextBinding((ConstraintLayout) rootView);
    }
    // id holds the failing child's id. For example, if downloadImage is missing, the message names
    // it, and textContent and textSelected are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNpe("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
