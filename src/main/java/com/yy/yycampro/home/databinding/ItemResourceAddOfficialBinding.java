/*
 * Binds a resource item layout with a LinearLayout root. inflate builds the tree and calls bind,
 * which requires two LinearLayouts and two TextViews among the root's children, checked in that
 * order. Only the root is kept; a missing child is reported by its resource name through
 * InsetsApplier.throwNpe.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemResourceAddOfficialBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemResourceAddOfficialBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemResourceAddOfficialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so root is the layout's own LinearLayout rather than parent.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(2131558654, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemResourceAddOfficialBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each child is a presence check only. The first null breaks out with id naming that child,
      // so later children are not checked.
      id = 2131361872;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131361873;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = 2131363787;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131363788;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Unlike most bindings here, the root is cast to LinearLayout. Any other root type throws
      // ClassCastException.
      return new ItemResourceAddOfficialBinding((LinearLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNpe("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
