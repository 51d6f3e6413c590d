/*
 * Binds the fragment_resource_library_shared layout to typed view references. inflate builds the
 * view tree and hands its root to bind. bind looks up each required child in a fixed order and
 * stops at the first one that is absent. If all are found, it passes them to the constructor,
 * which stores them in public final fields, and getRoot returns the root ConstraintLayout. The
 * binding keeps no other state.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class FragmentResourceLibrarySharedBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView countText;

  /**
   * Stores each argument in the field of the same name and the rootView in rootLayout; it does no
   * lookups or checks of its own, so the non-null guarantee on the fields comes from bind having
   * found every view first.
   */
  public FragmentResourceLibrarySharedBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull AppCompatImageView iconImage,
      @NonNull TextView labelText, @NonNull TextView countText,
      @NonNull ConstraintLayout contentLayout, @NonNull RelativeLayout relativeLayout,
      @NonNull RecyclerView recyclerView, @NonNull TextView emptyText, @NonNull TextView footerText,
      @NonNull TextView actionButton) {
    this.rootLayout = rootView;
    this.linearLayout = linearLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.iconImage = iconImage;
    this.labelText = labelText;
    this.countText = countText;
    this.contentLayout = contentLayout;
    this.relativeLayout = relativeLayout;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.footerText = footerText;
    this.actionText = actionButton;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  /**
   * Declared after getRoot but assigned in the constructor like the other fields; the order of
   * field declarations in Java does not change this.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public static FragmentResourceLibrarySharedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that the returned view is the layout root rather than
    // parent. When attachToParent is true, the root is added to parent by hand, so parent must be
    // non-null in that case.
    View root = inflater.inflate(R.layout.fragment_resource_library_shared, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return FragmentResourceLibrarySharedBinding.bind(root);
  }

  @NonNull
  public static FragmentResourceLibrarySharedBinding bind(@NonNull View rootView) {
    // id is assigned before every lookup so that, when a break leaves the labelled block, it still
    // holds the id of the view that was not found.
    int id;
    missingId: {
      id = 2131361871;
      // ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself;
      // a null result means the inflated layout lacks that view.
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131361875;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131361876;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362143;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131362255;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = 2131362299;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = 2131362909;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362982;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = 2131363318;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363784;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131363788;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131363902;
      TextView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131363989;
      // This view is checked for presence only and is not passed to the constructor, yet its
      // absence still makes bind fail like any kept view.
      TextView bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; the cast requires the layout root to be a
      // ConstraintLayout, otherwise a ClassCastException is thrown.
      return new FragmentResourceLibrarySharedBinding((ConstraintLayout) rootView, linearLayout,
          titleText, subtitleText, iconImage, labelText, countText, contentLayout, relativeLayout,
          recyclerView, emptyText, footerText, actionButton);
    }
    // Reports the first required child view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if every view up to relativeLayout is found but the recyclerView lookup returns
    // null, id still holds that lookup's id, so its resource name is the one reported and the
    // lookups after it never run; the method then returns null.
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
