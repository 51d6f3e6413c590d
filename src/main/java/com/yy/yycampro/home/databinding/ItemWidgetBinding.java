/*
 * Binds a widget item layout whose ConstraintLayout root is the only view it exposes. inflate
 * builds the tree and calls bind, which requires two ImageViews, a LinearLayout and a TextView
 * among the root's children, in a fixed order. A missing child is reported by resource name
 * through InsetsApplier.throwNpe; otherwise only the root is wrapped.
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

public final class ItemWidgetBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ItemWidgetBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that root is the layout's own root rather than parent. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(2131558658, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups only confirm the children exist. The first null breaks out, so if
      // contentLayout is missing, contentView and sizeText are never checked.
      id = 2131362820;
      ImageView clickView = ViewBindings.findChildViewById(rootView, id);
      if (clickView == null) {
        break missingId;
      }

      id = 2131362961;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131363714;
      ImageView contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = 2131363999;
      TextView sizeText = ViewBindings.findChildViewById(rootView, id);
      if (sizeText == null) {
        break missingId;
      }

      // Reached only when all four children were found; the root must be a ConstraintLayout.
      return new ItemWidgetBinding((ConstraintLayout) rootView);
    }
    // id holds the id of the child whose lookup failed, and getResourceName turns it into a
    // readable entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNpe("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
