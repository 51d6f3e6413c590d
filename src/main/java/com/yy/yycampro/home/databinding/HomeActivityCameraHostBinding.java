/*
 * Binds the camera-host layout: inflate loads the layout resource, optionally attaches it, then
 * hands the root to bind. bind walks a fixed list of child ids and confirms each one exists before
 * wrapping the root. The binding keeps only the root ConstraintLayout, so callers reach any child
 * through getRoot. The public constructor skips every check; bind is the only path that verifies
 * the layout's shape. The first missing child stops binding, and its id is turned into a resource
 * name and reported through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.main.launchguide.LaunchGuideBackgroundView;
import com.yy.yycampro.home.main.resourcelibrary.workspace.WorkspaceView;
import com.yy.yycampro.home.main.ui.indicator.HomeIndicatorView;

import unnamed.InsetsApplier;

/**
 * Holds one final reference and adds nothing beyond getRoot, so an instance never changes after it
 * is built.
 */
public final class HomeActivityCameraHostBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind stores the very view it was given, cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  public HomeActivityCameraHostBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeActivityCameraHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent supply layout params while the root
    // stays detached; attachment, if asked for, happens in the next step.
    View root = inflater.inflate(2131558604, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly
    // and would throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so a missing child is detected only once the root is already
    // inside the parent.
    return bind(root);
  }

  @NonNull
  public static HomeActivityCameraHostBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id holds the missing view's id.
    int id;
    // Labelled block: every failed lookup breaks out past the return and falls through to the
    // error report, so checking stops at the first miss and later ids are never tried.
    missingId: {
      id = 2131361936;
      // findChildViewById is generic, so assigning its result to a typed local is an implicit
      // cast; a view of a different class under this id would throw ClassCastException instead of
      // taking the miss path.
      FrameLayout brightenFl = ViewBindings.findChildViewById(rootView, id);
      if (brightenFl == null) {
        break missingId;
      }

      id = 2131362024;
      TextView cameraBokehDiv = ViewBindings.findChildViewById(rootView, id);
      if (cameraBokehDiv == null) {
        break missingId;
      }

      id = 2131362025;
      TextView cameraBokehTv = ViewBindings.findChildViewById(rootView, id);
      if (cameraBokehTv == null) {
        break missingId;
      }

      id = 2131362091;
      TextView cameraHost = ViewBindings.findChildViewById(rootView, id);
      if (cameraHost == null) {
        break missingId;
      }

      id = 2131362115;
      FrameLayout cameraMaterialHead = ViewBindings.findChildViewById(rootView, id);
      if (cameraMaterialHead == null) {
        break missingId;
      }

      id = 2131362194;
      AppCompatImageView cameraMaterialHeadCollapseIv = ViewBindings.findChildViewById(rootView, id);
      if (cameraMaterialHeadCollapseIv == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root that is not a ConstraintLayout throws
      // ClassCastException here, after the six earlier lookups have passed.
      ConstraintLayout cameraMaterialHeadContentCl = (ConstraintLayout) rootView;

      id = 2131362243;
      Button cameraMaterialHeadIv = ViewBindings.findChildViewById(rootView, id);
      if (cameraMaterialHeadIv == null) {
        break missingId;
      }

      id = 2131362249;
      FrameLayout cameraMaterialHeadRoot = ViewBindings.findChildViewById(rootView, id);
      if (cameraMaterialHeadRoot == null) {
        break missingId;
      }

      id = 2131362558;
      FrameLayout cameraMaterialHeadUpdateFl = ViewBindings.findChildViewById(rootView, id);
      if (cameraMaterialHeadUpdateFl == null) {
        break missingId;
      }

      id = 2131362598;
      FrameLayout contentTab = ViewBindings.findChildViewById(rootView, id);
      if (contentTab == null) {
        break missingId;
      }

      id = 2131362609;
      HomeIndicatorView guideBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (guideBackgroundView == null) {
        break missingId;
      }

      id = 2131362843;
      LaunchGuideBackgroundView guideBackgroundViewV2 = ViewBindings.findChildViewById(rootView, id);
      if (guideBackgroundViewV2 == null) {
        break missingId;
      }

      id = 2131362928;
      ConstraintLayout guideInfoEntity = ViewBindings.findChildViewById(rootView, id);
      if (guideInfoEntity == null) {
        break missingId;
      }

      id = 2131362929;
      LinearLayout guideInfoEntityTip1Cl = ViewBindings.findChildViewById(rootView, id);
      if (guideInfoEntityTip1Cl == null) {
        break missingId;
      }

      id = 2131362930;
      LinearLayout guideInfoEntityTip2Cl = ViewBindings.findChildViewById(rootView, id);
      if (guideInfoEntityTip2Cl == null) {
        break missingId;
      }

      id = 2131362937;
      LinearLayout guideInfoEntityTip3Cl = ViewBindings.findChildViewById(rootView, id);
      if (guideInfoEntityTip3Cl == null) {
        break missingId;
      }

      id = 2131362976;
      ImageView guideInfoIv = ViewBindings.findChildViewById(rootView, id);
      if (guideInfoIv == null) {
        break missingId;
      }

      id = 2131363055;
      ConstraintLayout guideInfoSuspendCl = ViewBindings.findChildViewById(rootView, id);
      if (guideInfoSuspendCl == null) {
        break missingId;
      }

      id = 2131363229;
      FrameLayout guideInfoSuspendFl = ViewBindings.findChildViewById(rootView, id);
      if (guideInfoSuspendFl == null) {
        break missingId;
      }

      id = 2131363326;
      WorkspaceView guideWorkspaceView = ViewBindings.findChildViewById(rootView, id);
      if (guideWorkspaceView == null) {
        break missingId;
      }

      id = 2131363327;
      FrameLayout homeCameraBottomFl = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraBottomFl == null) {
        break missingId;
      }

      id = 2131363339;
      FrameLayout homeCameraBottomLlPhotograph = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraBottomLlPhotograph == null) {
        break missingId;
      }

      id = 2131363508;
      FrameLayout homeCameraBottomLlRecord = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraBottomLlRecord == null) {
        break missingId;
      }

      id = 2131363509;
      FrameLayout homeCameraBottomLlThumb = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraBottomLlThumb == null) {
        break missingId;
      }

      id = 2131363651;
      FrameLayout homeCameraBottomPanelFl = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraBottomPanelFl == null) {
        break missingId;
      }

      id = 2131363718;
      TextView homeCameraBottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraBottomTitle == null) {
        break missingId;
      }

      id = 2131363758;
      FrameLayout homeCameraBottomToolBarCl = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraBottomToolBarCl == null) {
        break missingId;
      }

      id = 2131364020;
      FrameLayout homeCameraContentToolsRv = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraContentToolsRv == null) {
        break missingId;
      }

      id = 2131364021;
      FrameLayout homeCameraFocusCursor = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraFocusCursor == null) {
        break missingId;
      }

      id = 2131364118;
      FrameLayout homeCameraOverlayFl = ViewBindings.findChildViewById(rootView, id);
      if (homeCameraOverlayFl == null) {
        break missingId;
      }

      // None of the children found above is stored; they only prove the views exist, and the
      // binding wraps the cast root alone.
      return new HomeActivityCameraHostBinding(cameraMaterialHeadContentCl);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, and
    // throws Resources.NotFoundException if no resource has that id.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if InsetsApplier.fail returns normally.
    return null;
  }
}
