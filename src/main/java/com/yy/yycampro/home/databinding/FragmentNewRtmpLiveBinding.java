/*
 * Binds the RTMP live screen layout, whose root is a ConstraintLayout. bind walks twelve required
 * IDs in a fixed order. Two of them are included layouts, which it hands to
 * LayoutNewRtmpBottomBarBinding.bind and LayoutNewRtmpLivePanelBinding.bind, so those nested
 * bindings run their own child checks as part of this one. The other children are stored as typed
 * fields. A missing ID ends the walk, and its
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
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final LayoutNewRtmpLivePanelBinding livePanel;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final LinearLayout btnTopRight;

  /**
   * Holds the same object as rootView, because bind passes the root for both parameters.
   */
  @NonNull
  public final ConstraintLayout cameraOverlay;

  @NonNull
  public final RecyclerView rvScanTargets;

  @NonNull
  public final RecyclerView rvTargets;

  @NonNull
  public final ViewStub scanStub;

  @NonNull
  public final MaskNestedScrollView selectPanel;

  @NonNull
  public final View topBar;

  @NonNull
  public final TextView tvTitle;

  public FragmentNewRtmpLiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutNewRtmpBottomBarBinding bottomBar, @NonNull AppCompatImageView btnBack,
      @NonNull AppCompatImageView btnClose, @NonNull LayoutNewRtmpLivePanelBinding livePanel,
      @NonNull LinearLayout contentContainer, @NonNull LinearLayout btnTopRight,
      @NonNull ConstraintLayout cameraOverlay, @NonNull RecyclerView rvScanTargets,
      @NonNull RecyclerView rvTargets, @NonNull ViewStub scanStub,
      @NonNull MaskNestedScrollView selectPanel, @NonNull View topBar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.livePanel = livePanel;
    this.contentContainer = contentContainer;
    this.btnTopRight = btnTopRight;
    this.cameraOverlay = cameraOverlay;
    this.rvScanTargets = rvScanTargets;
    this.rvTargets = rvTargets;
    this.scanStub = scanStub;
    this.selectPanel = selectPanel;
    this.topBar = topBar;
    this.tvTitle = tvTitle;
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
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = 2131362776;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = 2131362878;
      View livePanelView = ViewBindings.findChildViewById(rootView, id);
      if (livePanelView == null) {
        break missingId;
      }
      LayoutNewRtmpLivePanelBinding livePanel = LayoutNewRtmpLivePanelBinding.bind(livePanelView);

      id = 2131362885;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = 2131362960;
      LinearLayout btnTopRight = ViewBindings.findChildViewById(rootView, id);
      if (btnTopRight == null) {
        break missingId;
      }

      // This is not a lookup: the root itself fills the cameraOverlay slot, and the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout cameraOverlay = (ConstraintLayout) rootView;

      id = 2131363396;
      RecyclerView rvScanTargets = ViewBindings.findChildViewById(rootView, id);
      if (rvScanTargets == null) {
        break missingId;
      }

      id = 2131363399;
      RecyclerView rvTargets = ViewBindings.findChildViewById(rootView, id);
      if (rvTargets == null) {
        break missingId;
      }

      id = 2131363505;
      ViewStub scanStub = ViewBindings.findChildViewById(rootView, id);
      if (scanStub == null) {
        break missingId;
      }

      id = 2131363514;
      MaskNestedScrollView selectPanel = ViewBindings.findChildViewById(rootView, id);
      if (selectPanel == null) {
        break missingId;
      }

      id = 2131363783;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = 2131363839;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // cameraOverlay appears twice because the constructor takes the root first and the overlay
      // in its own position, and both are the same view.
      return new FragmentNewRtmpLiveBinding(cameraOverlay, bottomBar, btnBack,
          btnClose, livePanel, contentContainer, btnTopRight, cameraOverlay,
          rvScanTargets, rvTargets, scanStub, selectPanel, topBar, tvTitle);
    }
    // For example, if every lookup up to the content container succeeds and ID 2131362960
    // is absent, its name is what the message carries.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
