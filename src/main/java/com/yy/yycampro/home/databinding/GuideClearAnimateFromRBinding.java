/*
 * Binds the layout for GuideClearAnimateFromR, which has a RelativeLayout root, keeping nothing
 * but that root. bind requires the same four children as GuideClearAnimateFromLBinding, in the
 * same order, and stops at the first absent one. That view's resource name goes to
 * InsetsApplier.reportError, and the caller gets null from both bind and inflate.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class GuideClearAnimateFromRBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  public GuideClearAnimateFromRBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideClearAnimateFromRBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate passes false for attachToRoot and attaches by hand below, so the parent is required
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.guide_clear_animate_from_r, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideClearAnimateFromRBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so that a missing one can be reported.
    int id;
    // The label block lets every failed lookup jump straight to the report. With all four present,
    // id ends as 2131363984 and is not used again.
    missingId: {
      id = 2131362744;
      ImageView handier = ViewBindings.findChildViewById(rootView, id);
      if (handier == null) {
        break missingId;
      }

      id = 2131362773;
      ImageView hand = ViewBindings.findChildViewById(rootView, id);
      if (hand == null) {
        break missingId;
      }

      id = 2131363917;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131363984;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // The views located above are not passed on; the unchecked cast throws ClassCastException if
      // the root is not a RelativeLayout.
      return new GuideClearAnimateFromRBinding((RelativeLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.reportError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
