/*
 * Binds the fragment_rtmp_addi_item_add layout, a root ConstraintLayout with one image child and
 * one text child. bind requires both children to exist, checking the image first, and the
 * resulting binding keeps only the root.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class FragmentRtmpAddiItemAddBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  public FragmentRtmpAddiItemAddBinding(@NonNull ConstraintLayout rootView) {
    this.rootLayout = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentRtmpAddiItemAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to parent afterwards, so bind receives the layout
    // root itself; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_rtmp_addi_item_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return FragmentRtmpAddiItemAddBinding.bind(root);
  }

  @NonNull
  public static FragmentRtmpAddiItemAddBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = 2131362745;
      ShapeableImageView addImage = ViewBindings.findChildViewById(rootView, id);
      if (addImage == null) {
        break missingId;
      }

      id = 2131363908;
      TextView addText = ViewBindings.findChildViewById(rootView, id);
      if (addText == null) {
        break missingId;
      }

      // Both children were found, but neither is stored; the root must be a ConstraintLayout for
      // the cast to succeed.
      return new FragmentRtmpAddiItemAddBinding((ConstraintLayout) rootView);
    }
    // Reports the first required child view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // If the image is missing, its id is the one reported and the text is never looked up.
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
