/*
 * Binds the view_permission_card_land layout with the same steps as the portrait card binding.
 * inflate creates the tree unattached and adds it to the parent only when asked. bind requires the
 * same tv_camera_title id before wrapping the FrameLayout root, so both card layouts must keep
 * that id.
 */
package com.yy.yycampro.baselib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.R;

import unnamed.InsetsApplier;

public final class ViewPermissionCardLandBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public ViewPermissionCardLandBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ViewPermissionCardLandBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPermissionCardLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_permission_card_land, parent, false);
    // With attachToParent true, parent must not be null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPermissionCardLandBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The portrait card binding checks this same id, so removing it from either layout makes
      // that layout's bind fail.
      id = R.id.tv_camera_title;
      TextView tvCameraTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraTitle == null) {
        break missingId;
      }

      return new ViewPermissionCardLandBinding((FrameLayout) rootView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message passed
    // to InsetsApplier.throwNullPointer.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
