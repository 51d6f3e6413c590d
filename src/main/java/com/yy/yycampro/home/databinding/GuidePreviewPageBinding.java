/*
 * Binds the preview guide page, a RelativeLayout whose children include a GuideClearAnimateFromL
 * and a GuideClearAnimateFromR found by id. Both must be present, with the left one checked first,
 * and the holder then keeps only the root. When a child is missing, its resource name is reported
 * through InsetsApplier.reportError and bind returns null, which inflate passes straight back.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.guide.GuideClearAnimateFromL;
import com.yy.yycampro.home.main.ui.guide.GuideClearAnimateFromR;

import unnamed.InsetsApplier;

public final class GuidePreviewPageBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  public GuidePreviewPageBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidePreviewPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation runs with attachToRoot false; attaching happens only through addView when
    // requested.
    View root = inflater.inflate(R.layout.guide_preview_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidePreviewPageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so that a missing one can be reported.
    int id;
    missingId: {
      // findChildViewById is generic, so the result is typed as the custom guide view with no
      // explicit cast; a view of another class under this id fails with ClassCastException at this
      // assignment.
      id = 2131362596;
      GuideClearAnimateFromL guideLFromPre = ViewBindings.findChildViewById(rootView, id);
      if (guideLFromPre == null) {
        break missingId;
      }

      id = 2131362597;
      GuideClearAnimateFromR guideRFromPre = ViewBindings.findChildViewById(rootView, id);
      if (guideRFromPre == null) {
        break missingId;
      }

      // Neither guide view is stored; only the root, cast without a check, reaches the
      // constructor.
      return new GuidePreviewPageBinding((RelativeLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.reportError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
