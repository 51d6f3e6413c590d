/*
 * Binds a view tree whose root is a LinearLayout containing one RecyclerView, and exposes both.
 * inflate creates the tree from a layout resource and delegates to bind. bind casts the root,
 * looks up the RecyclerView, and if it is absent passes that ID's resource name to
 * InsetsApplier.fail instead of building the binding.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class HomeFragmentMorePanelBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final RecyclerView recyclerView;

  public HomeFragmentMorePanelBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.root = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static HomeFragmentMorePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params while attach is false; addView attaches the new view
    // when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(2131558616, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentMorePanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before the lookup, so a root of the wrong type throws ClassCastException
      // before the RecyclerView ID is checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = 2131363401;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new HomeFragmentMorePanelBinding(rootLayout, recyclerView);
    }
    // id still holds the RecyclerView ID here, the only way into this path.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
