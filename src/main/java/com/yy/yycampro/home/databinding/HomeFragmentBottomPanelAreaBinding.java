/*
 * Binds the home bottom-panel layout and exposes its root plus ten child views (avatar images, a
 * text label, a card and a video thumbnail) as fields. bind checks thirteen children in a fixed
 * order and keeps ten of them. avatarIconHomeShot, ivAvatarGoTop2 and ivVideoThumb1 are checked
 * for presence only. The root is cast to ConstraintLayout partway through the lookups, and the
 * first absent child stops binding and is reported by resource name through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

import unnamed.InsetsApplier;

public final class HomeFragmentBottomPanelAreaBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it with the same view it was given, cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarCl2HomeShot;

  @NonNull
  public final ImageView avatarCl3HomeShot;

  @NonNull
  public final ImageView avatarFl2HomeShot;

  @NonNull
  public final TextView avatarFl2TvHomeShot;

  @NonNull
  public final ShapeableImageView avatarIv1HomeShot;

  @NonNull
  public final ShapeableImageView avatarIv2HomeShot;

  @NonNull
  public final ImageView ivAvatarVIP1;

  /**
   * The lookup in bind assigns to a MaterialCardView, so any other view class under this id throws
   * ClassCastException during binding.
   */
  @NonNull
  public final MaterialCardView llAvatar1;

  @NonNull
  public final ImageView ivAvatarVIP2;

  @NonNull
  public final ShapeableImageView ivVideoThumb2;

  /**
   * Stores the arguments as given; there are no null or type checks beyond what bind has already
   * done.
   */
  public HomeFragmentBottomPanelAreaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatarCl2HomeShot, @NonNull ImageView avatarCl3HomeShot,
      @NonNull ImageView avatarFl2HomeShot, @NonNull TextView avatarFl2TvHomeShot,
      @NonNull ShapeableImageView avatarIv1HomeShot,
      @NonNull ShapeableImageView avatarIv2HomeShot, @NonNull ImageView ivAvatarVIP1,
      @NonNull MaterialCardView llAvatar1, @NonNull ImageView ivAvatarVIP2,
      @NonNull ShapeableImageView ivVideoThumb2) {
    this.rootView = rootView;
    this.avatarCl2HomeShot = avatarCl2HomeShot;
    this.avatarCl3HomeShot = avatarCl3HomeShot;
    this.avatarFl2HomeShot = avatarFl2HomeShot;
    this.avatarFl2TvHomeShot = avatarFl2TvHomeShot;
    this.avatarIv1HomeShot = avatarIv1HomeShot;
    this.avatarIv2HomeShot = avatarIv2HomeShot;
    this.ivAvatarVIP1 = ivAvatarVIP1;
    this.llAvatar1 = llAvatar1;
    this.ivAvatarVIP2 = ivAvatarVIP2;
    this.ivVideoThumb2 = ivVideoThumb2;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentBottomPanelAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent for layout params but without attaching; the next step attaches only
    // when asked and needs a non-null parent.
    View root = inflater.inflate(2131558608, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a failed lookup leaves the root already in the parent.
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBottomPanelAreaBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id holds the missing view's id.
    int id;
    // Each break skips the return and falls through to the error report, with id still set to the
    // lookup that failed.
    missingId: {
      id = 2131361911;
      ImageView avatarCl2HomeShot = ViewBindings.findChildViewById(rootView, id);
      if (avatarCl2HomeShot == null) {
        break missingId;
      }

      id = 2131361913;
      ImageView avatarCl3HomeShot = ViewBindings.findChildViewById(rootView, id);
      if (avatarCl3HomeShot == null) {
        break missingId;
      }

      id = 2131361915;
      ImageView avatarFl2HomeShot = ViewBindings.findChildViewById(rootView, id);
      if (avatarFl2HomeShot == null) {
        break missingId;
      }

      id = 2131361916;
      TextView avatarFl2TvHomeShot = ViewBindings.findChildViewById(rootView, id);
      if (avatarFl2TvHomeShot == null) {
        break missingId;
      }

      id = 2131361917;
      // Presence-only check: this view has no field, yet a missing one still fails the whole bind.
      ImageView avatarIconHomeShot = ViewBindings.findChildViewById(rootView, id);
      if (avatarIconHomeShot == null) {
        break missingId;
      }

      id = 2131362466;
      // Another required view that is checked and then dropped.
      ImageView ivAvatarGoTop2 = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarGoTop2 == null) {
        break missingId;
      }

      id = 2131362467;
      ShapeableImageView avatarIv1HomeShot = ViewBindings.findChildViewById(rootView, id);
      if (avatarIv1HomeShot == null) {
        break missingId;
      }

      id = 2131362468;
      ShapeableImageView avatarIv2HomeShot = ViewBindings.findChildViewById(rootView, id);
      if (avatarIv2HomeShot == null) {
        break missingId;
      }

      // A root of any other class throws ClassCastException here, after the first eight lookups
      // have passed.
      ConstraintLayout homeBottomPanelAreaRoot = (ConstraintLayout) rootView;

      id = 2131362613;
      ImageView ivAvatarVIP1 = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarVIP1 == null) {
        break missingId;
      }

      id = 2131363017;
      MaterialCardView llAvatar1 = ViewBindings.findChildViewById(rootView, id);
      if (llAvatar1 == null) {
        break missingId;
      }

      id = 2131363026;
      ImageView ivAvatarVIP2 = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarVIP2 == null) {
        break missingId;
      }

      id = 2131363027;
      // Required but not stored; only ivVideoThumb2 is kept among the two thumbnails.
      ShapeableImageView ivVideoThumb1 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoThumb1 == null) {
        break missingId;
      }

      id = 2131363028;
      ShapeableImageView ivVideoThumb2 = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoThumb2 == null) {
        break missingId;
      }

      // Arguments must follow the constructor's order exactly; several neighbours share ImageView
      // or ShapeableImageView types, so a swap would still compile and bind the wrong view.
      return new HomeFragmentBottomPanelAreaBinding(homeBottomPanelAreaRoot, avatarCl2HomeShot,
          avatarCl3HomeShot, avatarFl2HomeShot, avatarFl2TvHomeShot, avatarIv1HomeShot,
          avatarIv2HomeShot, ivAvatarVIP1, llAvatar1, ivAvatarVIP2, ivVideoThumb2);
    }
    // getResourceName gives the failing id's package:type/name form, and throws
    // Resources.NotFoundException if no resource has that id.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if InsetsApplier.fail returns normally.
    return null;
  }
}
