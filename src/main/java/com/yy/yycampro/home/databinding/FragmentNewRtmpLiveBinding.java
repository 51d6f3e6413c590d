/*
 * Binds the RTMP live screen layout, whose root is a ConstraintLayout. bind walks twelve required
 * IDs in a fixed order. Two of them are included layouts, which it hands to
 * LayoutNewRtmpBottomBarBinding.bind and LayoutNewRtmpLivePanelBinding.bind, so those nested
 * bindings run their own child checks as part of this one. The other children are stored as typed
 * fields, except one ID that is only checked for presence. A missing ID ends the walk, and its
 * resource name is handed to InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.main.ui.startway.rtmp.MaskNestedScrollView;

import unnamed.InsetsApplier;

public final class FragmentNewRtmpLiveBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LayoutNewRtmpBottomBarBinding bottomBar;

  @NonNull
  public final AppCompatImageView bottomLeftButton;

  @NonNull
  public final AppCompatImageView bottomRightButton;

  @NonNull
  public final LayoutNewRtmpLivePanelBinding livePanel;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final LinearLayout container;

  /**
   * Holds the same object as rootView, because bind passes the root for both parameters.
   */
  @NonNull
  public final ConstraintLayout cameraOverlay;

  @NonNull
  public final RecyclerView bottomScrollContainer;

  @NonNull
  public final RecyclerView topScrollContainer;

  @NonNull
  public final ViewStub touchMaskStub;

  @NonNull
  public final MaskNestedScrollView touchMaskView;

  @NonNull
  public final TextView tvStats;

  public FragmentNewRtmpLiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutNewRtmpBottomBarBinding bottomBar, @NonNull AppCompatImageView bottomLeftButton,
      @NonNull AppCompatImageView bottomRightButton, @NonNull LayoutNewRtmpLivePanelBinding livePanel,
      @NonNull LinearLayout bottomSheet, @NonNull LinearLayout container,
      @NonNull ConstraintLayout cameraOverlay, @NonNull RecyclerView bottomScrollContainer,
      @NonNull RecyclerView topScrollContainer, @NonNull ViewStub touchMaskStub,
      @NonNull MaskNestedScrollView touchMaskView, @NonNull TextView tvStats) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.bottomLeftButton = bottomLeftButton;
    this.bottomRightButton = bottomRightButton;
    this.livePanel = livePanel;
    this.bottomSheet = bottomSheet;
    this.container = container;
    this.cameraOverlay = cameraOverlay;
    this.bottomScrollContainer = bottomScrollContainer;
    this.topScrollContainer = topScrollContainer;
    this.touchMaskStub = touchMaskStub;
    this.touchMaskView = touchMaskView;
    this.tvStats = tvStats;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewRtmpLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, and the flag below decides that; a true flag
    // requires a non-null parent.
    View root = inflater.inflate(2131558574, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewRtmpLiveBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id keeps the one that was missing.
    int id;
    // Each break jumps past the return below to the error path, leaving id at the lookup that
    // failed.
    missingId: {
      id = 2131361934;
      View bottomBarView = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarView == null) {
        break missingId;
      }
      // The nested layout's own bind runs right away, so the bottom bar's required children are
      // checked before any later ID here.
      LayoutNewRtmpBottomBarBinding bottomBar = LayoutNewRtmpBottomBarBinding.bind(bottomBarView);

      id = 2131362775;
      AppCompatImageView bottomLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftButton == null) {
        break missingId;
      }

      id = 2131362776;
      AppCompatImageView bottomRightButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomRightButton == null) {
        break missingId;
      }

      id = 2131362878;
      View livePanelView = ViewBindings.findChildViewById(rootView, id);
      if (livePanelView == null) {
        break missingId;
      }
      LayoutNewRtmpLivePanelBinding livePanel = LayoutNewRtmpLivePanelBinding.bind(livePanelView);

      id = 2131362885;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = 2131362960;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // This is not a lookup: the root itself fills the cameraOverlay slot, and the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout cameraOverlay = (ConstraintLayout) rootView;

      id = 2131363396;
      RecyclerView bottomScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomScrollContainer == null) {
        break missingId;
      }

      id = 2131363399;
      RecyclerView topScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (topScrollContainer == null) {
        break missingId;
      }

      id = 2131363505;
      ViewStub touchMaskStub = ViewBindings.findChildViewById(rootView, id);
      if (touchMaskStub == null) {
        break missingId;
      }

      id = 2131363514;
      MaskNestedScrollView touchMaskView = ViewBindings.findChildViewById(rootView, id);
      if (touchMaskView == null) {
        break missingId;
      }

      // Checked for presence only; no field keeps the view under this ID.
      id = 2131363783;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363839;
      TextView tvStats = ViewBindings.findChildViewById(rootView, id);
      if (tvStats == null) {
        break missingId;
      }

      // cameraOverlay appears twice because the constructor takes the root first and the overlay
      // in its own position, and both are the same view.
      return new FragmentNewRtmpLiveBinding(cameraOverlay, bottomBar, bottomLeftButton,
          bottomRightButton, livePanel, bottomSheet, container, cameraOverlay,
          bottomScrollContainer, topScrollContainer, touchMaskStub, touchMaskView, tvStats);
    }
    // For example, if every lookup up to the bottom sheet succeeds and the container ID 2131362960
    // is absent, its name is what the message carries.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
