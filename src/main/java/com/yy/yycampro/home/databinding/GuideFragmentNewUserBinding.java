/*
 * Binds the new-user guide layout, a RelativeLayout that holds a Button, a LinearLayout and a
 * ViewPager2, which the holder exposes. It also needs an ImageView that must exist but is not
 * kept. inflate builds the hierarchy and calls bind, which looks the four children up in order and
 * constructs the holder only when all are found. A missing child stops the search at that point:
 * its resource name goes to InsetsApplier.reportError and null is returned, so callers can get
 * null from either entry point.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class GuideFragmentNewUserBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout pageIndicatorLayout;

  @NonNull
  public final ViewPager2 pager;

  /**
   * The fields are final and set once; the holder adds no behaviour beyond handing these
   * references out.
   */
  public GuideFragmentNewUserBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
      @NonNull LinearLayout linearLayout, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.button = button;
    this.pageIndicatorLayout = linearLayout;
    this.pager = pager;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideFragmentNewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent's layout parameters apply while attaching is deferred; a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.guide_fragment_new_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideFragmentNewUserBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so that a missing one can be reported.
    int id;
    missingId: {
      // The order matters for the report: the button is checked first, so with both the button and
      // the pager absent, only the button's id, 2131361948, is named.
      id = 2131361948;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // This image view has to be present for bind to succeed, yet it is not passed to the
      // constructor.
      id = 2131362728;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362882;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131364059;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after every child lookup has succeeded.
      return new GuideFragmentNewUserBinding((RelativeLayout) rootView, button, linearLayout,
          pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.reportError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
