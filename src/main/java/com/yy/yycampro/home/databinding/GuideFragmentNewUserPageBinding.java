/*
 * Binds one page of the new-user guide, a RelativeLayout that holds an image and two text views,
 * all exposed as fields. bind finds the image view first, then casts the root, then finds the two
 * text views. It builds the holder only when all three are present. A missing view ends the
 * search, its resource name is passed to InsetsApplier.reportError, and null is returned.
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

public final class GuideFragmentNewUserPageBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  public GuideFragmentNewUserPageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView textView4, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView4 = textView4;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideFragmentNewUserPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; addView is used only when attachToParent is true, and then the parent
    // must be non-null.
    View root = inflater.inflate(R.layout.guide_fragment_new_user_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideFragmentNewUserPageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so that a missing one can be reported.
    int id;
    missingId: {
      // A missing image view leaves id at 2131362727, so the report names that view and neither
      // text view is searched.
      id = 2131362727;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast sits between lookups: a root that is not a RelativeLayout throws
      // ClassCastException after the image view is found and before the text views are searched,
      // so no missing-view report is made for them.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = 2131363776;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The two text view ids are adjacent but independent; each one must be found separately for
      // bind to go on.
      id = 2131363777;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // Uses the root that was already cast, so no further cast can fail at this point.
      return new GuideFragmentNewUserPageBinding(rootLayout, imageView, textView4, textView5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.reportError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
