/*
 * Binds the fragment_rtmp_obs_guide layout, whose root ConstraintLayout holds a title, subtitle,
 * description and action text, a LinearLayout and seven step texts. inflate creates the tree and
 * delegates to bind. bind verifies all twelve children in a fixed order and fails on the first
 * absent one. On success the constructor keeps the root and four texts as public fields.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class FragmentRtmpObsGuideBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Takes only the four texts it stores; the LinearLayout and step texts that bind looks up never
   * reach it.
   */
  public FragmentRtmpObsGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TextView descriptionText, @NonNull TextView actionText) {
    this.rootLayout = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.descriptionText = descriptionText;
    this.actionText = actionText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentRtmpObsGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to parent only when attachToParent is true, in
    // which case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_rtmp_obs_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return FragmentRtmpObsGuideBinding.bind(root);
  }

  @NonNull
  public static FragmentRtmpObsGuideBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break, it names the first child that was
    // missing.
    int id;
    missingId: {
      id = 2131361995;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362065;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362924;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131363828;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131363971;
      // The step texts from here through stepSeven must all exist for bind to succeed, though none
      // of them is kept in the binding.
      TextView stepOne = ViewBindings.findChildViewById(rootView, id);
      if (stepOne == null) {
        break missingId;
      }

      id = 2131363972;
      TextView stepTwo = ViewBindings.findChildViewById(rootView, id);
      if (stepTwo == null) {
        break missingId;
      }

      id = 2131363973;
      TextView stepThree = ViewBindings.findChildViewById(rootView, id);
      if (stepThree == null) {
        break missingId;
      }

      id = 2131363974;
      TextView stepFour = ViewBindings.findChildViewById(rootView, id);
      if (stepFour == null) {
        break missingId;
      }

      id = 2131363975;
      TextView stepFive = ViewBindings.findChildViewById(rootView, id);
      if (stepFive == null) {
        break missingId;
      }

      id = 2131363976;
      TextView stepSix = ViewBindings.findChildViewById(rootView, id);
      if (stepSix == null) {
        break missingId;
      }

      id = 2131363989;
      TextView stepSeven = ViewBindings.findChildViewById(rootView, id);
      if (stepSeven == null) {
        break missingId;
      }

      id = 2131364000;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // titleText, subtitleText, descriptionText and actionText share one type, so the compiler
      // cannot catch them being passed in the wrong order; this call lists them in constructor
      // order. The cast requires a ConstraintLayout root.
      return new FragmentRtmpObsGuideBinding((ConstraintLayout) rootView, titleText, subtitleText,
          descriptionText, actionText);
    }
    // Reports the first required child view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // If stepFour is absent, for example, the name for its id is reported and the lookups for
    // stepFive onward never run.
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
