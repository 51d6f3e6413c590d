/*
 * Binds a picker item layout. inflate creates the view tree, and bind checks its required children
 * in order before wrapping the root and the found views. pickerLayout is the root itself, so
 * rootView and pickerLayout always refer to the same ConstraintLayout. A missing child stops the
 * lookups and is reported by resource name through InsetsApplier.throwNpe.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemNewRtmpPickerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView firstImage;

  @NonNull
  public final AppCompatImageView secondImage;

  @NonNull
  public final AppCompatImageView thirdImage;

  @NonNull
  public final ConstraintLayout pickerLayout;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  public ItemNewRtmpPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView firstImage, @NonNull AppCompatImageView secondImage,
      @NonNull AppCompatImageView thirdImage, @NonNull ConstraintLayout pickerLayout,
      @NonNull TextView firstText, @NonNull TextView secondText) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.pickerLayout = pickerLayout;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewRtmpPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view afterwards keeps root as the inflated layout rather than
    // parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(2131558650, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewRtmpPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131361908;
      // The barrier is only required to exist. The constructor takes no barrier, so the binding
      // does not expose it.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = 2131362738;
      AppCompatImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131362786;
      AppCompatImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = 2131362823;
      AppCompatImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      // No lookup is made for pickerLayout; the root is cast directly. This step can never trip
      // the missing-id check, but it throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout pickerLayout = (ConstraintLayout) rootView;

      id = 2131363845;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131363908;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // pickerLayout is passed twice, so both rootView and pickerLayout receive the root view.
      return new ItemNewRtmpPickerBinding(pickerLayout, firstImage, secondImage, thirdImage,
          pickerLayout, firstText, secondText);
    }
    // id still holds the id of the lookup that broke out. If the barrier is present but firstImage
    // is not, the message names firstImage's id.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNpe("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
