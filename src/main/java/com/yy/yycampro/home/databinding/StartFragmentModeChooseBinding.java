/*
 * Binds the mode-choose screen layout to typed view references. inflate builds the tree from
 * R.layout.start_fragment_mode_choose and passes it to bind. bind checks that nine child ids exist
 * and wraps the views it keeps in a holder whose fields are final. The nested layout_mode subtree
 * is bound through StartFragmentModeChooseAreaBinding, so that subtree's required views are
 * checked in the same pass. Callers then reach the views through getRoot and the public fields.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.guide.GuideStartwayView;

import unnamed.InsetsApplier;

public final class StartFragmentModeChooseBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final StartFragmentModeChooseAreaBinding areaBinding;

  @NonNull
  public final GuideStartwayView guideView;

  @NonNull
  public final ImageView iconImage;

  /**
   * bind fills this with the ConstraintLayout found under R.id.modeContentLayout; the LinearLayout
   * with id modeLayout is only checked for presence.
   */
  @NonNull
  public final ConstraintLayout modeLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ViewPager2 pager;

  public StartFragmentModeChooseBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView backText, @NonNull StartFragmentModeChooseAreaBinding layoutMode,
      @NonNull GuideStartwayView modeChooseGuideView, @NonNull ImageView modeImage,
      @NonNull ConstraintLayout modeLayout, @NonNull TextView modeText,
      @NonNull ViewPager2 modeViewPager) {
    this.rootView = rootView;
    this.titleText = backText;
    this.areaBinding = layoutMode;
    this.guideView = modeChooseGuideView;
    this.iconImage = modeImage;
    this.modeLayout = modeLayout;
    this.subtitleText = modeText;
    this.pager = modeViewPager;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static StartFragmentModeChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent still supplies layout params, while attaching is left to
    // the next step; if attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.start_fragment_mode_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartFragmentModeChooseBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // The labelled block gives bind a single failure exit: every break leaves id holding the id
    // just looked up. For example, if backText exists but layout_mode does not, id equals
    // R.id.layout_mode when the break runs.
    missingId: {
      id = R.id.backText;
      TextView backText = ViewBindings.findChildViewById(rootView, id);
      if (backText == null) {
        break missingId;
      }

      id = R.id.layout_mode;
      View layoutMode = ViewBindings.findChildViewById(rootView, id);
      if (layoutMode == null) {
        break missingId;
      }
      // The nested area is bound only after layout_mode is found, so its own checks run before the
      // rest of this layout's ids are looked up.
      StartFragmentModeChooseAreaBinding binding_layoutMode = StartFragmentModeChooseAreaBinding.bind(layoutMode);

      id = R.id.mode_choose_guide_view;
      GuideStartwayView modeChooseGuideView = ViewBindings.findChildViewById(rootView, id);
      if (modeChooseGuideView == null) {
        break missingId;
      }

      id = R.id.modeImage;
      ImageView modeImage = ViewBindings.findChildViewById(rootView, id);
      if (modeImage == null) {
        break missingId;
      }

      id = R.id.modeLayout;
      LinearLayout modeLayout = ViewBindings.findChildViewById(rootView, id);
      if (modeLayout == null) {
        break missingId;
      }

      id = R.id.modeContentLayout;
      ConstraintLayout modeContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (modeContentLayout == null) {
        break missingId;
      }

      id = R.id.modeText;
      TextView modeText = ViewBindings.findChildViewById(rootView, id);
      if (modeText == null) {
        break missingId;
      }

      id = R.id.modeViewPager;
      ViewPager2 modeViewPager = ViewBindings.findChildViewById(rootView, id);
      if (modeViewPager == null) {
        break missingId;
      }

      // modeXLayout must exist for binding to succeed but is not stored in the result, like the
      // LinearLayout under modeLayout.
      id = R.id.modeXLayout;
      RelativeLayout modeXLayout = ViewBindings.findChildViewById(rootView, id);
      if (modeXLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new StartFragmentModeChooseBinding((ConstraintLayout) rootView, backText,
          binding_layoutMode, modeChooseGuideView, modeImage, modeContentLayout, modeText,
          modeViewPager);
    }
    // getResourceName yields a name of the form package:id/entry, so the message shows the id's
    // name rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if InsetsApplier.fail returns normally.
    return null;
  }
}
