/*
 * Binds layout_new_rtmp_first_guide, requiring nine descendants before wrapping the
 * ConstraintLayout root: a Guideline, several LinearLayouts, texts and an image. inflate creates
 * the tree and delegates to bind. The resulting binding keeps only the root, so the checked
 * children are not reachable through it.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class LayoutNewRtmpFirstGuideBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public LayoutNewRtmpFirstGuideBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewRtmpFirstGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout parameters. The explicit addView below
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_new_rtmp_first_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewRtmpFirstGuideBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // The order of these checks fixes which id is reported: the first lookup that returns null
    // leaves the block with id still set to it.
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

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.controls_text;
      TextView controlsText = ViewBindings.findChildViewById(rootView, id);
      if (controlsText == null) {
        break missingId;
      }

      id = R.id.guide_line;
      // A Guideline is a ConstraintLayout helper view. It must exist here just like the visible
      // children, or bind fails.
      Guideline guideLine = ViewBindings.findChildViewById(rootView, id);
      if (guideLine == null) {
        break missingId;
      }

      id = R.id.iv_picture;
      ImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      id = R.id.tv_last;
      TextView tvLast = ViewBindings.findChildViewById(rootView, id);
      if (tvLast == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      // All nine lookups succeeded. The found views are discarded, and the cast fails with
      // ClassCastException if the root is not a ConstraintLayout.
      return new LayoutNewRtmpFirstGuideBinding((ConstraintLayout) rootView);
    }
    // getResourceName converts the saved id into its full resource name for the message passed to
    // InsetsApplier.fail.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
