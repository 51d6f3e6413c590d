/*
 * Holds typed view references for a screen rooted at a FrameLayout. inflate builds the layout
 * detached, optionally adds it to the parent, and delegates to bind. bind looks up eight children
 * by ID in a fixed order and stops at the first one that is missing. On success it stores six of
 * them, plus the root, in final fields, so callers reach the avatar, rows, arrow, profile section
 * and version text without repeated lookups.
 */
package com.yy.yycampro.person.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import unnamed.InsetsApplier;

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ShapeableImageView avatar;

  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final AppCompatImageView arrow;

  @NonNull
  public final ConstraintLayout profileSection;

  @NonNull
  public final AppCompatTextView versionText;

  /** The new-version dot, where the layout has one. */
  @Nullable
  public final View indicator;

  public ActivityAboutBinding(@NonNull FrameLayout rootView, @NonNull ShapeableImageView avatar,
      @NonNull LinearLayout firstRow, @NonNull LinearLayout secondRow,
      @NonNull AppCompatImageView arrow, @NonNull ConstraintLayout profileSection,
      @NonNull AppCompatTextView versionText) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.arrow = arrow;
    this.profileSection = profileSection;
    this.versionText = versionText;
    this.indicator = rootView.findViewById(com.yy.yycampro.person.R.id.indicator);
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ActivityAboutBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, which bind casts to FrameLayout.
    // The addView runs only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(2131558428, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block with id still set to the missing view. The message
    // below therefore names exactly that resource, and when several views are absent it names the
    // earliest one checked.
    missingId: {
      id = 2131362281;
      ShapeableImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = 2131362715;
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = 2131362724;
      LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = 2131362743;
      AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      // text0 and text1 are required like the other children, so either one missing sends bind to
      // the error path with its own ID.
      id = 2131362893;
      LinearLayout text0 = ViewBindings.findChildViewById(rootView, id);
      if (text0 == null) {
        break missingId;
      }

      id = 2131362933;
      LinearLayout text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = 2131362980;
      ConstraintLayout profileSection = ViewBindings.findChildViewById(rootView, id);
      if (profileSection == null) {
        break missingId;
      }

      id = 2131364005;
      AppCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A layout whose root is not a FrameLayout throws
      // ClassCastException here, after every child check has passed.
      return new ActivityAboutBinding((FrameLayout) rootView, avatar, firstRow, secondRow, arrow,
          profileSection, versionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
