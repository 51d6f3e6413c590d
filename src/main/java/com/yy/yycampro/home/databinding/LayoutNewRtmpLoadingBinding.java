/*
 * Binds layout_new_rtmp_loading, whose FrameLayout root must contain a progress_bar ImageView.
 * inflate delegates to bind, and only the root is kept.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class LayoutNewRtmpLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public LayoutNewRtmpLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewRtmpLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the addView below is the only attach step. It needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_new_rtmp_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewRtmpLoadingBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.progress_bar;
      ImageView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // progressBar is checked for presence only. The cast fails with ClassCastException if the
      // root is not a FrameLayout.
      return new LayoutNewRtmpLoadingBinding((FrameLayout) rootView);
    }
    // With a single lookup, id here is always progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
