/*
 * Binds the fragment_rtmp_quick_fill layout: a root ConstraintLayout with an overlay view, a close
 * image, a LinearLayout and a RecyclerView list. inflate builds the tree and calls bind. bind
 * requires all four children and keeps every one except the LinearLayout.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class FragmentRtmpQuickFillBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final View overlayView;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final RecyclerView listView;

  /**
   * Stores the overlay, close image and list in the fields of the same names; bind is where their
   * presence is checked.
   */
  public FragmentRtmpQuickFillBinding(@NonNull ConstraintLayout rootView,
      @NonNull View overlayView, @NonNull ImageView closeImage,
      @NonNull RecyclerView listView) {
    this.rootLayout = rootView;
    this.overlayView = overlayView;
    this.closeImage = closeImage;
    this.listView = listView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentRtmpQuickFillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind works on the layout root; with attachToParent true, parent
    // must be non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_rtmp_quick_fill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return FragmentRtmpQuickFillBinding.bind(root);
  }

  @NonNull
  public static FragmentRtmpQuickFillBinding bind(@NonNull View rootView) {
    // id tracks the current lookup, so the failure report names the first child that returned
    // null.
    int id;
    missingId: {
      id = 2131362274;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = 2131362743;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = 2131362920;
      // Checked for presence only; a missing LinearLayout still makes bind fail.
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131363303;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; the three kept children follow the constructor's
      // parameter order.
      return new FragmentRtmpQuickFillBinding((ConstraintLayout) rootView, overlayView, closeImage,
          listView);
    }
    // Reports the first required child view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // If only the list is missing, the three earlier lookups succeed and the list's resource name
    // is reported.
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
