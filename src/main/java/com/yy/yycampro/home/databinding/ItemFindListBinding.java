/*
 * Binds the find-list item layout and exposes only its LinearLayout root. bind requires one
 * AppCompatImageView and one TextView child, checked in that order, and keeps neither of them.
 * When one is missing, bind reports its resource name through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemFindListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemFindListBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
   public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFindListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; parent only supplies layout parameters.
    View root = inflater.inflate(2131558643, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFindListBinding bind(@NonNull View rootView) {
    // The required children are only checked for presence.
    int id;
    // A break lands on the failure code with id left at the lookup that returned null.
    missingId: {
      id = 2131362750;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131363923;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ItemFindListBinding((LinearLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
