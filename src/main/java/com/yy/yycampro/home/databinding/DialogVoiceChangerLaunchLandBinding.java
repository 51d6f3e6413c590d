/*
 * Binds a layout whose root is a LinearLayout and exposes only its TextureView, while still
 * requiring three more children to exist. inflate builds the tree from a layout resource and
 * delegates to bind. bind checks the four ids in order and reports the first one missing.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class DialogVoiceChangerLaunchLandBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextureView textureView;

  public DialogVoiceChangerLaunchLandBinding(@NonNull LinearLayout rootView,
      @NonNull TextureView textureView) {
    this.rootView = rootView;
    this.textureView = textureView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceChangerLaunchLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater take layout parameters from it. When
    // attachToParent is true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(2131558555, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceChangerLaunchLandBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, used in the error message when one is missing.
    int id;
    missingId: {
      // The two text views and the frame container are fetched only to prove they are present.
      // None of them is kept in the binding.
      id = 2131362023;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131362093;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = 2131362562;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = 2131363726;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, and the cast runs only once all four lookups have
      // succeeded.
      return new DialogVoiceChangerLaunchLandBinding((LinearLayout) rootView, textureView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
