/*
 * Binds the display-setting dialog layout and exposes its root plus five child views as fields.
 * bind looks up each child by id in a fixed order, casts the root to ConstraintLayout, and builds
 * the binding. The root is stored both as rootView and as settingDialog. The first missing child
 * stops binding and is reported by resource name through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.main.ui.displayset.DisplaySetSliderView;

import unnamed.InsetsApplier;

public final class HomeDisplaySettingDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final LinearLayout rightLayout;

  /**
   * Always the same object as rootView, since bind fills it from the root rather than from an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final DisplaySetSliderView sliderView;

  @NonNull
  public final TextView titleText;

  /**
   * Assigns without checks; presence is verified only in bind.
   */
  public HomeDisplaySettingDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout leftCl, @NonNull LinearLayout rightLl,
      @NonNull ConstraintLayout settingDialog, @NonNull HorizontalScrollView settingListHsv,
      @NonNull DisplaySetSliderView settingSlider, @NonNull TextView titleTips) {
    this.rootView = rootView;
    this.leftLayout = leftCl;
    this.rightLayout = rightLl;
    this.container = settingDialog;
    this.scrollView = settingListHsv;
    this.sliderView = settingSlider;
    this.titleText = titleTips;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeDisplaySettingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params without attaching; attachment happens next when
    // asked, and needs a non-null parent.
    View root = inflater.inflate(2131558607, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeDisplaySettingDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id holds the missing view's id.
    int id;
    // A break jumps past the return straight to the error report, so checking ends at the first
    // missing view.
    missingId: {
      id = 2131362059;
      LinearLayout leftCl = ViewBindings.findChildViewById(rootView, id);
      if (leftCl == null) {
        break missingId;
      }

      id = 2131362926;
      LinearLayout rightLl = ViewBindings.findChildViewById(rootView, id);
      if (rightLl == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after leftCl and
      // rightLl are found.
      ConstraintLayout settingDialog = (ConstraintLayout) rootView;

      id = 2131363592;
      HorizontalScrollView settingListHsv = ViewBindings.findChildViewById(rootView, id);
      if (settingListHsv == null) {
        break missingId;
      }

      // The same id is bound as hsv in HomeCameraSettingDialogBinding, so either dialog finds its
      // slider under one id name.
      id = 2131363599;
      DisplaySetSliderView settingSlider = ViewBindings.findChildViewById(rootView, id);
      if (settingSlider == null) {
        break missingId;
      }

      id = 2131363909;
      TextView titleTips = ViewBindings.findChildViewById(rootView, id);
      if (titleTips == null) {
        break missingId;
      }

      // settingDialog fills both the first parameter, rootView, and the fourth, settingDialog.
      return new HomeDisplaySettingDialogBinding(settingDialog, leftCl, rightLl,
          settingDialog, settingListHsv, settingSlider, titleTips);
    }
    // getResourceName yields the package:type/name form of the failing id, and throws
    // Resources.NotFoundException if no resource has that id.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
