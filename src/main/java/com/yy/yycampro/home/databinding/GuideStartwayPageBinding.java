/*
 * Binds the start-way guide page, a ConstraintLayout root with a long list of required children,
 * and exposes the root, constHome and modeChooseScrollView. bind searches twenty ids in ascending
 * order and breaks out at the first one not found, leaving id on it for the report passed to
 * InsetsApplier.reportError; null is then returned. One child, constChooseMode, is also handed to
 * StartFragmentModeChooseAreaBinding.bind before the search goes on. Most of the views found are
 * checked for presence only and then discarded.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class GuideStartwayPageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as a plain View; bind fills it from the child with id 2131363351 and applies no narrower
   * type.
   */
  @NonNull
  public final View constHome;

  /**
   * Filled from the last child bind checks, the view held in the local viewPre3.
   */
  @NonNull
  public final View modeChooseScrollView;

  /**
   * Takes the root and the two kept children in that order; bind is the only path here that
   * supplies them from one root.
   */
  public GuideStartwayPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull View constHome, @NonNull View modeChooseScrollView) {
    this.rootView = rootView;
    this.constHome = constHome;
    this.modeChooseScrollView = modeChooseScrollView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideStartwayPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent is required, since addView is called on it before bind
    // runs.
    View root = inflater.inflate(R.layout.guide_startway_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideStartwayPageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so that a missing one can be reported.
    int id;
    missingId: {
      // The search runs in ascending id order, and the first absent id ends it, so later ids are
      // never checked. Locals such as btns, btns2 and btns3 hold different view types, and only
      // their presence matters.
      id = 2131362038;
      TextView btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = 2131362751;
      ImageView btns2 = ViewBindings.findChildViewById(rootView, id);
      if (btns2 == null) {
        break missingId;
      }

      id = 2131362780;
      ImageView btns3 = ViewBindings.findChildViewById(rootView, id);
      if (btns3 == null) {
        break missingId;
      }

      id = 2131363346;
      // Looked up as a plain View and then given to StartFragmentModeChooseAreaBinding.bind.
      View constChooseMode = ViewBindings.findChildViewById(rootView, id);
      if (constChooseMode == null) {
        break missingId;
      }
      // The nested bind runs before any later lookup. Its result is not checked here, so a null
      // result would not stop this bind from continuing to the next id.
      StartFragmentModeChooseAreaBinding.bind(constChooseMode);

      id = 2131363347;
      RelativeLayout constChooseMode2 = ViewBindings.findChildViewById(rootView, id);
      if (constChooseMode2 == null) {
        break missingId;
      }

      id = 2131363351;
      View constHome = ViewBindings.findChildViewById(rootView, id);
      if (constHome == null) {
        break missingId;
      }

      id = 2131363363;
      RelativeLayout constHome2 = ViewBindings.findChildViewById(rootView, id);
      if (constHome2 == null) {
        break missingId;
      }

      id = 2131363364;
      RelativeLayout homeLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeLayout == null) {
        break missingId;
      }

      // A Guideline is a View, so findChildViewById can find it like any other child; it only has
      // to be present.
      id = 2131363636;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = 2131363637;
      ImageView handier = ViewBindings.findChildViewById(rootView, id);
      if (handier == null) {
        break missingId;
      }

      id = 2131363638;
      LinearLayout hand2 = ViewBindings.findChildViewById(rootView, id);
      if (hand2 == null) {
        break missingId;
      }

      id = 2131363639;
      ConstraintLayout homeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (homeWrapper == null) {
        break missingId;
      }

      id = 2131363845;
      TextView openBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (openBtn3 == null) {
        break missingId;
      }

      id = 2131363879;
      TextView openBtn32 = ViewBindings.findChildViewById(rootView, id);
      if (openBtn32 == null) {
        break missingId;
      }

      // This id is also one the two GuideClearAnimate layouts require, but here it is searched
      // only under this root.
      id = 2131363917;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131363968;
      TextView textView21 = ViewBindings.findChildViewById(rootView, id);
      if (textView21 == null) {
        break missingId;
      }

      id = 2131363982;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = 2131363983;
      LinearLayout viewPre = ViewBindings.findChildViewById(rootView, id);
      if (viewPre == null) {
        break missingId;
      }

      id = 2131364038;
      ImageView viewPre2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPre2 == null) {
        break missingId;
      }

      // This is the last required child; passing this check means all twenty were found.
      id = 2131364039;
      View viewPre3 = ViewBindings.findChildViewById(rootView, id);
      if (viewPre3 == null) {
        break missingId;
      }

      // Of the twenty views found, only constHome and viewPre3 are kept, the latter as
      // modeChooseScrollView. The root cast is unchecked and throws ClassCastException for a root
      // that is not a ConstraintLayout.
      return new GuideStartwayPageBinding((ConstraintLayout) rootView, constHome, viewPre3);
    }
    // getResourceName resolves the numeric id through the root's Resources, so the message shows a
    // readable name instead of the number. An id unknown to those Resources throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.reportError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
