/*
 * Binds the layout for GuideClearAnimateFromL, which has a RelativeLayout root, and keeps only
 * that root. bind walks four ids in a fixed order, two ImageViews and then two TextViews, and
 * gives up at the first one missing. It passes that view's resource name to
 * InsetsApplier.reportError and returns null. The four ids are the same ones
 * GuideClearAnimateFromRBinding checks, so each of the two layouts must contain all four.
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

public final class GuideClearAnimateFromLBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  public GuideClearAnimateFromLBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideClearAnimateFromLBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent makes addView throw; with false, the caller is
    // responsible for attaching the returned root.
    View root = inflater.inflate(R.layout.guide_clear_animate_from_l, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideClearAnimateFromLBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so that a missing one can be reported.
    int id;
    // id is overwritten before every lookup, so after a break it names the failing view: if
    // handier is present but hand is absent, the message carries the name of 2131362773.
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

      // Only the root is kept; the four views found are checked for presence and then dropped.
      return new GuideClearAnimateFromLBinding((RelativeLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.reportError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
