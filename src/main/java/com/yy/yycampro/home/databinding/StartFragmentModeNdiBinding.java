/*
 * Binds the NDI mode layout: inflate builds R.layout.start_fragment_mode_ndi, and bind looks up
 * ten child ids in a fixed order, stopping at the first absent one. Seven of the found views are
 * kept in final fields, plus the root ConstraintLayout, which fills both rootView and modeLayout.
 * Several field names differ from the ids they come from. Anyone renaming an id must therefore
 * follow bind, not the field name.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.view.RippleView;

import unnamed.InsetsApplier;

public final class StartFragmentModeNdiBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Filled from the view with id backImage.
   */
  @NonNull
  public final AppCompatImageView secondImage;

  /**
   * Filled from the view with id modeTagIcon.
   */
  @NonNull
  public final AppCompatImageView firstImage;

  @NonNull
  public final LinearLayout bodyLayout;

  /**
   * Same object as rootView, because bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final RippleView rippleView;

  @NonNull
  public final ConstraintLayout innerLayout;

  @NonNull
  public final FrameLayout frameLayout;

  public StartFragmentModeNdiBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backTagImage, @NonNull AppCompatImageView modeTagImage,
      @NonNull LinearLayout bodyLayout, @NonNull ConstraintLayout modeLayout,
      @NonNull TextView modeTitleText, @NonNull TextView modetalkText,
      @NonNull RippleView rippleView, @NonNull ConstraintLayout rippleXLayout,
      @NonNull FrameLayout rippleXView) {
    this.rootView = rootView;
    this.secondImage = backTagImage;
    this.firstImage = modeTagImage;
    this.bodyLayout = bodyLayout;
    this.containerLayout = modeLayout;
    this.firstText = modeTitleText;
    this.secondText = modetalkText;
    this.rippleView = rippleView;
    this.innerLayout = rippleXLayout;
    this.frameLayout = rippleXView;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static StartFragmentModeNdiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.start_fragment_mode_ndi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartFragmentModeNdiBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.backImage;
      AppCompatImageView backTagImage = ViewBindings.findChildViewById(rootView, id);
      if (backTagImage == null) {
        break missingId;
      }

      id = R.id.modeTagIcon;
      AppCompatImageView modeTagImage = ViewBindings.findChildViewById(rootView, id);
      if (modeTagImage == null) {
        break missingId;
      }

      // modebackLayout and the backLayout after it must exist for binding to succeed but are not
      // stored in the result.
      id = R.id.modebackLayout;
      LinearLayout modebackLayout = ViewBindings.findChildViewById(rootView, id);
      if (modebackLayout == null) {
        break missingId;
      }

      id = R.id.backLayout;
      LinearLayout backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.bodyLayout;
      LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      // No lookup happens here, so id keeps R.id.bodyLayout until the next assignment and no
      // failure is ever reported for this step.
      ConstraintLayout modeLayout = (ConstraintLayout) rootView;

      // The id is modetitleText with a lower-case t, while the local and the field are named
      // modeTitleText.
      id = R.id.modetitleText;
      TextView modeTitleText = ViewBindings.findChildViewById(rootView, id);
      if (modeTitleText == null) {
        break missingId;
      }

      id = R.id.modetalkText;
      TextView modetalkText = ViewBindings.findChildViewById(rootView, id);
      if (modetalkText == null) {
        break missingId;
      }

      id = R.id.rippleView;
      RippleView rippleView = ViewBindings.findChildViewById(rootView, id);
      if (rippleView == null) {
        break missingId;
      }

      // rippleXLayout comes from the id ripple_x_layout; it is kept, as are rippleView and
      // rippleXView.
      id = R.id.ripple_x_layout;
      ConstraintLayout rippleXLayout = ViewBindings.findChildViewById(rootView, id);
      if (rippleXLayout == null) {
        break missingId;
      }

      id = R.id.rippleXView;
      FrameLayout rippleXView = ViewBindings.findChildViewById(rootView, id);
      if (rippleXView == null) {
        break missingId;
      }

      // The constructor receives modeLayout twice, once as the root and once for the modeLayout
      // field; all other arguments are views found above.
      return new StartFragmentModeNdiBinding(modeLayout, backTagImage, modeTagImage,
          bodyLayout, modeLayout, modeTitleText, modetalkText, rippleView,
          rippleXLayout, rippleXView);
    }
    // getResourceName gives a name such as package:id/modetalkText, so a missing modetalkText is
    // reported by name.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if InsetsApplier.fail returns normally.
    return null;
  }
}
