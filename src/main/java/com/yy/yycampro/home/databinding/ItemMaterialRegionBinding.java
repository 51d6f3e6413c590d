/*
 * Binds the material-region item layout and exposes only its RelativeLayout root. bind requires an
 * AppCompatImageView and a TextView child, checked in that order, and keeps neither of them. The
 * first one missing is named through InsetsApplier.fail using its resource name.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemMaterialRegionBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  public ItemMaterialRegionBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
   public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMaterialRegionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached by the inflater; parent gives layout parameters only.
    View root = inflater.inflate(2131558646, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaterialRegionBinding bind(@NonNull View rootView) {
    // The required children are only checked for presence.
    int id;
    // A break lands on the failure code with id left at the lookup that returned null; for
    // example, a missing text view leaves id at the second value.
    missingId: {
      id = 2131362813;
      AppCompatImageView textCheck = ViewBindings.findChildViewById(rootView, id);
      if (textCheck == null) {
        break missingId;
      }

      id = 2131363957;
      TextView textComment = ViewBindings.findChildViewById(rootView, id);
      if (textComment == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast.
      return new ItemMaterialRegionBinding((RelativeLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
