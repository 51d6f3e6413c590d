/*
 * Binds the logout popup layout, whose LinearLayout root is the only view this binding checks or
 * holds.
 */
package com.yy.yycampro.person.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import unnamed.InsetsApplier;

public final class PopLogoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public PopLogoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static PopLogoutBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static PopLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558923, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the other bindings here, no child ids are checked; the only guard is the null test on
   * rootView.
   */
  @NonNull
  public static PopLogoutBinding bind(@NonNull View rootView) {
    // A null root is reported through InsetsApplier.fail using the parameter name, not a resource
    // name.
    if (rootView == null) {
      InsetsApplier.fail("rootView");
      return null;
    }

    // A root of any type other than LinearLayout throws ClassCastException here.
    return new PopLogoutBinding((LinearLayout) rootView);
  }
}
