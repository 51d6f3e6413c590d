/*
 * Binds the scan-login result layout, using the same inflate-then-bind flow as the other bindings
 * in this package. bind requires ten child ids under the ConstraintLayout root but keeps only five
 * of them, plus the root, in fields. The first missing id is reported by its resource name through
 * InsetsApplier.fail.
 */
package com.yy.yycampro.person.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.framework.widget.TitleView;
import com.yy.yycampro.person.R;

import unnamed.InsetsApplier;

public final class ActivityScanLoginResultBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final AppCompatImageView iconImage;

  /**
   * TitleView comes from the base library. The view carrying R.id.titleView must be of that type,
   * or the assignment in bind fails its cast.
   */
  @NonNull
  public final TitleView titleView;

  /**
   * confirmButton is an AppCompatTextView rather than a Button, so any click handling is attached
   * to a text view.
   */
  @NonNull
  public final AppCompatTextView confirmButton;

  /**
   * Arguments are stored as given. titleText and messageText share the TextView type, so swapping
   * them compiles without error.
   */
  public ActivityScanLoginResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleText, @NonNull TextView messageText, @NonNull AppCompatImageView iconImage,
      @NonNull TitleView titleView, @NonNull AppCompatTextView confirmButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.messageText = messageText;
    this.iconImage = iconImage;
    this.titleView = titleView;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ActivityScanLoginResultBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanLoginResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root itself; parent, when non-null, only supplies
    // layout params unless attachToParent adds the root to it.
    View root = inflater.inflate(2131558439, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanLoginResultBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // iconCircleContainer must exist for bind to succeed even though no field holds it. The same
      // applies to tvMessage, tvDetail, tvPositive and tvPositive2 below.
      id = R.id.iconCircleContainer;
      AppCompatImageView iconCircleContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconCircleContainer == null) {
        break missingId;
      }

      id = R.id.iconImage;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.titleView;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvDetail;
      AppCompatTextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      AppCompatTextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.tvPositive;
      TextView tvPositive = ViewBindings.findChildViewById(rootView, id);
      if (tvPositive == null) {
        break missingId;
      }

      id = R.id.tvPositive2;
      TextView tvPositive2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPositive2 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all ten lookups pass, so a wrong root type
      // shows up as a ClassCastException, not through InsetsApplier.fail.
      return new ActivityScanLoginResultBinding((ConstraintLayout) rootView, titleText, messageText,
          iconImage, titleView, confirmButton);
    }
    // id still holds the lookup that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
