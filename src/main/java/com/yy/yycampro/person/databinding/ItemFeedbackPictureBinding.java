/*
 * Binds the feedback picture item layout and exposes only its ConstraintLayout root. bind still
 * requires the ivDelete, llPlay, tvPlay, vImg and vPlay children to exist. Inflating a layout that
 * lacks any of them fails through InsetsApplier.fail instead of producing a binding.
 */
package com.yy.yycampro.person.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.yy.yycampro.person.R;

import unnamed.InsetsApplier;

public final class ItemFeedbackPictureBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Only the root is stored. The children checked in bind have no fields here, so they can only be
   * reached through rootView.
   */
  public ItemFeedbackPictureBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ItemFeedbackPictureBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedbackPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The item is inflated without attaching so its own root is returned; parent, if given,
    // supplies the layout params.
    View root = inflater.inflate(2131558642, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackPictureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Five ids are checked in this order, and the first one missing is the one named in the
      // failure message.
      id = R.id.ivDelete;
      AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.llPlay;
      LinearLayout llPlay = ViewBindings.findChildViewById(rootView, id);
      if (llPlay == null) {
        break missingId;
      }

      id = R.id.tvPlay;
      TextView tvPlay = ViewBindings.findChildViewById(rootView, id);
      if (tvPlay == null) {
        break missingId;
      }

      id = R.id.vImg;
      ShapeableImageView vImg = ViewBindings.findChildViewById(rootView, id);
      if (vImg == null) {
        break missingId;
      }

      id = R.id.vPlay;
      AppCompatImageView vPlay = ViewBindings.findChildViewById(rootView, id);
      if (vPlay == null) {
        break missingId;
      }

      // The cast runs after all lookups. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ItemFeedbackPictureBinding((ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
