/*
 * Binds the scan-login screen layout. inflate builds the tree unattached, optionally adds it to a
 * parent, and passes the root to bind. bind looks up eleven child ids in order. If all are
 * present, it builds the binding from the root, cast to ConstraintLayout, plus nine of those
 * children; at the first lookup that returns null, it reports that id's resource name through
 * InsetsApplier.fail instead.
 */
package com.yy.yycampro.person.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.person.R;

import unnamed.InsetsApplier;

public final class ActivityScanLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout scanFrame;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatImageView lightButton;

  @NonNull
  public final ConstraintLayout scanContainer;

  @NonNull
  public final RelativeLayout tipLayout;

  /**
   * The four line fields are typed as plain View, so a view of any class carrying these ids
   * satisfies bind.
   */
  @NonNull
  public final View topLine;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final View leftLine;

  @NonNull
  public final View rightLine;

  /**
   * Each argument is stored unchanged. The four View parameters share one type, so callers must
   * keep their order of top, bottom, left, right.
   */
  public ActivityScanLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout scanFrame, @NonNull AppCompatImageView closeButton,
      @NonNull AppCompatImageView lightButton, @NonNull ConstraintLayout scanContainer,
      @NonNull RelativeLayout tipLayout, @NonNull View topLine, @NonNull View bottomLine,
      @NonNull View leftLine, @NonNull View rightLine) {
    this.rootView = rootView;
    this.scanFrame = scanFrame;
    this.closeButton = closeButton;
    this.lightButton = lightButton;
    this.scanContainer = scanContainer;
    this.tipLayout = tipLayout;
    this.topLine = topLine;
    this.bottomLine = bottomLine;
    this.leftLine = leftLine;
    this.rightLine = rightLine;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ActivityScanLoginBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached so the layout's own top view comes back. A non-null parent
    // is needed whenever attachToParent is true, because of the addView call below.
    View root = inflater.inflate(2131558438, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id at the first missing view. For example, with
    // scanFrame present and closeButton absent, the report names closeButton.
    missingId: {
      id = R.id.scanFrame;
      FrameLayout scanFrame = ViewBindings.findChildViewById(rootView, id);
      if (scanFrame == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.lightButton;
      AppCompatImageView lightButton = ViewBindings.findChildViewById(rootView, id);
      if (lightButton == null) {
        break missingId;
      }

      id = R.id.scanContainer;
      ConstraintLayout scanContainer = ViewBindings.findChildViewById(rootView, id);
      if (scanContainer == null) {
        break missingId;
      }

      id = R.id.tipLayout;
      RelativeLayout tipLayout = ViewBindings.findChildViewById(rootView, id);
      if (tipLayout == null) {
        break missingId;
      }

      id = R.id.topLine;
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.leftLine;
      View leftLine = ViewBindings.findChildViewById(rootView, id);
      if (leftLine == null) {
        break missingId;
      }

      id = R.id.rightLine;
      View rightLine = ViewBindings.findChildViewById(rootView, id);
      if (rightLine == null) {
        break missingId;
      }

      // titleLayout and titleText must exist for bind to succeed, though the constructor takes
      // neither of them.
      id = R.id.titleLayout;
      RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout runs only after all eleven lookups pass. A root of
      // another type throws ClassCastException here rather than reaching the report below.
      return new ActivityScanLoginBinding((ConstraintLayout) rootView, scanFrame, closeButton,
          lightButton, scanContainer, tipLayout, topLine, bottomLine, leftLine, rightLine);
    }
    // Converts the failing id into its resource name for the message passed to InsetsApplier.fail.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
