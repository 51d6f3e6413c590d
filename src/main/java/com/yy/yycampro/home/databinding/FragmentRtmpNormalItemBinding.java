/*
 * Binds the fragment_rtmp_normal_item layout, a ConstraintLayout row with icons, a thumbnail, a
 * badge, a progress bar, two texts and a divider. inflate creates the tree and then calls bind.
 * bind looks up ten children in order and, if all exist, passes nine of them to the constructor.
 * The constructor keeps only the root and the divider view.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class FragmentRtmpNormalItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final View dividerView;

  /**
   * Accepts the other found views but does not store them; only rootView and dividerView are kept
   * past construction.
   */
  public FragmentRtmpNormalItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView leftIcon, @NonNull AppCompatImageView rightIcon,
      @NonNull ShapeableImageView thumbnailImage, @NonNull AppCompatImageView badgeImage,
      @NonNull LinearLayout contentLayout, @NonNull ProgressBar progressBar,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull View dividerView) {
    this.rootLayout = rootView;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentRtmpNormalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout root; a true attachToParent requires a
    // non-null parent for the addView call.
    View root = inflater.inflate(R.layout.fragment_rtmp_normal_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return FragmentRtmpNormalItemBinding.bind(root);
  }

  @NonNull
  public static FragmentRtmpNormalItemBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the failure path after the block reports the first
    // child that was not found.
    int id;
    missingId: {
      id = 2131362088;
      AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = 2131362786;
      AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = 2131362812;
      ShapeableImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = 2131362817;
      AppCompatImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = 2131362943;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362955;
      // Checked for presence but not passed to the constructor, unlike the other found views.
      ConstraintLayout topRow = ViewBindings.findChildViewById(rootView, id);
      if (topRow == null) {
        break missingId;
      }

      id = 2131363282;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131363908;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363943;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131364072;
      // The target type is plain View, so any view with this id satisfies the lookup; it can fail
      // only when the view is absent.
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root. leftIcon, rightIcon and badgeImage share one type,
      // as do titleText and subtitleText, so a swap between them would still compile; the
      // arguments here follow the constructor's parameter order.
      return new FragmentRtmpNormalItemBinding((ConstraintLayout) rootView, leftIcon, rightIcon,
          thumbnailImage, badgeImage, contentLayout, progressBar, titleText, subtitleText,
          dividerView);
    }
    // Reports the first required child view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // If progressBar is absent, for example, the six earlier lookups have succeeded and the
    // resource name for the progress bar's id is what gets reported.
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
