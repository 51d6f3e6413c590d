/*
 * Binds a popup layout whose root is a MaxHeightScrollView. inflate builds the view tree without
 * attaching it, adds it to the parent only on request, and hands the result to bind. bind checks
 * that one required LinearLayout child exists before wrapping the root, and the binding then
 * exposes only that root.
 */
package com.yy.yycampro.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.login.main.MaxHeightScrollView;

import unnamed.InsetsApplier;

public final class PopupAreaCodeBinding implements ViewBinding {
  @NonNull
  public final MaxHeightScrollView rootView;

  public PopupAreaCodeBinding(@NonNull MaxHeightScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static PopupAreaCodeBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupAreaCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root, which bind casts to
    // MaxHeightScrollView. When attachToParent is true, parent must be non-null for the addView
    // below.
    View root = inflater.inflate(2131558924, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAreaCodeBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block gives bind a single exit. A null lookup breaks out with id still holding
    // that view's ID, so the error path names it.
    missingId: {
      id = 2131362881;
      LinearLayout containerLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLinearLayout == null) {
        break missingId;
      }

      return new PopupAreaCodeBinding((MaxHeightScrollView) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
