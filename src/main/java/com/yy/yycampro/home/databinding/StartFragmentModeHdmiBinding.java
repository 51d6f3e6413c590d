/*
 * Binds the HDMI mode layout: inflate builds R.layout.start_fragment_mode_hdmi, and bind checks
 * three child ids before wrapping the root. The root ConstraintLayout is stored twice, as rootView
 * and as modeLayout, so both fields and getRoot refer to one object. bodyLayout is the only child
 * that is kept.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class StartFragmentModeHdmiBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final ConstraintLayout parentLayout;

  public StartFragmentModeHdmiBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bodyLayout, @NonNull ConstraintLayout modeLayout) {
    this.rootView = rootView;
    this.ll = bodyLayout;
    this.parentLayout = modeLayout;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static StartFragmentModeHdmiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; a null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.start_fragment_mode_hdmi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartFragmentModeHdmiBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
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

      // The root itself serves as modeLayout without any id lookup, so this step can never take
      // the failure exit; the cast requires a ConstraintLayout root.
      ConstraintLayout modeLayout = (ConstraintLayout) rootView;

      // rippleXView, like backLayout, must exist for binding to succeed but is not kept in the
      // result.
      id = R.id.rippleXView;
      FrameLayout rippleXView = ViewBindings.findChildViewById(rootView, id);
      if (rippleXView == null) {
        break missingId;
      }

      // modeLayout can serve as the first argument because it is the same object as the cast
      // rootView.
      return new StartFragmentModeHdmiBinding(modeLayout, bodyLayout, modeLayout);
    }
    // id still holds the last id looked up, for example R.id.rippleXView when only that view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
