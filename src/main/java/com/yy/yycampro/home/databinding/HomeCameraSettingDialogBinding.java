/*
 * Binds the camera-setting dialog layout and exposes its root plus nineteen child views as public
 * final fields. inflate loads the layout and delegates to bind, which looks up each child by id in
 * a fixed order, stops at the first one absent, and reports its resource name through
 * InsetsApplier.fail. Two of the children it checks, funcsIv4Dot and funcsContainer, are never
 * stored. The root is cast to ConstraintLayout and stored twice, as rootView and as hideCainfo, so
 * those two fields always refer to the same view.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.main.ui.displayset.DisplaySetSliderView;

import unnamed.InsetsApplier;

public final class HomeCameraSettingDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes this same object again as hideCainfo.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout rowFour;

  @NonNull
  public final ConstraintLayout innerLayout;

  @NonNull
  public final LinearLayout rowThree;

  @NonNull
  public final AppCompatImageView iconOne;

  @NonNull
  public final AppCompatImageView iconFive;

  @NonNull
  public final AppCompatImageView iconTwo;

  @NonNull
  public final AppCompatImageView iconThree;

  @NonNull
  public final AppCompatImageView iconFour;

  @NonNull
  public final AppCompatImageView iconSix;

  @NonNull
  public final LinearLayout sectionLayout;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final LinearLayout rowTwo;

  /**
   * Not found by id: bind fills it with the root itself, so it is always the same object as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Bound under the same id that HomeDisplaySettingDialogBinding looks up as settingSlider, so
   * both layouts hold a DisplaySetSliderView under that id name.
   */
  @NonNull
  public final DisplaySetSliderView sliderView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView valueText;

  @NonNull
  public final AppCompatTextView labelText;

  @NonNull
  public final TextView hintText;

  /**
   * Stores the arguments exactly as given, with no checks of its own; only bind proves the views
   * were found, so a direct caller must supply non-null views itself.
   */
  public HomeCameraSettingDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bgLayout, @NonNull ConstraintLayout cameraBottomDialog,
      @NonNull LinearLayout funcsIt01, @NonNull AppCompatImageView funcsIv1,
      @NonNull AppCompatImageView funcsIv1Dot, @NonNull AppCompatImageView funcsIv2,
      @NonNull AppCompatImageView funcsIv3, @NonNull AppCompatImageView funcsIv4,
      @NonNull AppCompatImageView funcsIv5, @NonNull LinearLayout funcsL1,
      @NonNull LinearLayout funcsL2, @NonNull LinearLayout funcsL3, @NonNull LinearLayout funcsL5,
      @NonNull ConstraintLayout hideCainfo, @NonNull DisplaySetSliderView hsv,
      @NonNull AppCompatTextView hsvTitle, @NonNull AppCompatTextView hsvValue,
      @NonNull AppCompatTextView itemHideCainfo, @NonNull TextView tipItemHideCainfo) {
    this.rootView = rootView;
    this.rowFour = bgLayout;
    this.innerLayout = cameraBottomDialog;
    this.rowThree = funcsIt01;
    this.iconOne = funcsIv1;
    this.iconFive = funcsIv1Dot;
    this.iconTwo = funcsIv2;
    this.iconThree = funcsIv3;
    this.iconFour = funcsIv4;
    this.iconSix = funcsIv5;
    this.sectionLayout = funcsL1;
    this.topLayout = funcsL2;
    this.rowOne = funcsL3;
    this.rowTwo = funcsL5;
    this.contentLayout = hideCainfo;
    this.sliderView = hsv;
    this.titleText = hsvTitle;
    this.valueText = hsvValue;
    this.labelText = itemHideCainfo;
    this.hintText = tipItemHideCainfo;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCameraSettingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params at this point; the root is attached below when
    // attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(2131558605, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root whether or not it was attached, so a failed lookup leaves an attached
    // root already in the parent.
    return bind(root);
  }

  @NonNull
  public static HomeCameraSettingDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id holds the missing view's id.
    int id;
    // Any break leaves this block and skips the return, so control reaches the error report with
    // id still set to the lookup that failed.
    missingId: {
      id = 2131361976;
      LinearLayout bgLayout = ViewBindings.findChildViewById(rootView, id);
      if (bgLayout == null) {
        break missingId;
      }

      id = 2131362000;
      ConstraintLayout cameraBottomDialog = ViewBindings.findChildViewById(rootView, id);
      if (cameraBottomDialog == null) {
        break missingId;
      }

      id = 2131362012;
      LinearLayout funcsIt01 = ViewBindings.findChildViewById(rootView, id);
      if (funcsIt01 == null) {
        break missingId;
      }

      id = 2131362013;
      // The typed local turns the generic lookup into an implicit cast; a view of another class
      // under this id throws ClassCastException rather than taking the miss path.
      AppCompatImageView funcsIv1 = ViewBindings.findChildViewById(rootView, id);
      if (funcsIv1 == null) {
        break missingId;
      }

      id = 2131362085;
      AppCompatImageView funcsIv1Dot = ViewBindings.findChildViewById(rootView, id);
      if (funcsIv1Dot == null) {
        break missingId;
      }

      id = 2131362086;
      AppCompatImageView funcsIv2 = ViewBindings.findChildViewById(rootView, id);
      if (funcsIv2 == null) {
        break missingId;
      }

      id = 2131362743;
      AppCompatImageView funcsIv3 = ViewBindings.findChildViewById(rootView, id);
      if (funcsIv3 == null) {
        break missingId;
      }

      id = 2131362756;
      AppCompatImageView funcsIv4 = ViewBindings.findChildViewById(rootView, id);
      if (funcsIv4 == null) {
        break missingId;
      }

      id = 2131362757;
      // Checked for presence only: there is no field for this view, so it is dropped once the
      // check passes, yet its absence still fails the whole bind.
      AppCompatImageView funcsIv4Dot = ViewBindings.findChildViewById(rootView, id);
      if (funcsIv4Dot == null) {
        break missingId;
      }

      id = 2131362766;
      AppCompatImageView funcsIv5 = ViewBindings.findChildViewById(rootView, id);
      if (funcsIv5 == null) {
        break missingId;
      }

      id = 2131362897;
      // Also a presence-only check; the view is required by bind but not kept in the binding.
      LinearLayout funcsContainer = ViewBindings.findChildViewById(rootView, id);
      if (funcsContainer == null) {
        break missingId;
      }

      id = 2131362917;
      LinearLayout funcsL1 = ViewBindings.findChildViewById(rootView, id);
      if (funcsL1 == null) {
        break missingId;
      }

      id = 2131362926;
      LinearLayout funcsL2 = ViewBindings.findChildViewById(rootView, id);
      if (funcsL2 == null) {
        break missingId;
      }

      id = 2131362952;
      LinearLayout funcsL3 = ViewBindings.findChildViewById(rootView, id);
      if (funcsL3 == null) {
        break missingId;
      }

      id = 2131362954;
      LinearLayout funcsL5 = ViewBindings.findChildViewById(rootView, id);
      if (funcsL5 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after the first
      // fifteen lookups have already passed.
      ConstraintLayout hideCainfo = (ConstraintLayout) rootView;

      id = 2131363599;
      DisplaySetSliderView hsv = ViewBindings.findChildViewById(rootView, id);
      if (hsv == null) {
        break missingId;
      }

      id = 2131363800;
      AppCompatTextView hsvTitle = ViewBindings.findChildViewById(rootView, id);
      if (hsvTitle == null) {
        break missingId;
      }

      id = 2131363848;
      AppCompatTextView hsvValue = ViewBindings.findChildViewById(rootView, id);
      if (hsvValue == null) {
        break missingId;
      }

      id = 2131363868;
      AppCompatTextView itemHideCainfo = ViewBindings.findChildViewById(rootView, id);
      if (itemHideCainfo == null) {
        break missingId;
      }

      id = 2131363909;
      TextView tipItemHideCainfo = ViewBindings.findChildViewById(rootView, id);
      if (tipItemHideCainfo == null) {
        break missingId;
      }

      // The cast root fills two parameters, rootView and hideCainfo; the remaining views must
      // follow the constructor's order exactly, since many share a type and a swap would still
      // compile.
      return new HomeCameraSettingDialogBinding(hideCainfo, bgLayout,
          cameraBottomDialog, funcsIt01, funcsIv1, funcsIv1Dot, funcsIv2, funcsIv3, funcsIv4,
          funcsIv5, funcsL1, funcsL2, funcsL3, funcsL5, hideCainfo, hsv,
          hsvTitle, hsvValue, itemHideCainfo, tipItemHideCainfo);
    }
    // getResourceName turns the failing id into its package:type/name form, and throws
    // Resources.NotFoundException if no resource has that id.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only when InsetsApplier.fail returns normally.
    return null;
  }
}
