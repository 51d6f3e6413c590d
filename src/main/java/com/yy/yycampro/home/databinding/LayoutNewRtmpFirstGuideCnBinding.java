/*
 * Binds layout_new_rtmp_first_guide_cn, checking only four views: center, center_text,
 * center_title and controls_text. inflate delegates to bind, and the binding exposes only the
 * ConstraintLayout root.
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

public final class LayoutNewRtmpFirstGuideCnBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public LayoutNewRtmpFirstGuideCnBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewRtmpFirstGuideCnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters during inflation. Adding to it is done separately
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_new_rtmp_first_guide_cn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewRtmpFirstGuideCnBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Unlike layout_new_rtmp_first_guide, this layout does not require controls, guide_line,
    // iv_picture, tv_last or tv_next, so their absence does not fail bind.
    missingId: {
      id = R.id.center;
      LinearLayout center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.center_text;
      LinearLayout centerText = ViewBindings.findChildViewById(rootView, id);
      if (centerText == null) {
        break missingId;
      }

      id = R.id.center_title;
      LinearLayout centerTitle = ViewBindings.findChildViewById(rootView, id);
      if (centerTitle == null) {
        break missingId;
      }

      id = R.id.controls_text;
      TextView controlsText = ViewBindings.findChildViewById(rootView, id);
      if (controlsText == null) {
        break missingId;
      }

      return new LayoutNewRtmpFirstGuideCnBinding((ConstraintLayout) rootView);
    }
    // The first missing id in lookup order is turned into its resource name for the failure
    // message, for example center_title when center and center_text exist.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
