/*
 * Binds an add-widget item layout whose ConstraintLayout root is the only view it exposes. bind
 * requires one ImageView child and otherwise reports its resource name through
 * InsetsApplier.throwNpe.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemWidgetAddBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ItemWidgetAddBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWidgetAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind gets the layout's own root. When attachToParent
    // is true, parent must be non-null.
    View root = inflater.inflate(2131558659, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWidgetAddBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This single lookup is the only presence check; the image is not stored in the binding.
      id = 2131361869;
      ImageView contentImage = ViewBindings.findChildViewById(rootView, id);
      if (contentImage == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new ItemWidgetAddBinding((ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNpe("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
